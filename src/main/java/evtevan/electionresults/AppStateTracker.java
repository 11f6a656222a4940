/*
 * Holds the app's process-wide state in static fields: the parsed results index, the user's saved
 * selection, settings read from resources, and ad bookkeeping. Initialize parses the bundled
 * results file once into an AppCache. InitializeAppState loads the settings and restores the
 * selection from a JSON file in internal storage, creating that file when it is absent. The two
 * getters call InitializeAppState lazily, so callers can use them before any explicit setup. Each
 * selection setter updates the shared AppState and rewrites the whole JSON file when it saves.
 */
package evtevan.electionresults;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class AppStateTracker {

    /**
     * Name of the file under the app's files directory that holds the serialized AppState.
     */
    private static String AppStateFileName = "AppState.json";
    /**
     * Null until InitializeAppState succeeds; GetCurrentAppState fills it on first use.
     */
    private static AppState currentAppState;
    private static AppSettings appSettings;

    public static AppCache appCache;
    /**
     * Guards Initialize so the raw results file is parsed at most once per process.
     */
    public static boolean areResultsLoaded;
    public static HomeScreenState currentHomeScreenState = HomeScreenState.None;
    public static ResultsScreenState currentResultScreenState = ResultsScreenState.Search;
    public static InterstitialAd mInterstitialAd;
    /**
     * Read by ShowInterstitialAdNow; null means no ad has been shown yet, which allows one at
     * once.
     */
    public static Date lastInterstitialAdShownTime;

    private static void saveAppState(Context context) {
        Gson gson = new Gson();
        // Gson writes AppState's private fields by name, so renaming a field stops earlier saved
        // files from restoring that value.
        String appStateText = gson.toJson(currentAppState);
        InternalStorageHelper.WriteToFile(AppStateFileName, appStateText, context);
    }

    private static void initializeAppSettings(Context context) {
        appSettings = new AppSettings();
        // Every setting comes from resources rather than the saved file, and all of them are
        // re-read on each InitializeAppState call.
        appSettings.ShowBannerAds = context.getResources().getBoolean(R.bool.ShowBannerAds);
        appSettings.ShowInterstitialAds = context.getResources().getBoolean(R.bool.ShowInterstitialAds);
        appSettings.ShowRewardsAds = context.getResources().getBoolean(R.bool.ShowRewardsAds);
        appSettings.RefreshAdIntervalSeconds = context.getResources().getInteger(R.integer.RefreshAdIntervalSeconds);
        appSettings.MinutesBetweenRemainder = context.getResources().getInteger(R.integer.MinutesBetweenRemainder);
        appSettings.MinutesBetweenRemainderChecks = context.getResources().getInteger(R.integer.MinutesBetweenRemainderChecks);
        appSettings.ShowCandidateNamesInHistory = context.getResources().getBoolean(R.bool.ShowCandidateNamesInHistory);
    }

    public static void Initialize(Context context) {
        // Only the first call moves the home screen off None; later calls keep whichever screen is
        // current.
        if(currentHomeScreenState == HomeScreenState.None) {
            currentHomeScreenState = HomeScreenState.Home;
        }
        if(!areResultsLoaded) {
            // The results file is found by name as the raw resource electionresults in this
            // package.
            int resourceId = context.getResources().getIdentifier("electionresults", "raw", context.getPackageName());
            InputStream inputstream = context.getResources().openRawResource(resourceId);
            loadResultsFromStream(inputstream);
            // Set even if reading hit an IOException, so a partial load is never retried in the
            // same process.
            areResultsLoaded = true;
        }
    }

    /**
     * Each non-empty line is one result row with eleven columns: election type, three levels,
     * election name, party, candidate, votes, vote percentage, winner flag and constituencies won.
     */
    public static void loadResultsFromStream(InputStream inputStream) {
        // Replaces the whole cache, so calling this again discards earlier data.
        appCache = new AppCache();
        String line = "";
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream))) {
            while ((line = reader.readLine()) != null) {
                if(!line.isEmpty()) {
                    // Splits on plain commas, so no field may contain a comma. A row with fewer
                    // than eleven fields or with non-numeric votes, percentage or seats throws a
                    // runtime exception out of this method.
                    String[] values = line.split(",");
                    // Only the exact text TRUE counts as a winner; any other spelling reads as
                    // false.
                    addAResult(appCache, values[0], values[1], values[2], values[3], values[4],
                            values[5], values[6], Integer.parseInt(values[7]),
                            Double.parseDouble(values[8]), values[9].equals("TRUE"),
                            Integer.parseInt(values[10]));
                }
            }
        } catch (IOException e) {
            // An IOException is only printed; rows read before it stay in the cache and sorting
            // still runs.
            e.printStackTrace();
        }
        // Drop-down lists are sorted with All first and the rest alphabetical; election name lists
        // use plain string order, and result lists keep file order.
        for(String key : appCache.electionTypeMap.keySet()) {
            Collections.sort(appCache.electionTypeMap.get(key), new DropDownLevelStringComparator());
        }
        for(String key : appCache.level1Map.keySet()) {
            Collections.sort(appCache.level1Map.get(key), new DropDownLevelStringComparator());
        }
        for(String key : appCache.level2Map.keySet()) {
            Collections.sort(appCache.level2Map.get(key), new DropDownLevelStringComparator());
        }
        for(String key : appCache.electionMap.keySet()) {
            Collections.sort(appCache.electionMap.get(key));
        }
    }

    /**
     * Builds the hierarchy one row at a time. Each level's list gains the child value only if it
     * is not already there, through a linear contains check. The child's key is the parent key
     * plus an underscore and the value. Example: a row starting A,B,C,D,E with party P adds B
     * under A, C under A_B, D under A_B_C, and E under A_B_C_D. It also adds one entry under
     * A_B_C_D_E and one under A_B_C_D_E_P.
     */
    private static void addAResult(AppCache appCache, String electionType,
                                   String level1Item, String level2Item, String level3Item,
                                   String electionName, String partyName, String candidateName,
                                   int numberOfVotes, double votesPercentage, boolean isWinner,
                                   int numberOfConstituenciesWon) {
        if(!appCache.electionTypeMap.containsKey(electionType)) {
            appCache.electionTypeMap.put(electionType, new ArrayList<String>());
        }
        if(!appCache.electionTypeMap.get(electionType).contains(level1Item)) {
            appCache.electionTypeMap.get(electionType).add(level1Item);
        }

        String level1Key = electionType + "_" + level1Item;
        if(!appCache.level1Map.containsKey(level1Key)) {
            appCache.level1Map.put(level1Key, new ArrayList<String>());
        }
        if(!appCache.level1Map.get(level1Key).contains(level2Item)) {
            appCache.level1Map.get(level1Key).add(level2Item);
        }

        String level2Key = level1Key + "_" + level2Item;
        if(!appCache.level2Map.containsKey(level2Key)) {
            appCache.level2Map.put(level2Key, new ArrayList<String>());
        }
        if(!appCache.level2Map.get(level2Key).contains(level3Item)) {
            appCache.level2Map.get(level2Key).add(level3Item);
        }

        String level3Key = level2Key + "_" + level3Item;
        if(!appCache.electionMap.containsKey(level3Key)) {
            appCache.electionMap.put(level3Key, new ArrayList<String>());
        }
        if(!appCache.electionMap.get(level3Key).contains(electionName)) {
            appCache.electionMap.get(level3Key).add(electionName);
        }

        String electionKey = level3Key + "_" + electionName;
        if(!appCache.resultMap.containsKey(electionKey)) {
            appCache.resultMap.put(electionKey, new ArrayList<ResultEntry>());
        }
        // Result rows are appended with no duplicate check, so a repeated line yields two entries.
        appCache.resultMap.get(electionKey).add(new ResultEntry(partyName, candidateName,
                numberOfVotes, votesPercentage, isWinner, numberOfConstituenciesWon));

        String electionPartyKey = electionKey + "_" + partyName;
        if(!appCache.partyResultMap.containsKey(electionPartyKey)) {
            appCache.partyResultMap.put(electionPartyKey, new ArrayList<ResultEntry>());
        }
        // Each map gets its own ResultEntry; a party with several candidates collects all of them
        // under one key.
        appCache.partyResultMap.get(electionPartyKey).add(new ResultEntry(partyName, candidateName,
                numberOfVotes, votesPercentage, isWinner, numberOfConstituenciesWon));
    }

    /**
     * A missing state file is replaced by a fresh empty state, which is written to disk at once.
     */
    public static void InitializeAppState(Context context) {
        initializeAppSettings(context);
        File file = new File(context.getFilesDir(), AppStateFileName);
        if(!file.exists()) {
            ResetAppState(context);
        } else {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                Gson gson = new Gson();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));
                // If reading fails the exception is printed and currentAppState keeps its earlier
                // value, which may be null.
                currentAppState = gson.fromJson(reader, AppState.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void ResetAppState(Context context) {
        // A fresh AppState has every selection null, so isLocationReady stays false until the type
        // and all three levels are chosen.
        currentAppState = new AppState();
        saveAppState(context);
    }

    public static AppState GetCurrentAppState(Context context) {
        // The first call loads settings and the saved selection together.
        if(currentAppState == null) {
            InitializeAppState(context);
        }
        return currentAppState;
    }

    public static AppSettings GetCurrentAppSettings(Context context) {
        // Loading settings this way also restores the saved selection as a side effect.
        if(appSettings == null) {
            InitializeAppState(context);
        }
        return appSettings;
    }

    /**
     * Stores the value in the shared AppState and rewrites the whole state file; the other
     * SetCurrent methods do the same for their own field.
     */
    public static void SetCurrentElectionType(Context context, String electionType) {
        String currentElectionType = GetCurrentAppState(context).getCurrentElectionType();
        if(currentElectionType == null || currentElectionType == "" || currentElectionType != electionType) {
            GetCurrentAppState(context).setCurrentElectionType(electionType);
            saveAppState(context);
        }
    }

    public static void SetCurrentLevel1Item(Context context, String level1Item) {
        String currentLevel1Item = GetCurrentAppState(context).getCurrentLevel1Item();
        if(currentLevel1Item == null || currentLevel1Item == "" || currentLevel1Item != level1Item) {
            GetCurrentAppState(context).setCurrentLevel1Item(level1Item);
            saveAppState(context);
        }
    }

    public static void SetCurrentLevel2Item(Context context, String level2Item) {
        String currentLevel2Item = GetCurrentAppState(context).getCurrentLevel2Item();
        if(currentLevel2Item == null || currentLevel2Item == "" || currentLevel2Item != level2Item) {
            GetCurrentAppState(context).setCurrentLevel2Item(level2Item);
            saveAppState(context);
        }
    }

    public static void SetCurrentLevel3Item(Context context, String level3Item) {
        String currentLevel3Item = GetCurrentAppState(context).getCurrentLevel3Item();
        if(currentLevel3Item == null || currentLevel3Item == "" || currentLevel3Item != level3Item) {
            GetCurrentAppState(context).setCurrentLevel3Item(level3Item);
            saveAppState(context);
        }
    }

    public static void SetCurrentElectionName(Context context, String electionName) {
        String currentElectionName = GetCurrentAppState(context).getCurrentElectionName();
        if(currentElectionName == null || currentElectionName == "" || currentElectionName != electionName) {
            GetCurrentAppState(context).setCurrentElectionName(electionName);
            saveAppState(context);
        }
    }

    /**
     * True when no ad has been shown or the last one was more than RefreshAdIntervalSeconds ago.
     * Example: interval 60 and last shown at 10:00:00; at 10:00:30 the cutoff 9:59:30 is not after
     * it, so false; at 10:01:30 the cutoff 10:00:30 is after it, so true. The caller must update
     * lastInterstitialAdShownTime, since this method does not.
     */
    public static boolean ShowInterstitialAdNow(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, -1 * GetCurrentAppSettings(context).RefreshAdIntervalSeconds);
        Date showNow = calendar.getTime();
        return lastInterstitialAdShownTime == null || showNow.after(lastInterstitialAdShownTime);
    }

}
