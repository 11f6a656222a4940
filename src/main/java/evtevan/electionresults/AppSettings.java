/*
 * Settings read from app resources by AppStateTracker: ad switches, ad refresh interval in
 * seconds, and reminder timings in minutes.
 */
package evtevan.electionresults;

class AppSettings {
    public boolean ShowBannerAds;
    public boolean ShowInterstitialAds;
    public boolean ShowRewardsAds;
    public boolean ShowCandidateNamesInHistory;
    public int RefreshAdIntervalSeconds;
    public int MinutesBetweenRemainder;
    public int MinutesBetweenRemainderChecks;
}
