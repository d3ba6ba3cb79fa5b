/*
 * Feeds touch, key, joystick, mouse and sensor input into a started game activity and checks the
 * native calls the engine receives. Input devices are registered with the InputManager shadow and
 * announced through the hidden listener path so the activity tracks them; events are tied to a
 * device through their shadow and dispatched on the GL view. Each test starts via start(), which
 * clears the recorded calls, and the @After method pauses the controller.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

  /**
   * Set by start() and paused after each test, so every test must call start().
   */
  private ActivityController<BombSquadActivity> controller;

  private GameActivity start() {
    controller = Host.start(BombSquadActivity.class, null);
    Engine.clear();
    return controller.get();
  }

  @After
  public void stopTicks() {
    controller.pause();
  }

  private static List<String> calls(String name) {
    List<String> out = new ArrayList<>();
    for (Engine.Call c : Engine.calls(name)) {
      out.add(c.toString());
    }
    return out;
  }

  /**
   * Sets the event's source device through its shadow and returns the same event, so it can wrap
   * an event inline.
   */
  public static <T extends InputEvent> T from(InputDevice device, T event) {
    shadowOf(event).setDevice(device);
    return event;
  }

  /**
   * Adds the device to the InputManager shadow, then announces it as added, as the system would.
   */
  private static InputDevice add(InputDevice device) {
    InputManager im = (InputManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.INPUT_SERVICE);
    shadowOf(im).addInputDevice(device);
    tellListeners(1, device.getId());
    return device;
  }

  /** The system tells the listeners registered with the InputManager: 1 added, 2 removed. */
  private static void tellListeners(int what, int deviceId) {
    // Calls the hidden InputManagerGlobal method reflectively, then idles the main looper so the
    // listener messages are handled before returning.
    ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(),
        "sendMessageToInputDeviceListenersLocked",
        ClassParameter.from(int.class, what), ClassParameter.from(int.class, deviceId));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Builds a one-pointer event with pointer id 0, the given axis values, deviceId and source.
   */
  public static MotionEvent motion(int action, int source, int deviceId, int[] axes, float[] values) {
    MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
    p.id = 0;
    MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
    for (int i = 0; i < axes.length; i++) {
      c.setAxisValue(axes[i], values[i]);
    }
    return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {p},
        new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, deviceId, 0, source, 0);
  }

  @Test
  public void touchesAreSentOverTheViewSizeWithYFlippedAndHistoryFirst() {
    GameActivity a = start();
    float w = a.glView.getWidth();
    float h = a.glView.getHeight();
    // Down at (w/2, h/4) is sent as x 0.5 and y 0.75: x is divided by the width and y is flipped,
    // 1 - 0.25.
    a.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, h / 4, 0));
    MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 4, h / 2, 0);
    // addBatch turns the (w/4, h/2) point into history and (w, 0) into the current one; history is
    // sent first as 0.25, 0.5, then the current point as 1.0, 1.0, with MotionEvent's action
    // numbers 0, 2 and 1.
    move.addBatch(20, w, 0, 1, 1, 0);
    a.glView.dispatchTouchEvent(move);
    a.glView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, w, 0, 0));

    assertEquals(List.of(
        "nativeTouchEvent(0, 0, 0, 0.5, 0.75, 1.0)",
        "nativeTouchEvent(0, 0, 2, 0.25, 0.5, 1.0)",
        "nativeTouchEvent(0, 0, 2, 1.0, 1.0, 1.0)",
        "nativeTouchEvent(0, 0, 1, 1.0, 1.0, 1.0)"), calls("nativeTouchEvent"));
  }

  @Test
  public void keyboardsAndControllersAreTrackedFromAddedToRemoved() {
    GameActivity a = start();
    InputDevice keyboard = add(new InputDevice.Builder().setId(11).setName("USB Keyboard")
        .setSources(InputDevice.SOURCE_KEYBOARD)
        .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
    InputDevice pad = add(new InputDevice.Builder().setId(12).setName("Pad Pad Pro")
        .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());

    int a0 = KeyEvent.KEYCODE_A;
    int b = KeyEvent.KEYCODE_BUTTON_A;
    a.glView.dispatchKeyEvent(from(keyboard, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, a0, 0, 0, 11, 0)));
    // The second keyboard down has repeat count 1 and is still sent, with the same values as the
    // first.
    a.glView.dispatchKeyEvent(from(keyboard, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, a0, 1, 0, 11, 0)));
    a.glView.dispatchKeyEvent(from(keyboard, new KeyEvent(0, 0, KeyEvent.ACTION_UP, a0, 0, 0, 11, 0)));
    a.glView.dispatchKeyEvent(from(pad, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, b, 0, 0, 12, 0)));
    // The pad's repeat-count-1 down is not sent: only one down and one up reach the engine for the
    // pad.
    a.glView.dispatchKeyEvent(from(pad, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, b, 1, 0, 12, 0)));
    a.glView.dispatchKeyEvent(from(pad, new KeyEvent(0, 0, KeyEvent.ACTION_UP, b, 0, 0, 12, 0)));
    // Removals are announced as message 2; the second removal of device 12 produces no further
    // event.
    tellListeners(2, 11);
    tellListeners(2, 12);
    tellListeners(2, 12);

    // Key codes are passed as they are, 29 being KEYCODE_A and 96 KEYCODE_BUTTON_A; the keyboard
    // down also carries the typed character "a", its up carries null.
    assertEquals(List.of(
        "nativeInputDeviceEvent(5, 11, 1, 0.0, USB Keyboard)",
        "nativeInputDeviceEvent(0, 12, 1, 0.0, Pad Pro)",
        "nativeInputDeviceEvent(7, 11, 29, 1.0, a)",
        "nativeInputDeviceEvent(7, 11, 29, 1.0, a)",
        "nativeInputDeviceEvent(7, 11, 29, 0.0, null)",
        "nativeInputDeviceEvent(4, 12, 96, 1.0, null)",
        "nativeInputDeviceEvent(4, 12, 96, 0.0, null)",
        "nativeInputDeviceEvent(6, 11, 0, 0.0, null)",
        "nativeInputDeviceEvent(1, 12, 0, 0.0, null)"), calls("nativeInputDeviceEvent"));
  }

  @Test
  public void keysOfUntrackedDevicesGoByKeyCodeAndVolumeKeysToTheSystem() {
    GameActivity a = start();
    // Events built without a device go to nativeKeyDownEvent and nativeKeyUpEvent with code 19,
    // KEYCODE_DPAD_UP.
    a.glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    a.glView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
    // handleKey returns false for the volume key so the system handles it, and the engine gets no
    // call for it.
    assertFalse(a.handleKey(KeyEvent.KEYCODE_VOLUME_UP,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

    assertEquals("[nativeKeyDownEvent(19), nativeKeyUpEvent(19)]", Engine.calls().toString());
  }

  @Test
  public void joystickAxesHatsWheelAndHoverAreSent() {
    GameActivity a = start();
    InputDevice pad = add(new InputDevice.Builder().setId(21).setName("Stick")
        .setSources(InputDevice.SOURCE_JOYSTICK)
        .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
        .addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
        .addMotionRange(MotionEvent.AXIS_HAT_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
        .build());
    // The mouse is not added through add(), so it is never announced as a tracked device.
    InputDevice mouse = new InputDevice.Builder().setId(22).setName("Mouse")
        .setSources(InputDevice.SOURCE_MOUSE).build();
    Engine.clear();

    int[] axes = {MotionEvent.AXIS_X, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};
    a.glView.dispatchGenericMotionEvent(from(pad, motion(MotionEvent.ACTION_MOVE,
        InputDevice.SOURCE_JOYSTICK, 21, axes, new float[] {0.5f, 1f, 0f})));
    // Only HAT_Y changed, from 0 to -1, so this move produces one event; the unchanged X of 0.5 is
    // not sent again.
    a.glView.dispatchGenericMotionEvent(from(pad, motion(MotionEvent.ACTION_MOVE,
        InputDevice.SOURCE_JOYSTICK, 21, axes, new float[] {0.5f, 1f, -1f})));
    // A vertical scroll goes to the engine as the misc command "VSCROLL -1.0".
    a.glView.dispatchGenericMotionEvent(from(mouse, motion(MotionEvent.ACTION_SCROLL,
        InputDevice.SOURCE_MOUSE, 22, new int[] {MotionEvent.AXIS_VSCROLL}, new float[] {-1f})));
    // Hover at (w/2, h/4) becomes a touch event for device 22 with action 7, ACTION_HOVER_MOVE, at
    // 0.5, 0.75 after the y flip.
    a.glView.dispatchGenericMotionEvent(from(mouse, motion(MotionEvent.ACTION_HOVER_MOVE,
        InputDevice.SOURCE_MOUSE, 22,
        new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y},
        new float[] {a.glView.getWidth() / 2f, a.glView.getHeight() / 4f})));

    assertEquals(List.of(
        "nativeInputDeviceEvent(2, 21, 0, 0.5, null)",
        "nativeInputDeviceEvent(3, 21, 1, 0.0, null)",
        "nativeInputDeviceEvent(3, 21, 1, -1.0, null)"), calls("nativeInputDeviceEvent"));
    assertEquals(List.of("VSCROLL -1.0"), Engine.miscCommands());
    assertEquals(List.of("nativeTouchEvent(22, 0, 7, 0.5, 0.75, 0.0)"), calls("nativeTouchEvent"));
  }

  @Test
  public void accelerometerIsSentInGAndGyroByDisplayRotationWhileResumed() {
    SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE);
    Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    shadowOf(sm).addSensor(accel);
    shadowOf(sm).addSensor(gyro);
    GameActivity a = start();

    // Accelerometer readings are divided by GRAVITY_EARTH, so these values arrive as 1.0, 0.0,
    // -2.0.
    float[] g = {SensorManager.GRAVITY_EARTH, 0, -2 * SensorManager.GRAVITY_EARTH};
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, g).build(), accel);
    float[] turn = {0.25f, 0.5f, 0.75f};
    for (int rotation : new int[] {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_270,
        Surface.ROTATION_180}) {
      shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(rotation);
      // The x and y sent depend on the display rotation read at each event, with their order and
      // signs changed; z arrives as 0.0 in every result.
      shadowOf(sm).sendSensorEventToListeners(
          SensorEventBuilder.newBuilder(gyro, turn).build(), gyro);
    }
    // After pause neither sensor reaches the engine, so each list holds only what was sent while
    // resumed.
    controller.pause();
    shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, g).build(), accel);
    shadowOf(sm).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(gyro, turn).build(), gyro);

    assertEquals(List.of("nativeAccel(1.0, 0.0, -2.0)"), calls("nativeAccel"));
    assertEquals(List.of(
        "nativeGyro(-0.25, -0.5, 0.0)",
        "nativeGyro(0.5, -0.25, 0.0)",
        "nativeGyro(-0.5, 0.25, 0.0)"), calls("nativeGyro"));
  }
}
