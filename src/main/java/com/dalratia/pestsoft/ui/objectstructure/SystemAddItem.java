/*
 * A list row that adds trap systems to one room. Tapping its add label opens a dialog that shows
 * the room's zone and tenant and proposes the next system number from the shared
 * ObjectStructureCount counters. On confirm it checks the amount and the number and passes them to
 * StructureListener.onSystemsAdded. The item keeps the building, section, room and job from its
 * constructor and copies them into the view holder on each bind. The click handler, wired once in
 * the holder constructor, reads those holder fields, so they stay null until the first bind.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SiteSystemTemplate;
import com.dalratia.pestsoft.db.TrapSchema;
import com.dalratia.pestsoft.ui.StructureListener;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class SystemAddItem extends AbstractItem<SystemAddItem.AddViewHolder> {

    private StructureListener mListener;
    private MobileJob mMobileJob;
    private SectionView mMobileSection;
    private RoomView mMobileRoom;
    private BuildingView mMobileBuilding;

    public SystemAddItem(Integer id, StructureListener listener, BuildingView building, SectionView section, RoomView room, MobileJob mobileJob) {
        super(id);

        mListener = listener;
        mMobileJob = mobileJob;

        mMobileBuilding = building;
        mMobileSection = section;
        mMobileRoom = room;

        // The row is always shown and is never part of adapter selection, unlike SystemItem rows.
        setHidden(false);
        setSelectable(false);
    }

    @Override
    public AddViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // The listener goes to the holder at creation because the click handler is attached in the
        // holder constructor; the room context arrives later through bindViewHolder.
        return new AddViewHolder(view, adapter, mListener);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AddViewHolder holder, int position, List payloads) {
        // Holders are recycled between items, so each bind overwrites the context the click
        // handler uses; a tap always acts on the item most recently bound to this holder.
        holder.mobileBuilding = mMobileBuilding;
        holder.mobileSection = mMobileSection;
        holder.mobileRoom = mMobileRoom;
        holder.mMobileJob = mMobileJob;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_add_system_structure;
    }

    /**
     * Returns true only when Integer.parseInt succeeds. Callers use it after the digits-only regex
     * to catch digit strings that overflow int, e.g. "3000000000" passes ^[0-9]+$ but fails here.
     */
    private static boolean fitsInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static class AddViewHolder extends ExpandableViewHolder {

        private BuildingView mobileBuilding;
        private SectionView mobileSection;
        private RoomView mobileRoom;
        private TextView tvAdd;
        private MobileJob mMobileJob;

        public AddViewHolder(final View view, FlexibleAdapter flexibleAdapter, final StructureListener listener) {
            super(view, flexibleAdapter);

            tvAdd = (TextView) view.findViewById(R.id.tv_add);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    // Create Dialog
                    View customDialogView = LayoutInflater.from(clickView.getContext()).inflate(R.layout.dialog_add_system, null);

                    // Zone
                    if (mobileRoom.getZone() != null) {
                        // Zone and tenant are filled in for display only; the confirm callback
                        // never reads et_zone or et_tenant.
                        EditText etZone = (EditText) customDialogView.findViewById(R.id.et_zone);
                        etZone.setText(mobileRoom.getZone().description());
                    } else {
                        customDialogView.findViewById(R.id.ll_zone).setVisibility(View.GONE);
                    }

                    // Mieter
                    if (mobileRoom.getTenantAddress() != null) {
                        EditText etTenant = (EditText) customDialogView.findViewById(R.id.et_tenant);
                        etTenant.setText(mobileRoom.getTenantAddress().company1());
                    } else {
                        customDialogView.findViewById(R.id.ll_tenant).setVisibility(View.GONE);
                    }

                    // System Id
                    final EditText etSystemId = (EditText) customDialogView.findViewById(R.id.et_system_id);
                    // The default number assumes a permanent system: with
                    // highestSystemCountPermanent 12 the field shows "13". Choosing a template in
                    // the spinner replaces it.
                    etSystemId.setText(String.valueOf(ObjectStructureCount.getInstance().highestSystemCountPermanent + 1));

                    // Systemauswahl
                    final MaterialSpinner msSystem = (MaterialSpinner) customDialogView.findViewById(R.id.ms_system);
                    // The spinner lists the templates TrapStructureAdapter supplies for this job
                    // and the room's zone id.
                    msSystem.setAdapter(new TrapStructureAdapter(view.getContext(), mMobileJob, mobileRoom.zoneId()));
                    msSystem.setOnEntrySelectedListener(new MaterialSpinner.OnEntrySelected() {
                        @Override
                        public void onSelected(boolean isSelected, Object item) {
                            // Reads the spinner's current selection rather than the callback
                            // argument. Every pick overwrites any number the user typed: a
                            // temporary template with highestSystemCountTemporary 4 sets "5".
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

                    // autoDismiss(false) keeps the dialog open when confirm fails validation, so
                    // each callback has to dismiss it explicitly.
                    final MaterialDialog addSystemDialog = new MaterialDialog.Builder(view.getContext())
                            .autoDismiss(false)
                            .title(R.string.SystemHinzufuegen)
                            .customView(customDialogView, true)
                            .positiveText(R.string.Hinzufuegen)
                            .negativeText(R.string.Abbrechen)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    SiteSystemTemplate siteSystemTemplate = (SiteSystemTemplate) msSystem.getSelectedItem();

                                    if (siteSystemTemplate != null) {
                                        // Only a selected template closes the dialog; location,
                                        // description, amount and number are still read from its
                                        // views after dismiss.
                                        dialog.dismiss();
                                        // Location
                                        TextInputLayout tilLocation = (TextInputLayout) dialog.findViewById(R.id.til_location);
                                        // Description
                                        TextInputLayout tilDescription = (TextInputLayout) dialog.findViewById(R.id.til_description);
                                        // Anzahl
                                        EditText etAmount = (EditText) dialog.findViewById(R.id.et_amout);
                                        String amount = etAmount.getText().toString();
                                        // Any amount that is not a plain non-negative int falls
                                        // back to "1": empty, "-2", "1.5" and "99999999999" all
                                        // become 1, while "0" passes and is sent as 0.
                                        if (amount == null || (amount != null && (amount.isEmpty() || !amount.matches("^[0-9]+$") || !fitsInt(amount)))) {
                                            amount = "1";
                                        }
                                        // System Id
                                        String systemId = etSystemId.getEditableText().toString();
                                        // An empty, non-numeric or overflowing number is replaced
                                        // by the next count for the template's availability, as
                                        // the spinner listener does. For example, a cleared field
                                        // with a temporary template and a temporary count of 7
                                        // gives 8. Both strings are then valid ints when
                                        // Integer.valueOf converts them for onSystemsAdded.
                                        if (systemId == null || (systemId != null && (systemId.isEmpty() || !systemId.matches("^[0-9]+$") || !fitsInt(systemId)))) {
                                            // No systemid set
                                            if (siteSystemTemplate.availability().intValue() == TrapSchema.TrapAvailability.PERMANENT.value()) {
                                                systemId = String.valueOf(ObjectStructureCount.getInstance().highestSystemCountPermanent + 1);
                                            } else {
                                                systemId = String.valueOf(ObjectStructureCount.getInstance().highestSystemCountTemporary + 1);
                                            }
                                        }

                                        // Add system to room
                                        listener.onSystemsAdded(mobileBuilding, mobileSection, mobileRoom, siteSystemTemplate, Integer.valueOf(systemId), Integer.valueOf(amount), tilLocation.getEditText().getText().toString(), tilDescription.getEditText().getText().toString());
                                    } else {
                                        // Set error, no system selected
                                        msSystem.setError(tvAdd.getContext().getString(R.string.SystemAuswaehlen));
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

                    // The spinner's onTouched hook is deferred to onShow, so it runs once the
                    // dialog is on screen rather than while it is being built.
                    addSystemDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            msSystem.onTouched();
                        }
                    });

                    addSystemDialog.show();
                }
            });
        }

    }

}
