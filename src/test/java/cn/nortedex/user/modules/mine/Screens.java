package cn.nortedex.user.modules.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.nortedex.user.R;
import cn.nortedex.user.ui.UserEditText;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moves between the screens of the "mine" tests as the app does: the screen a click started is built from
 * the intent the app made, and its result is handed back to the screen that asked for it.
 */
class Screens {

    /** The screen the last click of {@code from} started, built from the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The intent the app itself built, so the new screen gets its extras as the app set them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        return activity;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void giveBack(Activity to, Activity finished) {
        // The finished screen was built from the intent `to` started, which is how receiveResult
        // finds the waiting request.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        // Runs the result handling posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so posted work and UI updates land before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The text field of the view: itself, or the field inside a UserEditText. */
    static TextView field(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A UserEditText wraps its field; any other view must be a TextView, or the cast fails.
        return view instanceof UserEditText ? ((UserEditText) view).getEditText() : (TextView) view;
    }

    static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    static String text(Activity activity, int id) {
        return field(activity, id).getText().toString();
    }

    /** Taps the sure button of the dialog on screen (PFDialog) and returns the dialog's first line. */
    static String sureInDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Read before tapping sure, since the tap may close the dialog.
        String question = ((TextView) dialog.findViewById(R.id.tv_top_str)).getText().toString();
        dialog.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();
        return question;
    }

}
