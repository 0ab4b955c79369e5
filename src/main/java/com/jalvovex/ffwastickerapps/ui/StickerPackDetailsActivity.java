/*
 * Expects the pack as a Parcelable extra with its stickers already attached. It shows the tray,
 * name, publisher, total size and one grid cell per sticker, and every image loads through the
 * provider's asset URIs. Two boolean extras control the banner and the add button, and the button
 * is also hidden whenever WhatsApp already reports the pack, which is checked again on every
 * resume.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdView;
import com.jalvovex.ffwastickerapps.AppMet;
import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.Sticker;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.provider.StickerPackLoader;
import com.jalvovex.ffwastickerapps.provider.WhitelistCheck;

/**
 * Shows one pack with all its stickers, and for a free pack that WhatsApp does not have yet the
 * button that adds it.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity {
    private static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    private static final String EXTRA_SHOW_BANNER = "show_banner";
    private static final String EXTRA_CAN_ADD = "can_add";

    private StickerPack stickerPack;
    private View addButton;

    public static void start(Context context, StickerPack stickerPack, boolean showBanner) {
        // The short form passes canAdd as false, so the add button never shows.
        start(context, stickerPack, showBanner, false);
    }

    public static void start(Context context, StickerPack stickerPack, boolean showBanner, boolean canAdd) {
        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra(EXTRA_STICKER_PACK_DATA, stickerPack);
        intent.putExtra(EXTRA_SHOW_BANNER, showBanner);
        intent.putExtra(EXTRA_CAN_ADD, canAdd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // start always supplies this extra, and the lines below assume it is present.
        stickerPack = getIntent().getParcelableExtra(EXTRA_STICKER_PACK_DATA);

        SimpleDraweeView trayImage = findViewById(R.id.tray_image);
        trayImage.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, stickerPack.trayImageFile));
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.author)).setText(stickerPack.publisher);
        ((TextView) findViewById(R.id.pack_size)).setText(Formatter.formatShortFileSize(this, stickerPack.getTotalSize()));

        // Adds one inflated image view to the grid for each sticker, in list order.
        GridLayout stickerGrid = findViewById(R.id.sticker_grid);
        for (Sticker sticker : stickerPack.getStickers()) {
            // Inflating with attachToRoot false returns the item view itself, so it can be cast
            // and given its image before addView.
            SimpleDraweeView drawee = (SimpleDraweeView) getLayoutInflater().inflate(R.layout.sticker_pack_list_item_image, stickerGrid, false);
            drawee.setImageURI(StickerPackLoader.getStickerAssetUri(stickerPack.identifier, sticker.imageFileName));
            stickerGrid.addView(drawee);
        }

        AdView banner = findViewById(R.id.banner);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_BANNER, false)) {
            // The ad request comes from AppMet.getAdRequest, which changes the request according
            // to the GDPRChecker consent choice.
            banner.loadAd(AppMet.getAdRequest());
        } else {
            // GONE rather than INVISIBLE, so the hidden banner takes no space.
            banner.setVisibility(View.GONE);
        }
        addButton = findViewById(R.id.add_to_whatsapp_button);
        addButton.setOnClickListener(v -> addStickerPackToWhatsApp(stickerPack.identifier, stickerPack.name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked in onResume, so coming back from WhatsApp after adding the pack hides the
        // button. Because of the && operator, the whitelist query runs only when canAdd was
        // requested.
        boolean canAdd = getIntent().getBooleanExtra(EXTRA_CAN_ADD, false)
                && !WhitelistCheck.isWhitelisted(this, stickerPack.identifier);
        addButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
    }
}
