/*
 * Sends the App every trim-memory level, plus one undefined value, and checks that only the three
 * running levels queue a MEMORY_WARNING onto GameActivity's static pendingMiscCommand2s list.
 */
package com.torneria.ballistica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;

import org.robolectric.RuntimeEnvironment;

import net.brararel.bombsquad.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrimMemoryTest {

  @Test
  public void runningLevelsQueueMemoryWarningsAndOthersNothing() {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof App);

    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    // An undefined level queues nothing and does not throw.
    app.onTrimMemory(12345);

    // Three entries in call order: MODERATE maps to MEDIUM, LOW to LOW, CRITICAL to HIGH;
    // UI_HIDDEN, COMPLETE and 12345 add none.
    assertEquals(3, GameActivity.pendingMiscCommand2s.size());
    String[] levels = {"MEDIUM", "LOW", "HIGH"};
    for (int i = 0; i < 3; i++) {
      assertEquals("MEMORY_WARNING", GameActivity.pendingMiscCommand2s.get(i).command);
      assertEquals(levels[i], GameActivity.pendingMiscCommand2s.get(i).arg);
    }
  }
}
