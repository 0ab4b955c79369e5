package com.jalvovex.ffwastickerapps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.jalvovex.ffwastickerapps.stickerList.StickerPackListActivity;
import com.jalvovex.ffwastickerapps.ui.StartActivity;
import com.jalvovex.ffwastickerapps.ui.division.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its launcher does: StartActivity from the MAIN/LAUNCHER intent, then each screen
 * that the app starts.
 */
public final class AppRunner {

    /**
     * Robolectric keeps static fields from one test to the next; a test starts, as a new process
     * would, with the app's per-process state at its initial values.
     */
    public static void newProcess() throws ReflectiveOperationException {
        setStatic(StickerPackListActivity.class, "shownThisTime", false);
        setStatic(BaseFragment.class, "counter", 0);
        StartActivity.appLaunchCounter = 0;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The private field name of target. */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static StartActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** Lets the splash's four seconds run out, then the screen change it posts. */
    public static void waitForSplash() throws InterruptedException {
        Thread.sleep(4300);
        ShadowLooper.idleMainLooper();
    }

    /** Waits, running the main looper, until check gives something other than null or false. */
    public static <T> T await(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T result = check.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the screen that from asked to start, as the system would; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** From the splash to the pack list: waits for EntryActivity's loading and opens the list. */
    public static <T extends Activity> T openPackList(Activity entry) throws InterruptedException {
        return await(() -> {
            try {
                return next(entry);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Taps view and lets the main looper run what the tap posted. */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts that a person sees on the screen, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
