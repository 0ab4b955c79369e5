/*
 * Shows the sticker packs handed over by start() as two swipeable tabs, a free list and a paid
 * list, and may ask the user to rate the app. onCreate loads the shared preferences first, because
 * initUI builds the pager and then calls showRateDialog, which reads them. The rate dialog's Later
 * and Rate buttons store an answer in the preferences that decides whether later launches show it
 * again. Back navigation returns to StartActivity rather than finishing normally, and activity
 * results are passed on to every hosted fragment.
 */
package com.jalvovex.ffwastickerapps.stickerList;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.FragmentItem;
import com.jalvovex.ffwastickerapps.entity.StickerListItem;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.ui.AddStickerPackActivity;
import com.jalvovex.ffwastickerapps.ui.StartActivity;
import com.jalvovex.ffwastickerapps.ui.division.FirstDivisionFragment;
import com.jalvovex.ffwastickerapps.ui.division.SecondDivisionFragment;
import com.jalvovex.ffwastickerapps.ui.division.adapter.FragmentDivisionPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class StickerPackListActivity extends AddStickerPackActivity {

    private static final String APP_PREFS = "sharedPreferences";
    /**
     * Key for the user's answer to the rate dialog: absent means no answer yet, true means Later
     * was pressed, false means Rate was pressed.
     */
    private static final String PREF_SHOW_LATER = "PREF_SHOW_SETTTING";
    /**
     * Static, and assigned only in initPreferences, so it is null until onCreate has run in this
     * process.
     */
    private static SharedPreferences preferences;

    private AlertDialog alertDialog;
    private final String ratingColor = "#FFD307";
    private final int rating = 5;
    /**
     * Static, so it lasts for the whole process: the dialog appears at most once per process, even
     * if this activity is recreated or started again.
     */
    private static boolean shownThisTime = false;


    private void initPreferences() {
        preferences = getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        // Must run before initUI, because initUI reaches showRateDialog, which reads preferences.
        initPreferences();
        initUI();
    }

    private void initUI() {
        ViewPager viewPager = findViewById(R.id.pager);
        FragmentDivisionPagerAdapter pagerAdapter = new FragmentDivisionPagerAdapter(getSupportFragmentManager(), getFragmentList());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        //rating
        showRateDialog();

    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it opens StartActivity with an exit extra instead.
        Intent myIntent = new Intent(StickerPackListActivity.this, StartActivity.class);
        myIntent.putExtra("bundleExit", 1);
        // With FLAG_ACTIVITY_CLEAR_TOP, if StartActivity is already in the task, the activities
        // above it, this one included, are closed instead of a new copy being stacked on top.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    private void showRateDialog() {

        // Once the user has answered, the launch counter no longer matters: Later (true) shows the
        // dialog on every new process, and Rate (false) never shows it again.
        if (preferences.contains(PREF_SHOW_LATER)){
            System.out.println("ggggggg contains");
            if (preferences.getBoolean(PREF_SHOW_LATER, false)) {
                System.out.println("ggggggg show later");
                show();
            } else {
                System.out.println("ggggggg estimated");
            }
        } else {
            System.out.println("ggggggg ordinary");
            // With no answer stored, the dialog shows on only one launch count: if rate_counter is
            // "5", it shows only when appLaunchCounter is 4. parseInt throws NumberFormatException
            // if the resource is not a whole number.
            int count = StartActivity.appLaunchCounter;
            int rateCounter = Integer.parseInt(getString(R.string.rate_counter));
            Log.i("EntryActivity", " count " + count);
            if (count != rateCounter - 1) {
                return;
            }
            show();
        }
    }

    private void show() {
        // Keeps Later users from seeing the dialog twice in one process.
        if (shownThisTime) {
            return;
        }
        shownThisTime = true;

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_rate, null);

        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        DrawableCompat.setTint(layerDrawable.getDrawable(1), Color.TRANSPARENT); // to change the empty color in RatingBar (Gray)
        DrawableCompat.setTint(layerDrawable.getDrawable(2), Color.parseColor(ratingColor)); // to chagne the filled color in RatingBar (yellow)
        ratingBar.setRating(rating);


        // Each button handler saves its answer with apply(), which writes asynchronously, and then
        // dismisses the dialog through the alertDialog field.
        alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(getString(R.string.text_button_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                preferences.edit().putBoolean(PREF_SHOW_LATER, true).apply();
                                alertDialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.text_button_rate), (dialogInterface, i) -> {
                    openRateScreen();
                    preferences.edit().putBoolean(PREF_SHOW_LATER, false).apply();
                    alertDialog.dismiss();
                }).create();
        alertDialog.show();
    }

    public void openRateScreen() {
        String urlLink = getString(R.string.link_rate);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
        startActivity(intent);
    }

    private ArrayList<FragmentItem> getFragmentList(){

        // Keys must match those written by start(); if the activity was launched another way,
        // these may be null and are passed on as they are.
        ArrayList<StickerPack> stickerPackFreeList = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        ArrayList<StickerPack> stickerPackPaidList = getIntent().getParcelableArrayListExtra("sticker_pack_paid_list");

        ArrayList<FragmentItem> itemFragments = new ArrayList<>();
        // The order of insertion is the tab order: free first, paid second, each labelled from
        // string resources.
        itemFragments.add(new FragmentItem(FirstDivisionFragment.newInstance(stickerPackFreeList), getString(R.string.razdel_free)));
        itemFragments.add(new FragmentItem(SecondDivisionFragment.newInstance(stickerPackPaidList), getString(R.string.razdel_paid)));
        return itemFragments;
    }

    /**
     * Builds the launch intent from the item's free and paid lists under the keys getFragmentList
     * reads back.
     */
    public static void start(Context context, StickerListItem item) {
        Intent newStartIntent = new Intent(context, StickerPackListActivity.class);
        newStartIntent.putParcelableArrayListExtra("sticker_pack_list", item.getFreeStickerList());
        newStartIntent.putParcelableArrayListExtra("sticker_pack_paid_list", item.getPaidStickerList());
        context.startActivity(newStartIntent);
    }

    /**
     * Google Play answers a purchase to this activity; the paid list's fragment handles the answer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment in the support fragment manager gets the same result, so each one must
        // tell by requestCode whether the result is meant for it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that may still be showing, so it does not outlive the window it was
        // attached to.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

}
