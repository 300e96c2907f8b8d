package com.midelia.android.nightshift.Settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.midelia.android.nightshift.R;

/**
 * Edits the reminder message; the positive button hands the text to the target fragment.
 */
public class MessageDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public interface MessageDialogListener {
        void onDialogPositiveClick(String message);
    }

    public static MessageDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setId(android.R.id.edit);
        editText.setText(getArguments().getString(ARG_MESSAGE));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remind_message_title)
                .setView(editText)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MessageDialogListener) getTargetFragment())
                                .onDialogPositiveClick(editText.getText().toString());
                    }
                })
                .create();
    }
}
