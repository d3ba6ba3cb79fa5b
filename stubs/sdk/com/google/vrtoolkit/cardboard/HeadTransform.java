// Stand-in for the Cardboard SDK's HeadTransform (a device SDK that no registry serves): it holds
// the euler angles that the device's tracker gives it.
package com.google.vrtoolkit.cardboard;

public class HeadTransform {
  private final float[] eulerAngles;

  public HeadTransform(float[] eulerAngles) {
    this.eulerAngles = eulerAngles;
  }

  public void getEulerAngles(float[] out, int offset) {
    System.arraycopy(eulerAngles, 0, out, offset, 3);
  }
}
