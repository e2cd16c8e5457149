/*
 * Tests the map page: its description and install button, the extraction of the raw map zip into
 * the worlds folder on external storage, the storage permission flow with request code 12, and the
 * share menu item. Dialogs appear as ConfirmDialog fragments: "ale2" after a successful install
 * and "ale" for permission explanations. Extraction runs on its own thread and reports back
 * through the main looper. Tests therefore poll, sleeping 10 ms and idling the main looper between
 * checks, until the expected dialog or toast appears. Permissions are granted on the shadow
 * application, and results are fed straight into onRequestPermissionsResult with no system prompt.
 */
package maps.minecraft.collections.big.arkcraft;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class MapPageActivityTest {

    /**
     * The one permission the page asks for before writing the map to external storage.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Shadow calls on this application grant permissions and register activities that the page's
     * intents can resolve to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mapPageShowsTheDescriptionAndTheInstallButton() {
        MapPageActivity activity = open();

        String shown = ((TextView) activity.findViewById(R.id.map_description)).getText().toString();
        assertEquals(Html.fromHtml(activity.getString(R.string.description_map)).toString(), shown);
        assertFalse(shown.contains("<"));
        assertEquals(activity.getString(R.string.install_map),
                ((Button) activity.findViewById(R.id.install_map)).getText().toString());
        // Before any install, the installed marker takes up layout space but is not drawn.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.installed).getVisibility());
    }

    @Test
    public void installWritesEveryEntryOfTheMapAndOffersToStartTheGame() throws Exception {
        // Granting before the tap sends it straight to extraction, with no permission request.
        shadowOf(app).grantPermissions(STORAGE);
        MapPageActivity activity = open();
        Button install = activity.findViewById(R.id.install_map);
        ProgressBar progress = activity.findViewById(R.id.extractZip);

        install.performClick();
        // Waiting for "ale2" also waits for extraction to finish, since that dialog only appears
        // afterwards.
        AlertDialog dialog = waitForDialog("ale2", activity);

        File worlds = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
        int entries = 0;
        // The same raw zip is read again so every written file can be compared entry by entry.
        try (ZipInputStream zip = new ZipInputStream(activity.getResources().openRawResource(R.raw.map))) {
            // The counter is bumped in the loop's update step, so afterwards it equals the number
            // of entries, folders included.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry(), entries++) {
                File file = new File(worlds, entry.getName());
                if (entry.isDirectory()) {
                    assertTrue(file.isDirectory());
                } else {
                    // readAllBytes returns only the current entry's data; the entry name labels
                    // any mismatch.
                    assertArrayEquals(entry.getName(), zip.readAllBytes(), Files.readAllBytes(file.toPath()));
                }
            }
        }
        // More than one entry makes sure the loop compared real content and not just a single
        // folder.
        assertTrue(entries > 1);
        // The bar counts one step beyond the entries: a zip with 5 entries gives a maximum and a
        // final progress of 6.
        assertEquals(entries + 1, progress.getMax());
        assertEquals(entries + 1, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.installed).getVisibility());
        assertTrue(install.isEnabled());
        assertEquals(activity.getString(R.string.install_map), install.getText().toString());
        // Once the install ends, the button gets back its normal background as well as its label
        // and enabled state.
        assertEquals(activity.getColor(R.color.buttonMainBg), ((ColorDrawable) install.getBackground()).getColor());
        assertEquals(activity.getString(R.string.map_installed), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.launch_game), shadowOf(dialog).getMessage().toString());

        // Registering the game's main activity gives the dialog's positive button something to
        // start.
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aFailedInstallGivesTheButtonBackAndSaysSo() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MapPageActivity activity = open();
        Button install = activity.findViewById(R.id.install_map);
        // Storage that can't be written: its path is a plain file, not a folder.
        File storage = File.createTempFile("storage", null);
        // The temp file is a plain file, so any folder the install tries to create beneath it
        // cannot be made.
        storage.deleteOnExit();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

        install.performClick();
        String failed = activity.getString(R.string.install_failed);
        // Polls for at most 500 × 10 ms, about five seconds, because the failure is reported from
        // the extraction thread.
        for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(install.isEnabled());
        assertEquals(activity.getString(R.string.install_map), install.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.installed).getVisibility());
        // A failed install must not show the success dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("ale2"));
    }

    @Test
    public void whileInstallingTheButtonIsBusy() {
        MapPageActivity activity = open();
        Button install = activity.findViewById(R.id.install_map);

        // Handles message 121 directly on the test thread without starting any extraction; the
        // checks below show it puts the button into its busy look.
        activity.progressHandler.handleMessage(activity.progressHandler.obtainMessage(121));

        assertFalse(install.isEnabled());
        assertEquals(activity.getString(R.string.loadingWait), install.getText().toString());
        assertEquals(activity.getColor(R.color.colorPrimary), ((ColorDrawable) install.getBackground()).getColor());
    }

    @Test
    public void withoutTheGameLaunchOnlyShowsAToast() {
        MapPageActivity activity = open();

        // No game activity is registered here, so the launch dialog's positive button finds
        // nothing to start.
        activity.showLaunchDialog();
        shadowOf(getMainLooper()).idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.not_game), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionAskedOnInstallIsGrantedAndTheMapInstalls() {
        MapPageActivity activity = open();

        // Without a grant, tapping install asks for the permission instead of extracting.
        ShadowActivity.PermissionsRequest request = tapInstallAndGetRequest(activity);
        shadowOf(app).grantPermissions(STORAGE);
        // Granting first and then reporting the result lets the page go on to extraction as it
        // would after a real prompt.
        activity.onRequestPermissionsResult(12, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitForDialog("ale2", activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.installed).getVisibility());
    }

    @Test
    public void deniedWithRationaleExplainsAndAsksAgain() {
        MapPageActivity activity = open();
        ShadowActivity.PermissionsRequest first = tapInstallAndGetRequest(activity);
        // With the rationale flag set, a denial counts as one the user may reconsider.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        deny(activity);
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());

        // The next tap explains why the permission is needed instead of asking outright.
        activity.findViewById(R.id.install_map).performClick();
        AlertDialog rationale = waitForDialog("ale", activity);
        assertEquals(activity.getString(R.string.attention), shadowOf(rationale).getTitle().toString());
        assertEquals(activity.getString(R.string.denied_perms), shadowOf(rationale).getMessage().toString());
        press(rationale, DialogInterface.BUTTON_POSITIVE);
        // Confirming the explanation asks again, which records a new request object.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deniedForGoodPointsToTheAppSettings() {
        MapPageActivity activity = open();
        // The rationale flag is left unset, so the denial is treated as final.
        tapInstallAndGetRequest(activity);

        deny(activity);
        AlertDialog settings = waitForDialog("ale", activity);
        assertEquals(activity.getString(R.string.perms_from_settings), shadowOf(settings).getMessage().toString());
        // Declining the settings dialog only shows a toast.
        press(settings, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());

        deny(activity);
        press(waitForDialog("ale", activity), DialogInterface.BUTTON_POSITIVE);
        // Confirming opens this app's details page in the system settings, started for a result.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), opened.intent.getData());

        // Coming back from settings while the permission is still missing starts nothing, and the
        // progress bar stays hidden.
        shadowOf(activity).receiveResult(opened.intent, 0, null);
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        shadowOf(app).grantPermissions(STORAGE);
        // After the grant, the same return from settings goes on to the install and its success
        // dialog.
        shadowOf(activity).receiveResult(opened.intent, 0, null);
        waitForDialog("ale2", activity);
    }

    @Test
    public void shareItemSharesTheStoreLink() throws Exception {
        MapPageActivity activity = open();
        // The share item is read from the toolbar's menu, so pending main-looper work runs first.
        shadowOf(getMainLooper()).idle();

        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                bar.getMenu().findItem(R.id.menu_item_share));
        assertNotNull(provider);
        // The chooser model class is reached by reflection, and the model for the default share
        // history file holds the intent the provider was given.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getMethod("get", android.content.Context.class, String.class);
        Method getIntent = model.getMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        // get is static, so it is invoked with a null receiver.
        Intent share = (Intent) getIntent.invoke(
                get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));

        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String name = activity.getString(R.string.app_name);
        assertEquals(name, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the app name, a space, then the store link for this package.
        assertEquals(name + " https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * setup() runs create through resume, so the page is showing and its views can be found.
     */
    private static MapPageActivity open() {
        return Robolectric.buildActivity(MapPageActivity.class).setup().get();
    }

    /**
     * Taps install while the permission is missing and checks it asks only for storage, with code
     * 12. The request is returned so later requests can be told apart from it.
     */
    private static ShadowActivity.PermissionsRequest tapInstallAndGetRequest(MapPageActivity activity) {
        activity.findViewById(R.id.install_map).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertEquals(12, request.requestCode);
        return request;
    }

    /**
     * Presses a ConfirmDialog button; the framework dialog hands the click on through the main looper.
     */
    private static void press(AlertDialog dialog, int which) {
        // getButton only finds the button once the dialog is showing, so callers pass dialogs
        // found by waitForDialog or already shown.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void deny(MapPageActivity activity) {
        // Uses the same code 12 the page requested with, so the page treats the result as its own.
        activity.onRequestPermissionsResult(12, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    /**
     * Runs the main looper until the ConfirmDialog with the tag shows; extraction shows its dialog
     * from its own thread.
     */
    private static AlertDialog waitForDialog(String tag, MapPageActivity activity) {
        // Polls up to 1000 times, with 10 ms sleeps, about ten seconds in all.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            ConfirmDialog fragment = (ConfirmDialog) activity.getFragmentManager().findFragmentByTag(tag);
            // The fragment can be found before its dialog exists or shows, so all three conditions
            // are checked.
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return (AlertDialog) fragment.getDialog();
            }
            try {
                // The sleep gives the extraction thread time to post its result.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // The tagged dialog never showed within the polling limit.
        throw new AssertionError("no dialog " + tag);
    }
}
