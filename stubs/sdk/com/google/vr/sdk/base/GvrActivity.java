// Stand-in for the GVR SDK's GvrActivity (a device SDK that no registry serves): an activity that
// holds its stereo view; the device's trigger calls onCardboardTrigger.
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {
  private GvrView gvrView;

  public void setGvrView(GvrView gvrView) {
    this.gvrView = gvrView;
  }

  public GvrView getGvrView() {
    return gvrView;
  }

  public void onCardboardTrigger() {
  }
}
