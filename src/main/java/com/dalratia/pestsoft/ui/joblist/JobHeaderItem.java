/*
 * Header row of an expandable, FlexibleAdapter-driven job list whose sub-items are JobItems. sort
 * and filter act in place on the inherited sub-item list, and equality goes by id alone. On
 * binding, the header's expanded state sets the triangle's rotation and the separator. The
 * ViewHolder asks the adapter to rebind after each expand or collapse so that state is redrawn.
 */
package com.dalratia.pestsoft.ui.joblist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JobHeaderItem extends AbstractExpandableHeaderItem<JobHeaderItem.ViewHolder, JobItem> {

    private String id;
    private String title;
    private boolean hasContent;

    /**
     * Shown as is beside the title. It stays empty until a caller assigns it, and a change shows
     * only on the next bind.
     */
    public String number = "";

    public JobHeaderItem(String id, String title, boolean hasContent) {
        super();
        this.id = id;
        this.title = title;
        this.hasContent = hasContent;
    }

    /**
     * A header with no sub-items is left alone.
     */
    void sort(Comparator<JobItem> comparator) {
        if (mSubItems == null) return;
        Collections.sort(mSubItems, comparator);
    }

    /**
     * A job is hidden when either its type check against invoked or its text check against filter
     * fails. Jobs are only marked hidden here, and the adapter is not told.
     */
    void filter(int invoked, String filter) {
        if (mSubItems == null) return;

        for (JobItem job : mSubItems) {
            job.setHidden (!(job.ofType(invoked) && job.contains(filter)));
        }
    }

    /**
     * Two headers with the same id are equal whatever their title or content. id must not be null.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof JobHeaderItem) {
            JobHeaderItem inItem = (JobHeaderItem) inObject;
            return this.id.equals(inItem.id);
        }
        return false;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder (view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        holder.mTitle.setText(title);
        holder.mNumber.setText(number);

        // Example: a header without content points at 270 degrees, and a header with content
        // points at 180 when expanded and 0 when collapsed.
        if (!hasContent) {
            holder.mTriangleView.setRotation(270f);
        }
        else {
            holder.mTriangleView.setRotation(isExpanded() ? 180f : 0f);
        }
        holder.mTriangleView.setEnabled(isEnabled());

        // The separator is hidden for header 3 and while expanded, and shown otherwise.
        if (id.equals("3") || isExpanded())
            holder.mSeparatorView.setVisibility(View.GONE);
        else
            holder.mSeparatorView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.job_list_header;
    }

    class ViewHolder extends ExpandableViewHolder  {

        final LinearLayout mLayout;
        final TextView mTitle;
        final TextView mNumber;
        final View mTriangleView;
        View mSeparatorView;

        ViewHolder (View view , FlexibleAdapter adapter) {
            super (view, adapter, true);

            mLayout = view.findViewById(R.id.ll_header);
            mTitle = view.findViewById(R.id.cb_sectionName);
            mNumber = view.findViewById(R.id.tv_number);
            mTriangleView = view.findViewById(R.id.v_header_triangle);
            mSeparatorView = view.findViewById(R.id.v_separator);
        }

        @Override
        protected void expandView(int position) {
            super.expandView(position);

            // The adapter's state is checked again after super, and the change is applied only if
            // it actually took effect. Notifying with a payload rebinds this header, so
            // bindViewHolder redraws the triangle.
            if (mAdapter.isExpanded(position)) {
                mAdapter.notifyItemChanged(position, true);
                mSeparatorView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void collapseView(int position) {
            super.collapseView(position);

            // Same as expandView, but the separator is shown again once the header has really
            // collapsed.
            if (!mAdapter.isExpanded(position)) {
                mAdapter.notifyItemChanged(position, true);
                mSeparatorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
