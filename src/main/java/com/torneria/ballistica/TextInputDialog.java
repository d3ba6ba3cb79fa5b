package com.torneria.ballistica;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

public class TextInputDialog extends DialogFragment {

    private int maxLength;
    private String promptLabel;
    private String initialText;

    /**
     * Arguments go in the Bundle rather than fields so they survive the fragment being recreated
     * by the system.
     */
    static TextInputDialog newInstance(String name, String initialValue, int maxLength) {
        TextInputDialog fragment = new TextInputDialog();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("initialValue", initialValue);
        args.putInt("maxLength", maxLength);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the fields keep their defaults (0 and null).
        if (getArguments() != null) {
            promptLabel = getArguments().getString("name");
            initialText = getArguments().getString("initialValue");
            maxLength = getArguments().getInt("maxLength");
        }
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        EditText input = new EditText(getActivity());
        // The filter is installed before the initial text is appended, so the initial text is also
        // cut to maxLength.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        input.setSingleLine();
        input.append(initialText);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        builder.setView(input);
        builder.setMessage(promptLabel + ":")
                .setPositiveButton(
                        GameActivity.getStaticActivity().getDoneText(),
                        (dialog, id) -> GameActivity.miscCommand2(
                                "STRING_EDIT_SET", input.getText().toString()))
                .setNegativeButton(
                        GameActivity.getStaticActivity().getCancelText(),
                        (dialog, id) -> GameActivity.miscCommand("STRING_EDIT_CANCEL"));
        // Create the AlertDialog object and return it
        Dialog d = builder.create();
        // A tap outside cancels the dialog without calling either button listener, so no command
        // is sent.
        d.setCanceledOnTouchOutside(true);

        // if they hit 'actionDone' or hardware enter, dismiss the dialog and
        // submit the text
        input.setOnEditorActionListener(
                (v, actionId, event) -> {
                    // Enter is only acted on at ACTION_DOWN, so one key press submits once. The
                    // action mask keeps only the action bits, so extra flags in actionId do not
                    // hide IME_ACTION_DONE.
                    if ((event != null
                                    && event.getAction() == KeyEvent.ACTION_DOWN
                                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            || ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE)) {
                        // Dismissing this way skips the positive-button listener, so the text is
                        // sent here; returning true consumes the event.
                        d.dismiss();
                        GameActivity.miscCommand2(
                                "STRING_EDIT_SET", input.getText().toString());
                        return true;
                    }

                    return false;
                });

        // Bring up the soft keyboard once the field gains focus.
        input.setOnFocusChangeListener(
                (view, hasFocus) -> {
                    // Only on gaining focus.
                    if (hasFocus) {
                        // noinspection ConstantConditions
                        d.getWindow()
                                .setSoftInputMode(
                                        WindowManager.LayoutParams
                                                .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                });
        return d;
    }
}
