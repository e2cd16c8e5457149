/*
 * Shows the information text, rendered from HTML in a string resource, above a banner ad.
 */
package maps.minecraft.collections.big.arkcraft;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class FaqPageActivity extends AppCompatActivity {

    private AdHelper adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq_page);

        TextView informationText = findViewById(R.id.information);
        informationText.setText(Html.fromHtml(getString(R.string.info_text)));

        AdView adView = findViewById(R.id.adView);

        adHelper = new AdHelper(adView, this);
        // loadAd always returns true, so the banner is made visible at once, before its ad has
        // finished loading.
        if (adHelper.loadAd()) {
            adView.setVisibility(View.VISIBLE);
        }


    }
}
