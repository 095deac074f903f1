package com.dalratia.pestsoft.ui.binarycheck;

/**
 * At most one callback runs per check, and none if the activity is destroyed first.
 */
public interface AfterCheckListener {

    /**
     * Called after checks when problems found and problems should be fixed (remove references in database)
     */
    void fixProblems();

    /**
     * Called after checks when problems found and problems should NOT be fixed (leave references in database)
     */
    void ignoreProblems();

    /**
     * Called after checks when no problems found
     */
    void noProblems();

}
