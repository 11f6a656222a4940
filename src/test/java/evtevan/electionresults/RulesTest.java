/*
 * Plain JUnit checks of the rules behind the screens, run without any activity. One test feeds
 * loadResultsFromStream a few comma-separated lines and reads the maps it builds in
 * AppStateTracker.appCache. Another builds AppState objects to check location names and cache
 * keys, and the last formats ResultEntry cells.
 */
package evtevan.electionresults;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the screens rest on: reading the data file, the selection's keys and names, and the
 * result cells' text.
 */
public class RulesTest {
    @Test
    public void loadResultsFromStreamBuildsKeyedSortedListsWithoutDuplicateNames() {
        // The fields are type, level 1, level 2, level 3, election, party, candidate, votes,
        // percentage, winner flag and seats. The blank line adds nothing; South and E1 repeat, and
        // E2 comes before E1.
        String lines = "T,South,All,All,E2,P,,10,50.0,TRUE,1\n"
                + "\n"
                + "T,South,All,All,E1,P,,20,40.0,true,0\n"
                + "T,South,All,All,E1,Q,,30,60.0,TRUE,2\n"
                + "T,All,All,All,E1,P,,20,40.0,FALSE,0\n"
                + "T,North,N/A,Town,E1,P,Ann,5,50.0,TRUE,1\n";
        AppStateTracker.loadResultsFromStream(new ByteArrayInputStream(lines.getBytes()));
        AppCache cache = AppStateTracker.appCache;

        // Level-1 items are sorted and each appears only once, although South occurs on three
        // lines.
        assertEquals(Arrays.asList("All", "North", "South"), cache.electionTypeMap.get("T"));
        assertEquals(Arrays.asList("All"), cache.level1Map.get("T_South"));
        assertEquals(Arrays.asList("Town"), cache.level2Map.get("T_North_N/A"));
        // E1 sorts before E2 although E2 was read first.
        assertEquals(Arrays.asList("E1", "E2"), cache.electionMap.get("T_South_All_All"));
        assertEquals(2, cache.resultMap.get("T_South_All_All_E1").size());
        ResultEntry p = cache.partyResultMap.get("T_South_All_All_E1_P").get(0);
        // Only upper-case TRUE marks a winner: this line's lower-case true is read as false.
        assertFalse(p.isWinner());
        assertEquals(20, p.getNumberOfVotes());
        assertEquals("Ann", cache.partyResultMap.get("T_North_N/A_Town_E1_P").get(0).getCandidateName());
    }

    /**
     * Fixes the type at T and the election at E1, so that only the three levels vary between
     * cases.
     */
    private static AppState state(String level1, String level2, String level3) {
        AppState state = new AppState();
        state.setCurrentElectionType("T");
        state.setCurrentLevel1Item(level1);
        state.setCurrentLevel2Item(level2);
        state.setCurrentLevel3Item(level3);
        state.setCurrentElectionName("E1");
        return state;
    }

    @Test
    public void appStateNamesTheDeepestChosenLevelAndBuildsTheCacheKeys() {
        // The name is taken from the deepest level that is neither All nor N/A. With N/A at level
        // 2 and All at level 3, level 1 (North) is used, and all-All gives "All states".
        assertEquals("Town", state("North", "N/A", "Town").getCurrentLocationName());
        assertEquals("District", state("North", "District", "All").getCurrentLocationName());
        assertEquals("North", state("North", "N/A", "All").getCurrentLocationName());
        assertEquals("All states", state("All", "All", "All").getCurrentLocationName());

        AppState town = state("North", "N/A", "Town");
        // The key joins type, three levels and election with "_"; getElectionKey swaps in another
        // election name.
        assertEquals("T_North_N/A_Town_E1", town.getCurrentElectionKey());
        assertEquals("T_North_N/A_Town_E2", town.getElectionKey("E2"));
        assertFalse(town.isInAggregateMode());
        // Level 3 All with level 2 All is aggregate, while a named town is not.
        assertTrue(state("North", "All", "All").isInAggregateMode());
    }

    @Test
    public void resultEntryShowsMissingVotesAsDashAndAPartyWithoutCandidateAlone() {
        // Fixes the decimal point so the formatted text does not depend on the machine's locale.
        Locale.setDefault(Locale.US);
        // The percentage is shown to one decimal, so 45.25 appears as 45.3.
        assertEquals("1200 (45.3%)", new ResultEntry("P", "Ann", 1200, 45.25, true, 1).getVotesToDisplay());
        // Votes of -1 show as "-", while the percentage is still shown.
        assertEquals("- (10.0%)", new ResultEntry("P", "", -1, 10, false, 0).getVotesToDisplay());
        assertEquals("Ann(P)", new ResultEntry("P", "Ann", 1, 1, false, 0).getContestantToDisplay());
        assertEquals("P", new ResultEntry("P", "", 1, 1, false, 0).getContestantToDisplay());
    }
}
