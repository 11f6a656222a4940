/*
 * Runs the single home screen of an election results app. A bottom navigation switches between
 * home, opinion and more panels. On the home panel, a chain of five spinners picks an election
 * type, three location levels and an election name, and the results or history tables are then
 * built from AppStateTracker's shared cache. The current screen state, the shared interstitial ad
 * and the selection all live in AppStateTracker rather than in this activity, so every refresh
 * reads them from there. Navigation goes through ChangeScreen, which may show an interstitial
 * first; the ad's close listener then calls refreshHomeScreen, which draws the chosen panel.
 * initializeApp binds the view and ad fields and must run before any refresh; onPause clears
 * isAppInitialized so the next onResume binds them again.
 */
package evtevan.electionresults;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The three top-level panels; showHomeScreen, showOpinionScreen and showMoreScreen each leave
     * exactly one of them visible.
     */
    private LinearLayout opinionLayout;
    private LinearLayout homeLayout;
    private LinearLayout moreLayout;

    /**
     * Sub-panels of the home panel, chosen by AppStateTracker.currentResultScreenState.
     */
    private LinearLayout searchLayout;
    private LinearLayout resultsLayout;
    private LinearLayout historyLayout;

    /**
     * Spinner cascade: each spinner's listener stores its selection in app state and refills the
     * next spinner down, ending at electionNameSpinner.
     */
    private Spinner electionTypeSpinner;
    private Spinner level1Spinner;
    private Spinner level2Spinner;
    private Spinner level3Spinner;
    private Spinner electionNameSpinner;

    /**
     * Each button switches to its own sub-panel; showHomeScreen hides the button of the sub-panel
     * being shown.
     */
    private Button searchButton;
    private Button resultsButton;
    private Button historyButton;

    /**
     * Holds the share controls; shown only on the Results and History sub-panels.
     */
    private RelativeLayout shareLayout;

    private TableLayout resultsTable;
    private TableLayout historyTable;

    /**
     * Both ad objects are created in initializeAllAds and are touched only when the matching
     * settings flag is on.
     */
    private AdView mAdView;
    private RewardedVideoAd earnCoinsAd;

    private boolean inHomePage;

    /**
     * Set at the end of initializeApp and cleared in onPause and onDestroy, so every resume after
     * a pause binds controls and ad listeners again.
     */
    private boolean isAppInitialized = false;

    /**
     * Stores the target state first, so the screen is right whichever path draws it: at once here,
     * or later from the interstitial's onAdClosed listener.
     */
    private void ChangeScreen(HomeScreenState currentHomeScreenState){

        AppStateTracker.currentHomeScreenState = currentHomeScreenState;
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowInterstitialAds){

            // An ad is shown only when it has finished loading and AppStateTracker's pacing check
            // allows it; in that case nothing is drawn here, and onAdClosed calls
            // refreshHomeScreen.
            if (AppStateTracker.mInterstitialAd.isLoaded() && AppStateTracker.ShowInterstitialAdNow(getApplicationContext())) {
                // Records when this ad was shown.
                AppStateTracker.lastInterstitialAdShownTime = new Date();
                inHomePage = false;
                AppStateTracker.mInterstitialAd.show();
            }
            else{
                // Falls through to drawing the new screen at once when no ad is shown.
                Log.d("RetryCurrent", "The interstitial wasn't loaded yet.");
                refreshHomeScreen();
            }
        }
        else
        {
            refreshHomeScreen();
        }

    }

    /**
     * A new banner request is made on every refresh while banner ads are on, then the panel for
     * the stored home state is drawn.
     */
    private void refreshHomeScreen(){
        // Start loading banner ads
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowBannerAds){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // A state with no case here leaves the panels as they are.
        switch (AppStateTracker.currentHomeScreenState)
        {
            case Home:
                showHomeScreen();
                break;
            case Opinion:
                showOpinionScreen();
                break;
            case More:
                showMoreScreen();
                break;
        }
    }

    /**
     * Each sub-panel is visible exactly when the state matches it, and its button is hidden
     * exactly then, so the user sees buttons for the other two sub-panels.
     */
    private void showHomeScreen(){
        homeLayout.setVisibility(View.VISIBLE);
        opinionLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);

        // Result screen
        searchLayout.setVisibility(AppStateTracker.currentResultScreenState == ResultsScreenState.Search ? View.VISIBLE : View.GONE);
        resultsLayout.setVisibility(AppStateTracker.currentResultScreenState == ResultsScreenState.Results ? View.VISIBLE : View.GONE);
        historyLayout.setVisibility(AppStateTracker.currentResultScreenState == ResultsScreenState.History ? View.VISIBLE : View.GONE);

        searchButton.setVisibility(AppStateTracker.currentResultScreenState == ResultsScreenState.Search ? View.GONE : View.VISIBLE);
        resultsButton.setVisibility(AppStateTracker.currentResultScreenState == ResultsScreenState.Results ? View.GONE : View.VISIBLE);
        historyButton.setVisibility(AppStateTracker.currentResultScreenState == ResultsScreenState.History ? View.GONE : View.VISIBLE);

        switch (AppStateTracker.currentResultScreenState)
        {
            case Search:
                shareLayout.setVisibility(View.GONE);

                // Refills the election type spinner from the keys of electionTypeMap and
                // preselects the stored type; when that spinner reports a selection, its listener
                // refills level 1, and the chain carries on down to the election name.
                String currentElectionType = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentElectionType();
                refreshSpinner(currentElectionType, AppStateTracker.appCache.electionTypeMap.keySet().toArray(new String[AppStateTracker.appCache.electionTypeMap.keySet().size()]), electionTypeSpinner);
                break;

            case Results:
                shareLayout.setVisibility(View.VISIBLE);

                refreshResultsScreen();
                break;

            case History:
                shareLayout.setVisibility(View.VISIBLE);

                refreshHistoryScreen();
                break;
        }
    }
    /**
     * Builds one column per election held in the current level-3 location and one row per party
     * that appears in any of them. A first pass over resultMap totals each party's votes and seats
     * across all those elections; these totals are used only to order the rows. Each cell then
     * reads partyResultMap for that election and party.
     */
    private void refreshHistoryScreen(){
        // Refresh the screen header
        String currentLevel3Key = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel3Key();
        // Recorded as a crash report key, so a failed lookup below can be traced to the location
        // involved.
        Crashlytics.setString( "CurrentLevel3Key", currentLevel3Key);

        String headerText = String.format("History of results for %1$s\n%2$s",
                AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLocationName(),
                AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentElectionType());
        boolean showCandidateNames = AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowCandidateNamesInHistory;

        TextView headerTextLabel = findViewById(R.id.historyLayoutHeader);
        headerTextLabel.setText(headerText);

        // clearing the existing table contents.
        historyTable.removeAllViews();

        // refreshing the history table for all elections in the current location.
        ArrayList<String> allElectionNamesInCurrentLocation = AppStateTracker.appCache.electionMap.get(currentLevel3Key);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.DefaultTableHeader);
        TableRow r1 = new TableRow(this);

        Map<String, PartyEntity> parties = new HashMap<>();

        boolean isInAggregateMode = AppStateTracker.GetCurrentAppState(getApplicationContext()).isInAggregateMode();

        // Empty corner cell above the party name column.
        r1.addView(getHeaderCell(ctw, ""));

        for (String cName: allElectionNamesInCurrentLocation) {

            r1.addView(getHeaderCell(ctw, cName));
            String currentElectionKey = AppStateTracker.GetCurrentAppState(getApplicationContext()).getElectionKey(cName);
            // A party that appears in several elections, or several times in one election, is
            // folded into a single PartyEntity keyed by party name.
            for(ResultEntry e : AppStateTracker.appCache.resultMap.get(currentElectionKey))
            {
                if(!parties.containsKey(e.getPartyName()))
                {
                    PartyEntity pe = new PartyEntity();
                    pe.partyName = e.getPartyName();
                    pe.seats = 0;
                    pe.votes = 0;

                    parties.put(e.getPartyName(), pe);
                }

                parties.get(e.getPartyName()).votes += e.getNumberOfVotes();
                parties.get(e.getPartyName()).seats+= e.getNumberOfConstituenciesWon();
            }
        }

        historyTable.addView(r1);

        ctw = new ContextThemeWrapper(this, R.style.DefaultTableValue);
        ContextThemeWrapper ctw2 = new ContextThemeWrapper(this, R.style.DefaultRowHeaderValue);

        // Sort the Map here by the total votes or total seats calculated above.
        ArrayList<PartyEntity> sortedList = new ArrayList<>(parties.values());

        // Rows are sorted by total votes in descending order, or by total seats in aggregate mode.
        // For example, with A at 500 votes and 2 seats and B at 800 votes and 1 seat, the order by
        // votes is B then A, and by seats it is A then B.
        Collections.sort(sortedList, (!isInAggregateMode ? new Comparator<PartyEntity>() {
            @Override
            public int compare(PartyEntity o1, PartyEntity o2) {
                return (o2.votes - o1.votes);
            }
        } : new Comparator<PartyEntity>() {
            @Override
            public int compare(PartyEntity o1, PartyEntity o2) {
                return (o2.seats - o1.seats);
            }
        }));

        for (PartyEntity pe : sortedList) {
            String partyName = pe.partyName;
            TableRow r = new TableRow(this);

            r.addView(getTableCell(ctw2, partyName, false));

            for (String cName: allElectionNamesInCurrentLocation) {

                String currentElectionKey = AppStateTracker.GetCurrentAppState(getApplicationContext()).getElectionKey(cName);
                // Stays "-" when the party has no entries for this election.
                String voteValue = "-";
                boolean isPartyWinner = false;
                int partyVotes = 0;
                int partySeats = 0;
                double voteShare = 0;
                String candidateName = "";

                // For example, election key "E1" and party "X" give the lookup key "E1_X".
                String currentPartyResultKey = currentElectionKey + "_" + partyName;

                if(AppStateTracker.appCache.partyResultMap.containsKey(currentPartyResultKey))
                {
                    // Sums every entry of the party in this election. The party counts as a winner
                    // if any entry won, and the first candidate name found is kept.
                    for(ResultEntry e : AppStateTracker.appCache.partyResultMap.get(currentPartyResultKey))
                    {
                        partySeats += e.getNumberOfConstituenciesWon();
                        partyVotes += e.getNumberOfVotes();
                        voteShare+=e.getVotesPercentage();
                        isPartyWinner = isPartyWinner|| e.isWinner();
                        if(candidateName.isEmpty()){
                            candidateName = e.getCandidateName();
                        }
                    }

                    // Shows "-" when the summed votes equal -1, and the number otherwise.
                    String votesText = String.valueOf(partyVotes != -1 ? partyVotes : "-");

                    // Votes come from String.valueOf without grouping, while the share uses locale
                    // formatting with one decimal; 12345 votes with a summed share of 40.26 give
                    // "12345 (40.3%)".
                    voteValue = String.format("%1$s"
                            + " (%2$s)", votesText, String.format(Locale.getDefault(),"%,.1f%%", voteShare));

                    if(isInAggregateMode)
                    {
                        // Aggregate mode adds a seats line, for example "12345 (40.3%)\nSeats-3".
                        voteValue = String.format("%1$s\nSeats-%2$d", voteValue, partySeats);

                    }
                    else if(showCandidateNames && AppStateTracker.appCache.partyResultMap.get(currentPartyResultKey).size()==1 && !candidateName.isEmpty())
                    {
                        voteValue = String.format("%1$s\n%2$s", voteValue, candidateName);
                    }
                }

                // Winning cells are drawn bold.
                r.addView(getTableCell(ctw, voteValue, isPartyWinner));
                r.setBackgroundResource(R.drawable.row_border);
            }
            historyTable.addView(r);
        }
    }

    /**
     * Lists the current election's entries in the order stored in resultMap, with no sorting here.
     * The header and each row test the same aggregate flag, so their columns line up: party,
     * votes, then candidate in normal mode or seats in aggregate mode.
     */
    private void refreshResultsScreen(){

        // Refresh the screen header
        String currentElectionKey = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentElectionKey();
        // Recorded as a crash report key before the lookups below.
        Crashlytics.setString( "currentElectionKey", currentElectionKey);

        String headerText = String.format("Results of %1$s for %2$s\n%3$s",
                AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentElectionName(),
                AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLocationName(),
                AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentElectionType());

        TextView headerTextLabel = findViewById(R.id.resultsLayoutHeader);
        headerTextLabel.setText(headerText);

        // clearing the existing table contents.
        resultsTable.removeAllViews();

        // refreshing the results table for the current election.
        ArrayList<ResultEntry> resultsToShow = AppStateTracker.appCache.resultMap.get(currentElectionKey);
        boolean isInAggregateMode = AppStateTracker.GetCurrentAppState(getApplicationContext()).isInAggregateMode();

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.DefaultTableHeader);
        TableRow r1 = new TableRow(this);
        r1.addView(getHeaderCell(ctw, R.string.partyName));
        r1.addView(getHeaderCell(ctw, R.string.numberOfVotes));
        if(!isInAggregateMode){
            r1.addView(getHeaderCell(ctw, R.string.candidateName));
        }

        if(isInAggregateMode){
            r1.addView(getHeaderCell(ctw, R.string.numberOfSeats));
        }

        resultsTable.addView(r1);

        ctw = new ContextThemeWrapper(this, R.style.DefaultTableValue);
        ContextThemeWrapper ctw2 = new ContextThemeWrapper(this, R.style.DefaultRowHeaderValue);

        // The entry's winner flag bolds every cell of its row, including the party name.
        for (ResultEntry e : resultsToShow) {
            TableRow r = new TableRow(this);
            r.addView(getTableCell(ctw2, e.getPartyName(), e.isWinner()));
            r.addView(getTableCell(ctw, e.getVotesToDisplay(), e.isWinner()));

            if(!isInAggregateMode){
                r.addView(getTableCell(ctw2, e.getCandidateName(), e.isWinner()));
            }

            if(isInAggregateMode){
                r.addView(getTableCell(ctw, String.valueOf(e.getNumberOfConstituenciesWon()), e.isWinner()));
            }

            r.setBackgroundResource(R.drawable.row_border);
            resultsTable.addView(r);
        }
    }
    /**
     * Hides the home panel but leaves its sub-panel state alone.
     */
    private void showOpinionScreen(){
        homeLayout.setVisibility(View.GONE);
        opinionLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
    }

    private void showMoreScreen(){
        homeLayout.setVisibility(View.GONE);
        opinionLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Home resets the stored selection and forces the Search sub-panel before switching, so each
     * tap on Home starts a new search; Opinion and More keep the current state. Any other item id
     * returns false, and the item is not selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    AppStateTracker.GetCurrentAppState(getApplicationContext()).reset();
                    AppStateTracker.currentResultScreenState = ResultsScreenState.Search;

                    ChangeScreen(HomeScreenState.Home);
                    return true;
                case R.id.navigation_opinion:
                    ChangeScreen(HomeScreenState.Opinion);
                    return true;
                case R.id.navigation_more:
                    ChangeScreen(HomeScreenState.More);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started before the layout is inflated, so failures from that point on
        // are reported.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // The layout must be set before initializeApp, because initializeControls and
        // initializeAllAds look up views in it.
        setContentView(R.layout.activity_home);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Prepares AppStateTracker before initializeApp reads its settings and state.
        AppStateTracker.Initialize(getApplicationContext());

        initializeApp();
        // onResume follows onCreate and refreshes again; because isAppInitialized is already true,
        // it does not bind the controls a second time.
        refreshHomeScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        AppStateTracker.Initialize(getApplicationContext());

        // Binds controls and ads again after a pause, since onPause cleared the flag.
        if(!isAppInitialized) initializeApp();

        // The reminder alarm is scheduled again on each resume.
        AppRemainderHelper.ScheduleAlarm(getApplicationContext());

        // Ads are resumed only for the types turned on, because the ad objects exist only for
        // those types.
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowBannerAds)mAdView.resume();

        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowRewardsAds)earnCoinsAd.resume(this);

        refreshHomeScreen();
    }

    @Override
    public void onPause() {
        // Ads are paused before the super call, the reverse of the order used in onResume.
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowRewardsAds)earnCoinsAd.pause(this);
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowBannerAds)mAdView.pause();

        // Forces initializeApp on the next onResume.
        isAppInitialized = false;

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowBannerAds)mAdView.destroy();
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowRewardsAds)earnCoinsAd.destroy(this);

        isAppInitialized = false;

        super.onDestroy();
    }

    /**
     * Order matters: app state is prepared before the ads read their settings and before the
     * controls are bound. The flag is set only after both steps have finished.
     */
    private void initializeApp(){

        AppStateTracker.InitializeAppState(getApplicationContext());

        initializeAllAds();

        initializeControls();
        isAppInitialized = true;
        inHomePage = true;
    }

    /**
     * Binds every view field and attaches all listeners. This runs again after each pause, and
     * each set call replaces the listener attached before.
     */
    private void initializeControls(){
        homeLayout = findViewById(R.id.homeLayout);
        opinionLayout = findViewById(R.id.opinionLayout);
        moreLayout = findViewById(R.id.moreLayout);

        // More Apps button
        Button moreAppsButton = findViewById(R.id.moreAppsButton);
        ImageButton shareAppFromMoreButton = findViewById(R.id.shareAppFromMore);
        ImageButton rateAppFromMoreButton = findViewById(R.id.rateAppFromMore);

        resultsTable = findViewById(R.id.resultsTable);
        historyTable = findViewById(R.id.historyTable);

        shareLayout = findViewById(R.id.shareLayout);

        // share on both the button and image click
        TextView shareAppLabel = findViewById(R.id.shareAppLabel);
        shareAppLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHomeScreenBasedOnCurrentState();
            }
        });

        ImageButton shareAppButton = findViewById(R.id.shareAppImage);
        shareAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHomeScreenBasedOnCurrentState();
            }
        });

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the publisher's developer page, with the id taken from a string resource.
                String url = String.format("https://play.google.com/store/apps/dev?id=%s", getResources().getText(R.string.publisherId));

                launchPlayStoreWithUrl(url);
            }
        });

        shareAppFromMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareApp(null);
            }
        });

        rateAppFromMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAppListingOnPlayStore(getPackageName());
            }
        });

        // Setup the spinner controls
        electionTypeSpinner = findViewById(R.id.electionTypeSpinner);
        level1Spinner = findViewById(R.id.level1Spinner);
        level2Spinner = findViewById(R.id.level2Spinner);
        level3Spinner = findViewById(R.id.level3Spinner);
        electionNameSpinner = findViewById(R.id.electionNameSpinner);

        // The selected type is stored in app state before refreshLevel1Spinner runs, so lookups
        // that depend on the type see the new value.
        electionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedElectionType = electionTypeSpinner.getSelectedItem().toString();
                AppStateTracker.SetCurrentElectionType(getApplicationContext(), selectedElectionType);
                Crashlytics.setString( "ElectionType", selectedElectionType);

                refreshLevel1Spinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        level1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String currentLevel1Name = level1Spinner.getSelectedItem().toString();
                // Stores the level-1 choice, which sets the level-1 key that refreshLevel2Spinner
                // reads next.
                AppStateTracker.SetCurrentLevel1Item(getApplicationContext(), currentLevel1Name);

                Crashlytics.setString( "CurrentLevel1", currentLevel1Name);
                refreshLevel2Spinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        level2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String currentLevel2Name = level2Spinner.getSelectedItem().toString();
                // Stores the level-2 choice, which sets the key that refreshLevel3Spinner reads
                // next.
                AppStateTracker.SetCurrentLevel2Item(getApplicationContext(), currentLevel2Name);

                Crashlytics.setString( "CurrentLevel2", currentLevel2Name);

                refreshLevel3Spinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        level3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String currentLevel3Name = level3Spinner.getSelectedItem().toString();
                // Stores the level-3 choice, which sets the key that refreshElectionNameSpinner
                // reads next.
                AppStateTracker.SetCurrentLevel3Item(getApplicationContext(), currentLevel3Name);

                Crashlytics.setString( "CurrentLevel3", currentLevel3Name);

                refreshElectionNameSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // End of the chain: the election name is only stored, and Results reads it through the
        // current election key.
        electionNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String currentElectionName = electionNameSpinner.getSelectedItem().toString();
                AppStateTracker.SetCurrentElectionName(getApplicationContext(), currentElectionName);

                Crashlytics.setString( "ElectionName", currentElectionName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchButton = findViewById(R.id.searchButton);
        // The three sub-panel buttons refresh directly instead of calling ChangeScreen, so
        // switching sub-panels never shows an interstitial.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateTracker.currentResultScreenState = ResultsScreenState.Search;

                refreshHomeScreen();
            }
        });

        resultsButton = findViewById(R.id.resultsButton);
        resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateTracker.currentResultScreenState = ResultsScreenState.Results;

                refreshHomeScreen();
            }
        });

        historyButton = findViewById(R.id.historyButton);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStateTracker.currentResultScreenState = ResultsScreenState.History;

                refreshHomeScreen();
            }
        });

        searchLayout = findViewById(R.id.searchLayout);
        resultsLayout = findViewById(R.id.resultsLayout);
        historyLayout = findViewById(R.id.historyLayout);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Shares a screenshot of the sub-panel on screen; the Search state falls to the default branch
     * and captures the whole home panel.
     */
    private void shareHomeScreenBasedOnCurrentState(){
        switch (AppStateTracker.currentResultScreenState)
        {
            case History:
                shareApp(historyLayout);
                break;
            case Results:
                shareApp(resultsLayout);
                break;
            default:
                shareApp(homeLayout);
                break;
        }
    }

    /**
     * mAdView is bound in every case. MobileAds is set up only when at least one ad type is turned
     * on.
     */
    private void initializeAllAds(){

        mAdView = findViewById(R.id.adView);

        // Initialize all the ads helpers
        if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowBannerAds ||
                AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowInterstitialAds ||
                AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowRewardsAds) {

            MobileAds.initialize(this, getText(R.string.admob_app_id).toString());

            if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowBannerAds) mAdView.setVisibility(View.VISIBLE);

            // Setup Interstitial ads
            if (AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowInterstitialAds && AppStateTracker.mInterstitialAd == null) {
                AppStateTracker.mInterstitialAd = new InterstitialAd(getApplicationContext());
                AppStateTracker.mInterstitialAd.setAdUnitId(getText(R.string.interstitial_ad_unit_id).toString());

                AdHelper.LoadNextInterstitialAd(AppStateTracker.mInterstitialAd);
            }
            if (AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowInterstitialAds) {
                // The shared ad's listener is set again by each new activity. After each close the
                // next interstitial starts loading straight away, and the screen chosen in
                // ChangeScreen is drawn.
                AppStateTracker.mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AdHelper.LoadNextInterstitialAd(AppStateTracker.mInterstitialAd);

                        refreshHomeScreen();
                    }
                });
            }

            if(AppStateTracker.GetCurrentAppSettings(getApplicationContext()).ShowRewardsAds) {

                // A rewarded ad instance is fetched and given a new listener on each call.
                earnCoinsAd = MobileAds.getRewardedVideoAdInstance(this);
                earnCoinsAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Redraws only while the Home panel is showing.
                        if(AppStateTracker.currentHomeScreenState == HomeScreenState.Home) refreshHomeScreen();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {}

                    @Override
                    public void onRewardedVideoStarted() {}

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // After closing, the screen is redrawn and the next ad starts loading.
                        refreshHomeScreen();
                        loadNextRewardsAd();
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {

                        // The reward amount is passed on before the redraw and the next load.
                        DoWhateverWithRewardedAmount(getApplicationContext(), rewardItem.getAmount());
                        refreshHomeScreen();
                        loadNextRewardsAd();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        // Redraws even when loading fails, and does not retry the load.
                        refreshHomeScreen();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }
                });

                loadNextRewardsAd();
            }
        }
    }

    /**
     * Skips the request when an ad is already loaded, because both the close and reward callbacks
     * call this method.
     */
    private void loadNextRewardsAd(){
        if (!earnCoinsAd.isLoaded()) {
            earnCoinsAd.loadAd(getString(R.string.rewards_ad_unit_id),
                    new AdRequest.Builder().build());
        }
    }

    private void DoWhateverWithRewardedAmount(Context context, int rewardedAmount){

    }

    /**
     * The type is read from the spinner itself, not from app state; electionTypeMap maps each type
     * to its level-1 names.
     */
    private void refreshLevel1Spinner(){
        String currentElectionType = (String) electionTypeSpinner.getSelectedItem();

        String[] level1Names = AppStateTracker.appCache.electionTypeMap.get(currentElectionType).toArray(new String[AppStateTracker.appCache.electionTypeMap.get(currentElectionType).size()]);
        String currentLevel1Name = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel1Item();

        refreshSpinner(currentLevel1Name, level1Names, level1Spinner);
    }

    private void refreshLevel2Spinner(){
        // level1Map is keyed by the level-1 key stored in app state, not by the display name shown
        // in the spinner.
        String currentSelectedLevel1 = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel1Key();
        String[] level2Names = AppStateTracker.appCache.level1Map.get(currentSelectedLevel1).toArray(new String[AppStateTracker.appCache.level1Map.get(currentSelectedLevel1).size()]);
        String currentLevel2Name = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel2Item();
        refreshSpinner(currentLevel2Name, level2Names, level2Spinner);
    }

    private void refreshLevel3Spinner(){
        // level2Map gives the level-3 names under the stored level-2 key.
        String currentSelectedLevel2 = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel2Key();
        String[] level3Names = AppStateTracker.appCache.level2Map.get(currentSelectedLevel2).toArray(new String[AppStateTracker.appCache.level2Map.get(currentSelectedLevel2).size()]);
        String currentLevel3Name = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel3Item();

        refreshSpinner(currentLevel3Name, level3Names, level3Spinner);
    }

    private void refreshElectionNameSpinner(){
        // electionMap gives the election names held in the stored level-3 location.
        String currentSelectedLevel3 = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentLevel3Key();
        String[] electionNames =  AppStateTracker.appCache.electionMap.get(currentSelectedLevel3).toArray(new String[AppStateTracker.appCache.electionMap.get(currentSelectedLevel3).size()]);
        String currentElectionName = AppStateTracker.GetCurrentAppState(getApplicationContext()).getCurrentElectionName();

        refreshSpinner(currentElectionName, electionNames, electionNameSpinner);
    }

    /**
     * Sets a new adapter each time and selects the stored value when it is present; otherwise the
     * first item is selected.
     */
    private void refreshSpinner(String currentValue, String[] items, Spinner associatedSpinner){

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_text, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        associatedSpinner.setAdapter(spinnerArrayAdapter);

        int selectedIndex = 0;
        // A null or empty stored value skips the lookup and keeps index 0.
        if(currentValue != null && !currentValue.isEmpty()) selectedIndex = spinnerArrayAdapter.getPosition(currentValue);
        // getPosition returns -1 when the value is missing; for example, items ["A","B"] with
        // stored value "C" give -1, so index 0 is used.
        if(selectedIndex<=-1) selectedIndex = 0;

        associatedSpinner.setSelection(selectedIndex);
    }

    private void launchPlayStoreWithUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Sends the link to the Play Store app only, instead of offering a choice of browsers.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    private void openAppListingOnPlayStore(String packageName){
        String url = String.format("https://play.google.com/store/apps/details?id=%s", packageName);

        launchPlayStoreWithUrl(url);
    }

    /**
     * Shares a text message with the app's store link. When a view is given, a PNG screenshot of
     * it is attached, the type becomes image/png, and read access to the file is granted to the
     * receiving app. Any exception, including one from drawing the screenshot, is printed and the
     * share is dropped.
     */
    private void shareApp(View viewToShare) {

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

            String shareTxt = getString(R.string.appshare_trytext) + " " + getText(R.string.app_name) + " !!";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTxt + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n");

            if (viewToShare != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, getScreenshotUrl(viewToShare));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The type is set after the stream is attached so that the chooser offers apps
                // that take images.
                shareIntent.setType("image/png");
            }

            startActivity(Intent.createChooser(shareIntent, "choose one"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getScreenshotUrl(View viewToShare) {

        return saveImage(getBitmapFromView(viewToShare));
    }

    /**
     * The bitmap takes the view's current laid-out size, so a view with zero width or height makes
     * createBitmap throw, and shareApp catches that.
     */
    public Bitmap getBitmapFromView(View view)
    {
        // Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);

        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Each share writes to the same file name in the app cache, replacing the previous image. The
     * quality value is ignored for PNG, which is lossless. The method returns a FileProvider
     * content URI, or null if writing fails.
     */
    private Uri saveImage(Bitmap image) {
        File imagesFolder = new File(getCacheDir(), "images");
        Uri imageUrl = null;
        try {
            // The images folder is created on first use; mkdirs does nothing when it already
            // exists.
            imagesFolder.mkdirs();
            File file = new File(imagesFolder, "shared_image.png");

            FileOutputStream stream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            stream.close();

            imageUrl = FileProvider.getUriForFile(this, "com.mydomain.fileprovider", file);

        } catch (IOException e) {
            Log.d("saveImsge", "IOException while trying to write file for sharing: " + e.getMessage());
        }

        return imageUrl;
    }

    /**
     * Style and size come from the theme wrapper passed in; only winners are set to bold.
     */
    private TextView getTableCell(ContextThemeWrapper ctw, String text, boolean isWinner){
        TextView t = new TextView(ctw);
        t.setText(text);
        if(isWinner)
        {
            t.setTypeface(null, Typeface.BOLD);
        }
        return  t;
    }

    /**
     * Takes a string resource id; the overload below takes literal text, such as election names or
     * the empty corner cell.
     */
    private TextView getHeaderCell(ContextThemeWrapper ctw, int textId){
        TextView t = new TextView(ctw);
        t.setText(textId);
        // Set a header...
        t.setBackgroundResource(R.drawable.row_headerborder);
        return  t;
    }

    private TextView getHeaderCell(ContextThemeWrapper ctw, String text){
        TextView t = new TextView(ctw);
        t.setText(text);
        // Set a header...
        t.setBackgroundResource(R.drawable.row_headerborder);
        return  t;
    }
}
