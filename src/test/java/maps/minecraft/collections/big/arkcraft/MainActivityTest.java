/*
 * Drives the home screen through Robolectric, starting it from the package manager's launch intent
 * with AppLauncher.launch and tapping the children of its main layout to check what each opens.
 * InterstitialAd's loadAd posts its "loaded" answer to the main looper, and show marks the ad
 * unloaded and fires onAdClosed at once. The tests therefore idle the main looper to let loads
 * land. They read each activity's private interstitialAd field by reflection to see whether the
 * shown ad was replaced by a fresh one. Child 0 leads to FaqPageActivity, child 1 to
 * InformationActivity, and that page's button leads on to MapPageActivity.
 */
package maps.minecraft.collections.big.arkcraft;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        // launch() hands back a controller that setup() has already taken through the lifecycle;
        // the cast holds only while the manifest's launcher activity is MainActivity.
        MainActivity activity = (MainActivity) AppLauncher.launch().get();

        ViewGroup home = activity.findViewById(R.id.main_layout);
        assertEquals(View.VISIBLE, home.getVisibility());
        // The three children are the buttons the tests tap by index: 0 for the info page, 1 for
        // the information page and 2 for the rating dialog.
        assertEquals(3, home.getChildCount());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLastRequest());
        InterstitialAd interstitial = field(activity, "interstitialAd");
        assertEquals(activity.getString(R.string.interstitial_ad_unit_id), interstitial.getAdUnitId());
        // No explicit idle comes before this check, so the load answer posted to the main looper
        // must already have run by the time launch() returns.
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void infoButtonShowsTheInterstitialAndOpensTheInfoPage() throws Exception {
        ActivityController<? extends Activity> controller = AppLauncher.launch();
        MainActivity activity = (MainActivity) controller.get();
        InterstitialAd shown = field(activity, "interstitialAd");
        ViewGroup home = activity.findViewById(R.id.main_layout);

        // The ad is loaded at this point, so the tap shows it and starts the next page straight
        // away instead of waiting.
        home.getChildAt(0).performClick();

        assertEquals(View.GONE, home.getVisibility());
        assertEquals(activity.getString(R.string.loadingWait), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqPageActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(shown.isLoaded());
        // Reading the field again after the tap yields a different instance, so showing or closing
        // the ad made the activity create a new InterstitialAd.
        InterstitialAd next = field(activity, "interstitialAd");
        assertNotSame(shown, next);
        // The new ad's load answer sits on the main looper until it is idled.
        shadowOf(getMainLooper()).idle();
        assertTrue(next.isLoaded());

        // The layout hidden by the tap must be visible again after a full stop and restart, as
        // when the user comes back from the info page.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, home.getVisibility());

        // Built from the very intent the home screen started, so whatever that intent carries
        // reaches the FAQ page.
        FaqPageActivity faq = Robolectric.buildActivity(FaqPageActivity.class, started).setup().get();
        assertShowsInfoText(faq);
        AdView banner = faq.findViewById(R.id.adView);
        assertNotNull(banner.getLastRequest());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void tapBeforeTheInterstitialLoadsRetriesEachSecond() throws Exception {
        // Built step by step instead of with launch(); the test relies on the interstitial not yet
        // counting as loaded when the button is tapped.
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        ((ViewGroup) activity.findViewById(R.id.main_layout)).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        // Idling runs everything due now, including the posted load, yet nothing has started, so
        // the retry waits on a delay rather than on the load.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advancing the paused main looper's clock by one second runs the delayed retry, which now
        // finds the ad loaded and opens the FAQ page.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(FaqPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingAnInterstitialRequestsTheNextOne() throws Exception {
        // AdHelper is tested alone with the application context. createInterstitial returns the ad
        // the helper will load, and the idle lets that load land before show() is called.
        AdHelper adHelper = new AdHelper(RuntimeEnvironment.getApplication());
        InterstitialAd closed = adHelper.createInterstitial();
        adHelper.loadInterstitialRequest();
        shadowOf(getMainLooper()).idle();

        // show() fires onAdClosed synchronously, and the new ad the helper then requests answers
        // through the main looper, hence the idle.
        closed.show();
        shadowOf(getMainLooper()).idle();

        InterstitialAd requested = field(adHelper, "interstitialAd");
        assertNotSame(closed, requested);
        assertTrue(requested.isLoaded());
    }

    @Test
    public void informationPageWaitsForItsInterstitialAndOpensTheMapPage() throws Exception {
        MainActivity home = (MainActivity) AppLauncher.launch().get();
        ((ViewGroup) home.findViewById(R.id.main_layout)).getChildAt(1).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<InformationActivity> controller =
                Robolectric.buildActivity(InformationActivity.class, started).setup();
        InformationActivity information = controller.get();
        assertShowsInfoText(information);
        InterstitialAd shown = field(information, "interstitialAd");
        assertTrue(shown.isLoaded());
        ViewGroup layout = information.findViewById(R.id.linear1);

        // Child 1 of linear1 is the button to the map page; its ad is already loaded, so the map
        // page starts immediately.
        layout.getChildAt(1).performClick();

        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(MapPageActivity.class.getName(),
                shadowOf(information).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shown.isLoaded());
        assertNotSame(shown, field(information, "interstitialAd"));
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, layout.getVisibility());
    }

    /**
     * Comparing against Html.fromHtml of the resource proves the markup was rendered. The phrase
     * check rules out empty text, and the missing "<" rules out raw tags.
     */
    private static void assertShowsInfoText(Activity activity) {
        String shown = ((TextView) activity.findViewById(R.id.information)).getText().toString();
        assertEquals(Html.fromHtml(activity.getString(R.string.info_text)).toString(), shown);
        assertTrue(shown.contains("How to install:"));
        assertFalse(shown.contains("<"));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
