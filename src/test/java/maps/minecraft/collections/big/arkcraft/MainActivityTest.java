package maps.minecraft.collections.big.arkcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        MainActivity activity = (MainActivity) AppLauncher.launch();

        ViewGroup home = activity.findViewById(R.id.main_layout);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(3, home.getChildCount());
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLastRequest());
    }
}
