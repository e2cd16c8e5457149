/*
 * Installs a map by unpacking a zip, stored as a raw resource, into the game's worlds folder on
 * external storage, and shows the map's description. installMap first checks the storage write
 * permission. Without it, the app asks directly or through a rationale or settings dialog, and
 * extraction starts from whichever callback learns the permission was granted. Extraction runs on
 * a background thread and reports start, progress, failure and end to a ProgressHandler built on
 * the UI thread. After a successful install, a ConfirmDialog offers to launch the game.
 */
package maps.minecraft.collections.big.arkcraft;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapPageActivity extends AppCompatActivity implements ConfirmDialog.DialogListener {

    /**
     * Used for the runtime permission request and for the settings screen started with
     * startActivityForResult, so this one code identifies both results.
     */
    private static final int REQ_CODE_PERMISSIONS = 12;

    private Resources resources;
    public Handler progressHandler;
    /**
     * Filled in onCreate; hasPermissions and askPermissions read it through getPermissions.
     */
    private String[] permissions;
    private ShareActionProvider shareProvider;
    private InputStream mapStream;
    private ZipInputStream zipStream;
    /**
     * Static, so the 1024-byte copy buffer is one array shared by every instance of this class.
     */
    private static byte[] buffer = new byte[1024];
    private File worldsDir;
    private ZipEntry currentEntry;
    private String packageName;
    private Button installButton;
    private ProgressBar progressBar;
    private ImageView installedIcon;
    /**
     * Filled only in onRequestPermissionsResult and cleared only when every permission comes back
     * granted. Its first element is therefore the earliest denial since then, which is the one
     * showPermissionRationale asks about.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<String>();

    /**
     * Does nothing until onCreateOptionsMenu has found the share provider.
     */
    private void setShareIntent(Intent shareIntent) {
        if (shareProvider != null) {
            shareProvider.setShareIntent(shareIntent);
        }
    }

    private static String folderName;
    private static String zipName;

    private void initPaths() {
        folderName = "myc";
        zipName = folderName + ".zip";

    }

    /**
     * Handles the OK button of every ConfirmDialog this activity shows, picking the action by tag.
     */
    @Override
    public void onPositive(DialogFragment dialog, String tag) {

        // tag is the one given to setDialogContent, so these strings must match the tags used
        // where each ConfirmDialog is shown.
        if (tag.equals("requestPermissionWithRational")) {
            askPermissions();
        }
        if (tag.equals("showDialogRequestPermsFromSettings")) {

            final Intent intent = new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            // When the user comes back from settings, onActivityResult starts extraction for this
            // request code if the permission has been granted there.
            startActivityForResult(intent, REQ_CODE_PERMISSIONS);
        }
        if (tag.equals("dialogStartMcpe")) {

            launchGame();
        }
    }

    /**
     * Both permission dialogs end with the same toast when cancelled; a cancelled launch dialog
     * does nothing.
     */
    @Override
    public void onNegative(DialogFragment dialog, String tag) {

        if (tag.equals("requestPermissionWithRational")) {


            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();

        }

        if (tag.equals("showDialogRequestPermsFromSettings")) {


            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Without the permission, this starts the request flow, and the flow calls extractMap itself
     * once the permission is granted.
     */
    public void installMap(View view) {

        if (hasPermissions()) {
            extractMap();
        } else {
            showPermissionRationale();
        }


    }

    public void launchGame() {


        Intent intentApk = new Intent();
        // Names the game's main activity directly by package and class, so only that exact
        // component can be started.
        intentApk.setComponent(ComponentName.unflattenFromString("com.mojang.minecraftpe/com.mojang.minecraftpe.MainActivity"));

        // resolveActivity returns null when no installed app has this component, and then a toast
        // is shown instead of calling startActivity.
        ResolveInfo info = getPackageManager().resolveActivity(intentApk, 0);

        if (info != null) {
            startActivity(intentApk);


        } else {
            Toast.makeText(this, getText(R.string.not_game), Toast.LENGTH_SHORT).show();
        }
    }

    public void showLaunchDialog() {

        // Any exception while building or showing the dialog is ignored; by then the end message
        // has already been sent.
        try {
            ConfirmDialog confirmdialog = new ConfirmDialog();

            confirmdialog.setDialogContent(getString(R.string.launch_game),getString(R.string.map_installed), "dialogStartMcpe");

            confirmdialog.show(getFragmentManager(), "ale2");
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it keeps no reference to the activity and touches only the views passed in. 121
     * marks the start, 122 carries progress (arg1 is the max, arg2 the current value), 123 marks a
     * failure, and 124 marks the end.
     */
    public static class ProgressHandler extends Handler {
        Button button;
        Resources resources;
        ProgressBar progressBar;
        ImageView installedIcon;

        public ProgressHandler(Button button, Resources resources, ProgressBar progressBar, ImageView installedIcon) {
            this.button = button;
            this.resources = resources;
            this.progressBar = progressBar;
            this.installedIcon = installedIcon;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 121 sets the scale to 100 with a sliver of progress and disables the button
            // so it cannot be pressed again during the run.
            if (msg.what == 121) {
                progressBar.setMax(100);
                progressBar.setProgress(1);
                button.setEnabled(false);
                button.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                button.setText(R.string.loadingWait);

            }

            if (msg.what == 122) {
                // Max and value both come from the message, so the bar shows entries done out of
                // numEntries rather than a percentage.
                progressBar.setMax(msg.arg1);
                progressBar.setProgress(msg.arg2);


            }

            // This restores the button. At the end it shows the installed icon; after a failure it
            // says so instead.
            if (msg.what == 124 || msg.what == 123) {
                button.setBackgroundColor(resources.getColor(R.color.buttonMainBg));
                button.setEnabled(true);
                button.setText(R.string.install_map);
                installedIcon.setVisibility(msg.what == 124 ? View.VISIBLE : View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            // Only a failure adds a toast, which uses the button's context because the handler
            // holds no activity.
            if (msg.what == 123) {
                Toast.makeText(button.getContext(), R.string.install_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Must run before the ProgressHandler is built in onCreate, because it sets the resources
     * passed to it.
     */
    public void initResources() {
        initPaths();
        resources = getResources();

    }

    public void extractMap() {
        // Reset and shown here on the UI thread before the worker starts; the handler hides the
        // bar again at the end or after a failure.
        progressBar.setProgress(0);

        progressBar.setVisibility(View.VISIBLE);
        installedIcon.setVisibility(View.INVISIBLE);


        Runnable myRunnable = new Runnable() {
            public void run() {
                // Queued before any file work, so the button is disabled as soon as the UI thread
                // handles this message.
                progressHandler.sendMessage(progressHandler.obtainMessage(121));


                String extDirPath = Environment.getExternalStorageDirectory()
                        + "/games/com.mojang/minecraftWorlds";
                try {

                    mapStream = resources.openRawResource(R.raw.map);
                    zipStream = new ZipInputStream(mapStream);


                    // First pass over a second stream only counts the entries for the progress bar
                    InputStream stream2 = resources.openRawResource(R.raw.map);
                    ZipInputStream zipStream2 = new ZipInputStream(stream2);
                    // Starts at 1 and adds 1 per entry, so it ends one above the entry count: a
                    // zip of 3 entries gives 4. currentEntryNumber also starts at 1 and rises once
                    // per entry, so after the last entry it reaches the same 4 and the bar is
                    // full.
                    int numEntries = 1;
                    ZipEntry zipEntry2 = zipStream2.getNextEntry();
                    while (zipEntry2 != null) {

                        numEntries += 1;
                        zipEntry2 = zipStream2.getNextEntry();
                    }
                    zipStream2.closeEntry();

                    zipStream2.close();

                    int currentEntryNumber = 1;

                    progressHandler.sendMessage(progressHandler.obtainMessage(122, numEntries, 1));

                    worldsDir = new File(extDirPath);


                    // mkdirs also creates the missing parent folders of the path.
                    if (!worldsDir.exists()) {
                        worldsDir.mkdirs();
                    }

                    currentEntry = zipStream.getNextEntry();

                    while (currentEntry != null) {
                        int n;
                        String name = currentEntry.getName();

                        File file = new File(extDirPath + "/" + name);

                        // Directory entries are created and counted but send no progress message;
                        // the next file's message brings the bar up to date.
                        if (currentEntry.isDirectory()) {
                            file.mkdir();
                            currentEntry = zipStream.getNextEntry();
                            currentEntryNumber += 1;
                            continue;
                        }
                        // Parent folders are created here too, because a file entry may come
                        // before its directory's entry, or with no such entry at all.
                        File parent = new File(file.getParent());
                        parent.mkdirs();

                        FileOutputStream outStream = new FileOutputStream(file);
                        currentEntryNumber += 1;

                        // read returns -1 at the end of the current entry, which ends this loop;
                        // getNextEntry then moves on to the next entry.
                        while ((n = zipStream.read(buffer)) > 0) {
                            outStream.write(buffer, 0, n);
                        }

                        // Sent after the entry's bytes are written, so the value counts entries
                        // already handled.
                        progressHandler.sendMessage(progressHandler.obtainMessage(122, numEntries, currentEntryNumber));

                        outStream.close();
                        currentEntry = zipStream.getNextEntry();

                    }
                    zipStream.closeEntry();
                    zipStream.close();

                    mapStream.close();

                    // This is reached only when no IOException was thrown. After a failure the
                    // catch below sends 123 instead.
                    progressHandler.sendMessage(progressHandler.obtainMessage(124));

                    showLaunchDialog();


                } catch (IOException e) {
                    // Any IOException from opening, reading or writing stops the loop and reports
                    // a failure; files already written stay on disk.
                    progressHandler.sendMessage(progressHandler.obtainMessage(123));
                }
            }
        };

        // A plain thread keeps the UI thread free while the zip is read twice and written out.
        new Thread(myRunnable).start();
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    public boolean hasPermissions() {
        int res = 0;
        //string array of permissions,
        String[] permissions = getPermissions();

        for (String perms : permissions) {
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A return from the settings screen starts extraction again once the permission is granted.
        if (requestCode == REQ_CODE_PERMISSIONS) {
            // If the user comes back from settings without granting the permission, nothing more
            // happens.
            if (hasPermissions()) {
                extractMap();
            }
        } else {

            super.onActivityResult(requestCode, resultCode, intent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout below is inflated with this theme.
        setTheme(R.style.AppTheme);


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page_map);

        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Looks up the identifier of the "screen1" drawable; the result is not used
        getResources().getIdentifier("screen1",
                "drawable", getPackageName());


        TextView mapDescription = findViewById(R.id.map_description);
        mapDescription.setText(Html.fromHtml(getString(R.string.description_map)));

        installButton = findViewById(R.id.install_map);

        progressBar = findViewById(R.id.extractZip);

        installedIcon = findViewById(R.id.installed);

        initResources();


        // Created on the UI thread, so handleMessage runs there even though the messages come from
        // the worker thread.
        progressHandler = new ProgressHandler(installButton, resources, progressBar, installedIcon);


    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.menu_item_share);

        // May be null when the menu item has no share provider.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        if (shareProvider != null) {

            final Intent shareIntent = new Intent(
                    Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            packageName = getPackageName();
            // The shared text is the app name followed by the store page address for this package.
            String text = getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + packageName;


            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            setShareIntent(shareIntent);
        }

        return true;
    }





    /////////////////////
    //permisos

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays false unless the answer is for this request code and covers every requested
        // permission; an empty result, as when the request is interrupted, also leaves it false.
        boolean allGranted = false;

        if (grantResults.length == getPermissions().length && requestCode == REQ_CODE_PERMISSIONS) {
            allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    // Names are appended rather than replaced, so repeated denials can add the
                    // same name more than once.
                    deniedPermissions.add(permissions[i]);
                }
            }


        }

        if (allGranted) {
            // The list is cleared only after extractMap has started the worker thread.
            extractMap();
            deniedPermissions.clear();
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (deniedPermissions.size() > 0) {
                    // True means the user can still be asked, so only a toast is shown. False
                    // after a denial means the system will not show the request again, so the user
                    // is pointed to the settings screen.
                    if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                        Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();

                    } else {

                        showSettingsDialog();


                    }
                }
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showPermissionRationale() {
        // On the first attempt the list is empty, so the system request is made directly. After a
        // denial, the rationale dialog comes first when the system still allows asking.
        if (deniedPermissions.size() > 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    deniedPermissions.get(0))) {

                ConfirmDialog confirmdialog = new ConfirmDialog();

                confirmdialog.setDialogContent(getString(R.string.denied_perms), getString(R.string.attention), "requestPermissionWithRational");

                confirmdialog.show(getFragmentManager(), "ale");
            } else {
                askPermissions();
            }
        } else {
            askPermissions();
        }

    }

    public String[] getPermissions() {
        return permissions;
    }

    public void askPermissions() {

        // Below API 23 nothing is requested, because those versions grant permissions at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(getPermissions(), REQ_CODE_PERMISSIONS);
        }
    }

    /**
     * The dialog's OK button opens this app's settings page through onPositive.
     */
    public void showSettingsDialog() {

        ConfirmDialog confirmdialog = new ConfirmDialog();

        confirmdialog.setDialogContent(getString(R.string.perms_from_settings), getString(R.string.attention), "showDialogRequestPermsFromSettings");

        confirmdialog.show(getFragmentManager(), "ale");

    }
}
