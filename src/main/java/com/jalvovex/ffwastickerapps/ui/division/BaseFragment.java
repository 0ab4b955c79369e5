/*
 * Holds what the sticker list fragments share: a click counter kept in static fields, so every
 * instance of every subclass advances one common count, and a helper that launches the add-pack
 * intent for a result.
 */
package com.jalvovex.ffwastickerapps.ui.division;

import android.content.ActivityNotFoundException;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.ui.AddStickerPackActivity;

public abstract class BaseFragment extends Fragment {
    protected static int counter = 0;
    protected static int barier;

    /**
     * With barier 3, calls return false, false, then true and reset to 0; a barier of 1 or less
     * makes every call return true.
     */
    protected static boolean checkCounter() {
        if (counter < barier - 1) {
            counter++;
            return false;
        } else {
            counter = 0;
            return true;
        }
    }

    protected void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        try {
            startActivityForResult(AddStickerPackActivity.createAddStickerPackIntent(identifier, stickerPackName), AddStickerPackActivity.ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
}
