/*
 * Checks the GPU test that runs when the GL surface is created: a proxy GL10 supplies the version
 * and renderer strings, the result is stored as HighQualityGLContext in shared preferences, and
 * the EGL config chooser's sizes show what the view asks for.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class GlConfigTest {

  /**
   * Reads the chooser's private size fields by reflection and joins them as
   * red/green/blue/alpha/depth/stencil.
   */
  private static String config(GameActivity a) {
    Object chooser = ReflectionHelpers.getField(a.glView, "mEGLConfigChooser");
    return ReflectionHelpers.getField(chooser, "mRedSize") + "/"
        + ReflectionHelpers.getField(chooser, "mGreenSize") + "/"
        + ReflectionHelpers.getField(chooser, "mBlueSize") + "/"
        + ReflectionHelpers.getField(chooser, "mAlphaSize") + "/"
        + ReflectionHelpers.getField(chooser, "mDepthSize") + "/"
        + ReflectionHelpers.getField(chooser, "mStencilSize");
  }

  /** The device's GPU, as the GL thread hands it to the view's renderer. */
  private static void surfaceCreated(GameActivity a, String version, String renderer) {
    // Every GL10 method answers with the version string when its first argument is GL_VERSION and
    // with the renderer string otherwise, so the proxy assumes each call's first argument is an
    // int.
    GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
        new Class<?>[] {GL10.class},
        (proxy, method, args) -> (int) args[0] == GL10.GL_VERSION ? version : renderer);
    GLSurfaceView.Renderer r = ReflectionHelpers.getField(a.glView, "mRenderer");
    r.onSurfaceCreated(gl, null);
    Host.settle();
  }

  @Test
  public void theGpuCheckStoresHighQualityForASpeedyGpuAndTheNewViewAsksForIt() {
    GameActivity a = Host.start(BombSquadActivity.class, null).pause().get();
    SharedPreferences prefs = a.getSharedPreferences("BombSquad", 0);
    // Before the check the view asks for 5-6-5 colour, 16-bit depth, no alpha and no stencil.
    assertEquals("5/6/5/0/16/0", config(a));
    surfaceCreated(a, "OpenGL ES 3.2", "Adreno (TM) 650");
    assertFalse(prefs.getBoolean("HighQualityGLContext", false));
    assertEquals("5/6/5/0/16/0", config(a));
    assertEquals(1, Engine.calls("nativeOnSurfaceCreated").size());

    a = Host.start(BombSquadActivity.class, null).pause().get();
    surfaceCreated(a, "OpenGL ES 3.2", "NVIDIA Tegra");
    assertTrue(prefs.getBoolean("HighQualityGLContext", false));
    // With the flag stored, this activity's view reports 8-bit colour channels and 24-bit depth.
    assertEquals("8/8/8/0/24/0", config(a));
    assertEquals(1, Engine.calls("nativeOnSurfaceCreated").size());
  }
}
