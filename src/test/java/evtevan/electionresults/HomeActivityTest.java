/*
 * Drives the app through Robolectric: each test starts the launcher activity with Start.launch,
 * then sets drop-down selections, clicks views and reads back spinners, table cells, started
 * intents, alarms and notifications. The helpers all work on the shared activity field, and every
 * selection or click is followed by idling the main looper so that queued work has run before
 * anything is asserted. Static AppStateTracker fields are reset before each launch because they
 * outlive a single test. In the table helpers, row 0 is the header row and cells are addressed by
 * row and column index.
 */
package evtevan.electionresults;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's features, each started from the manifest's launcher activity on the sample data file.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Kept so that tests can drive the lifecycle (pause, stop, destroy); activity is the instance
     * that the helpers query, and a test that relaunches replaces it.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    /**
     * The reset runs before Start.launch so that the new activity begins from these values rather
     * than from whatever an earlier test left behind.
     */
    @Before
    public void launch() throws Exception {
        // AppStateTracker keeps static state between the tests of one run.
        AppStateTracker.currentHomeScreenState = HomeScreenState.None;
        AppStateTracker.currentResultScreenState = ResultsScreenState.Search;
        AppStateTracker.lastInterstitialAdShownTime = null;
        controller = Start.launch();
        activity = controller.get();
    }

    /**
     * Runs every task queued on the main looper, so that the views read afterwards reflect the
     * selections and clicks already made.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the adapter's items into a list so they can be compared by equals with the cache's
     * lists; the cast assumes string items.
     */
    private List<String> items(int spinnerId) {
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((Spinner) activity.findViewById(spinnerId)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add((String) adapter.getItem(i));
        return items;
    }

    private String selected(int spinnerId) {
        return (String) ((Spinner) activity.findViewById(spinnerId)).getSelectedItem();
    }

    /**
     * The i-th value goes to the i-th spinner in cascade order, so choose("Parliament",
     * "Northland") sets only the type and level 1. Idling after each selection lets the next
     * spinner's list refill before indexOf looks the next value up in it; without idling, the
     * lookup would search the old list.
     */
    private void choose(String... values) {
        int[] spinners = {R.id.electionTypeSpinner, R.id.level1Spinner, R.id.level2Spinner,
                R.id.level3Spinner, R.id.electionNameSpinner};
        for (int i = 0; i < values.length; i++) {
            ((Spinner) activity.findViewById(spinners[i])).setSelection(items(spinners[i]).indexOf(values[i]));
            idle();
        }
    }

    private void click(int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    private boolean shown(int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /**
     * Assumes that each table row is a ViewGroup whose children are TextViews.
     */
    private TextView cell(int tableId, int row, int column) {
        return (TextView) ((ViewGroup) ((TableLayout) activity.findViewById(tableId)).getChildAt(row)).getChildAt(column);
    }

    /**
     * Gathers the text of every cell in one row; for example, the results header row gives [Party,
     * Votes, Candidate].
     */
    private List<String> row(int tableId, int row) {
        int columns = ((ViewGroup) ((TableLayout) activity.findViewById(tableId)).getChildAt(row)).getChildCount();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < columns; i++) texts.add(cell(tableId, row, i).getText().toString());
        return texts;
    }

    /**
     * A null typeface counts as not bold; only the BOLD bit of the style is tested, so a
     * bold-italic cell also passes.
     */
    private static boolean bold(TextView cell) {
        return cell.getTypeface() != null && (cell.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Each call takes the next recorded started intent, so calls must follow the order of the
     * clicks that started them.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Each spinner's items come from a cache map keyed by the selections above it joined with "_":
     * the type key gives the level-1 items, type_level1 gives the level-2 items, and so on down to
     * type_level1_level2_level3 for the election names.
     */
    @Test
    public void startFillsTheFiveDropDownsInCascade() {
        assertTrue(shown(R.id.homeLayout) && shown(R.id.searchLayout));
        assertTrue(shown(R.id.resultsButton) && shown(R.id.historyButton));
        AppCache cache = AppStateTracker.appCache;
        assertEquals(new ArrayList<>(cache.electionTypeMap.keySet()), items(R.id.electionTypeSpinner));
        String type = selected(R.id.electionTypeSpinner);
        assertEquals(cache.electionTypeMap.get(type), items(R.id.level1Spinner));
        String level1 = type + "_" + selected(R.id.level1Spinner);
        assertEquals(cache.level1Map.get(level1), items(R.id.level2Spinner));
        String level2 = level1 + "_" + selected(R.id.level2Spinner);
        assertEquals(cache.level2Map.get(level2), items(R.id.level3Spinner));
        assertEquals(cache.electionMap.get(level2 + "_" + selected(R.id.level3Spinner)), items(R.id.electionNameSpinner));
    }

    /**
     * The first, partial choose reveals what level 3 and the election name offer; the full choose
     * then picks 2019. AppState.json must already hold the name before any stop, so the state is
     * written when the selection changes.
     */
    @Test
    public void choicesAreSavedAndSelectedAgainAfterARestart() throws Exception {
        choose("Parliament", "Northland", "N/A");
        assertEquals(Arrays.asList("Riverside"), items(R.id.level3Spinner));
        assertEquals(Arrays.asList("2014", "2019"), items(R.id.electionNameSpinner));
        choose("Parliament", "Northland", "N/A", "Riverside", "2019");
        File saved = new File(activity.getFilesDir(), "AppState.json");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("\"currentElectionName\":\"2019\""));

        // Destroying the activity and launching again proves that all five selections come back
        // from the saved file.
        controller.pause().stop().destroy();
        activity = Start.launch().get();
        assertEquals(Arrays.asList("Parliament", "Northland", "N/A", "Riverside", "2019"),
                Arrays.asList(selected(R.id.electionTypeSpinner), selected(R.id.level1Spinner),
                        selected(R.id.level2Spinner), selected(R.id.level3Spinner), selected(R.id.electionNameSpinner)));

        // A saved value that the data no longer holds falls back to the first item.
        Files.write(saved.toPath(), "{\"currentElectionType\":\"Parliament\",\"currentLevel1Item\":\"Atlantis\"}".getBytes());
        // Atlantis is not a Parliament level-1 item, so level 1 falls back to the list's first
        // entry, All.
        activity = Start.launch().get();
        assertEquals("All", selected(R.id.level1Spinner));
    }

    @Test
    public void resultsShowTheChosenElectionWithCandidatesOrSeats() {
        choose("Parliament", "Northland", "N/A", "Riverside", "2014");
        click(R.id.resultsButton);
        // Results replace the search drop-downs, and the share bar appears alongside them.
        assertTrue(shown(R.id.resultsLayout) && !shown(R.id.searchLayout) && shown(R.id.shareLayout));
        assertEquals("Results of 2014 for Riverside\nParliament",
                ((TextView) activity.findViewById(R.id.resultsLayoutHeader)).getText().toString());
        assertEquals(Arrays.asList("Party", "Votes", "Candidate"), row(R.id.resultsTable, 0));
        // Votes are shown with the data's percentage to one decimal, and the candidate fills the
        // third column.
        assertEquals(Arrays.asList("Party A", "16000 (57.1%)", "Asha Rao"), row(R.id.resultsTable, 1));
        // Bold marks the winning row's votes; the second row is not bold.
        assertTrue(bold(cell(R.id.resultsTable, 1, 1)));
        assertFalse(bold(cell(R.id.resultsTable, 2, 1)));

        // Level 3 "All" is the aggregate mode: seats take the candidate's place.
        click(R.id.searchButton);
        choose("Parliament", "Northland", "All", "All", "2019");
        click(R.id.resultsButton);
        assertEquals(Arrays.asList("Party", "Votes", "Seats"), row(R.id.resultsTable, 0));
        // In this mode the third column holds the party's seat count instead of a name.
        assertEquals(Arrays.asList("Party A", "26000 (48.1%)", "1"), row(R.id.resultsTable, 1));
        assertTrue(bold(cell(R.id.resultsTable, 2, 0)));
    }

    @Test
    public void historyListsEachPartyOverEveryElection() {
        // Only four values are chosen, because history spans every election at the chosen
        // location.
        choose("Assembly", "Northland", "Hill District", "Hilltop");
        // An empty candidate name that is not the literal "" adds no line to the cell.
        AppStateTracker.appCache.partyResultMap.get("Assembly_Northland_Hill District_Hilltop_2021_Party C")
                .set(0, new ResultEntry("Party C", new String(""), 4500, 52.9, true, 1));
        click(R.id.historyButton);
        assertTrue(shown(R.id.historyLayout) && !shown(R.id.searchLayout));
        assertEquals("History of results for Hilltop\nAssembly",
                ((TextView) activity.findViewById(R.id.historyLayoutHeader)).getText().toString());
        // The header row has an empty corner cell, then one column per election in list order.
        assertEquals(Arrays.asList("", "2016", "2021"), row(R.id.historyTable, 0));
        // By total votes: B 9000, C 4500, A 3000.
        assertEquals(Arrays.asList("Party B", "5000 (62.5%)\nGita Sen", "4000 (47.1%)\nGita Sen"), row(R.id.historyTable, 1));
        // Party C has no 2016 entry, so that cell shows "-".
        assertEquals(Arrays.asList("Party C", "-", "4500 (52.9%)"), row(R.id.historyTable, 2));
        assertEquals("Party A", row(R.id.historyTable, 3).get(0));
        // Only the cell where the party won is bold: Party C won in 2021 but not in 2016.
        assertTrue(bold(cell(R.id.historyTable, 2, 2)) && !bold(cell(R.id.historyTable, 2, 1)));

        // In aggregate mode rows go by total seats (B 3, C 1, A 0) and cells carry the seats.
        click(R.id.searchButton);
        choose("Assembly", "Northland", "All", "All");
        click(R.id.historyButton);
        // In aggregate mode each cell shows "Seats-n" on its second line in place of the
        // candidate.
        assertEquals(Arrays.asList("Party B", "9000 (60.0%)\nSeats-2", "8000 (50.0%)\nSeats-1"), row(R.id.historyTable, 1));
        assertEquals("Party C", row(R.id.historyTable, 2).get(0));
    }

    @Test
    public void searchButtonShowsTheDropDownsAgain() {
        click(R.id.historyButton);
        click(R.id.searchButton);
        assertTrue(shown(R.id.searchLayout) && !shown(R.id.historyLayout) && !shown(R.id.shareLayout));
        // The search button hides itself while the drop-downs are shown.
        assertFalse(shown(R.id.searchButton));
    }

    @Test
    public void bottomTabsChangeScreensAndHomeClearsTheSelection() {
        // Only the type and level 1 are set, so the check after the home tab shows level 1 reset
        // to All while the type is kept.
        choose("Parliament", "Southland");
        click(R.id.resultsButton);
        click(R.id.navigation_opinion);
        assertTrue(shown(R.id.opinionLayout) && !shown(R.id.homeLayout) && !shown(R.id.moreLayout));
        click(R.id.navigation_more);
        assertTrue(shown(R.id.moreLayout) && !shown(R.id.opinionLayout));
        click(R.id.navigation_home);
        assertTrue(shown(R.id.homeLayout) && shown(R.id.searchLayout) && !shown(R.id.moreLayout));
        assertEquals("Parliament", selected(R.id.electionTypeSpinner));
        assertEquals("All", selected(R.id.level1Spinner));
    }

    @Test
    public void shareSendsAScreenshotOfResultsAndHistory() throws Exception {
        // Pairs each screen's button with the view that shares it: the label on results and the
        // image on history.
        int[][] screens = {{R.id.resultsButton, R.id.shareAppLabel}, {R.id.historyButton, R.id.shareAppImage}};
        for (int[] screen : screens) {
            click(screen[0]);
            click(screen[1]);
            // The share intent arrives wrapped in a chooser and is unwrapped from EXTRA_INTENT.
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/png", share.getType());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=evtevan.electionresults.india"));
            // The read grant lets the receiving app open the file provider URI.
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mydomain.fileprovider", image.getAuthority());
            File file = new File(new File(activity.getCacheDir(), "images"), "shared_image.png");
            byte[] png = Files.readAllBytes(file.toPath());
            // Bytes 1 to 3 of the standard PNG signature spell PNG, which shows that a real image
            // was written.
            assertEquals("PNG", new String(png, 1, 3));
            // Deleting the file makes the next loop pass check a freshly written screenshot rather
            // than this one.
            file.delete();
        }
    }

    @Test
    public void moreTabSharesRatesAndListsMoreApps() {
        click(R.id.navigation_more);
        click(R.id.shareAppFromMore);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // Sharing from the More tab sends text only, with no image stream.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.rateAppFromMore);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=evtevan.electionresults.india", rate.getDataString());
        // Setting the package sends the rating link to the store app rather than to a browser.
        assertEquals("com.android.vending", rate.getPackage());

        click(R.id.moreAppsButton);
        assertEquals("https://play.google.com/store/apps/dev?id=" + activity.getString(R.string.publisherId),
                nextStarted().getDataString());
    }

    @Test
    public void reminderAlarmPostsTheNotificationAndDismissingSchedulesTheNext() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Integer division truncates to whole minutes, so a tolerance of one minute covers that
        // and the time the launch takes.
        long minutesAhead = (alarm.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue(Math.abs(minutesAhead - activity.getResources().getInteger(R.integer.MinutesBetweenRemainder)) <= 1);

        // Fires the alarm's PendingIntent directly instead of waiting for its trigger time.
        alarm.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(activity.getString(R.string.appremainder_title), shadowOf(notification).getContentTitle());
        assertEquals(activity.getString(R.string.appremainder_text), shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_dashboard_black_24dp, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancelling first means that a scheduled alarm found after the dismissal must be a new
        // one, set by the delete intent.
        alarms.cancel(alarm.operation);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        notification.deleteIntent.send();
        idle();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void adsRunThroughTheStandInAndIntervalLimitsInterstitials() {
        assertTrue(shown(R.id.adView));
        // Cycles the lifecycle so that the banner's pause, resume and destroy paths all run
        // without error.
        controller.pause().resume().pause().stop().destroy();

        // With no recorded show time, an interstitial is allowed.
        assertTrue(AppStateTracker.ShowInterstitialAdNow(activity));
        AppStateTracker.lastInterstitialAdShownTime = new Date();
        assertFalse(AppStateTracker.ShowInterstitialAdNow(activity));
        int interval = activity.getResources().getInteger(R.integer.RefreshAdIntervalSeconds);
        // interval + 1 seconds ago is past the limit; for example, with a 60-second interval the
        // last show was 61 seconds ago, so an interstitial is allowed again.
        AppStateTracker.lastInterstitialAdShownTime = new Date(System.currentTimeMillis() - (interval + 1) * 1000L);
        assertTrue(AppStateTracker.ShowInterstitialAdNow(activity));
    }
}
