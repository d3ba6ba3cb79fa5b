/*
 * Bridges an Android activity to the native engine in SDLActivity: it turns key and motion events
 * into joystick, touch, key and scroll calls, plays background music through a MediaPlayer, and
 * dispatches string commands from native code to handler methods, many of which are empty here.
 * Input devices are kept in a static SparseArray of Joystick wrappers keyed by device id.
 * addJoystick fills it at creation, on device-added callbacks and on each resume, while
 * refreshJoysticks and onInputDeviceRemoved drop devices that have gone away. Lifecycle order
 * matters: onCreate loads saved values, builds the time string and creates the device listener;
 * onResume restarts music, refreshes devices and starts two timers; onPause pauses music,
 * unregisters the listener and cancels those timers. Music is driven by the musicShouldPlay and
 * musicPrepared flags, stepped by startNextSong, onPrepared and onCompletion.
 */
package org.libsdl.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.input.InputManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the MediaPlayer's prepared and completion listener itself, so one player instance drives
 * the whole playlist through these callbacks.
 */
public class BSContext implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener
{

    private static final String logTag = "BS";

    private Activity activity;

    /**
     * Parsed JSON loaded from the "mrv" preference in onCreate and replaced by the
     * ANDROID_MISC_READ_VALS command; falls back to an empty object when parsing fails.
     */
    protected JSONObject miscReadVals;
    private Timer mainTimer;
    private Timer uiTimer;
    /**
     * Set in onResume and cleared in onPause; timer ticks check it because a tick already posted
     * to the UI thread can run after the activity pauses.
     */
    private boolean resumed = false;

    private MediaPlayer musicPlayer;

    /**
     * Built once in onCreate by makeTimeString and sent to native code as the SET_LAUNCH_VLS
     * value.
     */
    private String timeString;
    private boolean hasTouchScreen;

    private InputManager inputManager;
    private InputManager.InputDeviceListener inputDeviceListener;
    private OuyaInput ouyaInput;
    private BluetoothAdapter bluetoothAdapter = null;

    /** Joystick class */
    class Joystick {

        /**
         * The constructor fills axes with the joystick-class axis ids of the device; axisValues
         * holds the last value sent for the axis at the same index, starting at 0.0, so a change
         * is only reported when it differs from that.
         */
        private final InputDevice device;
        private final int deviceId;
        private final String name;
        private final int[] axes;
        private final float[] axisValues;
        private final boolean keyboard;
        /**
         * Key codes currently held; for gamepads it suppresses repeated press events until a
         * release removes the code.
         */
        private HashSet<Integer> pressedKeys;

        /**
         * Two passes over the motion ranges: the first counts the ranges whose source has the
         * joystick class bit, to size the arrays, and the second copies those ranges' axis ids in
         * the same order. A device with no such range gets empty arrays, so handleMotion reports
         * nothing for it.
         */
        public Joystick(InputDevice device, boolean keyboard) {
            pressedKeys = new HashSet<Integer>();
            this.device = device;
            deviceId = device.getId();
            name = device.getName();
            this.keyboard = keyboard;
            List<InputDevice.MotionRange> motionRanges = device.getMotionRanges();
            int axisCount = 0;
            for (InputDevice.MotionRange range : motionRanges) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                    axisCount++;
                }
            }

