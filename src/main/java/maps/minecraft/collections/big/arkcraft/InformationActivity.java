/*
 * Shows the information text and opens MapPageActivity when the user asks for it, first holding
 * the screen until a preloaded interstitial is ready or about ten seconds pass. The interstitial
 * is created and starts loading in onCreate, so it has time to load before the click. startLoading
 * hides the content layout while it waits, and onStart shows it again when the user comes back.
 */
package maps.minecraft.collections.big.arkcraft;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

public class InformationActivity extends AppCompatActivity {

    private AdHelper adHelper;
    private InterstitialAd interstitialAd;
    private LinearLayout layout;

    /**
     * Static, so a single count is shared by every instance of this activity; startLoading resets
     * it to 1 for each wait.
     */
    private static int retryCount = 0;


    // Waits up to about 10 seconds for the interstitial to load before opening the map page
    private void waitForAd(int attempt) {
        // The posted retry reads this field, not attempt, so the count carries across delayed
        // calls. Starting from 1, the retries stop once the field reaches 10, which is about nine
        // one-second delays.
        retryCount = attempt + 1;

        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                openMapPage();
                interstitialAd.show();
                interstitialAd = adHelper.nextInterstitial();
            } else {

                // Created on the UI thread, so the delayed retry also runs on the UI thread.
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
                            openMapPage();
                            interstitialAd = adHelper.nextInterstitial();
                        }
                    }
                }, 1000);
            }
        } else {
            openMapPage();
        }
    }

    private void startLoading() {
        // waitForAd may open the map page right away when the ad is already loaded; the layout is
        // still hidden and the toast shown afterwards in either case.
        retryCount = 1;
        waitForAd(retryCount);
        layout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.loadingWait, Toast.LENGTH_SHORT).show();
    }


    /**
     * Takes the clicked View, which it ignores.
     */
    public void goToMapPage(View view) {
        startLoading();
    }


    protected void openMapPage() {
        Intent intent = new Intent(this, MapPageActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the views inflated below use it.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        TextView informationText = findViewById(R.id.information);
        informationText.setText(Html.fromHtml(getString(R.string.info_text)));

        adHelper = new AdHelper(this);
        // createInterstitial must run first, because loadInterstitialRequest loads into the
        // instance it stored.
        interstitialAd = adHelper.createInterstitial();
        adHelper.loadInterstitialRequest();


        layout = findViewById(R.id.linear1);
    }

    @Override
    protected void onStart() {
        // Undoes the GONE set by startLoading, so coming back from the map page shows the content
        // again.
        if (layout.getVisibility()!=View.VISIBLE){
            layout.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }
}
