/*
 * Checks how the activity drives the engine through its lifecycle: the engine resumes only once
 * the window has focus, pauses and stops follow the activity, and a launch that merely brought the
 * running screen forward finishes at once without touching the shared context. A second test
 * checks that the periodic ticks restore missed focus and the system UI flags.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

  private static int count(String name) {
    return Engine.calls(name).size();
  }

  @Test
  public void theEngineFollowsTheScreenAndResumesOnlyWithWindowFocus() {
    // Built with plain setup instead of Host.start, so the window has no focus yet and
    // nativeOnResume is not called.
    ActivityController<BombSquadActivity> c = Robolectric.buildActivity(BombSquadActivity.class).setup();
    Host.settle();
    GameActivity a = c.get();
    assertTrue(Engine.miscCommands().contains("ACTIVITY_START"));
    assertEquals(0, count("nativeOnResume"));

    c.windowFocusChanged(true);
    assertTrue(Host.settleUntil(() -> count("nativeOnResume") == 1));
    assertEquals(0x1706, a.glView.getSystemUiVisibility());

    c.pause();
    assertTrue(Host.settleUntil(() -> count("nativeOnPause") == 1));
    c.resume();
    assertTrue(Host.settleUntil(() -> count("nativeOnResume") == 2));
    c.pause().stop();
    assertTrue(Host.settleUntil(() -> count("nativeOnPause") == 2));
    // Stopping sends ACTIVITY_STOP as the last misc command.
    assertEquals("ACTIVITY_STOP", Engine.miscCommands().get(Engine.miscCommands().size() - 1));

    // A launch that only brought the running screen to the front bails in onCreate; its destroy
    // leaves the running screen's context alone, and that screen's own destroy reaches it.
    List<GameActivity> destroyed = new ArrayList<>();
    // Replaces the context with one that records its onDestroy, to see which destroy reaches it.
    BallisticaContext.set(new ActivityContext(a) {
      @Override
      public void onDestroy() {
        destroyed.add(a);
      }
    });
    Intent front = new Intent(a, BombSquadActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    ActivityController<BombSquadActivity> duplicate =
        Robolectric.buildActivity(BombSquadActivity.class, front).create();
    assertTrue(duplicate.get().isFinishing());
    duplicate.destroy();
    // Destroying the finished duplicate does not destroy the running screen's context.
    assertEquals(0, destroyed.size());
    c.destroy();
    assertEquals(List.of(a), destroyed);
  }

  @Test
  public void theTicksRestoreFocusAndImmersiveMode() {
    ActivityController<BombSquadActivity> c = Host.start(BombSquadActivity.class, null);
    GameActivity a = c.get();

    // A focus change the activity missed is caught by the one-second poll.
    a.glView.setSystemUiVisibility(0);
    // Reports a lost focus directly; the one-second poll then finds the window focused and sets
    // windowFocused back to true.
    a.handleOnWindowFocusChanged(false);
    assertFalse(a.windowFocused);
    assertTrue(Host.settleUntil(() -> a.windowFocused));
    assertEquals(0x1706, a.glView.getSystemUiVisibility());

    a.glView.setSystemUiVisibility(0);
    ((ActivityContext) BallisticaContext.get()).onTenSecondTick();
    assertEquals(0x1706, a.glView.getSystemUiVisibility());
    c.pause();
  }
}
