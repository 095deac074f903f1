/*
 * Shows the last recorded trap checks for the object of one mobile job, filtered by trap kind.
 * newInstance stores the job id in the arguments, onCreate reads it back, and init loads the job
 * once the views are bound. Each onResume rebuilds the spinner from an "Alle" entry plus each trap
 * kind of the job that has last values. The selected entry's trapKindId (-1 for "Alle") drives
 * setListAdapter, which reloads the RecyclerView, and every spinner selection reloads it again.
 * Tapping a row's circle opens an info dialog with that check's details and the trap's last
 * products.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.LastInfestTrapView;
import com.dalratia.pestsoft.db.LastJobTrap;
import com.dalratia.pestsoft.db.LastProduct;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.ProductUnit;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.Trap;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapUnit;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_prep_last)
public class PrepLastFragment extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "param1";
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private int mMobileJobId;
    private PlanMobileJob mCurrentJob;

    @ViewById(R.id.tv_preplast_title)
    TextView mTitleTextView;
    @ViewById(R.id.sp_prep_last_trapkind_type)
    Spinner mTrapKindSpinner;
    @ViewById(R.id.rv_prep_last_list)
    RecyclerView mListRecyclerView;


    public static PrepLastFragment newInstance(int mobileJobId) {
        PrepLastFragment_ fragment = new PrepLastFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, mobileJobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMobileJobId = getArguments().getInt(ARG_PARAM1);
        }
    }

    /**
     * The subclass calls this once the views are bound, which happens before onResume, so
     * mCurrentJob is loaded by the time onResume reads it. It runs again each time the view is
     * recreated.
     */
    @AfterViews
    void init() {
        // Get current job
        mCurrentJob = PlanMobileJob.findById(mMobileJobId);
        // set up the list
        mListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the trap kinds for the current job
        List<StatusWithQuantity> trapsList = new ArrayList<>();

        // Without a job the list stays empty, so the spinner is hidden and the title is shown
        // instead.
        if (mCurrentJob != null) {
            // Trap kinds come from the job's detail rows of entity type SYSTEMKIND in ascending
            // order. A kind is listed only if the job's object has last values for it.
            List<TrapKind> trapKinds = TrapKind.getTrapKindsInTrapKindIds(MobileDetailView.getMobileDetailIds(mCurrentJob.id().intValue(),
                    PlanMobileDetailsSchema.EntityType.SYSTEMKIND), Select.ORDER.ASC);
            for (TrapKind trapKind : trapKinds) {
                List<LastInfestTrapView> lastValuesByObjectAndTrapKind = LastInfestTrapView.getLastInfestTrapViewsForObjectAndTrapKind(mCurrentJob.objectId().intValue(), trapKind.id().intValue());
                if (!lastValuesByObjectAndTrapKind.isEmpty() && trapKind != null) {
                    // "Alle" is added just before the first kind that qualifies, so the list is
                    // either empty or holds "Alle" plus at least one kind. For example, kind K1
                    // with 3 last values and K2 with none give the entries Alle (id -1) and K1
                    // (quantity 3).
                    if (trapsList.size() == 0) {
                        trapsList.add(new StatusWithQuantity(getString(R.string.Alle)));
                    }
                    trapsList.add(new StatusWithQuantity(trapKind, lastValuesByObjectAndTrapKind.size()));
                }
            }
        }

        // Set the Spinner
        if (trapsList.isEmpty()) {
            // With nothing to choose, the title replaces the spinner and the list adapter is left
            // as it was.
            mTrapKindSpinner.setVisibility(View.GONE);
            mTitleTextView.setVisibility(View.VISIBLE);
        } else {
            mTrapKindSpinner.setVisibility(View.VISIBLE);
            mTitleTextView.setVisibility(View.GONE);
            mTrapKindSpinner.setAdapter(new TrapKindAdapter(getActivity(), trapsList));
            // Set the ListAdapter for the selected trap kind
            StatusWithQuantity selectedStatus = (StatusWithQuantity) mTrapKindSpinner.getSelectedItem();
            // A spinner with a newly set adapter selects position 0, so the first load uses "Alle"
            // with id -1, which means all last values of the object.
            setListAdapter(selectedStatus.trapKindId);
        }
        toggleSpinner();
    }

    /**
     * An id of -1 loads every last value of the job's object, and any other id loads only those of
     * that trap kind. Without a job an empty list is shown. Each call sets a new ListAdapter.
     */
    void setListAdapter(int trapKindId) {
        List<LastInfestTrapView> trapsInTrapKindIds = new ArrayList<>();
        if (mCurrentJob != null) {
            if (trapKindId == -1) {
                trapsInTrapKindIds = LastInfestTrapView.getLastInfestTrapViewsForObject(mCurrentJob.objectId().intValue());
            } else {
                trapsInTrapKindIds = LastInfestTrapView.getLastInfestTrapViewsForObjectAndTrapKind(mCurrentJob.objectId().intValue(), trapKindId);
            }
        }
        mListRecyclerView.setAdapter(new ListAdapter(trapsInTrapKindIds));
    }


    /**
     * Disables the spinner when its adapter has at most one entry, so there is no list to open.
     * The adapter set in onResume always holds two or more entries.
     */
    void toggleSpinner() {
        if (mTrapKindSpinner != null && mTrapKindSpinner.getAdapter() != null && mTrapKindSpinner.getAdapter().getCount() <= 1) {
            mTrapKindSpinner.setEnabled(false);
        } else if (mTrapKindSpinner != null) {
            mTrapKindSpinner.setEnabled(true);
        }
    }

    /**
     * The subclass wires this to the spinner's listener. onNothingSelected arrives as (false, -1)
     * and is ignored, which keeps the current list.
     */
    @ItemSelect(R.id.sp_prep_last_trapkind_type)
    public void onTrapKindSelect(boolean selected, int position) {
        if (selected && position != -1) {
            StatusWithQuantity selectedStatus = (StatusWithQuantity) mTrapKindSpinner.getSelectedItem();
            setListAdapter(selectedStatus.trapKindId);
        }
    }

    /**
     * A spinner entry is either a trap kind with the count of its last values, or a named
     * catch-all whose trapKindId and mQuantity stay -1. Only trapKindName is displayed; trapKindId
     * is what setListAdapter filters by.
     */
    class StatusWithQuantity {
        int trapKindId = -1;
        int mQuantity = -1;
        String trapKindName;

        StatusWithQuantity(TrapKind trapKind, int quantity) {
            trapKindId = (int) trapKind.id();
            trapKindName = trapKind.kindName();
            mQuantity = quantity;
        }

        StatusWithQuantity(String objectName) {
            this.trapKindName = objectName;
        }

    }

        /**
         * RecyclerView adapter over one list of LastInfestTrapView; each row looks up its
         * LastJobTrap and Trap while being bound.
         */
        class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

            private List<LastInfestTrapView> mDataSet;

            ListAdapter(List<LastInfestTrapView> dataSet) {
                this.mDataSet = dataSet;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.last_list_item, parent, false);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // The check date and status come from the LastJobTrap found by the view's
                // jobtrapId, and the rest of the row comes from the view's trap.
                LastInfestTrapView lastInfestTrapView = mDataSet.get(position);
                LastJobTrap lastJobTrap = LastJobTrap.findById(lastInfestTrapView.jobtrapId());
                Trap trap = lastInfestTrapView.getTrap();

                // Display the date
                String date = DateUtils.format(lastJobTrap.checkDateTime());
                holder.mDateTextView.setText(date);

                // Display the trap number and kind
                String firstRowText = trap.trapNumber() + " " + trap.getTrapKind();
                holder.mFirstRowTextView.setText(firstRowText);

                // The second row reads like "type (limitLabel 5) - infestLabel 2 unitName", with
                // both labels taken from string resources.
                String secondRowText = trap.getTrapType() + " (";
                String limitValue = getResources().getString(R.string.SchwellwertKurz);
                secondRowText += (limitValue + " " + trap.limitValue() + ") - ");
                String stand = getResources().getString(R.string.Befall);
                secondRowText += (stand +" " + lastInfestTrapView.trapinfestvalue() + " " + trap.getTrapUnit().unitName());

                holder.mSecondRowTextView.setText(secondRowText);

                // The third row shows the trap's path joined with "-".
                String pathString = trap.getPathString("-");
                holder.mThirdRowTextView.setText(pathString);

                // set the color
                GradientDrawable circleDrawable = (GradientDrawable) holder.mLastCircle.getBackground().mutate();
                StatusType trapStatus = lastJobTrap.getTrapStatus();
                if (trapStatus != null) {
                    circleDrawable.setColor(trapStatus.colorRGBHex());
                }
                // Stored on the holder so the circle's click listener reads the trap of the item
                // bound now, not of the item the holder was first created for.
                holder.lastJobTrap = lastJobTrap;
            }

            @Override
            public int getItemCount() {
                return mDataSet.size();
            }

            /**
             * Holds the row views and the LastJobTrap of the bound item. The circle listener is
             * attached once here and reused each time the holder is rebound.
             */
            class ViewHolder extends RecyclerView.ViewHolder {

                private final TextView mFirstRowTextView;
                private final TextView mSecondRowTextView;
                private final TextView mThirdRowTextView;
                private final TextView mDateTextView;
                private final TextView mLastCircle;
                private LastJobTrap lastJobTrap;

                ViewHolder(View itemView) {
                    super(itemView);
                    mFirstRowTextView = (TextView) itemView.findViewById(R.id.tv_last_list_first);
                    mSecondRowTextView = (TextView) itemView.findViewById(R.id.tv_last_list_second);
                    mThirdRowTextView = (TextView) itemView.findViewById(R.id.tv_last_list_third);
                    mDateTextView = (TextView) itemView.findViewById(R.id.tv_last_list_date);
                    mLastCircle = (TextView) itemView.findViewById(R.id.tv_last_circle);
                    mLastCircle.setOnClickListener(onLastCircle);
                }

                /**
                 * Builds the dialog text as "date, infestLabel value unit, status, limitLabel
                 * limit". If the trap has last products, a product section follows with one line
                 * per product: "date, name amount unitCode".
                 */
                View.OnClickListener onLastCircle = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A holder that has not been bound yet has no LastJobTrap, so only a fixed
                        // info text is shown.
                        if (lastJobTrap == null) {
                            // Show a dialog, that this LastJobTrap has no System yet
                            String info = getResources().getString(R.string.KeinSystem);
                            UiUtils.showInfoDialog(getActivity(),
                                    getResources().getString(R.string.ZuletztOhneDP), info);
                            return;
                        }
                        String dateAndStatus = DateUtils.format(lastJobTrap.checkDateTime()) + ", " +
                                getResources().getString(R.string.Befall) +" " +
                                lastJobTrap.trapInfestValue() + " ";
                        // display the unit
                        TrapUnit unit = lastJobTrap.getTrapUnit();
                        if (unit != null) {
                            dateAndStatus += (unit.unitName() + ", ");
                        }
                        StatusType statusType = lastJobTrap.getTrapStatus();
                        if (statusType != null) {
                            dateAndStatus += statusType.typeName() + ", ";
                        }
                        dateAndStatus += (getResources().getString(R.string.SchwellwertKurz) + " "
                                + lastJobTrap.limitValue());

                        // Products are read from the trap of this LastJobTrap, and the product
                        // section is added only when that list is not empty.
                        List<LastProduct> lastProducts = lastJobTrap.getTrap().getLastProducts();
                        if (!lastProducts.isEmpty()) {
                            String productNames = getResources().getString(R.string.Produkt) + ":";
                            for (LastProduct lastProduct : lastProducts) {
                                productNames += "\n";
                                Product product = lastProduct.getProduct();
                                ProductUnit productUnit = null;
                                // A product's date is shown only when the product itself was
                                // found. An entry without a product adds just the line break.
                                if (product != null && lastProduct.date() != null) {
                                    productNames += DateUtils.format(lastProduct.date()) + ", ";
                                }
                                if (product != null) {
                                    productUnit = product.getProductUnit();
                                    productNames += (product.productName() + " " + lastProduct.amount());
                                }
                                if (productUnit != null) {
                                    productNames += (" " + productUnit.unitCode());
                                }
                            }
                            dateAndStatus += ("\n" + productNames);
                        }

                        UiUtils.showInfoDialog(getActivity(),
                                getResources().getString(R.string.ZuletztOhneDP), dateAndStatus);
                    }
                };
            }
        }

    /**
     * Spinner adapter that shows only trap kind names. getView and getDropDownView share one
     * layout, so the closed spinner and its open list look alike.
     */
    private class TrapKindAdapter extends ArrayAdapter<StatusWithQuantity> {

        private List<StatusWithQuantity> mDataSet;
        private final LayoutInflater mInflater;

        TrapKindAdapter(@NonNull Context context, @NonNull List<StatusWithQuantity> dataset) {
            super(context, R.layout.spinner_status_type);
            this.mDataSet = dataset;
            // addAll puts the items into ArrayAdapter's own storage, which is what getItem and
            // getCount read.
            addAll(mDataSet);
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return createViewFromResource(position, convertView, parent);
        }

        private View createViewFromResource(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when one is passed in and inflates the layout only when
            // convertView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_status_type, parent, false);
            }

            StatusWithQuantity item = getItem(position);

            if (item != null) {
                // The layout's color swatch is hidden because StatusWithQuantity carries no color
                // to show.
                convertView.findViewById(R.id.v_status_color).setVisibility(View.GONE);
                TextView nameTextView = (TextView) convertView.findViewById(R.id.tv_status_name);
                nameTextView.setText(item.trapKindName);
            }
            return convertView;
        }
    }

}
