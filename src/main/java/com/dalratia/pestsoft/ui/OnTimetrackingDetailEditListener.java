/*
 * Callback for edits made in a time-tracking list, naming the affected row by its recycler index.
 */
package com.dalratia.pestsoft.ui;

public interface OnTimetrackingDetailEditListener {

    void onTimetrackingDetailDeleted(int recyclerItemIndex);
    void onDurationChanged(int recyclerItemIndex, float dutyStartInput, float dutyEndInput,
                           float calculatedDuration);
}
