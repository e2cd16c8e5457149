/*
 * Checks the rating dialog opened by the home screen's third child. The helper rate sets the stars
 * and presses OK, and the tests check where each rating leads: 4 opens the store app's market
 * link, 3.5 only shows a thank-you toast, and 5 opens the store's web page when only a browser can
 * take the link.
 */
package maps.minecraft.collections.big.arkcraft;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    /**
     * Both store links carry this package, so it must match the app's package name.
     */
    private static final String PACKAGE = "maps.minecraft.collections.big.arkcraft";

    @Test
    public void highRatingOpensTheStorePage() throws Exception {
        Intent store = shadowOf(rate(4)).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), store.getData());
        // Only these three flags are masked out and checked, so other flags on the intent don't
        // fail the test.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        assertEquals(flags, store.getFlags() & flags);
    }

    @Test
    public void ratingOfThreeAndAHalfOnlyThanks() throws Exception {
        // A rating of 3.5 starts nothing and only thanks the user.
        assertNull(shadowOf(rate(3.5f)).getNextStartedActivity());
        assertEquals("Thank you. It's a pity.\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() throws Exception {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Only the web link resolves, to a made-up browser activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checks on, starting an intent nothing resolves fails, so the rating must
        // fall back to the web link for anything to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertEquals(web, shadowOf(rate(5)).getNextStartedActivity().getData());
    }

    /**
     * Taps the rate button on the home screen, gives the stars and presses "ok".
     */
    private static MainActivity rate(float stars) throws Exception {
        MainActivity activity = (MainActivity) AppLauncher.launch().get();
        ((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(2).performClick();
        // The latest dialog is the support-library AlertDialog, whose title sits in the appcompat
        // alertTitle view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate MAP", ((TextView) dialog.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets whatever the OK click posted to the main looper run before the checks.
        shadowOf(getMainLooper()).idle();

        // OK must close the dialog whatever the rating.
        assertFalse(dialog.isShowing());
        return activity;
    }
}
