/*
 * Serves as the entry screen. It loads a banner, preloads an interstitial, and sends button clicks
 * to the FAQ page, the information page or the rating flow. goFaq and moreInstallMap store their
 * destination in targetActivity and then share one wait loop, which opens that screen once the
 * interstitial has loaded or after about ten seconds without it. The rating flow asks newer
 * devices for a star rating and opens the store only for high scores.
 */
package maps.minecraft.collections.big.arkcraft;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {


    private LinearLayout mainLayout;
    /**
     * Written by each navigation click before startLoading. openTarget and the delayed retries
     * read it, so a later click changes where a pending wait goes.
     */
    private Class targetActivity;
    private AdHelper adHelper;
    private InterstitialAd interstitialAd;

    /**
     * Static and shared by all instances; startLoading resets it to 1.
     */
    private static int retryCount = 0;


    // Waits up to about 10 seconds for the interstitial to load before opening the target
    private void waitForAd(int attempt) {
        // The posted retry reads this field, not attempt. Starting from 1, it gives up after about
        // nine one-second delays and opens the target anyway.
        retryCount = attempt + 1;

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                openTarget();
                interstitialAd.show();
                interstitialAd = adHelper.nextInterstitial();
            } else {

                // Bound to the UI thread's looper because it is created there, so the retry also
                // runs on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // A screen the user has left opens nothing.
                        if (isFinishing()) {
                            return;
                        }
                        if (retryCount < 10) {
                            waitForAd(retryCount);
                        } else {
                            openTarget();
                            interstitialAd = adHelper.nextInterstitial();
                        }
                    }
                }, 1000);
            }
        } else {
            openTarget();
        }
    }

    private void startLoading() {
        // Resetting the shared count gives each click the full wait.
        retryCount = 1;
        waitForAd(retryCount);
        mainLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.loadingWait, Toast.LENGTH_SHORT).show();
    }

    public void goFaq(View view) {

        targetActivity = FaqPageActivity.class;
        startLoading();
    }

    public void goRateApp(View view) {
        rateApp();
    }


    /**
     * Opens whichever class the last navigation click stored.
     */
    protected void openTarget() {
        Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
    }

    public void rateApp() {
        // Below API 20 it skips the rating dialog and opens the store directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            openStore();
        } else {

            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setIcon(android.R.drawable.btn_star_big_on);
            dialogo.setTitle("Rate MAP");
            LayoutInflater li = getLayoutInflater();
            View vi = li.inflate(R.layout.ratingdialog, null);
            dialogo.setView(vi);
            final RatingBar ratingBar = vi
                    .findViewById(R.id.ratingbar);
            dialogo.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The cast drops the fraction: a rating of 3.5 becomes 3 and shows the
                            // toast, while 4 or more opens the store.
                            int score = (int) ratingBar.getRating();
                            if (score > 3) {
                                openStore();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Thank you. It's a pity.\n", Toast.LENGTH_SHORT).show();
                            }

                            dialog.dismiss();
                        }
                    });

            dialogo.create();

            dialogo.show();
        }
    }

    public void openStore() {
        final String myPackageName = getPackageName();
        // The market scheme needs an installed store app. When no app can handle it, startActivity
        // throws ActivityNotFoundException, and the web page for the same package is opened
        // instead.
        Uri uri = Uri.parse("market://details?id=" + myPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack once the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK starts it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {

            startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + myPackageName)));

        } catch (Exception e) {
            // Any other failure from the first start is reported in a toast instead of
            // propagating.
            Toast.makeText(this,getText(R.string.error_rate), Toast.LENGTH_SHORT).show();
        }
    }


    public void moreInstallMap(View view) {

        targetActivity = InformationActivity.class;
        startLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SplashTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AdView adView = findViewById(R.id.adView);

        // The two-argument constructor is needed here, because loadAd loads into this banner view.
        adHelper = new AdHelper(adView, this);
        adHelper.loadAd();

        // Created and loaded during onCreate, so the ad has time to load before the first
        // navigation click.
        interstitialAd = adHelper.createInterstitial();
        adHelper.loadInterstitialRequest();


        mainLayout = findViewById(R.id.main_layout);

    }


    @Override
    protected void onStart() {
        // Restores the layout hidden by startLoading when the user returns to this screen.
        if (mainLayout.getVisibility()!=View.VISIBLE){
            mainLayout.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

}
