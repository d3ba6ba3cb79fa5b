// Stand-in for the device's OpenGL ES state: a Robolectric shadow of GLES20 that keeps the viewport
// and the bound framebuffer, so that whoever plays the device can set the viewport of each eye as
// the VR SDK does before it calls the renderer. Other GL calls do nothing here.
package standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GLES20.class)
public class Gl {
  private static final int[] viewport = new int[4];
  private static int framebuffer;

  @Implementation
  protected static void glViewport(int x, int y, int width, int height) {
    viewport[0] = x;
    viewport[1] = y;
    viewport[2] = width;
    viewport[3] = height;
  }

  @Implementation
  protected static void glBindFramebuffer(int target, int name) {
    framebuffer = name;
  }

  @Implementation
  protected static void glGetIntegerv(int pname, int[] params, int offset) {
    if (pname == GLES20.GL_VIEWPORT) {
      System.arraycopy(viewport, 0, params, offset, 4);
    } else if (pname == GLES20.GL_FRAMEBUFFER_BINDING) {
      params[offset] = framebuffer;
    }
  }

  @Resetter
  public static void reset() {
    glViewport(0, 0, 0, 0);
    framebuffer = 0;
  }
}
