// Stand-in for the GVR SDK's Viewport (a device SDK that no registry serves): a rectangle of the
// render target.
package com.google.vr.sdk.base;

public class Viewport {
  public int x;
  public int y;
  public int width;
  public int height;

  public Viewport(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
