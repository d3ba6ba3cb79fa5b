/*
 * Queries the screen-facing static entry points and checks each answer against what the test
 * arranged: clipboard text, text drawn into a bitmap and measured, device facts, the storage
 * permission, UI mode, the title and quitting. start launches BombSquadActivity with an optional
 * intent and stopTicks pauses it afterwards.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.Locale;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

  private ActivityController<BombSquadActivity> controller;

  /**
   * A non-null intent becomes the launch intent, which is how the "exec" extra reaches
   * fromNativeGetExecArg.
   */
  private GameActivity start(Intent intent) {
    controller = Host.start(BombSquadActivity.class, intent);
    return controller.get();
  }

  @After
  public void stopTicks() {
    controller.pause();
  }

  @Test
  public void theClipboardRoundTrips() {
    start(null);
    assertFalse(BallisticaContext.fromNativeClipboardHasText());
    // An empty clipboard yields an empty string, not null.
    assertEquals("", BallisticaContext.fromNativeClipboardGetText());
    BallisticaContext.fromNativeClipboardSetText("copied");
    assertTrue(BallisticaContext.fromNativeClipboardHasText());
    assertEquals("copied", BallisticaContext.fromNativeClipboardGetText());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void textIsDrawnIntoATextureAndMeasured() {
    start(null);
    Bitmap b = BallisticaContext.fromNativeCreateTextTexture(64, 32, new String[] {"Hi", "Yo"},
        new float[] {2, 20, 2, 30}, new float[] {30, 10}, 1.5f);
    assertEquals(64, b.getWidth());
    assertEquals(32, b.getHeight());
    byte[] pixels = GameActivity.bitmapToByteArray(b);
    // Four bytes per pixel: 64 * 32 * 4 = 8192 bytes.
    assertEquals(64 * 32 * 4, pixels.length);
    int lit = 0;
    for (byte p : pixels) {
      lit += p != 0 ? 1 : 0;
    }
    assertTrue("white text was drawn", lit > 0);
    // left, right, extent above the baseline (-top), below it (-bottom), advance
    float[] bounds = BallisticaContext.fromNativeGetTextBounds("Hy there");
    assertEquals(5, bounds.length);
    assertTrue(bounds[1] > bounds[0]);
    assertTrue(bounds[2] > 0);
    // The "y" in "Hy there" reaches below the baseline, so the negated bottom extent is negative.
    assertTrue(bounds[3] < 0);
    assertTrue(bounds[4] > 0);
  }

  @Test
  @Config(qualifiers = "xlarge")
  public void theDeviceIsDescribed() {
    ShadowBuild.setManufacturer("Google");
    ShadowBuild.setModel("Google Pixel 8");
    Context app = RuntimeEnvironment.getApplication();
    // The value stored as ANDROID_ID is returned as the device UUID.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
    // The default locale is process-wide, so it is restored in finally to keep other tests
    // unaffected.
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.CANADA_FRENCH);
    try {
      GameActivity a = start(new Intent(app, BombSquadActivity.class).putExtra("exec", "run.py"));
      assertEquals("Google Pixel 8", BallisticaContext.fromNativeGetDeviceName());
      assertEquals("XLarge", BallisticaContext.fromNativeGetDeviceSize());
      assertEquals("abc123", BallisticaContext.fromNativeGetDeviceUUID());
      assertEquals("run.py", BallisticaContext.fromNativeGetExecArg());
      assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
          BallisticaContext.fromNativeGetExternalStoragePath());
      assertEquals(a.getFilesDir().getAbsolutePath(), BallisticaContext.fromNativeGetFilesDirString());
      assertFalse(BallisticaContext.fromNativeGetHasTouchScreen());
      // CANADA_FRENCH comes back as language and country joined by an underscore, "fr_CA".
      assertEquals("fr_CA", BallisticaContext.fromNativeGetLocale());
      // Three comma-separated whole numbers.
      assertTrue(BallisticaContext.fromNativeGetMemUsageInfo().matches("\\d+,\\d+,\\d+"));
      assertEquals(Build.VERSION.RELEASE, BallisticaContext.fromNativeGetSystemVersionString());
    } finally {
      Locale.setDefault(locale);
    }
  }

  @Test
  public void onlyTheStoragePermissionIsChecked() {
    start(null);
    assertFalse(BallisticaContext.fromNativeHavePermission("storage"));
    // Only "storage" is looked up; any other name, "camera" here, answers true without a check.
    assertTrue(BallisticaContext.fromNativeHavePermission("camera"));
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    assertTrue(BallisticaContext.fromNativeHavePermission("storage"));
  }

  @Test
  public void desktopAndTvModesAreTold() {
    GameActivity a = start(null);
    UiModeManager ui = (UiModeManager) a.getSystemService(Context.UI_MODE_SERVICE);
    assertFalse(BallisticaContext.fromNativeIsDaydream());
    shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_DESK);
    assertTrue(BallisticaContext.fromNativeIsDesktop());
    // Desk and television are separate mode types, so at most one of the two answers is true at a
    // time.
    assertFalse(BallisticaContext.fromNativeIsOnTV());
    shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    assertFalse(BallisticaContext.fromNativeIsDesktop());
    assertTrue(BallisticaContext.fromNativeIsOnTV());
  }

  @Test
  public void theTitleIsSetAndQuitEndsTheScreen() {
    GameActivity a = start(null);
    // The static setter reaches the running activity without being given it.
    GameActivity.setActivityTitle("Lobby");
    assertEquals("Lobby", a.getTitle().toString());
    BallisticaContext.fromNativeQuit();
    assertTrue(a.isFinishing());
  }
}
