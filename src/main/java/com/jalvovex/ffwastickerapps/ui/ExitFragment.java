package com.jalvovex.ffwastickerapps.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalvovex.ffwastickerapps.R;

/**
 * Asks whether to leave the app. Stay goes back to the pack list when the pack list's Back opened
 * this dialog, else it only closes the dialog.
 */
public class ExitFragment extends DialogFragment {

    public static ExitFragment newInstance() {
        return new ExitFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final StartActivity activity = (StartActivity) requireActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.exit, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.stay, (dialog, which) -> {
                    dismiss();
                    if (activity.getIntent().getIntExtra(StartActivity.BUNDLE_EXIT, 8) == 1) {
                        activity.openEntryActivity();
                    }
                })
                .create();
    }
}
