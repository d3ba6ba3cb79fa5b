package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
    assertEquals("ACTIVITY_STOP", Engine.miscCommands().get(Engine.miscCommands().size() - 1));
  }

  @Test
  public void theTicksRestoreFocusAndImmersiveMode() {
    ActivityController<BombSquadActivity> c = Host.start(BombSquadActivity.class, null);
    GameActivity a = c.get();

    // A focus change the activity missed is caught by the one-second poll.
    a.glView.setSystemUiVisibility(0);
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
