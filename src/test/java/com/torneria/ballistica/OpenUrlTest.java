/*
 * Checks fromNativeOpenURL's two outcomes: a view intent is started when some activity resolves
 * the URL, otherwise the engine receives DISPLAY_URL_STRING with the URL to show itself. start
 * registers a browser ResolveInfo for the exact URL, so any other URL resolves to nothing. The
 * device check behind fromNativeIsRunningOnFireTV also forces the display path, even when a
 * browser resolves.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import standin.Engine;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {

  private static final String URL = "https://example.org/news";
  private ActivityController<BombSquadActivity> controller;

  private GameActivity start() {
    // Each test plays another device: the Fire TV check is made once per process.
    BallisticaContext.fireTVChecked = false;
    controller = Host.start(BombSquadActivity.class, null);
    Engine.clear();
    GameActivity a = controller.get();
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "org.example.browser";
    browser.activityInfo.name = "org.example.browser.View";
    shadowOf(a.getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)), browser);
    return a;
  }

  @After
  public void stopTicks() {
    controller.pause();
  }

  @Test
  public void aUrlIsOpenedWhereSomethingTakesItAndShownElsewhere() {
    GameActivity a = start();
    BallisticaContext.fromNativeOpenURL(URL);
    assertEquals(URL, shadowOf(a).getNextStartedActivity().getDataString());
    BallisticaContext.fromNativeOpenURL("game://nowhere");
    assertNull(shadowOf(a).getNextStartedActivity());
    assertEquals(List.of("DISPLAY_URL_STRING game://nowhere"), Engine.miscCommands());
  }

  @Test
  public void aFireTvShowsEveryUrl() {
    // Set before start so the device check, reset in start, sees this manufacturer and model.
    ShadowBuild.setManufacturer("Amazon");
    ShadowBuild.setModel("AFTMM");
    GameActivity a = start();
    assertTrue(BallisticaContext.fromNativeIsRunningOnFireTV());
    BallisticaContext.fromNativeOpenURL(URL);
    // The browser registered in start would resolve the URL, yet nothing is started on this
    // device.
    assertNull(shadowOf(a).getNextStartedActivity());
    assertEquals(List.of("DISPLAY_URL_STRING " + URL), Engine.miscCommands());
  }
}
