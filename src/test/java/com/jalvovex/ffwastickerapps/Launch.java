package com.jalvovex.ffwastickerapps;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalvovex.ffwastickerapps.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher does, lets the splash run out and prints the
 * screen that the app then shows. Not part of the test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        StartActivity start = AppRunner.launch();
        System.out.println("== Started " + start.getClass().getSimpleName() + ": " + shown(start));
        AppRunner.waitForSplash();
        Activity next = AppRunner.next(start);
        if (next == null) {
            System.out.println("== Now showing " + shown(start));
            // The first run after install shows the onboarding: Next leads through it.
            while (next == null) {
                start.findViewById(R.id.btnNext).performClick();
                AppRunner.await(() -> true);
                next = AppRunner.next(start);
            }
        }
        System.out.println("== Now showing " + next.getClass().getSimpleName() + ": " + AppRunner.visibleTexts(next.getWindow().getDecorView()));
        Activity list = AppRunner.openPackList(next);
        System.out.println("== Now showing " + list.getClass().getSimpleName() + ": " + AppRunner.visibleTexts(list.getWindow().getDecorView()));
    }

    private static String shown(StartActivity start) {
        Fragment fragment = start.getSupportFragmentManager().findFragmentById(R.id.layout_container_main);
        return fragment.getClass().getSimpleName() + " " + AppRunner.visibleTexts(fragment.requireView());
    }
}
