/*
 * Turns the platform's memory-trim callbacks into memory warnings for the game. Each of the three
 * running-state levels maps to a severity, and known background levels are ignored. Any other
 * value is recorded through ErrorReporter.
 */
package com.torneria.ballistica;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.util.Log;

@SuppressWarnings("unused")
public abstract class BallisticaApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @SuppressLint("InlinedApi")
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Mapping: RUNNING_MODERATE sends MEDIUM, RUNNING_LOW sends LOW, and RUNNING_CRITICAL sends
    // HIGH.
    switch (level) {
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE: {
        Log.v("BombSquad", "HANDLING TRIM MEMORY (MODERATE)");
        GameActivity.miscCommand2("MEMORY_WARNING", "MEDIUM");
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW: {
        Log.v("BombSquad", "HANDLING TRIM MEMORY (LOW)");
        GameActivity.miscCommand2("MEMORY_WARNING", "LOW");
        break;
      }
      case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL: {
        Log.v("BombSquad", "HANDLING TRIM MEMORY (CRITICAL)");
        GameActivity.miscCommand2("MEMORY_WARNING", "HIGH");
        break;
      }
      // These levels are known and deliberately produce no warning.
      case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
      case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
      case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
      case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN: {
        break;
      }
      // This only adds the message to ErrorReporter's buffer; it is sent later by flushLogs, if at
      // all.
      default: {
        ErrorReporter.log("Got unknown trim memory command: " + level);
        break;
      }
    }
  }
}
