package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the FlexibleAdapter 5.0 API (eu.davidea.flexibleadapter.FlexibleAdapter), written
 * from its callers in this app. The adapter is given the top level items; the rows it shows are
 * those items that are not hidden, each followed by the rows of its sub items while it is an
 * expanded IExpandable (the sub items of a hidden expanded item are shown too). Headers are
 * items like any other; with setDisplayHeadersAtStartUp(true) the header of an ISectionable
 * item is shown before it when the list does not hold it yet. Each item's layout resource is
 * its view type; the item creates and binds its view holder. Selection (SelectableAdapter)
 * follows the rows when they move.
 */
public class FlexibleAdapter<T extends IFlexible> extends SelectableAdapter {

    /** Called with the row's view and position; true when the row's selection may have changed. */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;

    protected RecyclerView mRecyclerView;

    private final List<T> mTopItems = new ArrayList<>();
    private final List<T> mItems = new ArrayList<>();
    private final Map<Integer, T> mTypeInstances = new HashMap<>();
    private boolean mHeadersShown = false;
    private boolean mStickyHeaders = false;
    private float mStickyHeaderElevation = 0;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        this(items, listeners, false);
    }

    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        if (items != null) {
            mTopItems.addAll(items);
        }
        buildRows(mItems);
        addListener(listeners);
        setHasStableIds(stableIds);
    }

    /** Takes the listeners (OnItemClickListener, OnItemLongClickListener) the object implements. */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemLongClickListener) {
            mItemLongClickListener = (OnItemLongClickListener) listener;
        }
        return this;
    }

    public FlexibleAdapter<T> removeListener(Object listener) {
        if (listener != null && listener == mItemClickListener) {
            mItemClickListener = null;
        }
        if (listener != null && listener == mItemLongClickListener) {
            mItemLongClickListener = null;
        }
        return this;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /* ---------------- data set ---------------- */

    /**
     * Replaces the top level items and rebuilds the rows from them (hidden flags and expanded
     * states as they are now). Selected items that still have a row stay selected.
     */
    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    public void updateDataSet(List<T> items, boolean animate) {
        List<T> selected = new ArrayList<>();
        for (Integer position : getSelectedPositions()) {
            if (position < mItems.size()) {
                selected.add(mItems.get(position));
            }
        }
        mTopItems.clear();
        if (items != null) {
            mTopItems.addAll(items);
        }
        mItems.clear();
        buildRows(mItems);
        List<Integer> positions = new ArrayList<>();
        for (T item : selected) {
            int position = indexOfIdentity(item);
            if (position >= 0) {
                positions.add(position);
            }
        }
        setSelectedPositions(positions);
        notifyDataSetChanged();
    }

    /** Removes every item and row. */
    public void clear() {
        int count = mItems.size();
        mTopItems.clear();
        mItems.clear();
        setSelectedPositions(new ArrayList<Integer>());
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    private void buildRows(List<T> out) {
        Set<Object> added = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (T item : mTopItems) {
            addRows(item, out, added);
        }
    }

    @SuppressWarnings("unchecked")
    private void addRows(T item, List<T> out, Set<Object> added) {
        if (item == null) {
            return;
        }
        if (mHeadersShown && item instanceof ISectionable) {
            IHeader header = ((ISectionable) item).getHeader();
            if (header != null && !header.isHidden() && !added.contains(header)) {
                out.add((T) header);
                added.add(header);
            }
        }
        if (!item.isHidden()) {
            out.add(item);
            added.add(item);
        }
        if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) {
            addSubRows((IExpandable) item, out, added);
        }
    }

    @SuppressWarnings("unchecked")
    private void addSubRows(IExpandable expandable, List<T> out, Set<Object> added) {
        List<T> subItems = expandable.getSubItems();
        if (subItems == null) {
            return;
        }
        for (T subItem : new ArrayList<>(subItems)) {
            addRows(subItem, out, added);
        }
    }

    /** All items below the expandable, at every depth, shown or not. */
    @SuppressWarnings("unchecked")
    private void collectDescendants(IExpandable expandable, Set<Object> out) {
        List<IFlexible> subItems = expandable.getSubItems();
        if (subItems == null) {
            return;
        }
        for (IFlexible subItem : subItems) {
            if (subItem != null && out.add(subItem) && subItem instanceof IExpandable) {
                collectDescendants((IExpandable) subItem, out);
            }
        }
    }

    private int indexOfIdentity(Object item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The row currently showing the item (the same instance, else an equal one), or -1. */
    public int getGlobalPositionOf(IFlexible item) {
        if (item == null) {
            return -1;
        }
        int position = indexOfIdentity(item);
        return position >= 0 ? position : mItems.indexOf(item);
    }

    /** The row of the item; this adapter has no scrollable headers or footers before the items. */
    public int getCardinalPositionOf(IFlexible item) {
        return getGlobalPositionOf(item);
    }

    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    /** The rows now shown, in order. */
    public List<T> getCurrentItems() {
        return Collections.unmodifiableList(mItems);
    }

    /**
     * Every header of the data set, shown or not: header items among the items and sub items at
     * any depth, and the headers of sectionable items.
     */
    public List<IHeader> getHeaderItems() {
        List<IHeader> headers = new ArrayList<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        for (T item : mTopItems) {
            collectHeaders(item, headers, seen);
        }
        return headers;
    }

    private void collectHeaders(IFlexible item, List<IHeader> headers, Set<Object> seen) {
        if (item == null || !seen.add(item)) {
            return;
        }
        if (item instanceof ISectionable) {
            IHeader header = ((ISectionable) item).getHeader();
            if (header != null && !seen.contains(header)) {
                collectHeaders(header, headers, seen);
            }
        }
        if (item instanceof IHeader) {
            headers.add((IHeader) item);
        }
        if (item instanceof IExpandable && ((IExpandable) item).getSubItems() != null) {
            for (Object subItem : ((IExpandable) item).getSubItems()) {
                collectHeaders((IFlexible) subItem, headers, seen);
            }
        }
    }

    public boolean isEnabled(int position) {
        T item = getItem(position);
        return item != null && item.isEnabled();
    }

    @Override
    public boolean isSelectable(int position) {
        T item = getItem(position);
        return item != null && item.isSelectable();
    }

    /* ---------------- headers ---------------- */

    /** With true, the header of each sectionable item is shown before it. */
    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        if (mHeadersShown != displayHeaders) {
            mHeadersShown = displayHeaders;
            updateDataSet(new ArrayList<>(mTopItems));
        }
        return this;
    }

    public boolean areHeadersShown() {
        return mHeadersShown;
    }

    /** Recorded only: the rows keep scrolling with the list. */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        mStickyHeaders = sticky;
        return this;
    }

    public boolean areHeadersSticky() {
        return mStickyHeaders;
    }

    public FlexibleAdapter<T> setStickyHeaderElevation(float elevation) {
        mStickyHeaderElevation = elevation;
        return this;
    }

    public float getStickyHeaderElevation() {
        return mStickyHeaderElevation;
    }

    /* ---------------- expand / collapse ---------------- */

    public boolean isExpandable(int position) {
        return getItem(position) instanceof IExpandable;
    }

    public boolean isExpanded(int position) {
        T item = getItem(position);
        return item instanceof IExpandable && ((IExpandable) item).isExpanded();
    }

    /**
     * Shows the sub items of the expandable item at this position below it.
     *
     * @return the number of rows added
     */
    public int expand(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        List subItems = expandable.getSubItems();
        if (subItems == null || subItems.isEmpty()) {
            return 0;
        }
        if (expandable.isExpanded() && countSubRows(position, expandable) > 0) {
            return 0;
        }
        removeSubRows(position, expandable);
        expandable.setExpanded(true);
        List<T> rows = new ArrayList<>();
        Set<Object> added = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        added.addAll(mItems);
        addSubRows(expandable, rows, added);
        mItems.addAll(position + 1, rows);
        shiftSelection(position + 1, rows.size());
        notifyItemChanged(position, Boolean.TRUE);
        if (!rows.isEmpty()) {
            notifyItemRangeInserted(position + 1, rows.size());
        }
        return rows.size();
    }

    /**
     * Hides the rows of the sub items of the expanded item at this position; expanded items
     * below it are collapsed too.
     *
     * @return the number of rows removed
     */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        Set<Object> descendants = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        collectDescendants(expandable, descendants);
        for (Object descendant : descendants) {
            if (descendant instanceof IExpandable) {
                ((IExpandable) descendant).setExpanded(false);
            }
        }
        int removed = removeSubRows(position, expandable);
        expandable.setExpanded(false);
        notifyItemChanged(position, Boolean.FALSE);
        return removed;
    }

    private int countSubRows(int position, IExpandable expandable) {
        Set<Object> descendants = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        collectDescendants(expandable, descendants);
        int count = 0;
        while (position + 1 + count < mItems.size() && descendants.contains(mItems.get(position + 1 + count))) {
            count++;
        }
        return count;
    }

    private int removeSubRows(int position, IExpandable expandable) {
        int count = countSubRows(position, expandable);
        if (count > 0) {
            mItems.subList(position + 1, position + 1 + count).clear();
            shiftSelection(position + 1, -count);
            notifyItemRangeRemoved(position + 1, count);
        }
        return count;
    }

    /** Expands every expandable row, also those that expanding shows. */
    public int expandAll() {
        return expandAll(-1);
    }

    /** Expands the rows of this expansion level (-1: every level). */
    public int expandAll(int level) {
        int count = 0;
        for (int position = 0; position < mItems.size(); position++) {
            T item = mItems.get(position);
            if (item instanceof IExpandable
                    && (level < 0 || ((IExpandable) item).getExpansionLevel() == level)) {
                count += expand(position);
            }
        }
        return count;
    }

    public void collapseAll() {
        for (int position = mItems.size() - 1; position >= 0; position--) {
            if (position < mItems.size() && isExpanded(position)) {
                collapse(position);
            }
        }
    }

    /* ---------------- RecyclerView.Adapter ---------------- */

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        int viewType = item.getLayoutRes();
        if (!mTypeInstances.containsKey(viewType)) {
            mTypeInstances.put(viewType, item);
        }
        return viewType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = mTypeInstances.get(viewType);
        if (item == null) {
            throw new IllegalStateException("No item with layout " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return item.createViewHolder(view, (FlexibleAdapter) this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        holder.itemView.setActivated(isSelected(position));
        item.bindViewHolder((FlexibleAdapter) this, holder, position, payloads);
    }
}
