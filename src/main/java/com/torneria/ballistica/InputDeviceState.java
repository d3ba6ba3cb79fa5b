/*
 * Tracks one input device and turns its raw events into inputDeviceEvent calls. Game controllers
 * report changed joystick axes (type 2), hat positions (type 3) and button presses without repeats
 * (type 4). Keyboards report every key down, including repeats, plus key ups as type 7, with a
 * printable character on key downs. pressedKeys is shared by the key handlers, so a key down must
 * be matched by a key up for the next press to register.
 */
package com.torneria.ballistica;

import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.List;

class InputDeviceState {

    private final int deviceId;

    /// Whether we're considered a keyboard or not.
    private final boolean keyboard;
    /**
     * Parallel arrays: axisValues[i] holds the last reported value of axis axisIds[i], and each
     * value starts at 0.
     */
    private final int[] axisIds;
    private final float[] axisValues;
    private final HashSet<Integer> pressedKeys = new HashSet<>();

    InputDeviceState(InputDevice device, boolean keyboard) {
        deviceId = device.getId();
        this.keyboard = keyboard;
        List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        int numAxes = 0;
        // The first pass counts the joystick-class ranges to size the arrays, and the second pass
        // fills them in the same order.
        for (InputDevice.MotionRange r : ranges) {
            if ((r.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                ++numAxes;
            }
        }
        axisIds = new int[numAxes];
        axisValues = new float[numAxes];
        int index = 0;
        for (InputDevice.MotionRange r : ranges) {
            if ((r.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                axisIds[index++] = r.getAxis();
            }
        }
    }

    int getDeviceId() {
        return deviceId;
    }

    public boolean isKeyboard() {
        return keyboard;
    }

    void handleMotion(MotionEvent event) {

        // Iterate through relevant axes and report any that have
        // changed.
        if (keyboard) {
            // Axis reporting applies only to game controllers.
            return;
        }
        int historySize = event.getHistorySize();
        for (int i = 0; i < axisIds.length; i++) {
            int axisID = axisIds[i];
            // Runs historySize + 1 times: first over the batched historical samples, oldest first,
            // then once for the current value.
            for (int historyPos = 0; historyPos < historySize + 1; historyPos++) {
                float t;
                if (historyPos < historySize) {
                    t = event.getHistoricalAxisValue(axisID, historyPos);
                } else {
                    t = event.getAxisValue(axisID);
                }
                // Only changes are sent, so an axis that stays at its starting 0 is never
                // reported.
                if (axisValues[i] != t) {
                    // Both hat axes are sent together as one type 3 event with x cast to an int.
                    // For example, a hat pressed left gives x = -1 and y = 0.
                    if (axisID == MotionEvent.AXIS_HAT_X || axisID == MotionEvent.AXIS_HAT_Y) {
                        float x = historyPos < historySize ? event.getHistoricalAxisValue(
                                MotionEvent.AXIS_HAT_X, historyPos) : event
                                .getAxisValue(MotionEvent.AXIS_HAT_X);
                        float y = historyPos < historySize ? event.getHistoricalAxisValue(
                                MotionEvent.AXIS_HAT_Y, historyPos) : event
                                .getAxisValue(MotionEvent.AXIS_HAT_Y);
                        GameActivity.inputDeviceEvent(3,
                                event.getDeviceId(), (int) x, y, null);
                    } else {
                        GameActivity.inputDeviceEvent(2,
                                event.getDeviceId(), axisID, t, null);
                    }
                    axisValues[i] = t;
                }
            }
        }
    }

    void handleKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Keyboard key downs are always sent, including repeats.
        if (keyboard) {
            // For keyboards, spit out the key/character.
            pressedKeys.add(keyCode);
            // Only codes from 32 to 126 give a one-character string; control codes and anything
            // above 126 send null instead.
            int unicodeChar = event.getUnicodeChar() & KeyCharacterMap.COMBINING_ACCENT_MASK;
            String character = unicodeChar >= 32 && unicodeChar < 127 ?
                    Character.toString((char) unicodeChar) : null;
            GameActivity.inputDeviceEvent(7,
                    event.getDeviceId(),
                    keyCode, 1.0f, character);
        } else {
            // For game controllers, we simply ignore repeats.
            if (!pressedKeys.contains(keyCode)) {
                // Controller key downs are recorded, so repeated downs for a held button are
                // dropped until handleKeyUp removes the key.
                pressedKeys.add(keyCode);
                GameActivity.inputDeviceEvent(4,
                        event.getDeviceId(),
                        keyCode, 1.0f, null);
            }
        }
    }

    void handleKeyUp(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The key is removed before the event is sent, and an up event is sent even if no matching
        // down was recorded.
        pressedKeys.remove(keyCode);
        if (keyboard) {
            GameActivity.inputDeviceEvent(7, event.getDeviceId(),
                    keyCode, 0.0f, null);
        } else {
            GameActivity.inputDeviceEvent(4, event.getDeviceId(),
                    keyCode, 0.0f, null);
        }
    }
}
