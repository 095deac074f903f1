package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for FlexibleAdapter 5.0's SelectableAdapter: keeps the selected positions in one of
 * the modes idle (no selection), single (one position) or multi.
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MODE_IDLE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /** The modes under their short names (Mode.IDLE, Mode.SINGLE, Mode.MULTI). */
    public interface Mode {
        int IDLE = MODE_IDLE;
        int SINGLE = MODE_SINGLE;
        int MULTI = MODE_MULTI;
    }

    /** Payload of the change notification sent when a row's selection changes. */
    public static final Object SELECTION_PAYLOAD = "selection";

    private final TreeSet<Integer> mSelectedPositions = new TreeSet<>();
    private int mMode = MODE_IDLE;

    /** Whether the item at this position may be selected. */
    public abstract boolean isSelectable(int position);

    /**
     * Switching to idle drops the selection; switching to single keeps at most one position.
     */
    public void setMode(int mode) {
        if ((mode == MODE_IDLE && !mSelectedPositions.isEmpty())
                || (mode == MODE_SINGLE && mSelectedPositions.size() > 1)) {
            clearSelection();
        }
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    /**
     * Multi mode flips the position. Single mode makes it the only selected position. Positions
     * that are not selectable are left alone.
     */
    public void toggleSelection(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (mMode == MODE_SINGLE) {
            if (!isSelectable(position)) {
                return;
            }
            for (Integer other : new ArrayList<>(mSelectedPositions)) {
                if (other != position) {
                    mSelectedPositions.remove(other);
                    notifyItemChanged(other, SELECTION_PAYLOAD);
                }
            }
            if (mSelectedPositions.contains(position)) {
                return;
            }
            mSelectedPositions.add(position);
        } else if (mSelectedPositions.contains(position)) {
            mSelectedPositions.remove(position);
        } else if (isSelectable(position)) {
            mSelectedPositions.add(position);
        } else {
            return;
        }
        notifyItemChanged(position, SELECTION_PAYLOAD);
    }

    /** Selects every selectable position. */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (isSelectable(i)) {
                mSelectedPositions.add(i);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), SELECTION_PAYLOAD);
    }

    public void clearSelection() {
        List<Integer> cleared = new ArrayList<>(mSelectedPositions);
        mSelectedPositions.clear();
        for (Integer position : cleared) {
            if (position < getItemCount()) {
                notifyItemChanged(position, SELECTION_PAYLOAD);
            }
        }
    }

    public int getSelectedItemCount() {
        return mSelectedPositions.size();
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(mSelectedPositions);
    }

    /** Replaces the selection without notifying (used when the rows were rebuilt). */
    void setSelectedPositions(List<Integer> positions) {
        mSelectedPositions.clear();
        mSelectedPositions.addAll(positions);
    }

    /**
     * Moves the selection after rows were inserted (count > 0) or removed (count < 0) at start.
     */
    void shiftSelection(int start, int count) {
        TreeSet<Integer> shifted = new TreeSet<>();
        Iterator<Integer> it = mSelectedPositions.iterator();
        while (it.hasNext()) {
            int position = it.next();
            if (position < start) {
                shifted.add(position);
            } else if (count > 0) {
                shifted.add(position + count);
            } else if (position >= start - count) {
                shifted.add(position + count);
            }
        }
        mSelectedPositions.clear();
        mSelectedPositions.addAll(shifted);
    }
}
