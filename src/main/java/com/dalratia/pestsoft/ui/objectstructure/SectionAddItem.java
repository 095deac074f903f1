/*
 * Adds an "add section" row under a building in the structure list. Clicking it opens a dialog for
 * a section name. A non-empty name is passed to StructureListener.onSectionAdded together with the
 * building from the latest bind. An empty name keeps the dialog open with an error.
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
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.ui.StructureListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class SectionAddItem extends AbstractItem<SectionAddItem.AddViewHolder> {

    private StructureListener mListener;
    /**
     * The building this row adds sections to. It is copied into the holder on each bind.
     */
    private BuildingView mMobileBuilding;

    public SectionAddItem(int id, BuildingView mobileBuilding, StructureListener listener) {
        super(id);
        mMobileBuilding = mobileBuilding;
        mListener = listener;
        setHidden(false);
        setSelectable(false);
    }

    @Override
    public AddViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new AddViewHolder(view, adapter, mListener);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SectionAddItem.AddViewHolder holder,
                               int position, List payloads) {
        // A recycled holder gets the current building here, so the click handler always reports
        // the item it is showing.
        holder.mobileBuilding = mMobileBuilding;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_add_section_structure;
    }

    static class AddViewHolder extends ExpandableViewHolder {

        private BuildingView mobileBuilding;
        private TextView tvAdd;

        public AddViewHolder(View view, FlexibleAdapter adapter, final StructureListener listener) {
            super(view, adapter);

            tvAdd = (TextView) view.findViewById(R.id.tv_add);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Unlike RoomAddItem, the dialog view is inflated fresh on every click, so no
                    // field clearing is needed.
                    View v1 = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_add_section, null);
                    final TextInputLayout tilSection = (TextInputLayout) v1.findViewById(R.id.til_section);

                    tilSection.requestFocus();
                    InputMethodManager imm = (InputMethodManager) v1.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is forced open before the dialog appears.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // autoDismiss is off, so a rejected name keeps the dialog up and cancel must
                    // dismiss explicitly.
                    new MaterialDialog.Builder(tvAdd.getContext())
                            .autoDismiss(false)
                            .title(R.string.SectionHinzufuegen)
                            .customView(v1, true)
                            .positiveText(R.string.Hinzufuegen)
                            .negativeText(R.string.Abbrechen)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The field is looked up from the dialog, which holds the view
                                    // inflated above.
                                    final TextInputLayout tilBuilding = (TextInputLayout)dialog.findViewById(R.id.til_section);

                                    // A null or empty name shows an error and does not call the
                                    // listener.
                                    if (tilBuilding.getEditText().getText() == null || tilBuilding.getEditText().getText().toString().isEmpty()) {
                                        tilBuilding.setError(tvAdd.getContext().getString(R.string.SektionEingeben));
                                    } else {
                                        // The listener gets the building and the typed name.
                                        // Creating and saving the section is left to it.
                                        listener.onSectionAdded(mobileBuilding, tilBuilding.getEditText().getText().toString());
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
            });
        }
    }
}
