/*
 * Tests the start screen under Robolectric: the splash, the onboarding that follows it on the
 * first run, and the exit dialog. Before each test the per-process statics are reset, and calling
 * the application's onCreate again plays a later start of the app, whose splash leads straight to
 * EntryActivity. The launch count is read from the "sharedPreferences" file, and the onboarding's
 * private interstitial and its listener are reached by reflection to see when the ad is replaced.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.jalvovex.ffwastickerapps.AppRunner;
import com.jalvovex.ffwastickerapps.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch, the onboarding and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Robolectric keeps statics between tests, so without this reset one test's launch count
        // and splash state would leak into the next.
        AppRunner.newProcess();
    }

    @Test
    public void firstRunShowsTheOnboardingAfterTheSplashAndLaterRunsGoStraightToTheList() throws Exception {
        StartActivity start = AppRunner.launch();
        assertTrue(shown(start) instanceof SplashFragment);
        // The first launch records a count of 1 in the preferences.
        assertEquals(1, app.getSharedPreferences("sharedPreferences", 0).getInt("counter", -1));
        AppRunner.waitForSplash();
        assertTrue(shown(start) instanceof StartFragment);
        // On the first run the onboarding replaces the splash inside StartActivity, so no other
        // activity is started.
        assertNull(shadowOf(start).getNextStartedActivity());

        app.onCreate(); // the app's next start, in a new process
        StartActivity second = AppRunner.launch();
        AppRunner.waitForSplash();
        // The count is already set, so this launch skips the onboarding and goes to EntryActivity.
        assertEquals(EntryActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashRunsOutOnlyWhileShownAndOpensTheListOnce() throws Exception {
        app.onCreate(); // a later run, whose splash opens the list
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Paused before the splash runs out, so the wait passes without any screen being started.
        start.pause();
        AppRunner.waitForSplash();
        assertNull(shadowOf(start.get()).getNextStartedActivity());
        // After the resume a full splash period has to run out again before the list opens.
        start.resume();
        AppRunner.waitForSplash();
        assertEquals(EntryActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
        start.pause().resume(); // the user comes back to the start screen
        AppRunner.waitForSplash();
        // Once the list has been opened, a pause and resume must not open it a second time.
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void onboardingSurvivesARotationAndAnAdThatClosesOrFailsLater() throws Exception {
        // No onCreate call here, so this is a first run and the splash leads to the onboarding.
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        AppRunner.waitForSplash();
        // Taken before the rotation so that a callback from the destroyed fragment's ad can be
        // fired afterwards.
        AdListener oldAd = adListener(shown(start.get()));
        start.recreate();
        oldAd.onAdClosed(); // the ad of the onboarding that the rotation removed
        AppRunner.waitForSplash();
        // The pager of the rebuilt onboarding holds the current page and its neighbour, so the
        // late callback did not break it.
        assertEquals(2, ((ViewPager) start.get().findViewById(R.id.view_pager)).getChildCount());

        // Offline a request fails at once, so a failure asks for no other ad.
        Object ad = AppRunner.field(shown(start.get()), "mInterstitialAd");
        // Fired on the current onboarding's listener; the reference kept must still be the same
        // interstitial object.
        adListener(shown(start.get())).onAdFailedToLoad(2);
        assertSame(ad, AppRunner.field(shown(start.get()), "mInterstitialAd"));
    }

    private static AdListener adListener(Fragment onboarding) throws ReflectiveOperationException {
        // Reads the fragment's interstitial, then that interstitial's listener, both by
        // reflection.
        return (AdListener) AppRunner.field(AppRunner.field(onboarding, "mInterstitialAd"), "adListener");
    }

    @Test
    public void onboardingShowsFivePagesThenOpensTheList() throws Exception {
        StartActivity start = AppRunner.launch();
        AppRunner.waitForSplash();
        ViewPager pager = start.findViewById(R.id.view_pager);
        Buttons buttons = new Buttons(start);
        // Each page sets its own status bar color, in this order.
        int[] colors = {R.color.colorViolet, R.color.colorFaintGreen, R.color.colorYellow, R.color.colorBrightGreen, R.color.colorPink};
        Object ad = AppRunner.field(shown(start), "mInterstitialAd");
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Skip is offered only on the third and fourth pages, indices 2 and 3.
            assertEquals(page == 2 || page == 3, buttons.skip.getVisibility() == View.VISIBLE);
            // The last page turns Next into Close.
            assertEquals(page == 4 ? "Close" : "Next", buttons.next.getText().toString());
            assertEquals(ContextCompat.getColor(start, colors[page]), start.getWindow().getStatusBarColor());
            // The interstitial shows only on the move from page 1 to page 2; closing it loads the next.
            if (page < 2) {
                assertSame(ad, AppRunner.field(shown(start), "mInterstitialAd"));
            } else {
                assertNotSame(ad, AppRunner.field(shown(start), "mInterstitialAd"));
            }
            // No screen starts while paging, so the list opens only from Close.
            assertNull(shadowOf(start).getNextStartedActivity());
            AppRunner.click(buttons.next);
        }
        // The fifth click, on Close, opens EntryActivity.
        assertEquals(EntryActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipLeavesTheOnboarding() throws Exception {
        StartActivity start = AppRunner.launch();
        AppRunner.waitForSplash();
        Buttons buttons = new Buttons(start);
        // Two clicks reach page index 2, the first page where Skip is visible.
        buttons.next.performClick();
        buttons.next.performClick();
        buttons.skip.performClick();
        assertEquals(EntryActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitFromTheStartScreenClosesTheApp() {
        StartActivity start = AppRunner.launch();
        // Back opens the exit dialog instead of finishing right away.
        start.onBackPressed();
        AlertDialog dialog = exitDialog();
        AppRunner.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        // The negative button dismisses the dialog and starts nothing, so the user stays on the
        // start screen.
        assertNull(shadowOf(start).getNextStartedActivity());

        start.onBackPressed();
        AppRunner.click(exitDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button finishes the activity.
        assertTrue(start.isFinishing());
    }

    @Test
    public void stayOnTheExitDialogFromThePackListReturnsToTheList() {
        // BUNDLE_EXIT set to 1 is what the pack list sends on back, and it opens the exit dialog
        // at once.
        Intent intent = new Intent(app, StartActivity.class).putExtra(StartActivity.BUNDLE_EXIT, 1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        AppRunner.click(exitDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // Staying after coming from the list restarts EntryActivity, and so the list, without
        // finishing the start screen.
        assertEquals(EntryActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertFalse(start.isFinishing());
    }

    private static AlertDialog exitDialog() {
        // The dialog is shown through the main looper, so it runs first and the latest dialog is
        // the exit dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the message makes sure the latest dialog is the exit dialog and not some other
        // one.
        assertEquals("Do you want to leave the app?", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static Fragment shown(StartActivity start) {
        // The fragment currently in the main container: the splash, the onboarding or the start
        // screen.
        return start.getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
    }

    /**
     * Looked up once per test; the same two buttons serve every onboarding page.
     */
    private static final class Buttons {
        final android.widget.Button next;
        final android.widget.Button skip;

        Buttons(StartActivity start) {
            next = start.findViewById(R.id.btnNext);
            skip = start.findViewById(R.id.btnSkip);
        }
    }
}
