/*
 * A selectable, swipeable list row for one trap system, showing its name, availability, type, path
 * and matching zone from a SystemTrapView. A left swipe offers edit, which opens a dialog built
 * from the add-system layout, and a second action. That action deactivates or removes the system
 * depending on its install and control dates. Every outcome is reported to StructureListener.
 * Selection lives on the item in mSelected, changed from outside through toggleChecked and check.
 * The checkbox shows it only while the StructureAdapter has an action mode, and a checkbox tap
 * goes through the adapter's onItemLongClick.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telsalio.accordionswipelayout.library.SwipeLayout;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.SiteSystemTemplate;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.ui.StructureListener;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SystemItem extends AbstractItem<SystemItem.SystemViewHolder> {

    /**
     * Swipe indices match the order of the label array passed to setLeftTexts: index 0 is edit,
     * index 1 is delete or deactivate.
     */
    private static final int SWIPE_EDIT = 0;
    private static final int SWIPE_DELETE = 1;

    private StructureListener mListener;
    private ExpandableRoomItem mParentRoom;
    private MobileJob mMobileJob;
    private SystemTrapView systemTrapView;
    private StructureAdapter mStructureAdapter;
    /**
     * Selection is kept on the item rather than the holder so that it survives view recycling;
     * bindViewHolder copies it back into the checkbox.
     */
    private boolean mSelected;

    public SystemItem(Integer id, SystemTrapView systemTrapView, StructureListener listener, MobileJob mobileJob, ExpandableRoomItem parentRoom, StructureAdapter structureAdapter) {
        super(id);
        mListener = listener;
        mStructureAdapter = structureAdapter;
        mSelected = false;
        this.systemTrapView = systemTrapView;
        mMobileJob = mobileJob;
        mParentRoom = parentRoom;

        setHidden(false);
        setSelectable(true);
    }

    @Override
    public String toString() {
        // Builds "number kind type location" and skips kind or type when they are null. For
        // example, number 5, kind "Box", no type and location "Kitchen" give "5 Box Kitchen".
        String text = systemTrapView.number().toString();
        if (systemTrapView.getTrapKind() != null) {
            text += " " + systemTrapView.getTrapKind().kindName();
        }
        if (systemTrapView.getTrapType() != null) {
            text += " " + systemTrapView.getTrapType().typeName();
        }
        text += " " + systemTrapView.posDescription();
        return text;
    }

    public ExpandableRoomItem getParent() {
        return mParentRoom;
    }

    public SystemTrapView getMobileSystem() {
        return systemTrapView;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.system_list_item_structure;
    }

    /**
     * Reports selectable in every case, whatever setSelectable was given, so the adapter can
     * include this row in a multi-selection.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public SystemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new SystemViewHolder(view, adapter, mStructureAdapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final SystemItem.SystemViewHolder holder, int position, List payloads) {

        // Every view update below requires a system view; with null, the holder keeps whatever an
        // earlier bind put there.
        if (systemTrapView != null) {
            holder.tvName.setText(systemTrapView.getName());

            // Any availability other than the PERMANENT value is labelled temporary; the label
            // appears in parentheses, e.g. "(Permanent)".
            String availabilityText = holder.tvAvail.getContext().getResources().getString(R.string.Temporaer);
            if (systemTrapView.availability().intValue() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                availabilityText = holder.tvAvail.getContext().getResources().getString(R.string.Permanent);
            }
            holder.tvAvail.setText("(" + availabilityText + ")");

            holder.tvType.setText(systemTrapView.getTypeText(holder.tvType.getContext()));

            holder.tvPath.setText(systemTrapView.getPathText(mMobileJob.id(), true, true));

            List<SiteZone> siteZones = SiteZone.getZonesForObject(systemTrapView.objectId());
            // The zone line appears only when zoneType is positive and the object has at least
            // zoneType zones. It then shows the first zone with an equal zoneType as "2;
            // description". Each non-matching zone visited first hides the line again, so with no
            // match it stays hidden.
            if (systemTrapView.zoneType() != null && systemTrapView.zoneType() > 0 && siteZones.size() >= systemTrapView.zoneType()) {
                for (SiteZone siteZone : siteZones) {
                    if (siteZone != null) {
                        if (siteZone.zoneType().equals(systemTrapView.zoneType())) {
                            holder.tvZone.setVisibility(View.VISIBLE);
                            holder.tvZone.setText(siteZone.zoneType() + "; " + siteZone.description());
                            break;
                        } else {
                            holder.tvZone.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.tvZone.setVisibility(View.GONE);
            }

            // SwipeEnabled
            holder.swipeLayout.setEnabled(true, SWIPE_EDIT, true, ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled), ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled));
            holder.swipeLayout.setEnabled(true, SWIPE_DELETE, true, ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorDisabled), ContextCompat.getColor(holder.swipeLayout.getContext(), R.color.colorTextDisabled));

            Date dateInstalled = null;
            try {
                if (systemTrapView.dateInstalled() != null) {
                    // The timestamp pattern is tried first. A value without a time part fails it
                    // and is retried as a date only. If both fail, dateInstalled stays null.
                    dateInstalled = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(systemTrapView.dateInstalled());
                }
            } catch (ParseException e1) {
                try {
                    dateInstalled = new SimpleDateFormat("yyyy-MM-dd").parse(systemTrapView.dateInstalled());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            Date controlDateTime = null;
            try {
                if (mMobileJob.controlDateTime() != null) {
                    // The control time accepts only the full timestamp pattern; an unparseable
                    // value leaves controlDateTime null.
                    controlDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mMobileJob.controlDateTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Deactivate is chosen in two cases. Either the job has no control time and the system
            // has a nonzero trapId, or the system was installed before the job's control time. In
            // every other case the second swipe action deletes: for example, no control time and
            // trapId 0 give false.
            holder.deactivate = (controlDateTime == null && systemTrapView.trapId() != null && systemTrapView.trapId() != 0) || (dateInstalled != null && controlDateTime != null && dateInstalled.before(controlDateTime));

            // The second label follows the same decision: Inaktiv when deactivating, Loeschen when
            // removing.
            holder.swipeLayout.setLeftTexts(new String[]{
                    holder.swipeLayout.getContext().getString(R.string.Bearbeiten),
                    holder.swipeLayout.getContext().getString((holder.deactivate) ? R.string.Inaktiv : R.string.Loeschen)});

            // The listener is replaced on every bind so it captures this item's system view;
            // holder.deactivate is read at tap time, after the bind above has set it.
            holder.swipeLayout.setOnSwipeItemClickListener(new SwipeLayout.OnSwipeItemClickListener() {
                @Override
                public void onSwipeItemClick(boolean left, int index) {
                    Context context = holder.swipeLayout.getContext();

                    // Only left swipes are handled; right swipes and any other index do nothing.
                    if (left) {
                        // Left Swipes
                        switch (index) {
                            case SWIPE_EDIT:
                                showEditDialog(context);
                                break;

                            case SWIPE_DELETE:
                                if (holder.deactivate) {
                                    mListener.onSystemsDeactivated(systemTrapView);
                                } else {
                                    // Removal first looks up the job's MobileJobTrap by job id,
                                    // trapId and uuid, and passes it to onSystemRemoved with the
                                    // flag set to true.
                                    MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJob.id(), systemTrapView.trapId(), systemTrapView.uuid());
                                    mListener.onSystemRemoved(systemTrapView, mobileJobTrap, true);
                                }
                                break;
                        }
                    }

                }
            });

            // Struktur bearbeiten
            if (mStructureAdapter.getActionMode() != null) {
                // The checkbox appears only while the adapter has an action mode and then mirrors
                // mSelected; outside that mode it is hidden and forced unchecked.
                holder.cbSelected.setVisibility(View.VISIBLE);
                holder.cbSelected.setChecked(mSelected);
            } else {
                holder.cbSelected.setVisibility(View.GONE);
                holder.cbSelected.setChecked(false);
            }
        }

    }

    void toggleChecked() {
        // Changes only the item's state; the checkbox shows the new value on the next bind.
        mSelected = !mSelected;
    }

    void check(boolean check) {
        mSelected = check;
    }

    /**
     * Opens an edit dialog on the add-system layout with the zone, tenant and amount rows hidden,
     * prefilled from the current system. On confirm it applies the dialog values to a MobileSystem
     * from getMobileSystem and passes it to onSystemEdited.
     */
    private void showEditDialog(final Context context) {
        View customDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_system, null);

        // Zone (not relevant here)
        LinearLayout llZone = (LinearLayout) customDialogView.findViewById(R.id.ll_zone);
        llZone.setVisibility(View.GONE);

        // Mieter (not relevant here)
        LinearLayout llTenant = (LinearLayout) customDialogView.findViewById(R.id.ll_tenant);
        llTenant.setVisibility(View.GONE);

        // Anzahl (not relevant here)
        LinearLayout llAmount = (LinearLayout) customDialogView.findViewById(R.id.ll_amount);
        llAmount.setVisibility(View.GONE);

        // System Id
        final EditText etSystemId = (EditText) customDialogView.findViewById(R.id.et_system_id);
        etSystemId.setText("" + systemTrapView.number());
        // The number starts read-only; it is re-enabled below only for a system that is not
        // installed.
        etSystemId.setEnabled(false);


        // Systemauswahl
        final MaterialSpinner msSystem = (MaterialSpinner) customDialogView.findViewById(R.id.ms_system);
        // Templates are loaded for the parent room's zone id, so mParentRoom must hold a room
        // before this dialog opens.
        final TrapStructureAdapter mSiteSystemTemplateAdapter = new TrapStructureAdapter(context, mMobileJob, mParentRoom.getRoom().zoneId());

        msSystem.setAdapter(mSiteSystemTemplateAdapter);
        // Preselects the first template whose system, type, kind, unit and limit value all equal
        // the system's. A template with any of these null never matches, and with no match
        // setSelection is never called.
        for (int i = 0; i < msSystem.getAdapter().getCount(); i++) {
            SiteSystemTemplate siteSystemTemplate = (SiteSystemTemplate) msSystem.getAdapter().getItem(i);

            if (siteSystemTemplate != null) {
                if (siteSystemTemplate.trapSystemId() != null && siteSystemTemplate.trapSystemId().equals(systemTrapView.trapSystemId())
                        && siteSystemTemplate.trapTypeId() != null && siteSystemTemplate.trapTypeId().equals(systemTrapView.trapTypeId())
                        && siteSystemTemplate.trapKindId() != null && siteSystemTemplate.trapKindId().equals(systemTrapView.trapKindId())
                        && siteSystemTemplate.trapUnitId() != null && siteSystemTemplate.trapUnitId().equals(systemTrapView.trapUnitId())
                        && siteSystemTemplate.limitValue() != null && siteSystemTemplate.limitValue().equals(systemTrapView.limitValue())) {
                    msSystem.setSelection(i);
                    break;
                }
            }
        }

        // Only edit system Id if system is not installed
        if (systemTrapView.trapId() == null || systemTrapView.trapId() == 0) {
            etSystemId.setEnabled(true);
            msSystem.setEnabled(true);
            msSystem.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected() {
                @Override
                public void onSelected(boolean isSelected, Object item) {
                    SiteSystemTemplate siteSystemTemplate = (SiteSystemTemplate) msSystem.getSelectedItem();
                    if (siteSystemTemplate != null) {
                        if (siteSystemTemplate.availability().intValue() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                            etSystemId.setText(String.valueOf(ObjectStructureCount.getInstance().highestSystemCountPermanent + 1));
                        } else {
                            etSystemId.setText(String.valueOf(ObjectStructureCount.getInstance().highestSystemCountTemporary + 1));
                        }
                    }
                }
            });
        } else {
            // An installed system keeps both its number and its template fixed.
            etSystemId.setEnabled(false);
            msSystem.setEnabled(false);
        }

        // Location
        final TextInputLayout tilLocation = (TextInputLayout) customDialogView.findViewById(R.id.til_location);
        tilLocation.getEditText().setText(systemTrapView.posDescription());
        // Description
        final TextInputLayout tilDescription = (TextInputLayout) customDialogView.findViewById(R.id.til_description);
        tilDescription.getEditText().setText(systemTrapView.description());

        // Dialog erzeugen
        final MaterialDialog addSystemDialog = new MaterialDialog.Builder(context)
                .autoDismiss(false)
                .title(R.string.Bearbeiten)
                .customView(customDialogView, true)
                .positiveText(R.string.OK)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // With no template selected the spinner shows an error and the dialog
                        // stays open, because autoDismiss is off.
                        SiteSystemTemplate siteSystemTemplate = (SiteSystemTemplate) msSystem.getSelectedItem();

                        if (siteSystemTemplate != null) {
                            // Create updated system object
                            MobileSystem mobileSystem = systemTrapView.getMobileSystem(mMobileJob.id());
                            // Location and description are applied to every system, installed or
                            // not.
                            mobileSystem.posDescription(tilLocation.getEditText().getText().toString());
                            mobileSystem.description(tilDescription.getEditText().getText().toString());

                            // Number and template are copied only when the built MobileSystem has
                            // a null or 0 systemId.
                            if (mobileSystem.systemId() == null || mobileSystem.systemId() == 0) {
                                // Only allow systemid editing if system wasn't installed
                                if (etSystemId.getText().toString() != null && !etSystemId.getText().toString().isEmpty()) {
                                    // An empty number field leaves the system's existing number
                                    // unchanged.
                                    mobileSystem.systemNumber(Integer.valueOf(etSystemId.getText().toString()));
                                }

                                SiteSystemTemplate selectedSystem = (SiteSystemTemplate) msSystem.getSelectedItem();

                                if (selectedSystem != null) {
                                    // All template fields are copied; the template's trapSystemId
                                    // is stored as the system group id.
                                    mobileSystem.trapKindId(selectedSystem.trapKindId());
                                    mobileSystem.trapTypeId(selectedSystem.trapTypeId());
                                    mobileSystem.trapUnitId(selectedSystem.trapUnitId());
                                    mobileSystem.limitValue(selectedSystem.limitValue());
                                    mobileSystem.systemGroupId(selectedSystem.trapSystemId());
                                    mobileSystem.siteSystemTemplateId(selectedSystem.siteSystemTplId());
                                }
                            }

                            // The listener receives the updated object before the dialog closes.
                            mListener.onSystemEdited(mobileSystem);

                            dialog.dismiss();
                        } else {
                            // Set error, no system selected
                            msSystem.setError(context.getString(R.string.SystemAuswaehlen));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();

        addSystemDialog.show();
    }

    static class SystemViewHolder extends ExpandableViewHolder {

        private TextView tvName;
        private TextView tvAvail;
        private TextView tvType;
        private TextView tvPath;
        private TextView tvZone;
        private SwipeLayout swipeLayout;
        private CheckBox cbSelected;

        /**
         * Starts as true but is overwritten by every bind that has a system view.
         */
        private boolean deactivate = true;

        public SystemViewHolder(View view, FlexibleAdapter adapter, final StructureAdapter structureAdapter) {
            super(view, adapter);

            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvAvail = (TextView) view.findViewById(R.id.tv_avail);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvPath = (TextView) view.findViewById(R.id.tv_path);
            tvZone = (TextView) view.findViewById(R.id.tv_zone);
            cbSelected = (CheckBox) view.findViewById(R.id.cb_selected);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.sl_layout);

            // Click and long click on the swipe layout go to the holder itself, so the adapter's
            // normal item click handling applies.
            swipeLayout.setOnClickListener(this);
            swipeLayout.setOnLongClickListener(this);
            cbSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checkbox tap does not change mSelected directly; it asks the adapter to
                    // handle a long click at this holder's position.
                    structureAdapter.onItemLongClick(getPosition());
                }
            });

        }

    }

}
