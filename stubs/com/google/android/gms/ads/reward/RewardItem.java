// Stand-in for the ads SDK, which no registry here serves: no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
