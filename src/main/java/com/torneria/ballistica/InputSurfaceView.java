/*
 * A GL surface view that takes focus and sends its generic motion, key and touch events to the
 * static GameActivity. The activity's return value decides whether each event counts as consumed.
 */
package com.torneria.ballistica;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

class InputSurfaceView extends GameGLSurfaceView
		implements View.OnGenericMotionListener, View.OnTouchListener, View.OnKeyListener {
	public InputSurfaceView(Context context) {
		super(context);
		// The view must be focusable, including in touch mode, to receive key events through
		// onKey.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		setOnKeyListener(this);
		setOnGenericMotionListener(this);
		setOnTouchListener(this);
	}

	/**
	 * Motion event for gamepad/joystick input.
	 */
	@Override
	public boolean onGenericMotion(View view, MotionEvent event) {
		// Joystick and gamepad motion arrives here instead of through onTouch.
		return GameActivity.getStaticActivity().handleGenericMotion(view, event);
	}

	/** Key input events. */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return GameActivity.getStaticActivity().handleKey(keyCode, event);
	}

	/** Touch input events. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return GameActivity.getStaticActivity().handleTouch(v, event);
	}

}
