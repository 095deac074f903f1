/*
 * Callback that passes on the ResourceOperationTime the user picked for editing.
 */
package com.dalratia.pestsoft.ui;

import com.dalratia.pestsoft.db.ResourceOperationTime;

public interface OnTimetrackingItemSelectedListener {
    void onTimetrackingItemEdit(ResourceOperationTime operationTime);
}
