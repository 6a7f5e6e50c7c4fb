/*
 * Runs MainActivity under Robolectric as a single test and prints its visible text to standard
 * output. When the tap system property names a view's text, it clicks the first view with exactly
 * that text, builds the activity the click started, and prints that screen as well. Printing walks
 * the views depth-first, skips invisible views together with their children, and shows an empty
 * EditText by its hint in brackets.
 */
package alrimex.com.ncc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: builds MainActivity and prints its screen; with -Dtap=<button text>
 * taps that button and prints the screen that opens. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Running AsyncTask work inline means the printed screens already hold the results of
        // background loads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main);
        String tap = System.getProperty("tap");
        if (tap == null || tap.isEmpty()) {
            return;
        }
        // Searches the whole window depth-first in child order; the first exact text match wins,
        // and it need not be a Button.
        View button = find(main.getWindow().getDecorView(), tap);
        if (button == null) {
            throw new AssertionError("No button \"" + tap + "\" on " + main.getClass().getSimpleName());
        }
        button.performClick();
        // The click must start an activity with an explicit component, since classOf reads the
        // class name from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(Launch.<Activity>classOf(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        print(opened);
    }

    /**
     * Loads the class named by the Intent's component; the cast to an Activity class is unchecked
     * and is not verified here.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        // The latest toast belongs to the whole test, so one shown by the first screen is printed
        // again under the screen opened next.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text prints as it is; an empty EditText prints its hint, so an empty field
            // with hint Name shows [Name], and an empty plain TextView gives an empty string that
            // is skipped below.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so a styled label matches too; the match is exact and
        // case-sensitive.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
