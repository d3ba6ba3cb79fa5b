/*
 * Drives the activity's native command entry points (fromNativeMiscAndroidCommand, its 2 and 3
 * argument forms, and the Array form) and checks where each command lands: shared preferences, the
 * error log buffer, broadcasts, started activities, permission requests, or hooks on the installed
 * context. start launches the screen, keeps the context it installed and clears Engine's record,
 * so the assertions see only the test's own calls. Recording takes that context's place and
 * captures each hook call as one space-joined string. stopTicks puts the kept context back and
 * pauses the controller after every test, so each test has to call start first.
 */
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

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
  private BallisticaContext context;

  private GameActivity start() {
    controller = Host.start(BombSquadActivity.class, null);
    // Read before any Recording is built, because Recording's constructor makes itself the current
    // context and this is the only copy of the one to restore.
    context = BallisticaContext.get();
    // Clearing after launch drops the calls made while starting, so a check such as
    // Engine.calls().get(0) refers to the first call the test itself caused.
    Engine.clear();
    return controller.get();
  }

  @After
  public void stopTicks() {
    // Without this, a later test in the same process would dispatch commands to the previous
    // test's recorder.
    BallisticaContext.set(context);
    controller.pause();
  }

  /** A context installed in place of the screen's own, recording what reaches its hooks. */
  static class Recording extends ActivityContext {
    /**
     * One entry per hook call, in call order; for example submitScore("board", 5) adds
     * "submitScore board 5".
     */
    final List<String> seen = new ArrayList<>();

    Recording(GameActivity activity) {
      super(activity);
      // Registering in the constructor makes the recorder live as soon as it is built, before the
      // test sends any command or intent.
      BallisticaContext.set(this);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
      // RESULT_OK is -1, so a pick with request code 7 answered by new Intent("picked") records
      // "result 7 -1 picked".
      hook("result", requestCode, resultCode, intent.getAction());
      return true;
    }

    @Override
    public boolean handleNewIntent(Intent intent) {
      hook("intent", intent.getStringExtra("exec"));
      return true;
    }

    private void hook(Object... values) {
      // String.valueOf turns ints, booleans and null into text rather than throwing, e.g. ("raw2",
      // "k", true, 4) gives "raw2 k true 4".
      seen.add(Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(" ")));
    }

    @Override public void signIn() { hook("signIn"); }
    @Override public void signOut() { hook("signOut"); }
    @Override public void submitAnalyticsCounts() { hook("submitAnalyticsCounts"); }
    @Override public void showAchievements() { hook("showAchievements"); }
    @Override public void showLeaderboards() { hook("showLeaderboards"); }
    @Override public void showGameService() { hook("showGameService"); }
    @Override public void showLeaderboard(String b) { hook("showLeaderboard", b); }
    @Override public void purchase(String item) { hook("purchase", item); }
    @Override public void submitAchievement(String a) { hook("submitAchievement", a); }
    @Override public void showAd(String loc) { hook("showAd", loc); }
    @Override public void setAnalyticsScreen(String s) { hook("setAnalyticsScreen", s); }
    @Override public void setAdRotateMode(int mode) { hook("setAdRotateMode", mode); }
    @Override public void submitScore(String b, int v) { hook("submitScore", b, v); }
    @Override public void getFriendScores(String b, String v) { hook("getFriendScores", b, v); }
    @Override public void purchaseAck(String p, String d) { hook("purchaseAck", p, d); }
    @Override public void incrementAnalyticsCount(String n, int i) { hook("count", n, i); }
    @Override public void incrementAnalyticsCountRaw(String n, int i) { hook("raw", n, i); }
    @Override public void incrementAnalyticsCountRaw2(String n, boolean d, int i) {
      hook("raw2", n, d, i);
    }
    @Override public void showAppInviteUI(String title, String msg, String id) {
      hook("invite", title, msg, id);
    }
  }

  private static String log() {
    // The log buffer is a private static field, so it is read by reflection; tests either search
    // it for a line or compare two snapshots.
    return ReflectionHelpers.getStaticField(ErrorReporter.class, "logBuffer");
  }

  @Test
  public void backNewIntentsAndActivityResults() {
    GameActivity a = start();
    Recording context = new Recording(a);
    Intent next = new Intent(a, BombSquadActivity.class).putExtra("exec", "again");
    // Besides updating the activity's intent, delivery reaches handleNewIntent, which records the
    // "exec" extra as "intent again".
    controller.newIntent(next);
    assertSame(next, a.getIntent());
    Intent pick = new Intent(Intent.ACTION_PICK);
    a.startActivityForResult(pick, 7);
    // The result is matched to the earlier startActivityForResult by its request code 7.
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent("picked"));
    assertEquals(List.of("intent again", "result 7 -1 picked"), context.seen);
    // Neither the new intent nor the result finished the screen, so the finish seen after BACK
    // comes from that command alone.
    assertFalse(a.isFinishing());

    BallisticaContext.fromNativeMiscAndroidCommand("BACK");
    assertTrue(a.isFinishing());
  }

  @Test
  public void theEnginesCommandsAreCarriedOut() {
    GameActivity a = start();
    // Both a JSON object and plain text are stored verbatim under "mrv", so the value is not
    // parsed before saving.
    BallisticaContext.fromNativeMiscAndroidCommand2("ANDROID_MISC_READ_VALS", "{\"a\": 1}");
    assertEquals("{\"a\": 1}", a.getSharedPreferences("BombSquad", 0).getString("mrv", null));
    BallisticaContext.fromNativeMiscAndroidCommand2("ANDROID_MISC_READ_VALS", "not json");
    assertEquals("not json", a.getSharedPreferences("BombSquad", 0).getString("mrv", null));

    // The trailing newline in the check shows LOG writes the text as a whole line.
    BallisticaContext.fromNativeMiscAndroidCommand2("LOG", "hello log");
    assertTrue(log().contains("hello log\n"));

    // The path becomes a file URI on a media-scanner broadcast; the last broadcast is taken
    // because others may have been sent during launch.
    BallisticaContext.fromNativeMiscAndroidCommand2("REFRESH_FILE", "/sdcard/shot.png");
    List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    Intent scan = broadcasts.get(broadcasts.size() - 1);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals("file:///sdcard/shot.png", scan.getDataString());

    // REFRESH_FILES is checked only by the screen message it sends to the engine as its first
    // call.
    BallisticaContext.fromNativeMiscAndroidCommand("REFRESH_FILES");
    assertEquals("nativeScreenMessage", Engine.calls().get(0).name);

    BallisticaContext.fromNativeMiscAndroidCommand("SHOW_WIFI_SETTINGS");
    assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

    // The request asks only for external-storage write access, under request code 1234.
    BallisticaContext.fromNativeMiscAndroidCommand("REQUEST_STORAGE_PERMISSION");
    ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
    assertEquals(1234, request.requestCode);
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        request.requestedPermissions);

    // An unknown name does not throw; it is written to the log with the command name.
    BallisticaContext.fromNativeMiscAndroidCommand("NO_SUCH_COMMAND");
    assertTrue(log().contains("unrecognized command (cmd=NO_SUCH_COMMAND)"));
  }

  @Test
  public void theServiceHooksAreReached() {
    Recording context = new Recording(start());
    // Snapshot so the final assertion can show that none of the commands below wrote to the log.
    String before = log();
    for (String c : new String[] {"SIGN_IN", "SIGN_OUT", "SUBMIT_ANALYTICS_COUNTS",
        "SHOW_ACHIEVEMENTS", "SHOW_LEADERBOARDS", "SHOW_GAME_SERVICE"}) {
      BallisticaContext.fromNativeMiscAndroidCommand(c);
    }
    for (String c : new String[] {"SHOW_LEADERBOARD", "PURCHASE", "SUBMIT_ACHIEVEMENT", "SHOW_AD",
        "SET_ANALYTICS_SCREEN"}) {
      // Each command's lowercase name is its argument, so "SHOW_AD" records "showAd show_ad".
      BallisticaContext.fromNativeMiscAndroidCommand2(c, c.toLowerCase());
    }
    // The string argument arrives at the hook as an int: "1" records "setAdRotateMode 1", and "5"
    // below records "submitScore board 5".
    BallisticaContext.fromNativeMiscAndroidCommand2("SET_AD_ROTATE_MODE", "1");
    BallisticaContext.fromNativeMiscAndroidCommand3("SUBMIT_SCORE", "board", "5");
    BallisticaContext.fromNativeMiscAndroidCommand3("GET_FRIEND_SCORES", "board", "x");
    BallisticaContext.fromNativeMiscAndroidCommand3("PURCHASE_ACK", "item", "data");
    BallisticaContext.fromNativeMiscAndroidCommand3("INCREMENT_ANALYTICS_COUNT", "n", "2");
    BallisticaContext.fromNativeMiscAndroidCommand3("INCREMENT_ANALYTICS_COUNT_RAW", "m", "3");
    BallisticaContext.fromNativeMiscAndroidCommandArray(
        new String[] {"SHOW_APP_INVITE", "title", "message", "id"});
    // After the command name the array is name, flag, count: "k", "1", "4" reaches the hook as k,
    // true, 4.
    BallisticaContext.fromNativeMiscAndroidCommandArray(
        new String[] {"INCREMENT_ANALYTICS_COUNT_RAW2", "k", "1", "4"});

    assertEquals(List.of("signIn", "signOut", "submitAnalyticsCounts", "showAchievements",
        "showLeaderboards", "showGameService", "showLeaderboard show_leaderboard",
        "purchase purchase", "submitAchievement submit_achievement", "showAd show_ad",
        "setAnalyticsScreen set_analytics_screen", "setAdRotateMode 1", "submitScore board 5",
        "getFriendScores board x", "purchaseAck item data", "count n 2", "raw m 3",
        "invite title message id", "raw2 k true 4"), context.seen);
    assertEquals(before, log());
    // Every command here ended at a Recording hook; none reached Engine.
    assertTrue(Engine.calls().isEmpty());
  }
}
