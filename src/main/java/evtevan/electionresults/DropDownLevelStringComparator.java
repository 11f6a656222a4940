/*
 * Orders drop-down values with All first and all other strings in case-sensitive lexicographic
 * order; e.g. B, All, A sorts to All, A, B.
 */
package evtevan.electionresults;

import java.util.Comparator;

public class DropDownLevelStringComparator implements Comparator<String> {
    @Override
    public int compare(String x, String y)
    {
        int returnValue = 0;
        if(x.equals(y)) {
            returnValue = 0;
        }
        else if(x.equals("All")) {
            returnValue = -1;
        }
        else if(y.equals("All")) {
            returnValue = 1;
        }
        else {
            returnValue = x.compareTo(y);
        }
        return  returnValue;
    }
}
