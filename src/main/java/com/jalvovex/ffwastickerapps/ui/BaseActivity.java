/*
 * Gives activities a common base in which the toolbar's Up action behaves like the back action,
 * and supplies a dialog fragment that shows a message with an optional title. newInstance stores
 * the title resource id and the message in the fragment's argument bundle, and onCreateDialog
 * reads them back from it. Because the values live in the arguments, the dialog can be rebuilt
 * after the fragment is recreated.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back handling, so subclasses that override onBackPressed also control Up;
        // returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    public static final class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE_ID = "title_id";
        private static final String ARG_MESSAGE = "message";

        /**
         * Create a new {@link MessageDialogFragment}.
         *
         * @param titleId The title resource id
         * @param message The message to display
         */
        public static DialogFragment newInstance(@StringRes int titleId, String message) {
            DialogFragment dialogFragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_TITLE_ID, titleId);
            bundle.putString(ARG_MESSAGE, message);
            dialogFragment.setArguments(bundle);
            return dialogFragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt(ARG_TITLE_ID);
            String message = getArguments().getString(ARG_MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> dismiss());
            // getInt returns 0 when no id was stored, and 0 is never a valid resource id, so 0
            // means "show no title".
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }
    }
}
