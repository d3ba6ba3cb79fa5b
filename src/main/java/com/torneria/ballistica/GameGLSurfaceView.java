package com.torneria.ballistica;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL surface whose colour depth is chosen from a stored preference when it is built.
 */
@SuppressWarnings("unused")
class GameGLSurfaceView extends GLSurfaceView {
	private boolean isHighQualityRequested() {
		SharedPreferences prefs = getContext().getSharedPreferences("BombSquad", Context.MODE_PRIVATE);
		// Falls back to the default config when the flag was never stored.
		return prefs != null && prefs.getBoolean("HighQualityGLContext", false);
	}

	public GameGLSurfaceView(Context context) {
		super(context);

		// Asks to keep the GL context while paused, where the device allows it.
		setPreserveEGLContextOnPause(true);

		// Requests an OpenGL ES 2 context.
		setEGLContextClientVersion(2);
		final boolean highQualityRequested = isHighQualityRequested();

		if (highQualityRequested) {
			Log.v("BS", "Requesting 8/8/8/24 GL config");
			// Arguments are red, green, blue, alpha, depth and stencil bits. High quality is 8/8/8
			// with 24-bit depth; the default is 5/6/5 with 16-bit depth. Neither has alpha or
			// stencil.
			setEGLConfigChooser(8, 8, 8, 0, 24, 0);
		} else {
			Log.v("BS", "Requesting 5/6/5/16 GL config");
			setEGLConfigChooser(5, 6, 5, 0, 16, 0);
		}
		setRenderer(new GlRenderer(highQualityRequested));

	}

	/**
	 * Forwards GL callbacks to native code, after checking once whether
	 * a high-quality context should be used instead.
	 */
	private static class GlRenderer implements Renderer {

		// Gets set to true if we detect a special case device which can
		// run the high-quality context and we're currently running the
		// default one.
		private boolean highQualityDetected;

		// Was a high-quality context explicitly requested?
		private boolean highQualityRequested;

		// Have we checked the GL config yet?
		private boolean glChecked = false;

		GlRenderer(boolean highQualityRequested) {
			this.highQualityRequested = highQualityRequested;
		}

		private boolean checkSpeedyGpu(GL10 gl) {
			// The check runs only once per renderer. Later calls return the cached result.
			if (!glChecked) {
				glChecked = true;
				highQualityDetected = false;

				// Skipped when high quality is already in use, so the recreated view does not
				// trigger another recreate.
				if (!highQualityRequested) {

					String version = gl.glGetString(GL10.GL_VERSION);

					// Qualifies only on an ES 3.x version string plus an exact renderer name
					// match.
					if (version.contains("OpenGL ES 3.")) {

						String renderer = gl.glGetString(GL10.GL_RENDERER);
						if (renderer.equals("NVIDIA Tegra")) {
							highQualityDetected = true;
						}
					}
				}

				// For these cases, update the prefs and recreate the
				// GLView.
				if (highQualityDetected) {
					SharedPreferences.Editor editor = GameActivity.getStaticActivity().getSharedPreferences("BombSquad", Context.MODE_PRIVATE).edit();
					editor.putBoolean("HighQualityGLContext", true);
					// commit writes before returning, unlike apply.
					editor.commit(); // run immediately

					// Views must be rebuilt on the UI thread, and this callback runs on the GL
					// thread.
					GameActivity.getStaticActivity().runOnUiThread(() -> {
						Log.v("BombSquad", "Recreating GL view with higher quality (looks like we have a speedy gpu)");
						GameActivity.getStaticActivity().createGLView();
					});
				}
			}
			return highQualityDetected;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Once detected, this renderer stops forwarding to native code while its replacement
			// is built.
			if (checkSpeedyGpu(gl)) {
				return;
			}

			BallisticaContext.nativeOnDrawFrame();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			if (checkSpeedyGpu(gl)) {
				return;
			}
			BallisticaContext.nativeOnSurfaceChanged(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (checkSpeedyGpu(gl)) {
				return;
			}
			BallisticaContext.nativeOnSurfaceCreated();
		}

	}

}
