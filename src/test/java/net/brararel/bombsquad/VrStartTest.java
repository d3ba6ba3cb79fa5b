/*
 * Starts MainActivity twice in one test: first on a plain platform, where a Cardboard context
 * syncs the files and asks the engine to start, then with the Daydream flags set, where the new
 * context resets to the main menu and uses its own view settings. The render target scale set by
 * command is saved and used by the following start. stop resets the static platform flags so other
 * tests begin from the plain platform.
 */
package net.brararel.bombsquad;

import static net.brararel.bombsquad.VrScreenTest.controllerManager;
import static net.brararel.bombsquad.VrScreenTest.gvrView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.vr.ndk.base.DaydreamApi;
import com.google.vr.ndk.base.UserPrefs;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.controller.ControllerManager;
import com.torneria.ballistica.BallisticaContext;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class VrStartTest {

  private ActivityController<MainActivity> controller;

  private MainActivity start() {
    controller = Host.start(MainActivity.class, null);
    return controller.get();
  }

  @After
  public void stop() {
    controller.pause().stop();
    // These flags are static and outlive the test, so they are set back to the plain, right-handed
    // defaults.
    DaydreamApi.daydreamReadyPlatform = false;
    UserPrefs.controllerHandedness = 0;
  }

  /** The hand the engine receives in a controller update: true is left-handed. */
  private static Object handSent() {
    // Firing an update makes the context send the controller state, including the current hand.
    controllerManager().getController().listener.onUpdate();
    List<Engine.Call> updates = Engine.calls("nativeVRSetSimpleRemote");
    return updates.get(updates.size() - 1).args[0];
  }

  @Test
  public void aCardboardStartSyncsThenADaydreamLaunchResetsAndKeepsItsScale() {
    MainActivity a = start();
    assertSame(BallisticaContextCardboard.class, BallisticaContext.get().getClass());
    assertFalse(BallisticaContext.get().isDaydream());
    GvrView view = gvrView(a);
    // The exact EGL configuration array the activity hands to the view.
    assertArrayEquals(new int[] {5, 6, 5, 0, 16, 0}, view.eglConfig);
    assertSame(a, view.renderer);
    assertTrue(view.transitionViewEnabled);
    assertEquals(0, view.multisampling);
    assertEquals(0.5f, view.renderTargetScale, 0f);
    // With handedness 0 the hand sent is false, meaning right-handed.
    assertEquals(false, handSent());
    assertTrue(new File(a.getFilesDir(), "ballistica_files/readme.txt").exists());
    assertEquals("nativeCanStart", Engine.calls("nativeCanStart").get(0).name);
    assertEquals(1, Engine.calls("nativeOnResume").size());
    ControllerManager manager = controllerManager();
    assertTrue(manager.started);
    // Pausing stops the controller manager and sends exactly one nativeOnPause.
    controller.pause().stop();
    assertEquals(1, Engine.calls("nativeOnPause").size());
    assertFalse(manager.started);

    DaydreamApi.daydreamReadyPlatform = true;
    UserPrefs.controllerHandedness = 1;
    Engine.clear();
    // This start finds the engine already started in this test, so it sends RESET_TO_MAIN_MENU
    // instead of calling nativeCanStart.
    a = start();
    assertTrue(BallisticaContext.get().isDaydream());
    assertEquals(true, handSent());
    // The Daydream start uses 2x multisampling and a full 1.0 scale, against 0 and 0.5 under
    // Cardboard.
    assertEquals(2, gvrView(a).multisampling);
    assertEquals(1.0f, gvrView(a).renderTargetScale, 0f);
    assertTrue(Engine.miscCommands().contains("RESET_TO_MAIN_MENU"));
    assertEquals(0, Engine.calls("nativeCanStart").size());

    BallisticaContext.fromNativeMiscAndroidCommand2("SET_GVR_RENDER_TARGET_SCALE", "0.75");
    assertEquals(0.75f, gvrView(a).renderTargetScale, 0f);
    // The scale is saved under "gvr_rts", so the next start uses 0.75 instead of its 1.0 default.
    assertEquals(0.75f, a.getSharedPreferences("BombSquad", 0).getFloat("gvr_rts", 0), 0f);
    controller.pause().stop();
    assertEquals(0.75f, gvrView(start()).renderTargetScale, 0f);
  }
}
