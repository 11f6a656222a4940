/*
 * Holds an in-memory index of the bundled results, filled row by row by
 * AppStateTracker.addAResult. Each string map leads one level down the hierarchy (election type,
 * three location levels, election names). Each map is keyed by the parent values joined with
 * underscores.
 */
package evtevan.electionresults;

import java.util.ArrayList;
import java.util.HashMap;

public class AppCache {
    /**
     * Maps an election type to its distinct level-1 values; level1Map and level2Map continue with
     * type_level1 and type_level1_level2 keys.
     */
    public HashMap<String,ArrayList<String>> electionTypeMap;
    public HashMap<String,ArrayList<String>> level1Map;
    public HashMap<String,ArrayList<String>> level2Map;
    public HashMap<String,ArrayList<String>> electionMap;
    /**
     * Maps each election key to all of its result rows; partyResultMap uses the same key with
     * _party appended.
     */
    public HashMap<String,ArrayList<ResultEntry>> resultMap;
    public HashMap<String,ArrayList<ResultEntry>> partyResultMap;

    public AppCache() {
        electionTypeMap = new HashMap<String, ArrayList<String>>();
        level1Map = new HashMap<String,ArrayList<String>>();
        level2Map = new HashMap<String,ArrayList<String>>();
        electionMap = new HashMap<String,ArrayList<String>>();
        resultMap = new HashMap<String,ArrayList<ResultEntry>>();
        partyResultMap = new HashMap<String, ArrayList<ResultEntry>>();
    }
}
