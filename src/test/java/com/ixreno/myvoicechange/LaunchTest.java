/*
 * Robolectric tests that launch the app the way the manifest does and follow what a first-time and
 * a returning user see. launch resolves the launcher activity through the package manager and
 * starts it. grantAsked answers the activity's last permission request. click presses one view
 * inside a dialog. Each helper drains the main looper afterwards so posted work has run before the
 * asserts. Consent is kept in the "recorder" preferences read through SPUtil, and this is what
 * lets the second launch in the first test skip the dialog.
 */
package com.ixreno.myvoicechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The launch job: the launcher from the manifest, the privacy dialog, permissions and the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the package manager names for the launcher. */
    static Activity launch(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the resolved component, so the test follows whichever activity
        // the manifest marks as launcher; asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible in order, so a dialog shown during any of
        // them is already up.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Drains work posted during startup, such as showing the consent dialog or starting the
        // next activity.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Answers every asked permission with a grant, as a new user would. */
    static void grantAsked(Activity activity) {
        // Reads only the most recent request; this throws NullPointerException if the activity
        // never asked.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The grant is made at the application level so that later checkSelfPermission calls agree
        // with the result delivered below.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(asked);
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so every entry reports a
        // grant.
        int[] grants = new int[asked.length];
        activity.onRequestPermissionsResult(1024, asked, grants);
        ShadowLooper.idleMainLooper();
    }

    static void click(Dialog dialog, int id) {
        // findViewById returns null for an id missing from the dialog, which would surface here as
        // NullPointerException.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartAsksConsentAndPermissionsThenOpensMainScreen() throws Exception {
        Activity splash = launch(app);
        assertTrue(splash instanceof MySplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("服务条款和隐私政策提示", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        click(dialog, R.id.btn_pos);
        // The choice is written to the "recorder" preferences, which the second launch below
        // reads.
        assertTrue(new SPUtil(app, "recorder").isAgreePrivacy());
        List<String> asked = new ArrayList<>();
        for (String p : shadowOf(splash).getLastRequestedPermission().requestedPermissions) {
            asked.add(p);
        }
        assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO));
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));

        grantAsked(splash);
        assertEquals(PackageManager.PERMISSION_GRANTED, splash.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VoiceChangeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Prints the main screen's visible texts to the test output; nothing is asserted on them.
        System.out.println(describe(Robolectric.buildActivity(VoiceChangeActivity.class, next).setup().get()));

        // Clears the recorded dialogs so the null check below can only see a dialog from the
        // second launch.
        ShadowDialog.reset();
        Activity second = launch(app);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(VoiceChangeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingConsentLeavesWithoutMainScreen() throws Exception {
        Activity splash = launch(app);
        click(ShadowDialog.getLatestDialog(), R.id.btn_neg);
        assertTrue(splash.isFinishing());
        // Null means that refusing started no activity at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(new SPUtil(app, "recorder").isAgreePrivacy());
    }

    /** The activity's name and the texts it shows, the way a person reads the screen. */
    static String describe(Activity activity) {
        // The output starts with the simple class name and a colon, e.g. "VoiceChangeActivity:",
        // followed by each text in tree order.
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so returning here also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView and so give their text; other views fall back to their content
        // description, which may be null.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) {
            // Buttons are bracketed: a button reading OK appends " [OK]", while a label reading OK
            // appends " OK".
            out.append(view instanceof Button ? " [" + text + "]" : " " + text);
        }
        if (view instanceof ViewGroup) {
            // Recursion is depth-first in child order, so texts come out in the view tree's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
