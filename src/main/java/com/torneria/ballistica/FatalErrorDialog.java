/*
 * Builds a dialog that cannot be cancelled by an outside touch and shows the fatal error stored on
 * the activity. Pressing OK passes control to native code.
 */
package com.torneria.ballistica;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

@SuppressWarnings("unused")
public class FatalErrorDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		// The ${EMAIL} placeholder in the localized text is replaced, then the stored error
		// message is appended after an "err=" line.
		String messageText = GameActivity.getStaticActivity().getFatalErrorText().replace("${EMAIL}", "support@studio.example");
		messageText = messageText + "\nerr=" + GameActivity.getStaticActivity().fatalErrorMessage;
		Log.v("BombSquad", "Showing fatal error dialog with message: '" + messageText + "'");
		builder.setMessage(messageText)
				.setPositiveButton(GameActivity.getStaticActivity().getOkText(),
						(dialog, id) -> BallisticaContext.nativeFatalErrorOkPressed());
		// Create the AlertDialog object and return it
		Dialog d = builder.create();
		// Only an outside touch is blocked here; pressing OK is the intended way to leave the
		// dialog.
		d.setCanceledOnTouchOutside(false);
		return d;
	}
}
