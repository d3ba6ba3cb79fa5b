// Stand-in for the Cardboard SDK's FieldOfView (a device SDK that no registry serves): the eye's field
// of view angles, in degrees.
package com.google.vrtoolkit.cardboard;

public class FieldOfView {
  private final float left;
  private final float right;
  private final float bottom;
  private final float top;

  public FieldOfView(float left, float right, float bottom, float top) {
    this.left = left;
    this.right = right;
    this.bottom = bottom;
    this.top = top;
  }

  public float getLeft() {
    return left;
  }

  public float getRight() {
    return right;
  }

  public float getBottom() {
    return bottom;
  }

  public float getTop() {
    return top;
  }
}
