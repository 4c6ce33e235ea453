package com.syridex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would: the stub server on a free port, then the launcher screen, with
 * the main looper running in real time. Each screen or dialog that opens is printed: its class,
 * and the ids and texts of its visible views. Run it with the README's start command; it is not
 * named like a test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static final String START = "com.syridex.englishnew.activity.StartActivity";

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void launch() throws Exception {
        if (System.getProperty("launch") != null) TestSupport.awaitSignIn();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), Class.forName(System.getProperty("launch", START)));
        Dialog shownDialog = null;
        long end = System.currentTimeMillis() + Long.getLong("seconds", 15) * 1000;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                print("Screen " + screen.getName(), activity.getWindow().getDecorView());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
                shownDialog = dialog;
                print("Dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTree(root, "  ");
    }

    private static void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? idName(view) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), id == null ? indent : indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
