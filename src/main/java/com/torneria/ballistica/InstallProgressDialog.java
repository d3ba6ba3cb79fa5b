package com.torneria.ballistica;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Titled message dialog with no buttons, shown while installation finishes.
 */
public class InstallProgressDialog extends DialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    builder.setTitle(GameActivity.getStaticActivity().getAppNameText());
    builder.setMessage(GameActivity.getStaticActivity().getFinishingInstallText());
    // Create the AlertDialog object and return it
    Dialog d = builder.create();
    // Outside taps do not dismiss it.
    d.setCanceledOnTouchOutside(false);
    return d;
  }
}
