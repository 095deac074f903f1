/*
 * Holds the pests of one trap job for a RecyclerView, loading them once by trap id and letting
 * callers append more through addPest. A swipe-item click on a row moves that pest from the shown
 * list into a separate to-delete list and fires DeleteCallback, so the owner can read getList and
 * getListToDelete when it saves. Each row shows the pest type, or the R.string.Schaedling text
 * when the type is null, then the infest value and trap unit.
 */
package com.dalratia.pestsoft.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJobTrapPest;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing the pests of a trap in a list whose items can be swiped away.
 */
class CaptureTrapPestListAdapter
        extends RecyclerView.Adapter<CaptureTrapPestListAdapter.PestViewHolder>
{
    private static final int SWIPE_DELETE = 0;

    private List<MobileJobTrapPest> mPestList;
    /**
     * Removed pests are kept here rather than discarded, so the owner can delete them later;
     * nothing in this class ever removes from this list.
     */
    private List<MobileJobTrapPest> mPestListToDelete;
    private DeleteCallback mCallback;

    CaptureTrapPestListAdapter(String mobileJobTrapId)
    {
        super();
        // The returned list is kept and changed in place by addPest and delete.
        mPestList = MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(mobileJobTrapId, false);
        mPestListToDelete = new ArrayList<>();
    }

    void addPest(MobileJobTrapPest pest)
    {
        this.mPestList.add(pest);
        notifyDataSetChanged();
    }

    public List<MobileJobTrapPest> getList()
    {
        return mPestList;
    }

    public List<MobileJobTrapPest> getListToDelete()
    {
        return mPestListToDelete;
    }

    @Override
    public PestViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final View view = inflater.inflate(R.layout.simple_list_item_with_remove, viewGroup, false);
        return new PestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PestViewHolder pestViewHolder, final int position)
    {
        pestViewHolder.bind(mPestList.get(position));
        // Each bind replaces the row's swipe listener, so a recycled row deletes the position it
        // was last bound for; leftRight and index are not used.
        pestViewHolder.mSwipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
            @Override
            public void onSwipeItemClick(boolean leftRight, int index) {
                delete(position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mPestList.size();
    }

    /**
     * The pest is copied to the delete list before it is removed, then the whole list is redrawn
     * and the callback fired; setCallback must have been called before any delete.
     */
    public void delete(int position)
    {
        mPestListToDelete.add(mPestList.get(position));
        mPestList.remove(position);
        notifyDataSetChanged();
        mCallback.deletePressed();
    }

    public void setCallback(DeleteCallback callback)
    {
        this.mCallback = callback;
    }

    static class PestViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTextView;
        private SwipeLayout mSwipeLayout;

        PestViewHolder(View view)
        {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.tv_list_with_remove);
            mSwipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
            mSwipeLayout.setEnabled(false, SWIPE_DELETE, true,
                    ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorDisabled),
                    ContextCompat.getColor(mSwipeLayout.getContext(), R.color.colorTextDisabled));
        }

        void bind(MobileJobTrapPest mobileJobTrapPest)
        {
            // Both branches join label, infest value and trap unit with single spaces; only the
            // label differs when the pest type is null.
            if (mobileJobTrapPest.getPestType() == null)
            {
                mTextView.setText(mTextView.getContext().getResources().getString(R.string.Schaedling) + " "
                        + mobileJobTrapPest.pestInfestValue() + " " + mobileJobTrapPest.getTrapUnit());
            }
            else
            {
                mTextView.setText(mobileJobTrapPest.getPestType() + " "
                        + mobileJobTrapPest.pestInfestValue() + " " + mobileJobTrapPest.getTrapUnit());
            }
        }
    }

    interface DeleteCallback
    {
        void deletePressed();
    }
}
