package com.dalratia.pestsoft.ui.objectstructure;

import android.support.v7.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Base of the rows of the structure, filter, copy and overview lists: a FlexibleAdapter item
 * identified by the id it is created with. Two items are equal when their ids are.
 */
public abstract class AbstractItem<VH extends RecyclerView.ViewHolder> extends AbstractFlexibleItem<VH> {

    private final Integer mId;

    public AbstractItem(Integer id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return mId != null && mId.equals(((AbstractItem) o).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
