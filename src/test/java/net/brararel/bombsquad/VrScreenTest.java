/*
 * Feeds frame, eye, trigger and controller callbacks to MainActivity and checks the exact engine
 * calls they turn into. view builds matrices whose rotation makes the raw translation differ from
 * the position the engine is sent, so the expected numbers only hold if the activity inverts the
 * view matrix. gvrView and controllerManager are shared with VrStartTest.
 */
package net.brararel.bombsquad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Vibrator;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.FieldOfView;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;
import com.google.vr.sdk.controller.Controller;
import com.google.vr.sdk.controller.ControllerManager;
import com.torneria.ballistica.BallisticaContext;

import java.util.List;

import net.brararel.bombsquadcb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class VrScreenTest {

  private ActivityController<MainActivity> controller;

  private MainActivity start() {
    controller = Host.start(MainActivity.class, null);
    return controller.get();
  }

  @After
  public void stop() {
    controller.pause().stop();
  }

  static GvrView gvrView(MainActivity a) {
    return a.findViewById(R.id.gvr_view);
  }

  static ControllerManager controllerManager() {
    // Read by reflection from whichever context is current after start.
    return ReflectionHelpers.getField(BallisticaContext.get(), "controllerManager");
  }

  /** A view matrix turned a quarter about z, then moved by (x, y, z). */
  private static float[] view(float x, float y, float z) {
    float[] m = new float[16];
    Matrix.setRotateM(m, 0, 90, 0, 0, 1);
    // translateM multiplies after the rotation, so view(1, 2, 3) stores translation (-2, 1, 3);
    // the inverse view puts the head at (-1, -2, -3), which is what the engine must receive.
    Matrix.translateM(m, 0, x, y, z);
    return m;
  }

  @Test
  public void framesHeadAndEyesReachTheEngine() {
    MainActivity a = start();
    Engine.clear();
    a.onSurfaceCreated(null);
    a.onNewFrame(new HeadTransform(view(1, 2, 3), new float[] {0.1f, 0.2f, 0.3f}));
    FieldOfView fov = new FieldOfView(40, 41, 42, 43);
    a.onDrawEye(new Eye(Eye.Type.LEFT, view(0.5f, 0, 0), new Viewport(0, 0, 640, 720), fov));
    a.onDrawEye(new Eye(Eye.Type.RIGHT, view(-0.5f, 0, 0), new Viewport(640, 0, 640, 720),
        fov));
    a.onFinishFrame(new Viewport(0, 0, 1280, 720));

    // Each eye is preceded by its viewport's size; eye type LEFT is 0 and RIGHT is 1, followed by
    // the viewport origin, the four field-of-view angles, the head's second array, and the eye's
    // inverted offset.
    assertEquals(List.of(
        "nativeOnSurfaceCreated()",
        "nativeVRSetHead(-1.0, -2.0, -3.0, 0.1, 0.2, 0.3)",
        "nativeVROnNewFrame()",
        "nativeVRSetDrawDimensions(640, 720)",
        "nativeVROnDrawEye(0, 0, 0, 40.0, 41.0, 42.0, 43.0, [0.1, 0.2, 0.3], [-0.5, 0.0, 0.0])",
        "nativeVRSetDrawDimensions(640, 720)",
        "nativeVROnDrawEye(1, 640, 0, 40.0, 41.0, 42.0, 43.0, [0.1, 0.2, 0.3], [0.5, 0.0, 0.0])",
        "nativeVROnFinishFrame()"), Engine.calls().stream().map(Object::toString).toList());
  }

  @Test
  public void theTriggerAndTheDaydreamControllerReachTheEngine() {
    MainActivity a = start();
    Engine.clear();
    a.onCardboardTrigger();
    assertEquals(List.of("CARDBOARD_RING_PULL"), Engine.miscCommands());
    // The trigger also recenters the view once and vibrates for 50 ms.
    assertEquals(1, gvrView(a).recenterCount);
    Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
    assertEquals(50, shadowOf(vibrator).getMilliseconds());

    Controller remote = controllerManager().getController();
    remote.orientation.yaw = 0.5f;
    remote.orientation.pitch = -0.25f;
    remote.orientation.roll = 1f;
    remote.isTouching = true;
    remote.touch.set(0.2f, 0.8f);
    remote.clickButtonState = true;
    remote.appButtonState = true;
    remote.listener.onUpdate();
    // Orientation, touching, touch x and y and both buttons pass through in that order; the first
    // argument is the hand, false under default preferences.
    assertEquals("nativeVRSetSimpleRemote(false, 0.5, -0.25, 1.0, true, true, 0.2, 0.8, true)",
        Engine.calls("nativeVRSetSimpleRemote").get(0).toString());
  }
}
