/*
 * Loads the sticker packs off the main thread while a progress view is visible, then either opens
 * the sticker pack list and finishes, or shows an error text. onCreate starts a background task
 * that reaches the activity only through a weak reference. The task fetches packs from the content
 * provider, moves paid packs into their own list and validates every pack. It returns a pair whose
 * first value is an error message and whose second is the result. onDestroy cancels the task, so a
 * destroyed activity does not get the result.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.StickerListItem;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.provider.StickerContentProvider;
import com.jalvovex.ffwastickerapps.provider.StickerPackLoader;
import com.jalvovex.ffwastickerapps.provider.StickerPackValidator;
import com.jalvovex.ffwastickerapps.stickerList.StickerPackListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class EntryActivity extends BaseActivity {

    private View progressBar;

    private LoadListAsyncTask loadListAsyncTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_entry);
        // Zero enter and exit animations, so switching into this screen shows no transition.
        overridePendingTransition(0,0);


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        progressBar = findViewById(R.id.entry_activity_progress);
        loadListAsyncTask = new LoadListAsyncTask(this);

        loadListAsyncTask.execute();


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs on the main thread from onPostExecute. finish removes this screen, so going back from
     * the list does not return to the loading view.
     */
    private void showStickerPack(StickerListItem stickerPacks) {
        progressBar.setVisibility(View.GONE);

        StickerPackListActivity.start(this, stickerPacks);
        finish();
        overridePendingTransition(0,0);
    }

    private void showErrorMessage(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        Log.e("EntryActivity", "error fetching sticker packs, " + errorMessage);

        final TextView packNameTextView = findViewById(R.id.error_message);
        // The raw error text is inserted into the error_message format string for display, as well
        // as being logged.
        packNameTextView.setText(getString(R.string.error_message, errorMessage));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late result
        // cannot touch the destroyed activity's views.
        if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {
            loadListAsyncTask.cancel(true);
        }
    }


    /**
     * Result contract: a non-null first value is an error and leaves second null; a null first
     * value means second holds the free and paid pack lists.
     */
    static class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, StickerListItem>>{

        /**
         * The weak reference keeps a running task from holding a finished activity in memory; both
         * the background step and the result step check it for null.
         */
        private final WeakReference<EntryActivity> contextWeakReference;

        LoadListAsyncTask(EntryActivity  context) {
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Pair<String, StickerListItem> doInBackground(Void... voids) {

            ArrayList<StickerPack> paidStickerPacks = new ArrayList<>();

            try {
                Context context = contextWeakReference.get();
                if(context == null){
                    return new Pair<>("could not fetch sticker packs", null);
                }
                ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context, StickerContentProvider.AUTHORITY_URI);
                // move paid packs into their own list
                for (Iterator<StickerPack> iter = stickerPackList.listIterator(); iter.hasNext(); ) {
                    StickerPack pack = iter.next();
                    if (pack.isPaid()) {
                        paidStickerPacks.add(pack);
                        iter.remove();
                    }
                }

                // The load fails only when both lists are empty; for example, 0 free and 3 paid
                // packs still succeeds.
                if (stickerPackList.size() == 0 && paidStickerPacks.size() == 0) {
                    return new Pair<>("could not find any packs", null);
                }
                for (StickerPack stickerPack : stickerPackList) {
                    // If validation throws for any pack, free or paid, the catch below turns the
                    // whole load into an error.
                    StickerPackValidator.verifyStickerPackValidity(context, stickerPack);
                }
                for (StickerPack stickerPack : paidStickerPacks) {
                    StickerPackValidator.verifyStickerPackValidity(context, stickerPack);

                }
                return new Pair<>(null, new StickerListItem(stickerPackList, paidStickerPacks));

            } catch (Exception e) {
                // Any exception from fetching or validating ends the load, and its message becomes
                // the error shown.
                return  new Pair<>(e.getMessage(), null);
            }

        }

        @Override
        protected void onPostExecute(Pair<String, StickerListItem> stringListPair) {
            final EntryActivity activity = contextWeakReference.get();
            if (activity != null) {
                if (stringListPair.first != null) {
                    activity.showErrorMessage(stringListPair.first);
                } else {
                    activity.showStickerPack(stringListPair.second);
                }
            }

        }
    }


}
