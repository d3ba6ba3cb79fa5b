/*
 * Checks that buffered log lines reach the log server in posts spaced at least three minutes
 * apart, with the form fields and user agent the server receives, and that an oversized log is
 * cut.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.Host;
import standin.LogServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

  @Test
  public void reportsReachTheLogServerAtMostOnceInThreeMinutes() throws Exception {
    ErrorReporter.log("before start");
    Host.start(BombSquadActivity.class, null).pause();

    // The first ten-second tick sends what was buffered.
    List<LogServer.Post> posts = LogServer.posts(1, 5000);
    assertEquals(1, posts.size());
    LogServer.Post first = posts.get(0);
    assertEquals("http://logs.game.example/bsAndroidInitLog", first.uri);
    assertEquals("1.0 (1)", first.form.get("version"));
    assertEquals("1", first.form.get("build"));
    assertTrue(first.form.get("log").startsWith("before start\n"));
    assertTrue(first.userAgent.startsWith("BombSquad Android Init 1.0 (1) (Android "));

    ErrorReporter.log("second");
    ErrorReporter.flushLogs();
    // A flush right after the first post is held back by the three-minute limit, so only one post
    // arrives.
    assertEquals(1, LogServer.posts(2, 500).size());

    ErrorReporter.log("x".repeat(12000));
    ShadowSystemClock.advanceBy(Duration.ofMinutes(3).plusSeconds(1));
    ErrorReporter.flushLogs();
    String log = LogServer.posts(2, 5000).get(1).form.get("log");
    assertTrue(log.startsWith("second\nxxx"));
    // "second\n" plus 12000 x's is 12007 characters; the post keeps the first 10000, so the start
    // of the buffer survives.
    assertEquals(10000, log.length());
  }
}
