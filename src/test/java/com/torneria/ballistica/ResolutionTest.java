/*
 * Checks how SET_RES sizes the GL surface: Surface takes the place of Robolectric's fake holder
 * and records whether a fixed buffer size or the layout size was last requested, while
 * glView.layout and commands drive the changes. The chosen name is saved in preferences under
 * "res" and read back by the next start into requestedRes.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;

import net.brararel.bombsquad.BombSquadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class ResolutionTest {

  /** The device's surface: remembers the buffer size asked for. */
  static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
    String size = "layout";

    @Override
    public void setFixedSize(int width, int height) {
      size = width + "x" + height;
    }

    @Override
    public void setSizeFromLayout() {
      size = "layout";
    }
  }

  private static void setRes(String res) {
    BallisticaContext.fromNativeMiscAndroidCommand2("SET_RES", res);
  }

  @Test
  public void setResSizesTheSurfaceFromTheLayoutAndIsKeptForTheNextStart() {
    GameActivity a = Host.start(BombSquadActivity.class, null).get();
    Surface surface = new Surface();
    // The holder is swapped on glView's shadow through reflection, so every size request from the
    // view lands in this Surface.
    ReflectionHelpers.setField(ShadowSurfaceView.class, Shadow.extract(a.glView),
        "fakeSurfaceHolder", surface);

    a.glView.layout(0, 0, 1920, 1080);
    // With no setting, a 1920x1080 layout gets a 1280x720 buffer: 720 lines with the layout's 16:9
    // shape.
    assertEquals("1280x720", surface.size);
    setRes("480p");
    // 480p keeps the shape at 480 lines: 1920 * 480 / 1080 = 853.33, stored as 853.
    assertEquals("853x480", surface.size);
    setRes("1440p");
    // 1440p asks for more than the 1080-line layout, and the buffer stops at the layout size.
    assertEquals("1920x1080", surface.size);
    setRes("Native");
    assertEquals("layout", surface.size);
    setRes("bogus");
    // An unrecognised name leaves the surface sized from the layout.
    assertEquals("layout", surface.size);
    setRes("Auto");
    a.glView.layout(0, 0, 854, 480);
    // A layout already at 480 lines is used as is under Auto.
    assertEquals("854x480", surface.size);
    setRes("720p");
    assertEquals("720p", a.getSharedPreferences("BombSquad", 0).getString("res", null));

    GameActivity next = Host.start(BombSquadActivity.class, null).get();
    assertEquals("720p", next.requestedRes);
  }
}
