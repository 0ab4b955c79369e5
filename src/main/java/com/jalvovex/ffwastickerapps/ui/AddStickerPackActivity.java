/*
 * Subclasses call addStickerPackToWhatsApp, which starts WhatsApp's enable-pack action for a
 * result under request code ADD_PACK. onActivityResult then looks for a cancelled answer to that
 * code and shows any validation_error text it carries in a dialog. The intent names this app's
 * provider authority, so WhatsApp reads the pack through that provider.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.provider.StickerContentProvider;

/**
 * Sends a pack to WhatsApp and shows the validation error that WhatsApp may answer with.
 */
public abstract class AddStickerPackActivity extends BaseActivity {
    public static final int ADD_PACK = 200;

    public static Intent createAddStickerPackIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", stickerPackName);
        return intent;
    }

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        try {
            startActivityForResult(createAddStickerPackIntent(identifier, stickerPackName), ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel with no data, or with data but no validation_error extra, shows nothing.
        if (requestCode == ADD_PACK && resultCode == Activity.RESULT_CANCELED && data != null) {
            final String validationError = data.getStringExtra("validation_error");
            if (validationError != null) {
                MessageDialogFragment.newInstance(R.string.title_validation_error, validationError)
                        .show(getSupportFragmentManager(), "validation error");
            }
        }
    }
}
