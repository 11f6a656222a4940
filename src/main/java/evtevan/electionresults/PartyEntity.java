/*
 * Holds a party name with its seat and vote totals.
 */
package evtevan.electionresults;

public class PartyEntity {
    public String partyName;
    public int seats;
    public int votes;
}
