package com.velvorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's start in its host here, Robolectric (README): not a test, its name keeps it out of the
// test run. It starts the manifest's launcher activity, lets the splash run until the mode chooser
// shows, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's launch intent rather than a fixed class, so a
        // change of launcher is followed. The unchecked cast assumes that component is an
        // Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        View chooser = activity.findViewById(R.id.ll_mode);
        // At most 100 rounds of 100 ms, about 10 seconds. Unlike waitFor there is no assert, so
        // the screen is printed even if the chooser never shows.
        for (int i = 0; i < 100 && chooser.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(activity.getClass().getSimpleName() + " shows:");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
