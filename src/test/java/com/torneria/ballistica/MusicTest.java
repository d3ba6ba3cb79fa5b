/*
 * Exercises the music commands against the activity's private musicPlayer, read by reflection:
 * playing one song, looping it, cycling a list, volume, pausing with the screen, stopping, and
 * reporting failures back to the engine. Robolectric's media-player shadow is told each song lasts
 * 1000 ms, and playFor advances the main looper so completion callbacks fire as time passes.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

  private static MediaPlayer player() {
    // Reads whichever context is current; null once MUSIC_STOP or MUSIC_SHUTDOWN has released the
    // player.
    return ReflectionHelpers.getField(BallisticaContext.get(), "musicPlayer");
  }

  private static String playing() {
    MediaPlayer p = player();
    // State and data source joined into one string so a whole playback step compares against a or
    // b in one assertion.
    return shadowOf(p).getState() + " " + shadowOf(p).getDataSource();
  }

  private static void playFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void songsPlayLoopPauseWithTheScreenAndStop() {
    for (String song : new String[] {"/music/a.ogg", "/music/b.ogg"}) {
      // MediaInfo(1000, 0) gives each song a 1000 ms duration and no preparation delay, so 1100 ms
      // of looper time always crosses one song end.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song),
          new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
    ActivityController<BombSquadActivity> c = Host.start(BombSquadActivity.class, null);
    String a = State.STARTED + " " + DataSource.toDataSource("/music/a.ogg");
    String b = State.STARTED + " " + DataSource.toDataSource("/music/b.ogg");

    BallisticaContext.fromNativeMiscAndroidCommand2("MUSIC_PLAY", "/music/a.ogg");
    playFor(10);
    assertEquals(a, playing());
    // 1100 ms is past the 1000 ms end, yet the same song is still started: a single MUSIC_PLAY
    // loops.
    playFor(1100);
    assertEquals(a, playing());

    BallisticaContext.fromNativeMiscAndroidCommandArray(
        new String[] {"MUSIC_PLAY_MULTIPLE", "/music/a.ogg", "/music/b.ogg"});
    playFor(10);
    assertEquals(a, playing());
    // A list advances a to b at each song end and wraps from the last entry back to the first.
    playFor(1100);
    assertEquals(b, playing());
    playFor(1100);
    assertEquals(a, playing());

    BallisticaContext.fromNativeMiscAndroidCommand2("MUSIC_SET_VOLUME", "0.25");
    assertEquals(0.25f, shadowOf(player()).getLeftVolume(), 0f);
    // Pausing and resuming the screen pauses and restarts the same player object rather than
    // replacing it.
    c.pause();
    assertEquals(State.PAUSED, shadowOf(player()).getState());
    c.resume();
    assertEquals(State.STARTED, shadowOf(player()).getState());

    BallisticaContext.fromNativeMiscAndroidCommand("MUSIC_STOP");
    // Stopping drops the player entirely; the MUSIC_PLAY that follows builds a new one.
    assertNull(player());
    BallisticaContext.fromNativeMiscAndroidCommand2("MUSIC_PLAY", "/music/b.ogg");
    playFor(10);
    assertEquals(b, playing());
    BallisticaContext.fromNativeMiscAndroidCommand("MUSIC_SHUTDOWN");
    assertNull(player());
    c.pause();
  }

  @Test
  public void aRelativePathOrAnEmptyListIsReportedAsFailed() {
    ActivityController<BombSquadActivity> c = Host.start(BombSquadActivity.class, null);
    Engine.clear();
    // A path without a leading slash and a list with no songs both report MUSIC_PLAY_FAILED, the
    // second with "<unknown>" since there is no path to name.
    BallisticaContext.fromNativeMiscAndroidCommand2("MUSIC_PLAY", "music/a.ogg");
    BallisticaContext.fromNativeMiscAndroidCommandArray(new String[] {"MUSIC_PLAY_MULTIPLE"});
    assertEquals(List.of("MUSIC_PLAY_FAILED music/a.ogg", "MUSIC_PLAY_FAILED <unknown>"),
        Engine.miscCommands());
    c.pause();
  }
}
