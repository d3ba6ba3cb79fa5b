// Stand-in for the Cardboard SDK's Viewport (a device SDK that no registry serves): the corner of
// a rectangle of the render target.
package com.google.vrtoolkit.cardboard;

public class Viewport {
  public int x;
  public int y;

  public Viewport(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
