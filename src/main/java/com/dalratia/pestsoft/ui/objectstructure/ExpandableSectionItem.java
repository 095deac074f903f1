/*
 * Shows one building section as an expandable header row in a FlexibleAdapter list, with its own
 * child rows and a displayed system count. Each bind sets the header text, the arrow rotation and
 * the swipe actions. A left swipe either opens a rename dialog or hands the section's
 * MobileSection to the StructureListener for removal. The rename dialog saves the new name to the
 * MobileSection, copies it into the SectionView and then tells the listener. The count shown is a
 * working value that callers can raise temporarily and later reset to a separately kept initial
 * value.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.ui.StructureListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSectionItem extends AbstractItem<ExpandableSectionItem.SectionViewHolder>
        implements IExpandable<ExpandableSectionItem.SectionViewHolder, AbstractItem>,
        IHeader<ExpandableSectionItem.SectionViewHolder> {

    /**
     * Swipe-action indices. bindViewHolder uses them to enable each action, and onSwipeItemClick
     * compares the clicked index against them.
     */
    private static final int SWIPE_EDIT = 0;
    private static final int SWIPE_DELETE = 1;

    private boolean mExpanded = false;
    /**
     * Stays null until the first addSubItem, so getSubItems returns null for a section without
     * children.
     */
    private List<AbstractItem> mSubItems;
    private int mExpansionLevel;
    private SectionView mSection;
    /**
     * Value shown in the count badge. mInitalSystemCount is the baseline it can be reset to.
     */
    private int mSystemCount = 0;
    private int mInitalSystemCount = 0;
    private ExpandableBuildingItem mParentBuilding;
    private StructureListener mListener;
    private String mMobileJobUUID;

    public ExpandableSectionItem(Integer id, SectionView section, StructureListener listener,
                                 ExpandableBuildingItem parentBuilding, String mobileJobUUID) {
        super(id);
        mListener = listener;
        mMobileJobUUID = mobileJobUUID;
        mSection = section;
        mParentBuilding = parentBuilding;
        setHidden(false);
        setSelectable(false);
    }

    public ExpandableBuildingItem getParent() {
        return mParentBuilding;
    }

    @Override
    public String toString() {
        return mSection.sectionName();
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public void setExpansionLevel(int expansionLevel) {
        mExpansionLevel = expansionLevel;
    }

    @Override
    public List<AbstractItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(AbstractItem subItem) {
        // The list is created lazily, so a section that never gets children never allocates one.
        if (mSubItems == null) mSubItems = new ArrayList<>();
        mSubItems.add(subItem);
    }

    public boolean removeSubItem(int subIndex) {
        // An out-of-range index, or a list that was never created, returns false instead of
        // throwing.
        if (mSubItems != null && subIndex >= 0 && subIndex < mSubItems.size()) {
            mSubItems.remove(subIndex);
            return true;
        }
        return false;
    }

    public SectionView getSection() {
        return mSection;
    }


    @Override
    public int getExpansionLevel() {
        return mExpansionLevel;
    }

    @Override
    public SectionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SectionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final SectionViewHolder holder, int position, List payloads) {
        // The arrow is set from the stored state on every bind, because a recycled holder may
        // still show another item's rotation.
        holder.v_header_triangle.setRotation(isExpanded() ? 180.0f : 0.0f);

        if (mSection != null) {
            holder.tv_header.setText(mSection.sectionName());
            int disabledBack = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled);
            int disabledText = ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled);
            // A section counts as default when it has no id or id 0, and that flag is what the
            // delete action receives.
            boolean isDefaultSection = (mSection.sectionId() == null || mSection.sectionId() == 0);
            // The edit action is passed true unconditionally. Both calls also pass the disabled
            // colours fetched above.
            holder.swipeLayout.setEnabled(true, SWIPE_EDIT, true, disabledBack, disabledText);
            holder.swipeLayout.setEnabled(true, SWIPE_DELETE, isDefaultSection, disabledBack, disabledText);

            // The listener is set again on every bind, so a recycled holder's swipe acts on the
            // section bound last, not on an earlier one.
            holder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                @Override
                public void onSwipeItemClick(boolean left, int index) {
                    final Context context = holder.swipeLayout.getContext();

                    // Only the left-side swipe items are handled. Right-side clicks are ignored.
                    if (left) {
                        switch (index) {
                            case SWIPE_EDIT:
                                showEditDialog(context);
                                break;
                            case SWIPE_DELETE:
                                // This item does not remove itself or its sub-items. The listener
                                // gets the MobileSection for this job and decides what to do.
                                mListener.onSectionRemoved(mSection.getMobileSection(mMobileJobUUID));
                                break;
                        }
                    }
                }
            });
        }

        // Appending an empty string turns the int into text. Calling setText with a bare int would
        // be read as a resource id.
        holder.tvSystemCount.setText(mSystemCount + "");
    }

    private void showEditDialog(final Context context) {

        // The dialog layout is inflated fresh on each call and prefilled with the current name.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_add_section, null);
        final TextInputLayout tilSection = (TextInputLayout) v.findViewById(R.id.til_section);
        tilSection.getEditText().setText(mSection.sectionName());

        tilSection.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open even before the dialog is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // autoDismiss is off, so the dialog stays open after OK when the name is empty. That means
        // the negative button must dismiss it explicitly.
        new MaterialDialog.Builder(context)
                .autoDismiss(false)
                .title(R.string.Bearbeiten)
                .customView(v, true)
                .positiveText(R.string.OK)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        final TextInputLayout tilSection = (TextInputLayout) dialog.findViewById(R.id.til_section);

                        // An empty name only sets an error on the field and keeps the dialog open.
                        if (tilSection.getEditText().getText().toString().isEmpty()) {
                            tilSection.setError(context.getString(R.string.BuildingEingeben));
                        } else {
                            // The name is written to both the stored MobileSection and the
                            // in-memory SectionView, so the next bind shows it without reloading.
                            MobileSection sec = mSection.getMobileSection(mMobileJobUUID);
                            sec.sectionName(tilSection.getEditText().getText().toString());
                            mSection.sectionName(tilSection.getEditText().getText().toString());
                            sec.save();
                            // The listener is called after save, so it sees the persisted record.
                            mListener.onSectionEdited(sec);
                            dialog.dismiss();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    public void setSystemCount(int systemCount) {
        mSystemCount = systemCount;
    }

    public int getSystemCount() {
        return mSystemCount;
    }

    /**
     * Changes only the displayed count, not the baseline. For example, with a baseline of 3,
     * passing 2 shows 5 until setSystemCountToInitial sets it back to 3.
     */
    public void incrementTempSystemCount(int amount) {
        mSystemCount += amount;
    }

    public void incrementInitialSystemCount(int amount) {
        mInitalSystemCount += amount;
    }

    public void setSystemCountToInitial() {
        setSystemCount(mInitalSystemCount);
    }

    /**
     * Setting the baseline also overwrites the displayed count, which drops any pending temporary
     * increments.
     */
    public void setInitalSystemCount(int mInitalSystemCount) {
        this.mInitalSystemCount = mInitalSystemCount;
        setSystemCount(this.mInitalSystemCount);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_header_item;
    }

    static class SectionViewHolder extends ExpandableViewHolder {

        private TextView tv_header;
        private TextView tvSystemCount;
        private View v_header_triangle;
        private SwipeLayout swipeLayout;

        public SectionViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);
            // Click and long-click on the swipe row go to ExpandableViewHolder's own handlers,
            // which toggle expansion.
            swipeLayout.setOnClickListener(this);
            swipeLayout.setOnLongClickListener(this);
            tv_header = (TextView) view.findViewById(R.id.cb_sectionName);
            tvSystemCount = (TextView) view.findViewById(R.id.tvSystemCount);
            v_header_triangle = view.findViewById(R.id.v_header_triangle);
        }

        @Override
        protected boolean isViewExpandableOnClick() {
            // The arrow turns before the base class decides whether the click expands. Its result
            // is passed through unchanged.
            v_header_triangle.setRotation(180f);
            return super.isViewExpandableOnClick();
        }

        @Override
        protected boolean isViewCollapsibleOnClick() {
            v_header_triangle.setRotation(0f);
            return super.isViewCollapsibleOnClick();
        }
    }

}
