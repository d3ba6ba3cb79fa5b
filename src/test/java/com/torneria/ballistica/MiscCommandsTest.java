package com.torneria.ballistica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MiscCommandsTest {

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

  private static String log() {
    return ReflectionHelpers.getStaticField(ErrorReporter.class, "logBuffer");
  }

  @Test
  public void backNewIntentsAndActivityResults() {
    GameActivity a = start();
    Intent next = new Intent(a, BombSquadActivity.class).putExtra("exec", "again");
    controller.newIntent(next);
    assertSame(next, a.getIntent());
    a.onActivityResult(7, Activity.RESULT_OK, null);
    assertFalse(a.isFinishing());

    BallisticaContext.fromNativeMiscAndroidCommand("BACK");
    assertTrue(a.isFinishing());
  }

  @Test
  public void theEnginesCommandsAreCarriedOut() {
    GameActivity a = start();
    BallisticaContext.fromNativeMiscAndroidCommand2("ANDROID_MISC_READ_VALS", "{\"a\": 1}");
    assertEquals("{\"a\": 1}", a.getSharedPreferences("BombSquad", 0).getString("mrv", null));
    BallisticaContext.fromNativeMiscAndroidCommand2("ANDROID_MISC_READ_VALS", "not json");
    assertEquals("not json", a.getSharedPreferences("BombSquad", 0).getString("mrv", null));

    BallisticaContext.fromNativeMiscAndroidCommand2("LOG", "hello log");
    assertTrue(log().contains("hello log\n"));

    BallisticaContext.fromNativeMiscAndroidCommand2("REFRESH_FILE", "/sdcard/shot.png");
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    Intent scan = broadcasts.get(broadcasts.size() - 1);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals("file:///sdcard/shot.png", scan.getDataString());

    BallisticaContext.fromNativeMiscAndroidCommand("REFRESH_FILES");
    assertEquals("nativeScreenMessage", Engine.calls().get(0).name);

    BallisticaContext.fromNativeMiscAndroidCommand("SHOW_WIFI_SETTINGS");
    assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

    BallisticaContext.fromNativeMiscAndroidCommand("REQUEST_STORAGE_PERMISSION");
    ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
    assertEquals(1234, request.requestCode);
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        request.requestedPermissions);

    BallisticaContext.fromNativeMiscAndroidCommand("NO_SUCH_COMMAND");
    assertTrue(log().contains("unrecognized command (cmd=NO_SUCH_COMMAND)"));
  }

  @Test
  public void theServiceHooksAreReached() {
    start();
    String before = log();
    for (String c : new String[] {"SIGN_IN", "SIGN_OUT", "SUBMIT_ANALYTICS_COUNTS",
        "SHOW_ACHIEVEMENTS", "SHOW_LEADERBOARDS", "SHOW_GAME_SERVICE"}) {
      BallisticaContext.fromNativeMiscAndroidCommand(c);
    }
    for (String c : new String[] {"SHOW_LEADERBOARD", "PURCHASE", "SUBMIT_ACHIEVEMENT", "SHOW_AD",
        "SET_ANALYTICS_SCREEN"}) {
      BallisticaContext.fromNativeMiscAndroidCommand2(c, "x");
    }
    BallisticaContext.fromNativeMiscAndroidCommand2("SET_AD_ROTATE_MODE", "1");
    BallisticaContext.fromNativeMiscAndroidCommand3("SUBMIT_SCORE", "board", "5");
    BallisticaContext.fromNativeMiscAndroidCommand3("GET_FRIEND_SCORES", "board", "x");
    BallisticaContext.fromNativeMiscAndroidCommand3("PURCHASE_ACK", "item", "data");
    BallisticaContext.fromNativeMiscAndroidCommand3("INCREMENT_ANALYTICS_COUNT", "n", "1");
    BallisticaContext.fromNativeMiscAndroidCommand3("INCREMENT_ANALYTICS_COUNT_RAW", "n", "1");
    BallisticaContext.fromNativeMiscAndroidCommandArray(
        new String[] {"SHOW_APP_INVITE", "title", "message", "id"});
    BallisticaContext.fromNativeMiscAndroidCommandArray(
        new String[] {"INCREMENT_ANALYTICS_COUNT_RAW2", "n", "1", "2"});

    assertEquals(before, log());
    assertTrue(Engine.calls().isEmpty());
  }
}
