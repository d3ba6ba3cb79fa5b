/*
 * Connects the shared game context to the GameActivity that owns it. It passes native bootstrap
 * completion, periodic ticks and resolution changes on to the activity. A fatal error shows a
 * dialog at once if the activity is resumed, and otherwise marks the activity to die on its next
 * resume.
 */
package com.torneria.ballistica;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

@SuppressWarnings("unused")
public class ActivityContext extends BallisticaContext {
	private final GameActivity gameActivity;

	protected ActivityContext(GameActivity activity) {
		super(activity);
		gameActivity = activity;
	}

	@Override
	protected void runNativeBootstrapQueue() {
		// The base queue runs first, so the activity is told only after the bootstrap work has
		// finished.
		super.runNativeBootstrapQueue();
		gameActivity.onNativeBootstrapComplete();
	}

	@Override
	protected void onSecondTick() {
		super.onSecondTick();

		// Pass on focus changes the activity has not yet handled.
		boolean focused = gameActivity.hasWindowFocus();
		// The activity's recorded focus is compared against the live value, so a change the
		// activity missed is delivered once and then matches.
		if (focused != gameActivity.windowFocused) {
			gameActivity.handleOnWindowFocusChanged(focused);
		}
	}

	@Override
	protected void onTenSecondTick() {
		super.onTenSecondTick();
		// getActivity can return null here; in that case only a log line is written.
		GameActivity a = (GameActivity)getActivity();
		if (a != null) {
			a.reapplyImmersiveIfFocused();
		} else {
			Log.v("BS", "periodicProcess10 err");
		}
	}

	@Override
	public void fatalError(String fatalErrorMessage) {
		// The message is stored before the dialog exists because FatalErrorDialog reads it when it
		// builds its text.
		GameActivity.getStaticActivity().fatalErrorMessage = fatalErrorMessage;
		if (GameActivity.getStaticActivity().resumed) {
			FatalErrorDialog d = new FatalErrorDialog();
			d.show(GameActivity.getStaticActivity().getSupportFragmentManager(), "ferror");
		} else {
			// The activity is not resumed, so showing a fragment dialog is deferred and the flag
			// is acted on at the next resume.
			GameActivity.getStaticActivity().shouldDieOnNextResume = true;
		}
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setRes(String requestedRes) {
		GameActivity.getStaticActivity().requestedRes = requestedRes;
		// The choice is saved under "res" in the private preferences before it is applied, so it
		// outlasts a restart.
		SharedPreferences.Editor editor = GameActivity.getStaticActivity().getSharedPreferences("BombSquad", Context.MODE_PRIVATE).edit();
		editor.putString("res", requestedRes);
		editor.apply();
		GameActivity.getStaticActivity().applyRes(requestedRes);
	}

}
