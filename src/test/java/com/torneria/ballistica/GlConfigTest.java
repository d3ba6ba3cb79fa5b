package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class GlConfigTest {

  private static String config(GameActivity a) {
    Object chooser = ReflectionHelpers.getField(a.glView, "mEGLConfigChooser");
    return ReflectionHelpers.getField(chooser, "mRedSize") + "/"
        + ReflectionHelpers.getField(chooser, "mGreenSize") + "/"
        + ReflectionHelpers.getField(chooser, "mBlueSize") + "/"
        + ReflectionHelpers.getField(chooser, "mDepthSize");
  }

  @Test
  public void theGlConfigFollowsTheStoredPreference() {
    GameActivity a = Host.start(BombSquadActivity.class, null).pause().get();
    assertEquals("5/6/5/16", config(a));
    a.getSharedPreferences("BombSquad", 0).edit().putBoolean("HighQualityGLContext", true).commit();
    assertEquals("8/8/8/24", config(Host.start(BombSquadActivity.class, null).pause().get()));
  }
}
