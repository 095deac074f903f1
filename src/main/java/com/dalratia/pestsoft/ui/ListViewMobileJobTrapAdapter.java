/*
 * Shows the traps of one mobile job in a RecyclerView, one row per MobileJobTrap in the list given
 * to the constructor. onCreateViewHolder inflates the shared list item and hands each holder the
 * job id and display mode. onBindViewHolder passes the trap at the bound position to
 * ViewHolder.bind. bind looks up the trap's SystemTrapView and builds the name, infest, pest,
 * position, status and open-action texts from that view and the job. It then tints the count badge
 * and status circle, and the mode switch decides last which rows stay visible.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;

import java.util.List;

class ListViewMobileJobTrapAdapter extends RecyclerView.Adapter<ListViewMobileJobTrapAdapter.ViewHolder> {
    /**
     * The caller's list itself is held, not a copy, so changes the caller makes show after the
     * usual notify calls.
     */
    private List<MobileJobTrap> mTraps;
    /**
     * Display mode, read only by the switch at the end of ViewHolder.bind; values other than 1, 2
     * and 3 leave the visibility bind set.
     */
    private int mMode;
    /**
     * Job id used to resolve trap paths and to look up the job's actions for each trap.
     */
    private String mMobileJobId;

    ListViewMobileJobTrapAdapter(String mobileJobId, List<MobileJobTrap> mobileJobTraps, int mode) {
        mTraps = mobileJobTraps;
        mMode = mode;
        mMobileJobId = mobileJobId;
    }

    public List<MobileJobTrap> getList() {
        return mTraps;
    }

    @Override
    public ListViewMobileJobTrapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here too
        // would add it twice.
        View photoView = inflater.inflate(R.layout.listview_item, parent, false);

        // Every holder gets the same mode and job id, so a holder stays valid when it is recycled
        // for another position.
        return new ListViewMobileJobTrapAdapter.ViewHolder(photoView, mMode, mMobileJobId);
    }

    @Override
    public void onBindViewHolder(ListViewMobileJobTrapAdapter.ViewHolder viewHolder, int position) {
        MobileJobTrap jobTrap = mTraps.get(position);
        viewHolder.bind(jobTrap);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mTraps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFirstTextView;
        private TextView mSecondTextView;
        private TextView mThirdTextView;
        private TextView mFourthTextView;
        private TextView mFifthTextView;
        private TextView mPestTextView;
        private TextView mCountTextView;
        private TextView mStatusCircleTextView;
        /**
         * Copies of the adapter's mode and job id, because bind runs inside the static holder with
         * no reference to the adapter.
         */
        private int mMode;
        private String mMobileJobId;

        ViewHolder(View itemView, int mode, String mobileJobId) {
            super(itemView);
            mFirstTextView = itemView.findViewById(R.id.tv_list_first);
            mSecondTextView = itemView.findViewById(R.id.tv_list_second);
            mPestTextView = itemView.findViewById(R.id.tv_list_specific_pests);
            mThirdTextView = itemView.findViewById(R.id.tv_list_third);
            mFourthTextView = itemView.findViewById(R.id.tv_list_fourth);
            mFifthTextView = itemView.findViewById(R.id.tv_list_fifth);
            mCountTextView = itemView.findViewById(R.id.tv_trap_count);
            mStatusCircleTextView = itemView.findViewById(R.id.tv_status);
            mMode = mode;
            mMobileJobId = mobileJobId;
        }

        void bind(MobileJobTrap jobTrap)
        {
            Context context = mFirstTextView.getContext();
            // These defaults are what the row shows when the trap is null or its SystemTrapView is
            // not found: an empty name, the infest label alone and the position label alone.
            String mobileJobTrapName = "";
            String trapInfest = context.getResources().getString(R.string.Befall) + " ";
            // No trailing space here; the space is appended only when a path follows.
            String trapPosition = context.getResources().getString(R.string.Wo);
            String trapStatus = "";
            String actionsToDo = "";

            SpannableStringBuilder specificInfests = null;

            // A NullPointerException anywhere in this block is only logged. Text variables not yet
            // rebuilt keep their defaults, and visibility already changed stays changed.
            try
            {
                if (jobTrap != null)
                {
                    // The trap is resolved by its trap id or the system uuid, so traps stored
                    // under either key are found.
                    SystemTrapView systemTrapView = SystemTrapView.getSystemTrapToIdOrUuid(jobTrap.trapId(), jobTrap.uuidSystem());
                    if (systemTrapView != null) {
                        mobileJobTrapName = systemTrapView.getName();

                        StringBuilder builder = new StringBuilder();
                        builder.append(trapInfest);
                        builder.append(jobTrap.trapInfestValue());
                        builder.append(" ");
                        builder.append(jobTrap.getTrapUnit().unitName());
                        // Label, value and unit are joined with single spaces; a value of 3 with a
                        // unit named "Stk" gives the label followed by "3 Stk".
                        trapInfest = builder.toString();

                        specificInfests = jobTrap.getSpecificInfestsString();

                        StringBuilder builderPosition = new StringBuilder();
                        builderPosition.append(trapPosition);
                        builderPosition.append(" ");
                        // The path is resolved against this holder's job id; the two true flags
                        // are passed through unchanged.
                        builderPosition.append(systemTrapView.getPathText(mMobileJobId, true, true));
                        trapPosition = builderPosition.toString();

                        mCountTextView.setVisibility(View.VISIBLE);
                        TrapKind kind = systemTrapView.getTrapKind();
                        // Colour 0 is fully transparent, so a trap without a TrapKind shows an
                        // uncoloured badge.
                        int color = 0;

                        if (kind != null) {
                            color = kind.colorRGBHex();
                        }

                        GradientDrawable newBackground;
                        // mutate() gives this view its own drawable state, so recolouring one
                        // row's badge does not recolour other rows that share the same background.
                        newBackground = (GradientDrawable) mCountTextView.getBackground().mutate();
                        newBackground.setColor(color);

                        // The status text row is hidden without a status, and the status circle is
                        // tinted only when a status exists.
                        if (jobTrap.getTrapStatus() == null) {
                            mFourthTextView.setVisibility(View.GONE);
                        } else {
                            mFourthTextView.setVisibility(View.VISIBLE);
                            trapStatus = trapStatus + jobTrap.getTrapStatus().typeName();
                            ((GradientDrawable) mStatusCircleTextView.getBackground().mutate()).setColor(jobTrap.getTrapStatus().colorRGBHex());
                        }

                        // Only actions that reference this trap, by trap id or uuid, within this
                        // job are fetched.
                        List<MobileJobAction> mobileJobActions = MobileJobAction.getMobileJobActionConsideringOpenActions(mMobileJobId, ReferenceType.TRAP, systemTrapView.trapId(), systemTrapView.uuid(), 0);
                        if (mobileJobActions != null && !mobileJobActions.isEmpty()) {
                            mFifthTextView.setVisibility(View.VISIBLE);

                            StringBuilder stringBuilderActions = new StringBuilder();
                            stringBuilderActions.append(context.getResources().getString(R.string.MassNahmen));
                            stringBuilderActions.append(":");
                            // Header line first, then one "- " line per action.
                            stringBuilderActions.append("\n");

                            for (MobileJobAction item : mobileJobActions) {
                                stringBuilderActions.append("- ");
                                stringBuilderActions.append(item.getActionText(true));
                                stringBuilderActions.append("\n");
                            }

                            // trim() drops the last newline; two actions give the header line
                            // followed by "- a" and "- b" with no trailing line break.
                            actionsToDo = stringBuilderActions.toString().trim();
                        } else {
                            mFifthTextView.setVisibility(View.GONE);
                        }

                    }

                }
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
            }

            // The texts are set outside the try, so a recycled row is always overwritten, even
            // when the lookup failed.
            mFirstTextView.setText(mobileJobTrapName);
            mSecondTextView.setText(trapInfest);
            mPestTextView.setText(specificInfests);
            mThirdTextView.setText(trapPosition);
            mFourthTextView.setText(trapStatus);
            mFifthTextView.setText(actionsToDo);

            // display mode of the list
            switch (mMode) {
                // This switch runs after the try, so it overrides visibility set above. Mode 1
                // hides the infest, pest and status rows. Mode 2 shows the infest row, shows the
                // status circle only for a trap with a status, shows the pest row only for
                // non-null specificInfests, and hides the
                // status text. Mode 3 hides the infest row and tints the status text with the
                // status colour. Any other mode keeps the earlier visibility.
                case 1:
                    mSecondTextView.setVisibility(View.GONE);
                    mPestTextView.setVisibility(View.GONE);
                    mFourthTextView.setVisibility(View.GONE);
                    break;
                case 2:
                    if (specificInfests == null) {
                        mPestTextView.setVisibility(View.GONE);
                    } else {
                        mPestTextView.setVisibility(View.VISIBLE);
                    }

                    mSecondTextView.setVisibility(View.VISIBLE);
                    // jobTrap is checked again because this switch also runs when bind received
                    // null.
                    if (jobTrap != null && jobTrap.getTrapStatus() != null) {
                        mStatusCircleTextView.setVisibility(View.VISIBLE);
                    } else {
                        mStatusCircleTextView.setVisibility(View.GONE);
                    }
                    mFourthTextView.setVisibility(View.GONE);
                    break;
                case 3:
                    mSecondTextView.setVisibility(View.GONE);
                    if (jobTrap != null) {
                        StatusType type = jobTrap.getTrapStatus();
                        if (type != null) {
                            // The status colour is applied as the text colour of the status row.
                            mFourthTextView.setTextColor(type.colorRGBHex());
                        }
                    }

                    break;
            }
        }

    }
}
