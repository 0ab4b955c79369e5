package com.jalvovex.ffwastickerapps.ui.division;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvovex.ffwastickerapps.R;

public abstract class BaseFragment extends Fragment {
    protected static int counter = 0;
    protected static int barier;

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
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "com.jalvovex.ffwastickerapps.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
}
