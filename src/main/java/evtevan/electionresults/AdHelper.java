/*
 * Starts loading an interstitial ad only when one is given and it is neither loading nor already
 * loaded, so repeated calls don't send duplicate requests.
 */
package evtevan.electionresults;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {
    public static void LoadNextInterstitialAd(InterstitialAd ad) {
        if(ad != null && !ad.isLoading() && !ad.isLoaded()) {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }
}
