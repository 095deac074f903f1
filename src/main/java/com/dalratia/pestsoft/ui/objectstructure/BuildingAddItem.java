/*
 * Renders a non-selectable list row whose only job is to let the user add a building. Its view
 * holder wires a click on the row's text to a dialog with one text input. A non-empty entry is
 * handed to StructureListener.onBuildingAdded and closes the dialog, while an empty one shows an
 * inline error and keeps the dialog open. Nothing is bound per position, so every row built from
 * this item behaves the same.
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
import com.dalratia.pestsoft.ui.StructureListener;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public class BuildingAddItem extends AbstractItem<BuildingAddItem.AddViewHolder> {

    Context mContext;
    StructureListener mListener;

    /**
     * The listener is kept so createViewHolder can hand it to each holder. setHidden(false) and
     * setSelectable(false) keep the row visible and out of selection.
     */
    public BuildingAddItem(Integer id, Context context, StructureListener listener) {
        super(id);
        mContext = context;
        mListener = listener;

        setHidden(false);
        setSelectable(false);
    }

    @Override
    public AddViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new AddViewHolder(view, adapter, mListener);
    }

    /**
     * Left empty because the layout holds only fixed text, and the click handler is set once in
     * the holder's constructor.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AddViewHolder holder, int position, List payloads) {
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_add_building_structure;
    }

    static class AddViewHolder extends ExpandableViewHolder {

        private TextView tvAdd;

        /**
         * The listener is final so the anonymous click and dialog callbacks can capture it. Each
         * click inflates a fresh dialog view, so no typed text carries over between openings.
         */
        public AddViewHolder(View view, FlexibleAdapter adapter, final StructureListener listener) {
            super(view, adapter);

            tvAdd = (TextView) view.findViewById(R.id.tv_add);

            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_add_building, null);
                    dialogView.findViewById(R.id.til_building).requestFocus();
                    InputMethodManager imm = (InputMethodManager) dialogView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard up before the dialog is shown, so the user can type
                    // at once.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    // autoDismiss(false) means button presses do not close the dialog by
                    // themselves. Each callback calls dismiss() itself, which lets the positive
                    // button leave the dialog open to show a validation error.
                    new MaterialDialog.Builder(tvAdd.getContext())
                            .autoDismiss(false)
                            .title(R.string.BuildingHinzufuegen)
                            .customView(dialogView, true)
                            .positiveText(R.string.Hinzufuegen)
                            .negativeText(R.string.Abbrechen)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.til_building);
                                    // Null or empty text counts as missing. Whitespace-only text
                                    // passes, since only isEmpty() is tested.
                                    if (textInputLayout.getEditText().getText() == null || textInputLayout.getEditText().getText().toString().isEmpty()) {
                                        textInputLayout.setError(tvAdd.getContext().getString(R.string.BuildingEingeben));
                                    } else {
                                        listener.onBuildingAdded(textInputLayout.getEditText().getText().toString());
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }
}
