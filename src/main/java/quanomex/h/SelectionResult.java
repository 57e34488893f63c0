package quanomex.h;

import java.util.ArrayList;

/**
 * The picker's state after a tap: the selected paths, and whether the tap was refused at the
 * limit.
 */
public class SelectionResult {
    public final ArrayList<String> paths;
    public final boolean limitReached;

    public SelectionResult(ArrayList<String> paths, boolean limitReached) {
        // The list itself is kept, so later changes to it show through here.
        this.paths = paths;
        this.limitReached = limitReached;
    }
}
