// Stand-in for the GVR SDK's AndroidCompat (a device SDK that no registry serves): this host has
// no sustained performance mode, so the request does nothing.
package com.google.vr.sdk.base;

import android.app.Activity;

public class AndroidCompat {
  public static void setSustainedPerformanceMode(Activity activity, boolean enabled) {
  }
}
