// Stand-in for the GVR SDK's DaydreamApi (a device SDK that no registry serves): it answers
// "not ready" unless a test says otherwise.
package com.google.vr.ndk.base;

import android.content.Context;

public class DaydreamApi {
  /** Set only by a test that plays a Daydream-ready device. */
  public static boolean daydreamReadyPlatform = false;

  public static boolean isDaydreamReadyPlatform(Context context) {
    return daydreamReadyPlatform;
  }
}
