package com.dalratia.pestsoft.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Build;
import android.view.View;

/**
 * Long-press starts a drag that carries the plan worker id as plain text, so a drop target can
 * read it from the first clip item.
 */
final class PlanLineDragListener
        implements View.OnLongClickListener {

    int mPlanMobileWorkerId;

    public PlanLineDragListener(int planMobileWorkerId) {
        mPlanMobileWorkerId = planMobileWorkerId;
    }

    @Override
    public boolean onLongClick(View view) {
        // Create a new ClipData.
        // This is done in two steps to provide clarity. The convenience method
        // ClipData.newPlainText() can create a plain text ClipData in one step.

        // Create a new ClipData.Item holding the worker id as text.
        ClipData.Item item = new ClipData.Item(String.valueOf(mPlanMobileWorkerId));

        // Create a new ClipData with "PlanMobileWorkerId" as label, the plain text MIME type, and
        // the already-created item. This will create a new ClipDescription object within the
        // ClipData, and set its MIME type entry to "text/plain".
        ClipData dragData = new ClipData(
                "PlanMobileWorkerId",
                new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                item
        );

        // Instantiate the drag shadow builder.
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

        // startDragAndDrop is only available from N (Nougat) on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The dragged view is passed as local state, so drop targets in this app can reach it
            // directly. Flags 0 means a plain drag.
            view.startDragAndDrop(
                    dragData,
                    myShadow,
                    view,
                    0
            );
        } else {
            view.startDrag(
                    dragData,
                    myShadow,
                    view,
                    0
            );
        }

        // Returning true consumes the long press, so no click fires after the drag starts.
        return true;
    }
}
