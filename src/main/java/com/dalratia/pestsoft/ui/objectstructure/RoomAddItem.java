/*
 * Adds an "add room" row to the structure list. Clicking it opens a dialog for a room name, an
 * optional description and a zone. On confirm it calls StructureListener.onRoomAdded with the
 * section given at bind time. The dialog's content view and zone spinner are built once per view
 * holder and reused on every click, so the fields are cleared by hand. The zone list is loaded for
 * the object id passed when the holder is created.
 */
package com.dalratia.pestsoft.ui.objectstructure;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.SiteZone;
import com.dalratia.pestsoft.ui.RoomZoneAdapter;
import com.dalratia.pestsoft.ui.StructureListener;
import com.dalratia.pestsoft.ui.spinner.MaterialSpinner;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class RoomAddItem extends AbstractItem<RoomAddItem.SystemAddViewHolder> {

    private int mObjectId;
    private SectionView mSectionId;
    private int mPlanMobileJobId;
    private StructureListener mListener;

    public RoomAddItem(Integer id, StructureListener listener, int objectId, SectionView sectionId,
                       int planMobileJobId) {
        super(id);
        mListener = listener;
        mObjectId = objectId;
        mSectionId = sectionId;
        mPlanMobileJobId = planMobileJobId;
        setHidden(false);
        setSelectable(false);
    }


    @Override
    public SystemAddViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // The listener, job id and object id are fixed at holder creation. Only the section is
        // refreshed per bind.
        return new SystemAddViewHolder(view, adapter, mListener, mPlanMobileJobId, mObjectId);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SystemAddViewHolder holder, int position, List payloads) {
        // The holder keeps the section from its latest bind, and that section is the one
        // onRoomAdded receives.
        holder.section = mSectionId;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_add_room_structure;
    }

    static class SystemAddViewHolder extends ExpandableViewHolder {

        private SectionView section;
        private TextView tvAdd;

        public SystemAddViewHolder(final View view, FlexibleAdapter adapter, final StructureListener listener,
                                   int planMobileJobId, int objectId) {
            super(view, adapter);
            // Inflated once per holder and shown again in each new dialog, so text typed earlier
            // persists unless it is cleared.
            final View v = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_add_room, null);

            final MaterialSpinner msZone = (MaterialSpinner) v.findViewById(R.id.ms_zone);
            // When the object has no zones, the spinner is disabled and left without an adapter.
            // getSelectedItem then gives no zone, and zoneType stays 0.
            if (!SiteZone.getZonesForObject(objectId).isEmpty()) {
                RoomZoneAdapter zoneAdapter = new RoomZoneAdapter(v.getContext(), objectId);
                msZone.setAdapter(zoneAdapter);
            } else {
                msZone.setEnabled(false);
            }


            final TextInputLayout tilRoom = (TextInputLayout) v.findViewById(R.id.til_room);
            final TextInputLayout tilDescription = (TextInputLayout) v.findViewById(R.id.til_description);

            tvAdd = (TextView) view.findViewById(R.id.tv_add);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Both fields are emptied before each dialog opens, because the same view is
                    // reused.
                    tilDescription.getEditText().getText().clear();
                    tilRoom.getEditText().getText().clear();
                    tilRoom.requestFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // autoDismiss is off and outside touches do not cancel, so the dialog closes
                    // only through the explicit dismiss calls below.
                    new MaterialDialog.Builder(tvAdd.getContext())
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .title(R.string.RoomHinzufuegen)
                            .customView(v, true)
                            .positiveText(R.string.Hinzufuegen)
                            .negativeText(R.string.Abbrechen)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    final TextInputLayout tilRoom = (TextInputLayout) dialog.findViewById(R.id.til_room);

                                    // A null or empty room name shows an error and leaves the
                                    // dialog open for correction.
                                    if (tilRoom.getEditText().getText() == null ||
                                            tilRoom.getEditText().getText().toString().isEmpty()) {
                                        tilRoom.setError(tvAdd.getContext().getString(R.string.RoomEingeben));
                                    } else {
                                        SiteZone zone = (SiteZone) msZone.getSelectedItem();
                                        // Defaults to 0 when no zone is selected.
                                        int zoneType = 0;
                                        if (zone != null) zoneType = zone.zoneType();
                                        final TextInputLayout tilDescription = (TextInputLayout) dialog.findViewById(R.id.til_description);
                                        // A blank description is passed on as an empty string,
                                        // never null.
                                        String description = "";
                                        if (tilDescription.getEditText().getText() != null &&
                                                !tilDescription.getEditText().getText().toString().isEmpty()) {
                                            description = tilDescription.getEditText().getText().toString();
                                        }

                                        listener.onRoomAdded(section, tilRoom.getEditText().getText().toString(),
                                                description, zoneType);
                                        // The room name is cleared on success and on cancel. The
                                        // description is cleared only when the dialog next opens.
                                        tilRoom.getEditText().getText().clear();
                                        dialog.dismiss();
                                    }
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ((TextInputLayout) dialog.findViewById(R.id.til_room)).getEditText().getText().clear();
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
    }
}
