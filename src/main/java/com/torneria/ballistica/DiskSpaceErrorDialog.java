package com.torneria.ballistica;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the install disk-space error. Its button runs the asset sync again.
 */
public class DiskSpaceErrorDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		builder.setMessage(GameActivity.getStaticActivity().getInstallDiskSpaceErrorText())
				.setPositiveButton( GameActivity.getStaticActivity().getRetryText(), (dialog, id) -> GameActivity.getStaticActivity().syncAssets());
		// Create the AlertDialog object and return it
		Dialog d = builder.create();
		// Outside taps do not dismiss it, leaving retry as the way forward.
		d.setCanceledOnTouchOutside(false);
		return d;
	}
}
