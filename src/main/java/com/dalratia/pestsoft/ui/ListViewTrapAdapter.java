/*
 * Shows a job's traps as rows in a RecyclerView. The adapter keeps the trap list, a display mode
 * and a mobile job uuid, and hands the mode and uuid to each ViewHolder when it is created. On
 * each bind, ViewHolder.bind builds row text from the trap's own data. It adds the job-specific
 * trap record, which gives the status and specific infests, and the job's actions for that trap,
 * both looked up by job uuid, trap id and trap uuid. Last, the mode decides which of those rows
 * stay visible.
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
import com.dalratia.pestsoft.db.TrapSchema;

import java.util.List;

class ListViewTrapAdapter extends RecyclerView.Adapter<ListViewTrapAdapter.ViewHolder> {
    /**
     * Held by reference: getList returns this same object, and the item count and positions come
     * from it directly.
     */
    private List<SystemTrapView> mTraps;
    /**
     * Selects one of the cases in ViewHolder.bind (1 to 4); any other value leaves the visibility
     * set while building the row unchanged.
     */
    private int mMode;
    /**
     * Key used in every per-row database lookup, so all rows show data for one job.
     */
    private String mMobileJobUuid;


    ListViewTrapAdapter(String mobileJobUuid, List<SystemTrapView> traps, int activityMode) {
        mTraps = traps;
        mMode = activityMode;
        mMobileJobUuid = mobileJobUuid;
    }


    public List<SystemTrapView> getList() {
        return mTraps;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, parent, false);
        // Each holder gets its own copy of mode and uuid at creation; changing them on the adapter
        // later does not reach existing holders.
        return new ViewHolder(v, mMode, mMobileJobUuid);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mTraps.get(position));
    }


    @Override
    public int getItemCount() {
        return mTraps.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        // listview_item views
        private TextView mFirstTextView;
        private TextView mAvailTextView;
        private TextView mSecondTextView;
        private TextView mPestTextView;
        private TextView mThirdTextView;
        private TextView mFourthTextView;
        private TextView mFifthTextView;
        private TextView mCountTextView;
        private TextView mStatusCircleTextView;

        /**
         * Copied from the adapter; decides which views bind hides.
         */
        private int mMode;
        private String mMobileJobUuid;


        ViewHolder(View itemView, int mode, String mobileJobUuid) {
            super(itemView);

            mFirstTextView = (TextView) itemView.findViewById(R.id.tv_list_first);
            mAvailTextView = (TextView) itemView.findViewById(R.id.tv_avail);
            mSecondTextView = (TextView) itemView.findViewById(R.id.tv_list_second);
            mPestTextView = (TextView) itemView.findViewById(R.id.tv_list_specific_pests);
            mThirdTextView = (TextView) itemView.findViewById(R.id.tv_list_third);
            mFourthTextView = (TextView) itemView.findViewById(R.id.tv_list_fourth);
            mFifthTextView = (TextView) itemView.findViewById(R.id.tv_list_fifth);
            mCountTextView = (TextView) itemView.findViewById(R.id.tv_trap_count);
            mStatusCircleTextView = (TextView) itemView.findViewById(R.id.tv_status);

            mMode = mode;
            mMobileJobUuid = mobileJobUuid;
        }


        /**
         * Builds the six row strings first, starting from their label defaults, then applies
         * mode-based visibility, and sets all texts at the end. If trap is null, only the defaults
         * are shown, and the availability text, count colour and visibility from an earlier bind
         * on this recycled view stay as they were.
         */
        void bind(SystemTrapView trap) {
            Context context = mFirstTextView.getContext();
            String firstString = "";
            String secondString = context.getResources().getString(R.string.Befall) + " ";
            String thirdString = context.getResources().getString(R.string.Wo);
            String fouthString = "";
            String fifthString = "";
            SpannableStringBuilder pestString = null;
            MobileJobTrap mobileJobTrap = trap == null ? null : MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(
                    mMobileJobUuid, trap.trapId(), trap.uuid());

            if (trap != null) {
                // A NullPointerException in any step below skips the remaining steps; strings
                // built before it are still shown.
                try {
                    firstString = trap.getName();
                    String avail = "";

                    if (trap.availability() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                        avail = avail + context.getResources().getString(R.string.Permanent);
                    } else {
                        avail = avail + context.getResources().getString(R.string.Temporaer);
                    }

                    mAvailTextView.setText("(" + avail + ")");

                    // The unit name is appended only when both a unit id is set and the unit
                    // resolves. For example, infest value 3 with unit "cm" gives the label, then "
                    // 3 cm".
                    if (trap.trapUnitId() == 0 || trap.getTrapUnit() == null) {
                        secondString = secondString + trap.trapInfestValue() + " ";
                    } else {
                        secondString = secondString + trap.trapInfestValue() + " " + trap.getTrapUnit().unitName();
                    }

                    if (mobileJobTrap != null) {
                        pestString = mobileJobTrap.getSpecificInfestsString();
                    }

                    thirdString = thirdString + " " + trap.getPathText(mMobileJobUuid, true, true);

                    mCountTextView.setVisibility(View.VISIBLE);

                    TrapKind trapKind = trap.getTrapKind();
                    // Stays 0, a fully transparent colour int, when the trap has no kind.
                    int color = 0;

                    if (trapKind != null) {
                        color = trapKind.colorRGBHex();
                    }

                    ((GradientDrawable) mCountTextView.getBackground().mutate()).setColor(color);
                    // TrapStatus
                    if (mobileJobTrap != null && mobileJobTrap.getTrapStatus() != null) {
                        // With a status, the fourth row shows its type name and the status circle
                        // takes the status colour; the circle's visibility is set only in mode 2.
                        mFourthTextView.setVisibility(View.VISIBLE);
                        fouthString += mobileJobTrap.getTrapStatus().typeName();
                        ((GradientDrawable) mStatusCircleTextView.getBackground().mutate()).setColor(mobileJobTrap.getTrapStatus().colorRGBHex());
                    } else {
                        mFourthTextView.setVisibility(View.GONE);
                    }

                    // Actions
                    List<MobileJobAction> actions = MobileJobAction.getMobileJobActionConsideringOpenActions(
                            mMobileJobUuid, ReferenceType.TRAP, trap.trapId(), trap.uuid(), 0);

                    if (actions != null && !actions.isEmpty()) {
                        mFifthTextView.setVisibility(View.VISIBLE);
                        // For two actions this gives the label, ":\n- first\n- second\n", and
                        // trim() drops the final newline.
                        fifthString = context.getResources().getString(R.string.MassNahmen) + ":\n";

                        for (MobileJobAction action : actions) {
                            fifthString += "- " + action.getActionText(true) + "\n";
                        }

                        fifthString = fifthString.trim();
                    } else {
                        mFifthTextView.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // hidden fields
            switch (mMode) {
                // Mode 1 hides the infest value, specific pests and status text even when data
                // exists.
                case 1:
                    mSecondTextView.setVisibility(View.GONE);
                    mPestTextView.setVisibility(View.GONE);
                    mFourthTextView.setVisibility(View.GONE);
                    break;

                case 2:
                    // The pest row appears only when a job trap record supplied a specific infests
                    // string.
                    if (pestString == null) {
                        mPestTextView.setVisibility(View.GONE);
                    } else {
                        mPestTextView.setVisibility(View.VISIBLE);
                    }

                    mSecondTextView.setVisibility(View.VISIBLE);
                    if (mobileJobTrap != null && mobileJobTrap.getTrapStatus() != null) {
                        mStatusCircleTextView.setVisibility(View.VISIBLE);
                    } else {
                        mStatusCircleTextView.setVisibility(View.GONE);
                    }
                    // The status text is hidden in mode 2 even when a status exists. Only the
                    // colored circle shows it, and only for a trap with a status.
                    mFourthTextView.setVisibility(View.GONE);
                    break;

                case 3:
                    // Mode 3 keeps whatever visibility the status text got above, and only tints
                    // it with the status colour.
                    mSecondTextView.setVisibility(View.GONE);

                    if (mobileJobTrap != null && mobileJobTrap.getTrapStatus() != null) {
                        StatusType trapStatus = mobileJobTrap.getTrapStatus();
                        mFourthTextView.setTextColor(trapStatus.colorRGBHex());
                    }

                    break;

                case 4:
                // Mode 4 hides the infest, status and actions rows, leaving name, availability,
                // pests and path.
                try {
                    mSecondTextView.setVisibility(View.GONE);
                    mFourthTextView.setVisibility(View.GONE);
                    mFifthTextView.setVisibility(View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Texts are set even on hidden views, so a later visibility change shows current data.
            mFirstTextView.setText(firstString);
            mSecondTextView.setText(secondString);
            mPestTextView.setText(pestString);
            mThirdTextView.setText(thirdString);
            mFourthTextView.setText(fouthString);
            mFifthTextView.setText(fifthString);
        }
    }
}