            axes = new int[axisCount];
            axisValues = new float[axisCount];
            int index = 0;
            for (InputDevice.MotionRange range : motionRanges) {
                if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                    axes[index] = range.getAxis();
                    index ++;
                }
            }
        }

        public boolean isKeyboard() {
            return keyboard;
        }

        /**
         * Keyboards report every down event, including auto-repeats that handleKey lets through,
         * as type 7 with the printable character attached. Gamepads report type 4 only on the
         * first press of a key not already held.
         */
        public boolean handleKeyPress(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (keyboard) {
                if (! pressedKeys.contains(keyCode)) {
                    pressedKeys.add(keyCode);
                }
                // The mask clears the combining-accent flag so only the character value remains.
                // Only printable ASCII from 32 to 126 is sent as text: for 'a' (97) the text is
                // "a", while Enter (10) sends null.
                int uchar = (event.getUnicodeChar() & KeyCharacterMap.COMBINING_ACCENT_MASK);
                String timeStr = null;
                if (uchar >= 32 && uchar < 127) {
                    timeStr = Character.toString((char)uchar);
                }
                SDLActivity.joystickEvent(7, event.getDeviceId(), keyCode, 1.0f,
                                          timeStr);
            } else if (! pressedKeys.contains(keyCode)) {
                pressedKeys.add(keyCode);
                SDLActivity.joystickEvent(4, event.getDeviceId(), keyCode, 1.0f, null);
            }
            return true;
        }

        /**
         * For each tracked axis it walks every batched historical sample and then the current
         * value, in time order, so fast motion between frames is not lost. Keyboard devices are
         * ignored and return false.
         */
        public boolean handleMotion(MotionEvent event) {
            boolean handled = false;

            if (!keyboard) {
                int historySize = event.getHistorySize();
                for (int axisIndex = 0 ; axisIndex < axes.length ; axisIndex++) {
                    int axis = axes[axisIndex];
                    // historyStep equal to historySize stands for the current sample; for example,
                    // with two batched samples the steps 0, 1 and 2 read history 0, history 1,
                    // then the live value.
                    for (int historyStep = 0; historyStep < historySize + 1; historyStep++) {
                        float value = historyStep < historySize ?
                            event.getHistoricalAxisValue(axis, historyStep) :
                            event.getAxisValue(axis);

                        if (BSContext.isRunningOnFirstGenOuya()) {
                            value = SDLActivity.getBSContext().ouyaInput.remapAxis(event.getDevice(), axis, value);
                        }

                        // Only changed values are sent. Example: stick x at 0.0 (the starting
                        // value) sends nothing, then 0.5 sends one event and caches 0.5.
                        if (axisValues[axisIndex] != value) {
                            switch (axis) {
                            // These case values are the hat x and y axis ids; a change on either
                            // axis reports both together, with x cast to int as the action and y
                            // as the value.
                            case 15:
                            case 16:
                                {
                                    // Hat axes are reported together: x as the action, y as the value.
                                    float hatX = historyStep < historySize ?
                                        event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_X, historyStep) :
                                        event.getAxisValue(MotionEvent.AXIS_HAT_X);

                                    float hatY = historyStep < historySize ?
                                        event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_Y, historyStep) :
                                        event.getAxisValue(MotionEvent.AXIS_HAT_Y);

                                    SDLActivity.joystickEvent(3, event.getDeviceId(), (int)hatX, hatY, null);
                                }
                                break;
                            default:
                                SDLActivity.joystickEvent(2, event.getDeviceId(), axis, value, null);
                                break;
                            }
                            axisValues[axisIndex] = value;
                        }
                    }
                }
                handled = true;
            }
            return handled;
        }

        /**
         * Sends a release event even when the key was never recorded as pressed, so native code
         * always sees the up event.
         */
        public boolean handleKeyRelease(KeyEvent event) {
            int keyCode = event.getKeyCode();
            if (pressedKeys.contains(keyCode)) {
                pressedKeys.remove(keyCode);
            }
            if (keyboard) {
                SDLActivity.joystickEvent(7, event.getDeviceId(), keyCode, 0.0f, null);
            } else{
                SDLActivity.joystickEvent(4, event.getDeviceId(), keyCode, 0.0f, null);
            }
            return true;
        }
    }

    /**
     * Static, so it outlives a single BSContext; onCreate creates it only once, when it is still
     * null.
     */
    private static SparseArray<Joystick> joysticks = null;


    /**
     * Reads Build.MODEL once and caches the result in the two static flags below; later calls
     * return the cached value.
     */
    public static boolean isRunningOnFirstGenOuya() {
        if (!ouyaChecked) {
            runningOnOuya = (Build.MODEL.equals("OUYA Console"));
            ouyaChecked = true;
        }

        return runningOnOuya;
    }

    private static boolean ouyaChecked = false;
    private static boolean runningOnOuya = false;

    /**
     * Only stores the activity; everything else is set up later in onCreate and onResume.
     */
    public BSContext(Activity activity_) {
        activity = activity_;
    }

    // For controlling Gear VR controller warnings
    private long lastGearWarningTime = -9999;
    /**
     * Timestamp in uptime milliseconds of the previous motion event from a device whose name
     * matched the check in handleGenericMotion; a gap over one second restarts accumulation.
     */
    private long lastGearEventTime = 0;
    private float lastGearAxis0 = 0.0f; 
    private float lastGearAxis1 = 0.0f;
    /**
     * Sum of absolute x and y movement between closely spaced events; reset to zero when it passes
     * 250 or after a pause longer than one second.
     */
    private float gearMotionAccum = 0.0f;

    /**
     * Kept in its own method so the API 16 call is only reached after the SDK check in
     * addJoystick.
     */
    @TargetApi(16)
    private boolean isVirtualDevice(InputDevice inputDevice) {
        return inputDevice.isVirtual();
    }

    /**
     * Returns the existing wrapper when the device id is already known, so repeated calls send no
     * duplicate connect events. Otherwise it classifies the device: an alphabetic, non-virtual
     * keyboard becomes a keyboard joystick (event type 5), a gamepad, d-pad or joystick source
     * becomes a gamepad joystick (event type 0), and anything else returns null without being
     * stored.
     */
    private Joystick addJoystick(InputDevice inputDevice) {
        if (inputDevice == null) {
          return null;
        }

        Joystick joystick = joysticks.get(inputDevice.getId());
        if (joystick != null) {
            return joystick;
        }

        int sources = inputDevice.getSources();

        boolean isVirtual = Build.VERSION.SDK_INT>=16 && isVirtualDevice(inputDevice);

        // Ignore virtual keyboards
        boolean keyboard = !isVirtual && inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHA;

        // Each test requires every bit of the source constant, not just its class bit, to count as
        // a match.
        boolean isGamepad = (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                            || (sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                            || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;

        // devices that are both keyboards and gamepads are treated as gamepads
        if (keyboard && isGamepad) {
            keyboard = false;
        }

        // Keyboards are announced with the raw device name; gamepads get the cleaned-up name built
        // below.
        if (keyboard) {
             joystick = new Joystick(inputDevice, true);
             joysticks.put(inputDevice.getId(), joystick);
             SDLActivity.joystickEvent(5, inputDevice.getId(), 1, 0.0f, inputDevice.getName());
        } else if (isGamepad) {
            joystick = new Joystick(inputDevice, false);
            joysticks.put(inputDevice.getId(), joystick);

            // drop a duplicated leading word from the device name
            String deviceName = "";
            String[] nameParts = inputDevice.getName().split(" ");
            // Skips the first word when the second repeats it. Example: "Pad Pad Pro" splits into
            // three words, start becomes 1, and the name becomes "Pad Pro"; a single-word name is
            // kept as is.
            int start = (nameParts.length > 1 && nameParts[0].equals(nameParts[1])) ? 1 : 0;
            for (int i = start; i < nameParts.length; ++i) {
                deviceName += nameParts[i];
                if (i<nameParts.length-1) deviceName += " ";
            }
            // One specific single-word name is replaced with a longer label.
            if (deviceName.equals("Amazon")) {
                deviceName = "Amazon Remote";
            }
            SDLActivity.joystickEvent(0, inputDevice.getId(), 1, 0.0f, deviceName);
        }
        return joystick;
    }

    /**
     * Looks up or registers the event's device; returns null when the event has no device or the
     * device is neither keyboard nor gamepad.
     */
    public Joystick getJoystick(InputEvent event) {
        return addJoystick(event.getDevice());
    }

    /**
     * Registers every device present when the activity is created; a no-op before API 16 since
     * inputManager stays null.
     */
    @TargetApi(16)
    public void getInitialJoysticks() {
        if (inputManager == null) {
            return;
        }

        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int device : deviceIds) {
            InputDevice inputDevice = inputManager.getInputDevice(device);
            addJoystick(inputDevice);
        }
    }


    /**
     * Creates the listener but does not register it; refreshJoysticks registers it on each resume
     * and unregisterInputListener removes it on each pause. This is also the only place
     * inputManager is assigned.
     */
    @TargetApi(16)
    private void registerInputListener() {
        inputManager = (InputManager)getActivity().getSystemService(Activity.INPUT_SERVICE);
        inputDeviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                BSContext.this.onInputDeviceAdded(deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                BSContext.this.onInputDeviceChanged(deviceId);
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                BSContext.this.onInputDeviceRemoved(deviceId);
            }
        };
    }

    @TargetApi(16)
    private void unregisterInputListener() {
        if (inputManager != null) {
            inputManager.unregisterInputDeviceListener(inputDeviceListener);
        }
    }

    /**
     * Needs inputManager and joysticks to be set, which onCreate does on API 16 and later.
     */
    @TargetApi(16)
    private void refreshJoysticks() {
        inputManager.registerInputDeviceListener(inputDeviceListener, null);

        // Vanished ids are gathered first and deleted afterwards, because deleting from the
        // SparseArray while walking it by index would shift the remaining entries and skip some.
        LinkedList<Integer> disconnectedJoysticks = new LinkedList<Integer>();
        LinkedList<Integer> disconnectedKeyboards = new LinkedList<Integer>();
        for (int i = 0; i < joysticks.size(); ++i) {
            int key = joysticks.keyAt(i);
            Joystick joystick = joysticks.get(key);
            if (inputManager.getInputDevice(joystick.deviceId) == null) {
                if (joystick.isKeyboard()) {
                    disconnectedKeyboards.add(joystick.deviceId);
                } else {
                    disconnectedJoysticks.add(joystick.deviceId);
                }
            }
        }
        for (Integer i : disconnectedJoysticks) {
            joysticks.delete(i);
            // Gamepads and keyboards get different disconnect event types, 1 and 6, mirroring
            // their connect types.
            SDLActivity.joystickEvent(1, i, 0, 0.0f, null);
        }
        for (Integer i : disconnectedKeyboards) {
            joysticks.delete(i);
            SDLActivity.joystickEvent(6, i, 0, 0.0f, null);
        }

        // Re-adds every present device; known ids return early in addJoystick, so only devices
        // attached while paused produce connect events.
        int[] deviceIds = inputManager.getInputDeviceIds();
        for (int device : deviceIds) {
            InputDevice inputDevice = inputManager.getInputDevice(device);
            addJoystick(inputDevice);
        }
    }

    /**
     * Changes to an already registered device are ignored; its Joystick keeps the axes read when
     * it was created.
     */
    @TargetApi(16)
    public void onInputDeviceChanged(int deviceId) {
    }

    @TargetApi(16)
    public void onInputDeviceAdded(int deviceId) {
        addJoystick(inputManager.getInputDevice(deviceId));
    }

    /**
     * Unknown ids are ignored, so a removal for a device that was never a keyboard or gamepad
     * sends nothing.
     */
    public void onInputDeviceRemoved(int deviceId) {
        Joystick joystick = joysticks.get(deviceId);
        if (joystick != null) {
            joysticks.delete(deviceId);
            if (joystick.isKeyboard()) {
                SDLActivity.joystickEvent(6, deviceId, 0, 0.0f, null);
            } else {
                SDLActivity.joystickEvent(1, deviceId, 0, 0.0f, null);
            }
        }
    }

    private boolean musicShouldPlay = false; // would there be music right now if the app were running?
    /**
     * False from prepareAsync until onPrepared runs; onPause and onResume only pause or start the
     * player when it is true.
     */
    private boolean musicPrepared = false;
    private String[] musicPaths;
    /**
     * Index of the next path startNextSong will play, wrapping to 0 after the last entry.
     */
    int musicTrackIndex;

    /**
     * Creates the player lazily and hooks this object's listeners to it; stopMusic and
     * shutdownMusic set it back to null, so the next use makes a fresh player.
     */
    private MediaPlayer getMusicPlayer() {
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
            musicPlayer.setOnPreparedListener(this);
            musicPlayer.setOnCompletionListener(this);
        }
        return musicPlayer;
    }

    // helper func since music track setup can fail if we specify invalid
    // paths
    private void startNextSong() {
        // Does nothing unless musicShouldPlay is set. It resets the player, sets the next path,
        // starts asynchronous preparation and advances the index, so with three paths the index
        // moves 0, 1, 2, 0. Any failure, such as a relative path or an empty path list, reports
        // MUSIC_PLAY_FAILED to native code with the path (or "<unknown>") and resets the player;
        // the index is not advanced in that case.
        boolean oldShouldPlay = musicShouldPlay;
        boolean oldIsPrepared = musicPrepared;
        String musicPath = "<unknown>";
        try {
            if (!musicShouldPlay) {
                BSLog.log("_startNextSong called with "+
                          "_musicPlayerShouldPlay off", null);
                return;
            }

            MediaPlayer mp = getMusicPlayer();
            mp.reset();
            musicPath = musicPaths[musicTrackIndex];
            if (!musicPath.startsWith("/")) {
                throw new RuntimeException("Invalid non-absolute path: '"
                                           + musicPath + "'");
            }
            mp.setDataSource(musicPath);
            // Cleared before prepareAsync so a pause or resume in between does not touch a player
            // that is still preparing.
            musicPrepared = false;
            mp.prepareAsync(); // playback starts in onPrepared()
            musicTrackIndex = (musicTrackIndex + 1) % musicPaths.length;
        }
        catch (Exception ex) {
            BSLog.log("exception in _startNextSong() for '"
                      + musicPath + "'; oldShouldPlay: "
                      + oldShouldPlay
                      + " oldIsPrepared: "
                      + oldIsPrepared, ex);
            SDLActivity.miscCommand2(
                "MUSIC_PLAY_FAILED", musicPath);
            // reset the player after the failure
            try {
                getMusicPlayer().reset();
            } catch(Exception ex2) {
                Log.v(logTag, "Exception on mediaplayer reset");
            }
        }
    }

    // stop and release the player if one exists
    private void stopMusic() {
        // Clearing musicShouldPlay first means a late onPrepared or onCompletion from the old
        // player will not start playback again.
        musicShouldPlay = false;
        musicPrepared = false;
        try {
            if (musicPlayer != null) {
                musicPlayer.reset(); // stop/pause
                musicPlayer.release();
                musicPlayer = null;
            }
        }
        catch (Exception ex) {
            BSLog.log("exception in _musicStop()", ex);
        }
    }

    // stop, release objects. allowed to be called if stopped already.
    private void shutdownMusic() {
        // Safe to call repeatedly: with no player it only clears the two flags.
        musicShouldPlay = false;
        musicPrepared = false;
        try {
            if (musicPlayer != null) {
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
            }
        }
        catch (Exception ex) {
            BSLog.log("exception in _musicStop()", ex);
        }
    }

    /**
     * Wraps the single path in a one-element list, so onCompletion replays the same track in a
     * loop.
     */
    private void playMusic(String path) {
        musicShouldPlay = true;
        musicPaths = new String[] { path };
        musicTrackIndex = 0;
        startNextSong();
    }

    /**
     * Uses the caller's array directly and starts from the first entry; after the last track it
     * wraps back to the first.
     */
    private void playMusicList(String paths[]) {
        musicShouldPlay = true;
        musicPaths = paths;
        musicTrackIndex = 0;
        startNextSong();
    }

    // set volume on the music player
    private void setMusicVolume(float volume) {
        // Creates a player if none exists yet, so a volume set before any playback still applies
        // to that new player.
        try {
            getMusicPlayer().setVolume(volume, volume);
        }
        catch (Exception ex) {
            BSLog.log("exception in _musicSetVolume()", ex);
            try {
                getMusicPlayer().reset(); // stop/pause
            } catch(Exception ex2) {
            }
        }
    }

    /**
     * Chains the next track only while playback is still wanted; after stopMusic the player is
     * released and no further tracks start.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (musicShouldPlay) {
            startNextSong();
        }
    }

    /**
     * Marks the player prepared even when musicShouldPlay is false, so a later onResume with
     * musicShouldPlay set again can start it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        musicPrepared = true;
        try {
            if (musicShouldPlay) {
                mp.start();
            }
            else {
                // music got stopped since we called prepareAsync()
                BSLog.log("got onPrepared() with _musicPlayerShouldPlay"
                          +" false", null);
            }
        }
        catch (Exception ex) {
            BSLog.log("exception in onPrepared for music playback",
                             ex);
            try {
                mp.reset();
            } catch (Exception ex2) {
            }
        }
    }


    public static void flipBuffers() {
    }
    
    public boolean handleNewIntent(Intent intent) {
          return false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        return false;
    }

    /**
     * Joystick-class sources go to the device's Joystick and return true only when one exists.
     * Pointer hover moves are sent as touches with coordinates scaled to the view size; for
     * example x 540 in a 1080-wide view becomes 0.5. Scroll events forward any non-zero vertical
     * and horizontal amounts as text and return true. Every other path returns false.
     */
    public boolean handleGenericMotion(View view, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            Joystick joystick = getJoystick(event);
            if (joystick != null) {
                joystick.handleMotion(event);
                return true;
            }
        } else if (event.getDevice() != null) {
            if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_HOVER_MOVE:
                        {
                            int width = view.getWidth();
                            int height = view.getHeight();
                            int deviceId = event.getDeviceId();
                            int pointerIndex = event.getActionIndex();
                            SDLActivity.onNativeTouch(deviceId, event.getPointerId(pointerIndex), action,
                                    event.getX(pointerIndex) / width, event.getY(pointerIndex) / height, 0.0f);
                            break;
                        }
                    case MotionEvent.ACTION_SCROLL:
                        if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) != 0.0) {
                            SDLActivity.miscCommand2("VSCROLL", "" + event.getAxisValue(MotionEvent.AXIS_VSCROLL));
                        }
                        if (event.getAxisValue(MotionEvent.AXIS_HSCROLL) != 0.0) {
                            SDLActivity.miscCommand2("HSCROLL", "" + event.getAxisValue(MotionEvent.AXIS_HSCROLL));
                        }
                        return true;
                    default:
                        break;
                }
            }
            // Warn (at most every 5 seconds) when a Gear VR device reports a lot of motion
            if (event.getDevice().getName().contains("Gear VR")) {
                // Motion events less than one second apart add up their x and y movement. Example:
                // three events 100 ms apart, each moving 60 in x and 40 in y, accumulate 100, 200,
                // 300; the third passes 250, resets the sum and warns if over 5000 ms have passed
                // since the last warning.
                long now = SystemClock.uptimeMillis();
                if (now - lastGearEventTime > 1000) {
                    gearMotionAccum = 0.0f;
                } else {
                    gearMotionAccum = Math.abs(event.getAxisValue(MotionEvent.AXIS_X) - lastGearAxis0)
                            + Math.abs(event.getAxisValue(MotionEvent.AXIS_Y) - lastGearAxis1)
                            + gearMotionAccum;
                    if (gearMotionAccum > 250.0f) {
                        gearMotionAccum = 0.0f;
                        if (now - lastGearWarningTime > 5000) {
                            lastGearWarningTime = now;
                            SDLActivity.miscCommand("GEAR_VR_CONTROLLER_WARNING");
                        }
                    }
                }
                lastGearEventTime = now;
                lastGearAxis0 = event.getAxisValue(MotionEvent.AXIS_X);
                lastGearAxis1 = event.getAxisValue(MotionEvent.AXIS_Y);
            }
        }
        return false;
    }

    public boolean handleKey(int keyCode, KeyEvent event) {
        // Keys excluded here return false so the system can handle them.
        boolean handled = true;
        // Volume and search keys are left to the system
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_SEARCH) {
            Joystick joystick = getJoystick(event);
            if (joystick != null) {
                // Auto-repeats are passed on only for keyboards; a gamepad repeat matches neither
                // branch but is still reported as handled.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getRepeatCount() == 0 || joystick.isKeyboard())) {
                    joystick.handleKeyPress(event);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    joystick.handleKeyRelease(event);
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                SDLActivity.onNativeKeyDown(keyCode);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                SDLActivity.onNativeKeyUp(keyCode);
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * The numeric commands parse s2 with Integer.parseInt, so a non-numeric value throws out of
     * this method.
     */
    public void miscAndroidCommand3(String cmd, String s1, String s2) {
        switch (cmd) {
            case "SUBMIT_SCORE":
                submitScore(s1, Integer.parseInt(s2));
                break;
            case "GET_FRIEND_SCORES":
                getFriendScores(s1, s2);
                break;
            case "PURCHASE_ACK":
                purchaseAck(s1, s2);
                break;
            case "INCREMENT_ANALYTICS_COUNT":
                incrementAnalyticsCount(s1, Integer.parseInt(s2));
                break;
            case "INCREMENT_ANALYTICS_COUNT_RAW":
                incrementAnalyticsCountRaw(s1, Integer.parseInt(s2));
                break;
            default:
                BSLog.log("miscAndroidCommand3() got unrecognized command (cmd=" + cmd + ")", null);
                break;
        }
    }

    public void miscAndroidCommandArray(String[] cmds) {
        switch (cmds[0]) {
            case "MUSIC_PLAY_MULTIPLE":
                // Drops the command name and keeps the rest as the playlist; for example
                // ["MUSIC_PLAY_MULTIPLE", "/a.mp3", "/b.mp3"] plays "/a.mp3" then "/b.mp3".
                String[] playPaths = new String[cmds.length - 1];
                for (int i = 1; i < cmds.length; ++i) {
                    playPaths[i - 1] = cmds[i];
                }
                    playMusicList(playPaths);
                break;
            case "SHOW_APP_INVITE":
                // Ignored unless exactly three arguments follow the command name.
                if (cmds.length == 4) showAppInviteUI(cmds[1], cmds[2], cmds[3]);
                break;
            case "INCREMENT_ANALYTICS_COUNT_RAW2":
                // The first numeric argument becomes a boolean: 0 gives false, any other number
                // gives true.
                if (cmds.length == 4) incrementAnalyticsCountRaw2(cmds[1], Integer.parseInt(cmds[2]) == 0 ? false : true, Integer.parseInt(cmds[3]));
                break;
            default:
                BSLog.log("miscAndroidCommandArray() got unrecognized command (cmd=" + (cmds.length > 0 ? cmds[0] : "<empty>") + ")", null);
                break;
        }
    }

    public void miscAndroidCommand2(String cmd, String arg) {
        switch (cmd) {
            case "SUBMIT_ACHIEVEMENT":
                submitAchievement(arg);
                break;
            case "SHOW_LEADERBOARD":
                 showLeaderboard(arg);
                 break;
            case "LOG":
                BSLog.log(arg, null);
                break;
            case "REFRESH_FILE":
                Intent mediaIntent =
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaIntent.setData(Uri.fromFile(new File(arg)));
                getActivity().sendBroadcast(mediaIntent);
                break;
            case "PURCHASE":
                purchase(arg);
                break;
            case "SHOW_AD":
                showAd(arg);
                break;
            case "MUSIC_PLAY":
                playMusic(arg);
                break;
            case "MUSIC_SET_VOLUME":
                setMusicVolume(Float.valueOf(arg));
                break;
            case "PARTY_INVITE_ACCEPT":
                partyInviteAccept(arg);
                break;
            case "SET_RES":
                setResolution(arg);
                break;
            case "SET_AD_ROTATE_MODE":
                setAdRotateMode(Integer.valueOf(arg));
                break;
            case "ANDROID_MISC_READ_VALS":
                // The raw string is saved before parsing, so invalid JSON is still stored and will
                // fall back to an empty object again on the next onCreate.
                SharedPreferences prefs = getActivity().getSharedPreferences("BSPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mrv", arg);
                editor.apply();
                try {
                    miscReadVals = new JSONObject(arg);
                } catch (Exception ex) {
                    BSLog.log("error decoding miscreadvals", ex);
                    miscReadVals = new JSONObject();
                }
                // Called even when parsing failed, with miscReadVals then an empty object.
                miscReadValsChanged();
                break;
            case "SET_ANALYTICS_SCREEN":
                setAnalyticsScreen(arg);
                break;
            case "DISCONNECT_CLIENT_GOOGLE_PLAY":
                disconnectClient("googlePlay", Integer.valueOf(arg));
                break;
            default:
                BSLog.log("miscAndroidCommand2() got unrecognized command (cmd=" + cmd + ")", null);
                break;
        }
    }

    /**
     * Commands without arguments. Several of these, such as the music commands, BACK,
     * SHOW_WIFI_SETTINGS and REQUEST_STORAGE_PERMISSION, act here; most others go to empty hooks.
     */
    public void miscAndroidCommand(String cmd) {
        switch (cmd) {
            case "SHOW_LEADERBOARDS":
                showLeaderboards();
                break;
            case "SHOW_ACHIEVEMENTS":
                showAchievements();
                break;
            case "SHOW_GAME_SERVICE":
                showGameService();
                break;
            case "MUSIC_STOP":
                stopMusic();
                break;
            case "MUSIC_SHUTDOWN":
                shutdownMusic();
                break;
            case "INVITE_PLAYERS":
                invitePlayers();
                break;
            case "SHOW_INVITES_UI":
                showInvitesUI();
                break;
            case "SIGN_OUT":
                signOut();
                break;
            case "SIGN_IN":
                signIn();
                break;
            case "DISCONNECT_FROM_HOST":
                disconnectFromHost();
                break;
            case "BACK":
                getActivity().onBackPressed();
                break;
            case "SHOW_WIFI_SETTINGS":
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case "BLUETOOTH_ADVERTISE":
                startBluetoothAdvertising();
                break;
            case "SUBMIT_ANALYTICS_COUNTS":
                submitAnalyticsCounts();
                break;
            case "FATAL_ERROR_MESSAGE":
                 fatalErrorMessage();
                 break;
            case "PAUSE_RESUME_HACK":
                 pauseResumeHack();
                 break;
            case "REFRESH_FILES":
                SDLActivity.screenMessage("Not currently implemented; reboot your device to do a full re-scan");
                break;
            case "REQUEST_STORAGE_PERMISSION":
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
                break;
            default:
                BSLog.log("miscAndroidCommand() got unrecognized command (cmd=" + cmd + ")", null);
                break;
        }
    }

    /**
     * Runs on the UI thread every 10 seconds while resumed.
     */
    protected void onTimerTick() {
        BSLog.tick();
    }

    /**
     * Empty here; runs on the UI thread every second while resumed.
     */
    protected void onUiTick() {
    }

    /**
     * Only logs when the activity is null; callers still receive null and must not rely on a
     * non-null result.
     */
    public Activity getActivity() {
        if (activity == null) {
            BSLog.log("Warning: getActivity() returning null");
        }
        return activity;
    }

    public void onDestroy() { }

    /**
     * Order matters: the time string and saved values come first, inputManager must be set by
     * registerInputListener before getInitialJoysticks, and the joystick map must exist before any
     * device is added.
     */
    public void onCreate(Bundle savedInstanceState) {

        timeString = makeTimeString();

        // Load shared preferences
        SharedPreferences prefs = getActivity().getSharedPreferences("BSPrefs", Context.MODE_PRIVATE);
        // When the stored value is missing, the "{}" default gives an empty object.
        if (prefs != null) {
            String mrvString = prefs.getString("mrv", "{}");
            try {
                miscReadVals = new JSONObject(mrvString);
            }
            catch (Exception ex) {
                BSLog.log("error decoding misc-read-vals", ex);
                miscReadVals = new JSONObject();
            }
        }
        else {
            BSLog.log("NULL PREFS!", null);
        }

        hasTouchScreen = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

        // Leaves inputManager null on older systems, which turns off device listing and
        // refreshing.
        if (Build.VERSION.SDK_INT < 16) {
            inputManager = null;
        }

        if (isRunningOnFirstGenOuya()) {
            ouyaInput = new OuyaInput();
        }

        if (Build.VERSION.SDK_INT >= 16) {
            registerInputListener();
        }

        if (joysticks == null) {
            joysticks = new SparseArray<Joystick>();
        }

        if (inputManager != null) {
            getInitialJoysticks();
        }

        SDLActivity.miscCommand2("SET_LAUNCH_VLS", "time="+timeString);
    }

    public void onStart() {
    }

    public void onStartRaw() {
    }

    // Events
    public void onPause() {
        // Clearing this first stops any timer tick already queued on the UI thread from running
        // after the pause.
        resumed = false;

        if (musicShouldPlay && musicPrepared) {
            try {
                getMusicPlayer().pause();
            }
            catch (Exception ex) {
                BSLog.log("exception pausing music in onSafePause()", ex);
                try {
                    getMusicPlayer().reset();
                } catch (Exception ex2) {
                }
            }
        }

        if (Build.VERSION.SDK_INT >= 16) {
            unregisterInputListener();
        }

        // stop timers
        mainTimer.cancel();
        // Assumes onResume already created both timers, as it does before any pause in the
        // activity lifecycle.
        mainTimer.purge();
        uiTimer.cancel();
        uiTimer.purge();
    }

    public void onStopRaw() {
    }

    public void onStop() { }

    /**
     * Resumes a prepared track, re-registers the device listener and syncs joysticks, then starts
     * two fresh timers, since a cancelled Timer cannot be scheduled again.
     */
    public void onResume()
    {
        resumed = true;

        if (musicShouldPlay && musicPrepared) {
            try {
                getMusicPlayer().start();
            }
            catch (Exception ex) {
                BSLog.log("exception restarting music in onSafeResume()", ex);
                try {
                    getMusicPlayer().reset();
                } catch (Exception ex2) {
                }
            }
        }

        if (inputManager != null) {
            refreshJoysticks();
        }

        // Each tick posts its work to the UI thread; both timers fire immediately and then every
        // 10000 ms for the main tick and every 1000 ms for the UI tick.
        mainTimer = new Timer();
        mainTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            onTimerTick();
                        }
                    }});
                }}
            , 0, 10000);
        uiTimer = new Timer();
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) {
                            onUiTick();
                        }
                    }});
                }}
            , 0, 1000);
    }

    public boolean getHasTouchScreen() {
        return hasTouchScreen;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    void setResolution(String resName) {
    }
    
    /**
     * These command handlers are empty here, so the matching native commands have no effect in
     * this class alone.
     */
    public void submitScore(String leaderboardId, int score) { }

    public void submitAchievement(String achievementId) { }

    public void getFriendScores(String uniqueIdForRequest, String leaderboardUniqueId) { }

    public void showLeaderboard(String leaderboardUniqueId) { }

    public void purchase(String productName) { }

    public void purchaseAck(String productName, String orderID) { }

    public void showAd(String adId) { }

    public void setAdRotateMode(int mode) { }

    public void setAnalyticsScreen(String name) { }

    public void submitAnalyticsCounts() { }

    public void incrementAnalyticsCount(String key, int count) { }

    public void incrementAnalyticsCountRaw(String key, int count) { }

    public void incrementAnalyticsCountRaw2(String key, boolean perPlayerStringsShouldIncludePlayerName, int count) { }

    public void invitePlayers() { }

    public void showInvitesUI() { }

    public void partyInviteAccept(String inviteId) { }

    public void showAchievements() { }

    public void showLeaderboards() { }

    /**
     * Only logs; the FATAL_ERROR_MESSAGE command reaches this base version unless it is
     * overridden.
     */
    public void fatalErrorMessage() {
        BSLog.log("fatalErrorMessage base implementation called; shouldn't happen");
    }

    public void pauseResumeHack() {
        BSLog.log("pauseResumeHack base implementation called; shouldn't happen");
    }

    public void miscReadValsChanged() { }

    public void showGameService() { }

    private void startBluetoothAdvertising() { }

    public void disconnectFromHost() { }

    public void disconnectClient(String serviceName, int clientId) { }

    public void sendDataToHost(String serviceName, byte[] data) { }

    public void sendDataToClient(String serviceName, int clientId, byte[] data) { }

    public void showAppInviteUI(String appInviteTitleText, String appInviteMessagetext, String appInviteOpenBtntext) { }

    /**
     * Integer.valueOf on s1 throws for a non-numeric client id.
     */
    public void miscAndroidCommandBuffer(String cmd, String s1, byte[] buf) {
        switch (cmd) {
            case "DATA_TO_CLIENT_GOOGLE_PLAY":
                sendDataToClient("googlePlay", Integer.valueOf(s1), buf);
                break;
            case "DATA_TO_HOST_GOOGLE_PLAY":
                sendDataToHost("googlePlay", buf);
                break;
            default:
                BSLog.log("miscAndroidCommand3() got unrecognized command (cmd=" + cmd + ")", null);
                break;
        }
    }

    public void signIn() { }

    public void signOut() { }

    /**
     * Hashes each package signing certificate with SHA, Base64-encodes the digests and joins them
     * with their line breaks removed, falling back to a fixed string on any error. The result is
     * the current time in whole seconds followed by six digits taken from DJBHash of those seconds
     * plus the signature string.
     */
    private String makeTimeString() {
        String signatureString = "";
        try {
            Context myCtx = getActivity();
            PackageInfo packageInfo = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureString += Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
            signatureString = signatureString.replace("\n","");
        }
        catch (Exception ex) {
            BSLog.log("Err in getTimeStringH", ex);
            // Use a filler.
            signatureString = "a9cjwefjclefijwef";
        }

        long keyA = System.currentTimeMillis() / 1000;
        String checksumPart = Long.toString(DJBHash(Long.toString(keyA) + signatureString));

        // pad to at least 6 digits
        while (checksumPart.length() < 6) {
            // Pads on the right, then keeps the last six characters. Examples: 4521 becomes
            // "452100", 177638 stays as is, and 123456789 gives "456789".
            checksumPart = checksumPart + "0";
        }

        return Long.toString(keyA) + checksumPart.substring(checksumPart.length() - 6);
    }

    /**
     * Multiplies by 33 and adds each character, reducing modulo one billion at every step so the
     * value stays below 1e9 and the shift cannot overflow a long. Example: "A" (65) gives 5381 *
     * 33 + 65 = 177638.
     */
    public long DJBHash(String str) {
        final long prime = 1000000000;
        long hash = 5381;

        for (int i = 0; i < str.length(); i++) {
            hash = (hash + (hash << 5) + (int)str.charAt(i)) % prime;
        }
        // Mask to a non-negative 31-bit value
        return hash & 0x7FFFFFFFL;
    }


    protected void flushPendingEvents() {
        // Replays queued calls to native code one category at a time: screen messages, script
        // commands, joystick events, then the four misc command kinds. Calls from different
        // categories are not interleaved in their original order, and each list is cleared after
        // its loop.
        SDLActivity.mSDLCallbacksSet = true;
        // Flush any pending queued messages to native code
        for (SDLActivity.ScreenMessage msg : SDLActivity.screenMessages) {
            SDLActivity.screenMessageNative(msg.first, msg.second, msg.third, msg.fourth);
        }
        SDLActivity.screenMessages.clear();
        for (String msg : SDLActivity.scriptCommands) {
            SDLActivity.scriptCommandNative(msg);
        }
        SDLActivity.scriptCommands.clear();
        for (SDLActivity.JoystickEvent j : SDLActivity.joystickEvents) {
            SDLActivity.joystickEventNative(j.type, j.deviceId, j.action, j.value, j.text);
        }
        SDLActivity.joystickEvents.clear();
        for (String cmd : SDLActivity.miscCommands) {
            SDLActivity.miscCommandNative(cmd);
        }
        SDLActivity.miscCommands.clear();
        for (SDLActivity.MiscCommand2 cmd : SDLActivity.miscCommands2) {
            SDLActivity.miscCommand2Native(cmd.first, cmd.second);
        }
        SDLActivity.miscCommands2.clear();
        for (SDLActivity.MiscCommand3 cmd : SDLActivity.miscCommands3) {
            SDLActivity.miscCommand3Native(cmd.first, cmd.second, cmd.third);
        }
        SDLActivity.miscCommands3.clear();
        for (SDLActivity.MiscCommandArray cmd : SDLActivity.miscCommandArrays) {
            SDLActivity.miscCommandArrayNative(cmd.first, cmd.second);
        }
        SDLActivity.miscCommandArrays.clear();
        for (SDLActivity.MiscCommandBuffer cmd : SDLActivity.miscCommandBuffers) {
            SDLActivity.miscCommandBufferNative(cmd.first, cmd.second, cmd.third);
        }
        SDLActivity.miscCommandBuffers.clear();
    }

}
