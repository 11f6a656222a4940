/*
 * Records the user's current selection: election type, three location levels and an election name.
 * It turns that selection into display text and into the underscore-joined keys used to look up
 * the AppCache maps. AppStateTracker saves it as JSON and changes it only through the setters.
 */
package evtevan.electionresults;

class AppState {
    private String currentElectionType;
    private String currentLevel1Item;
    private String currentLevel2Item;
    private String currentLevel3Item;
    private String currentElectionName;

    /**
     * Clears the three location levels and the election name but keeps the election type.
     */
    public void reset() {
        this.currentLevel1Item = "";
        this.currentLevel2Item = "";
        this.currentLevel3Item = "";
        this.currentElectionName = "";
    }

    public String getCurrentElectionType() {
        return currentElectionType;
    }

    public String getCurrentLevel1Item() {
        return currentLevel1Item;
    }

    public String getCurrentLevel2Item() {
        return currentLevel2Item;
    }

    public String getCurrentLevel3Item() {
        return currentLevel3Item;
    }

    public String getCurrentElectionName() {
        return currentElectionName;
    }

    public void setCurrentElectionName(String currentElectionName) {
        this.currentElectionName = currentElectionName;
    }

    public void setCurrentElectionType(String currentElectionType) {
        this.currentElectionType = currentElectionType;
    }

    public void setCurrentLevel1Item(String currentLevel1Item) {
        this.currentLevel1Item = currentLevel1Item;
    }

    public void setCurrentLevel2Item(String currentLevel2Item) {
        this.currentLevel2Item = currentLevel2Item;
    }

    public void setCurrentLevel3Item(String currentLevel3Item) {
        this.currentLevel3Item = currentLevel3Item;
    }

    /**
     * The election type and all three levels must be non-null and non-empty; the election name is
     * not checked.
     */
    public boolean isLocationReady() {
        return currentElectionType != null &&
                currentLevel1Item != null &&
                currentLevel2Item != null &&
                currentLevel3Item != null &&
                !currentElectionType.isEmpty() &&
                !currentLevel1Item.isEmpty() &&
                !currentLevel2Item.isEmpty() &&
                !currentLevel3Item.isEmpty();
    }

    /**
     * Picks the most specific level that is neither All nor N/A, checking level 3, then 2, then 1,
     * and falls back to All states. Example: level 3 All and level 2 X give X. All three levels
     * must be non-null, as isLocationReady ensures, or equals throws NullPointerException.
     */
    public String getCurrentLocationName() {
        String locationToDisplay = "All states";
        if((!currentLevel3Item.equals("All")) && (!currentLevel3Item.equals("N/A"))) {
            locationToDisplay = currentLevel3Item;
        }
        else if((!currentLevel2Item.equals("All")) && (!currentLevel2Item.equals("N/A"))) {
            locationToDisplay = currentLevel2Item;
        }
        else if((!currentLevel1Item.equals("All")) && (!currentLevel1Item.equals("N/A"))) {
            locationToDisplay = currentLevel1Item;
        }
        return locationToDisplay;
    }

    public String getCurrentElectionKey() {
        return getElectionKey(currentElectionName);
    }

    /**
     * These keys join fields in the same order as AppStateTracker.addAResult, so both must change
     * together; e.g. type A with levels B, C, D and election E gives A_B_C_D_E.
     */
    public String getCurrentLevel1Key() {
        return currentElectionType + "_" + currentLevel1Item;
    }
    public String getCurrentLevel2Key() {
        return getCurrentLevel1Key() + "_" + currentLevel2Item;
    }
    public String getCurrentLevel3Key() {
        return getCurrentLevel2Key() + "_" + currentLevel3Item;
    }
    public String getElectionKey(String electionName) {
        return getCurrentLevel3Key() + "_" + electionName;
    }

    /**
     * True only when level 3 is exactly All; level 3 must be non-null.
     */
    public boolean isInAggregateMode() {
        return currentLevel3Item.equals("All");
    }
}
