/*
 * Feeds frame, eye, trigger, lifecycle, key and mouse events to a Cardboard MainActivity and
 * checks the full, ordered list of engine calls they produce, plus the trigger's vibration. Here
 * the eye size comes from the current GL viewport, not from Viewport, so the test sets glViewport
 * between eyes.
 */
package net.brararel.bombsquadcb;

import static com.torneria.ballistica.InputTest.from;
import static com.torneria.ballistica.InputTest.motion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.FieldOfView;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class CardboardScreenTest {

  @Test
  public void framesTriggerLifecycleAndInputReachTheEngine() {
    ActivityController<MainActivity> c = Host.start(MainActivity.class, null);
    MainActivity a = c.get();
    CardboardView view = a.findViewById(R.id.cardboard_view);
    assertSame(a, view.renderer);
    Engine.clear();

    a.onSurfaceCreated(null);
    a.onNewFrame(new HeadTransform(new float[] {0.1f, 0.2f, 0.3f}));
    // onDrawEye reads this GL viewport; the change to 800x600 below produces a second
    // nativeOnSurfaceChanged, while the right eye at the unchanged 640x720 produces none.
    GLES20.glViewport(0, 0, 640, 720);
    FieldOfView fov = new FieldOfView(40, 41, 42, 43);
    a.onDrawEye(new Eye(Eye.Type.LEFT, new Viewport(0, 0), fov));
    a.onDrawEye(new Eye(Eye.Type.RIGHT, new Viewport(640, 0), fov));
    GLES20.glViewport(0, 0, 800, 600);
    a.onDrawEye(new Eye(Eye.Type.LEFT, new Viewport(0, 0), fov));
    a.onFinishFrame(new Viewport(0, 0));
    a.onCardboardTrigger();
    c.pause();
    c.resume();
    // DPAD_UP is key code 19, seen as nativeKeyDownEvent(19).
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    InputDevice mouse = new InputDevice.Builder().setId(22).setSources(InputDevice.SOURCE_MOUSE)
        .build();
    // A vertical scroll of -1 from a mouse source becomes the VSCROLL command with -1.0.
    view.dispatchGenericMotionEvent(from(mouse, motion(MotionEvent.ACTION_SCROLL,
        InputDevice.SOURCE_MOUSE, 22, new int[] {MotionEvent.AXIS_VSCROLL}, new float[] {-1f})));

    // Shared tail of every eye call: the four angles, the head's values, and a zero eye offset.
    String eye = ", 40.0, 41.0, 42.0, 43.0, [0.1, 0.2, 0.3], [0.0, 0.0, 0.0])";
    assertEquals(List.of(
        "nativeOnSurfaceCreated()",
        "nativeVROnNewFrame()",
        "nativeOnSurfaceChanged(640, 720)",
        "nativeVROnDrawEye(0, 0, 0" + eye,
        "nativeVROnDrawEye(1, 640, 0" + eye,
        "nativeOnSurfaceChanged(800, 600)",
        "nativeVROnDrawEye(0, 0, 0" + eye,
        "nativeVROnFinishFrame()",
        "nativeMiscCommand(CARDBOARD_RING_PULL)",
        "nativeOnPause()",
        "nativeOnResume()",
        "nativeKeyDownEvent(19)",
        "nativeMiscCommand2(VSCROLL, -1.0)"), Engine.calls().stream().map(Object::toString).toList());
    Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
    // The trigger vibrates for 50 ms, the same as in the GVR activity.
    assertEquals(50, shadowOf(vibrator).getMilliseconds());
    c.pause();
  }
}
