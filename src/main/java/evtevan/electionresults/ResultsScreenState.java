/*
 * Which view the results screen shows; AppStateTracker starts it at Search.
 */
package evtevan.electionresults;

public enum ResultsScreenState {
    Search,
    Results,
    History
}
