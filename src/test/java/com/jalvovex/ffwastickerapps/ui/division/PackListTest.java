/*
 * Tests the pack list screen that EntryActivity opens: the rows of its free and paid tabs, adding,
 * buying and opening packs, the interstitial count, and the rate and exit dialogs. Each test
 * resets the per-process statics, then reaches the list the way the app does, through
 * EntryActivity and AppRunner.openPackList. Rows, pages and ad fields are read straight from the
 * fragments and RecyclerViews. WhatsAppWhitelist answers the query that WhatsApp's whitelist
 * provider would, so a test can mark one pack as already added.
 */
package com.jalvovex.ffwastickerapps.ui.division;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.jalvovex.ffwastickerapps.AppRunner;
import com.jalvovex.ffwastickerapps.R;
import com.jalvovex.ffwastickerapps.entity.StickerPack;
import com.jalvovex.ffwastickerapps.provider.StickerContentProvider;
import com.jalvovex.ffwastickerapps.stickerList.StickerPackListActivity;
import com.jalvovex.ffwastickerapps.ui.EntryActivity;
import com.jalvovex.ffwastickerapps.ui.StartActivity;
import com.jalvovex.ffwastickerapps.ui.StickerPackDetailsActivity;
import com.jalvovex.ffwastickerapps.ui.StickerPackListItemViewHolder;
import com.jalvovex.ffwastickerapps.ui.UnifiedNativeAdViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pack list, adding and buying packs, the details, the rate and exit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PackListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Resets the statics that decide whether the rate dialog was already shown and where the
        // interstitial counter stands.
        AppRunner.newProcess();
    }

    @Test
    public void listShowsFreeAndPaidTabsWithAnAdRowAfterTheThirdFreePack() throws Exception {
        StickerPackListActivity list = openList();
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        assertEquals("Free", tabs.getTabAt(0).getText());
        assertEquals("Paid", tabs.getTabAt(1).getText());

        RecyclerView free = packs(list, 0);
        // Three free packs plus one ad row give 4 items.
        assertEquals(4, free.getAdapter().getItemCount());
        free.scrollToPosition(3);
        // A RecyclerView creates holders only for laid-out positions, so position 3 is scrolled to
        // before its holder is checked.
        AppRunner.await(() -> free.findViewHolderForAdapterPosition(3) instanceof UnifiedNativeAdViewHolder);
        free.scrollToPosition(0);
        // Scrolling back needs a layout pass before row 0's holder exists again.
        AppRunner.await(() -> true);
        StickerPackListItemViewHolder row = row(free, 0);
        // The expected size comes from the pack that the fragment received as an argument, not
        // from a fixed number.
        StickerPack pack = ((FirstDivisionFragment) page(list, 0)).getArguments().<StickerPack>getParcelableArrayList("sticker_pack_list").get(0);
        assertEquals("Fire Squad", row.titleView.getText().toString());
        assertEquals("Jalvovex", row.publisherView.getText().toString());
        assertEquals(Formatter.formatShortFileSize(list, pack.getTotalSize()), row.filesizeView.getText().toString());
        // One preview image per sticker: pack 1 has 3.
        assertEquals(3, row.imageRowView.getChildCount());
        assertEquals(R.drawable.sticker_3rdparty_add, icon(row.addButton));

        RecyclerView paid = packs(list, 1);
        // The paid tab has two packs and no ad row.
        assertEquals(2, paid.getAdapter().getItemCount());
        assertEquals("Legends", row(paid, 0).titleView.getText().toString());
        // A paid pack's button shows a money icon instead of the add icon.
        assertEquals(R.drawable.ic_attach_money_24dp, icon(row(paid, 0).addButton));
    }

    @Test
    public void addButtonSendsTheFreePackToWhatsAppOrSaysWhatsAppIsMissing() throws Exception {
        StickerPackListActivity list = openList();
        AppRunner.click(row(packs(list, 0), 0).addButton);
        // Robolectric records the start even with no WhatsApp installed, so the intent itself can
        // be checked.
        assertAddsPack("1", "Fire Squad", shadowOf(list).getNextStartedActivity());

        // Now an intent that no activity resolves throws on start, as on a phone without WhatsApp,
        // and the list is expected to show the error toast.
        shadowOf(app).checkActivities(true);
        AppRunner.click(row(packs(list, 0), 0).addButton);
        assertEquals(app.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packThatWhatsAppHasShowsAddedAndTakesNoClick() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // Registered at WhatsApp's whitelist authority with the package installed, so the list
        // asks it whether each pack is already added.
        Robolectric.setupContentProvider(WhatsAppWhitelist.class, "com.whatsapp.provider.sticker_whitelist_check");
        RecyclerView free = packs(openList(), 0);
        assertEquals(R.drawable.sticker_3rdparty_added, icon(row(free, 0).addButton));
        // An added pack's button has no click listener, so a tap does nothing.
        assertFalse(row(free, 0).addButton.hasOnClickListeners());
        // Pack 2 is not in the whitelist answer, so it still shows the add icon.
        assertEquals(R.drawable.sticker_3rdparty_add, icon(row(free, 1).addButton));
    }

    @Test
    public void paidButtonBuysThroughGooglePlayAndOnlyAPurchaseAddsThePack() throws Exception {
        StickerPackListActivity list = openList();
        AppRunner.click(row(packs(list, 1), 0).addButton);
        // Tapping a paid pack's button does not send it to WhatsApp by itself.
        assertNull(shadowOf(list).getNextStartedActivity());

        // Google Play's answer to a purchase of the pack's product.
        Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"sticker_pack_legends\",\"purchaseToken\":\"token\"}");
        // The purchase data's product id matches pack 4's product, so handling this result adds
        // that pack.
        shadowOf(list).callOnActivityResult(32459, Activity.RESULT_OK, answer);
        assertAddsPack("4", "Legends", shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void tappingAPackOpensItsDetailsWithAllStickersAndTheAddButtonOfAFreePack() throws Exception {
        StickerPackListActivity list = openList();
        AppRunner.click(row(packs(list, 0), 0).container);
        // Builds the details screen from the intent the row tap started.
        StickerPackDetailsActivity details = AppRunner.next(list);
        assertEquals("Fire Squad", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        // The details grid shows every sticker of the pack, 3 for pack 1.
        assertEquals(3, ((GridLayout) details.findViewById(R.id.sticker_grid)).getChildCount());
        AppRunner.click(details.findViewById(R.id.add_to_whatsapp_button));
        Intent add = shadowOf(details).getNextStartedActivity();
        assertAddsPack("1", "Fire Squad", add);

        // WhatsApp answers a cancelled add with a validation_error extra, and the details screen
        // shows that text in a dialog.
        shadowOf(details).receiveResult(add, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "too large"));
        // The dialog is posted, so the looper runs before the latest dialog is read.
        AppRunner.await(() -> true);
        assertEquals("too large", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        AppRunner.click(row(packs(list, 1), 0).container);
        StickerPackDetailsActivity paid = AppRunner.next(list);
        assertEquals("Legends", ((TextView) paid.findViewById(R.id.pack_name)).getText().toString());
        // A paid pack's details hide the add button.
        assertEquals(View.GONE, paid.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void tappedPackOpensWithoutAnInterstitialThatNeverLoads() throws Exception {
        StickerPackListActivity list = openList();
        for (int page = 0; page < 2; page++) {
            list.getPreferences(0).edit().clear().commit(); // the first pack opened shows the interstitial
            ((InterstitialAd) AppRunner.field(page(list, page), "mInterstitialAd")).show(); // used up, and no other loads
            AppRunner.click(row(packs(list, page), 0).container);
            // Ten seconds of main-looper time let any delayed step that the tap posted run out.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            // The details open even though the interstitial is used up and no other one loads.
            assertEquals(StickerPackDetailsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void everyInterstitialCounterthTapShowsTheInterstitial() {
        // The interval comes from the interstitial_counter resource, which is 3.
        BaseFragment.barier = Integer.parseInt(app.getString(R.string.interstitial_counter));
        assertEquals(3, BaseFragment.barier);
        assertFalse(BaseFragment.checkCounter());
        assertFalse(BaseFragment.checkCounter());
        // With the counter reset to 0, only the third of these four calls returns true.
        assertTrue(BaseFragment.checkCounter());
        assertFalse(BaseFragment.checkCounter());
    }

    @Test
    public void rateDialogShowsOnTheFifthLaunchAndAfterLater() throws Exception {
        // A count of 4 makes the coming launch the fifth.
        app.getSharedPreferences("sharedPreferences", 0).edit().putInt("counter", 4).commit();
        AppRunner.launch();
        // The fifth launch resets the count to 0 and the list then offers the rate dialog.
        assertEquals(0, app.getSharedPreferences("sharedPreferences", 0).getInt("counter", -1));
        StickerPackListActivity list = openList();
        AppRunner.click(rateDialog().getButton(AlertDialog.BUTTON_NEGATIVE));

        // After Later, the next process shows the rate dialog again when the list opens.
        AppRunner.newProcess();
        list = openList();
        AppRunner.click(rateDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent rate = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the rate link in a viewer with ACTION_VIEW.
        assertEquals(app.getString(R.string.link_rate), rate.getDataString());

        AppRunner.newProcess();
        openList();
        // After Rate no new dialog appears, so the latest dialog is still the one answered, no
        // longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnTheListOpensTheExitDialog() throws Exception {
        StickerPackListActivity list = openList();
        list.onBackPressed();
        Intent exit = shadowOf(list).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), exit.getComponent().getClassName());
        // Back from the list starts StartActivity with BUNDLE_EXIT 1, which StartTest shows opens
        // the exit dialog there.
        assertEquals(1, exit.getIntExtra(StartActivity.BUNDLE_EXIT, 0));
    }

    private static StickerPackListActivity openList() throws Exception {
        // Builds EntryActivity with no intent and waits until it opens the list.
        return AppRunner.openPackList(Robolectric.buildActivity(EntryActivity.class).setup().get());
    }

    private static AlertDialog rateDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    private static Fragment page(StickerPackListActivity list, int index) {
        // Relies on the fragment manager holding the free page at index 0 and the paid page at
        // index 1.
        return list.getSupportFragmentManager().getFragments().get(index);
    }

    private static RecyclerView packs(StickerPackListActivity list, int page) {
        return page(list, page).requireView().findViewById(R.id.sticker_pack_list);
    }

    private static StickerPackListItemViewHolder row(RecyclerView packs, int position) {
        // Null when the position has not been laid out, so callers read only rows on screen.
        return (StickerPackListItemViewHolder) packs.findViewHolderForAdapterPosition(position);
    }

    private static int icon(ImageView view) {
        // The drawable resource that the ImageView's drawable was created from, so icons compare
        // by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Checks the ENABLE_STICKER_PACK intent that WhatsApp receives: the pack's identifier, name
     * and this app's provider authority.
     */
    private static void assertAddsPack(String identifier, String name, Intent intent) {
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals(identifier, intent.getStringExtra("sticker_pack_id"));
        assertEquals(name, intent.getStringExtra("sticker_pack_name"));
        assertEquals(StickerContentProvider.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));
    }

    /** WhatsApp's whitelist provider, which has pack 1 of this app. */
    public static class WhatsAppWhitelist extends android.content.ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            // Reports 1 only for this app's authority with identifier 1, and 0 for any other pack.
            boolean has = StickerContentProvider.AUTHORITY.equals(uri.getQueryParameter("authority"))
                    && "1".equals(uri.getQueryParameter("identifier"));
            cursor.addRow(new Object[]{has ? 1 : 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
