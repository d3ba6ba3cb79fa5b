// Stand-in for the Cardboard SDK's Eye (a device SDK that no registry serves): it holds the eye's
// type, viewport and field of view that the device gives it.
package com.google.vrtoolkit.cardboard;

public class Eye {
  public static class Type {
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
  }

  private final int type;
  private final Viewport viewport;
  private final FieldOfView fov;

  public Eye(int type, Viewport viewport, FieldOfView fov) {
    this.type = type;
    this.viewport = viewport;
    this.fov = fov;
  }

  public int getType() {
    return type;
  }

  public Viewport getViewport() {
    return viewport;
  }

  public FieldOfView getFov() {
    return fov;
  }
}
