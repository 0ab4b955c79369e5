/*
 * Serves as the launcher screen. On creation it runs a GDPR check and asks the User Messaging
 * Platform for a consent update. It then fills the main container: an exit dialog when the intent
 * carries BUNDLE_EXIT equal to 1, otherwise the splash fragment. The splash later calls
 * showStartFragment or openEntryActivity, and the onboarding fragment calls openEntryActivity when
 * it exits. A launch counter kept in shared preferences counts up to the rate_counter value and
 * then wraps to 0. Back presses show the exit dialog instead of closing the screen.
 */
package com.jalvovex.ffwastickerapps.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvovex.ffwastickerapps.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixidev.gdpr.GDPRChecker;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static, so within one process the value read from preferences is shared by every instance of
     * this activity; it starts at 0 in a fresh process.
     */
    public static int appLaunchCounter =0;
    private final String KEY_COUNTER ="counter";

    public static final String BUNDLE_EXIT = "bundleExit";

    private InterstitialAd interstitialAd;
    private static final String APP_PREFS = "sharedPreferences";
    /**
     * Set only in initPreferences; saveCounter uses it, so initPreferences must run first, as
     * onCreate does.
     */
    private static SharedPreferences preferences;


    private ConsentForm consentForm;
    private ConsentInformation consentInformation;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);


//for ad
        setupGDPR();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {

                             // A form is loaded only after a successful consent update reports one
                             // is available; a failed update is ignored and no form is shown.
                             loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                    }
                });


        System.out.println("Start Activity onCreate");
        if (getIntent() != null) {
            final Intent intent = getIntent();
            // The default of 8 means any intent without the extra gets the splash; only the value
            // 1 shows the exit dialog.
            if (intent.getIntExtra(BUNDLE_EXIT, 8) == 1) {
                showExitFragment();

            } else {
                showSplashFragment();

            }
        } else {
            showSplashFragment();
        }

        // This order is required: preferences must be loaded, and the counter read, before
        // saveCounter writes the next value.
        initPreferences();
        saveCounter();


    }



    /**
     * Stores the loaded form and shows it only while the consent status is REQUIRED. Dismissing it
     * loads the form again, and that load checks the status again. So the form keeps coming back
     * until the status is no longer REQUIRED, then stops. A load failure is ignored.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        StartActivity.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    StartActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }



    /**
     * Stores the next counter value, wrapping to 0 at the limit. With rate_counter "5": a counter
     * of 3 stores 4, a counter of 4 gives 5, which equals the limit, so it stores 0. A counter
     * already at 5 or more stores nothing. Only the stored value changes; appLaunchCounter in
     * memory is not incremented. rate_counter must parse as an integer, or parseInt throws
     * NumberFormatException.
     */
    private void saveCounter(){

        System.out.println("Start Activity  counter "+  appLaunchCounter);


        if(appLaunchCounter <Integer.parseInt(getString(R.string.rate_counter))) {


                int prefCounter = appLaunchCounter + 1;

                if(prefCounter ==Integer.parseInt(getString(R.string.rate_counter))){
                    System.out.println("AppMet  reset " );
                    // commit writes synchronously, so the value is on disk before onCreate
                    // continues.
                    preferences.edit().putInt(KEY_COUNTER, 0).commit();
                     }
                else {
                    preferences.edit().putInt(KEY_COUNTER, prefCounter).commit();
                   }

        }



    }

    private void initPreferences() {
        preferences = getSharedPreferences(APP_PREFS, MODE_PRIVATE);
        // When the key is absent, as on first launch, the counter keeps its current static value.
        if(preferences.contains(KEY_COUNTER)){
            appLaunchCounter=preferences.getInt(KEY_COUNTER,0);
            System.out.println("AppMet  counter init pref  "+  appLaunchCounter);
        }



    }

    private void showExitFragment(){
        ExitFragment fragment = ExitFragment.newInstance();
        // Not cancelable, so tapping outside the dialog or pressing back does not dismiss the exit
        // dialog.
        fragment.setCancelable(false);

        fragment.onCancel(new DialogInterface() {
            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });

        fragment.show(getSupportFragmentManager(),"ExitFragment");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not finish this activity; it opens the
        // same non-cancelable exit dialog as showExitFragment.
        ExitFragment fragment = ExitFragment.newInstance();
        fragment.setCancelable(false);

        fragment.onCancel(new DialogInterface() {
            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });

        fragment.show(getSupportFragmentManager(),"ExitFragment");
    }

    private void setupGDPR() {
        // Runs the GDPR consent check with the privacy link and AdMob publisher id. StartFragment
        // later reads its outcome through GDPRChecker.getRequest to decide whether to request
        // non-personalized ads.
        new GDPRChecker()
                .withContext(this)
                .withPrivacyUrl(getString(R.string.link_privacy)) // your privacy url
                .withPublisherIds(getString(R.string.admob_pub_id)) // your admob account Publisher id
                .check();
    }


    private void showSplashFragment() {
        getSupportActionBar().hide();
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.layout_container_main, new SplashFragment()).
                commit();
    }

    public void showStartFragment() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.layout_container_main,new StartFragment()).commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * This activity is not finished here, so it stays on the back stack below EntryActivity.
     */
    public void openEntryActivity() {
        final Intent intent = new Intent(this, EntryActivity.class);
        startActivity(intent);
    }

    private void openMoreApps() {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.link_more_apps)));
        startActivity(intent);
    }
}
