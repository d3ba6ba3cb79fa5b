// Stand-in for the GVR SDK's HeadTransform (a device SDK that no registry serves): it holds the
// head view matrix and euler angles that the device's tracker gives it.
package com.google.vr.sdk.base;

public class HeadTransform {
  private final float[] headView;
  private final float[] eulerAngles;

  public HeadTransform(float[] headView, float[] eulerAngles) {
    this.headView = headView;
    this.eulerAngles = eulerAngles;
  }

  public void getHeadView(float[] out, int offset) {
    System.arraycopy(headView, 0, out, offset, 16);
  }

  public void getEulerAngles(float[] out, int offset) {
    System.arraycopy(eulerAngles, 0, out, offset, 3);
  }
}
