/*
 * Holds one contestant's result in one election, with helpers that format it for list display; it
 * has no setters.
 */
package evtevan.electionresults;

import java.util.Locale;

public class ResultEntry {
    private String partyName;
    private String candidateName;
    private int numberOfVotes;
    private double votesPercentage;
    private boolean isWinner;
    private int numberOfConstituenciesWon;

    /**
     * An empty candidate name shows the party alone; otherwise candidate X of party P shows as
     * X(P).
     */
    public String getContestantToDisplay() {
        return candidateName.isEmpty() ? partyName : candidateName + "("+partyName+")";
    }

    /**
     * Votes of -1 show as a dash and other vote counts are not grouped. The percentage is
     * formatted in the device locale with grouping and one decimal; e.g. 12345 votes at 45.67
     * gives 12345 (45.7%) in an English locale.
     */
    public String getVotesToDisplay() {
        return String.format("%1$s (%2$s)",
                numberOfVotes == -1 ? "-" : String.valueOf(numberOfVotes),
                String.format(Locale.getDefault(), "%,.1f%%", votesPercentage));
    }

    public boolean isWinner() {
        return isWinner;
    }

    public int getNumberOfConstituenciesWon() {
        return numberOfConstituenciesWon;
    }

    public int getNumberOfVotes() {
        return numberOfVotes;
    }

    public double getVotesPercentage() {
        return votesPercentage;
    }

    public String getCandidateName() {
        return candidateName;
    }

    public String getPartyName() {
        return partyName;
    }

    public ResultEntry(String partyName, String candidateName, int numberOfVotes, double votesPercentage,
                       boolean isWinner, int numberOfConstituenciesWon) {
        this.partyName = partyName;
        this.candidateName = candidateName;
        this.numberOfVotes = numberOfVotes;
        this.votesPercentage = votesPercentage;
        this.isWinner = isWinner;
        this.numberOfConstituenciesWon = numberOfConstituenciesWon;
    }
}
