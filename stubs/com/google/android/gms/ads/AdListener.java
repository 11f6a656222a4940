// Stand-in for the ads SDK, which no registry here serves: it never fills an ad, so no listener
// is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
