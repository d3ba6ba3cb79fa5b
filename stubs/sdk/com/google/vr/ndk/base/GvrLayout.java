// Stand-in for the GVR SDK's GvrLayout (a device SDK that no registry serves): the first child of
// a GvrView, handing out the GVR API of the device.
package com.google.vr.ndk.base;

import android.content.Context;
import android.widget.FrameLayout;

public class GvrLayout extends FrameLayout {
  private final GvrApi gvrApi = new GvrApi();

  public GvrLayout(Context context) {
    super(context);
  }

  public GvrApi getGvrApi() {
    return gvrApi;
  }
}
