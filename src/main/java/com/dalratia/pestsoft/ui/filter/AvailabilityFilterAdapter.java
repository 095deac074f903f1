/*
 * Spinner adapter offering three availability filters, each a Pair of a localized label and a
 * TrapSchema.TrapAvailability value. The labels are read from string resources once, at
 * construction.
 */
package com.dalratia.pestsoft.ui.filter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.TrapSchema;

public class AvailabilityFilterAdapter extends ArrayAdapter<AvailabilityFilterAdapter.Pair>  {

    Pair mPermanent;
    Pair mTemporary;
    Pair mAll;

    /**
     * Constructor
     *
     * @param context The current context.
     */
    public AvailabilityFilterAdapter(Context context) {
        super(context, R.layout.spinner_filter);

        mPermanent = new Pair(context.getResources().getString(R.string.Permanent), TrapSchema.TrapAvailability.PERMANENT);
        mTemporary = new Pair(context.getResources().getString(R.string.Temporaer), TrapSchema.TrapAvailability.TEMPORARY);
        mAll = new Pair(context.getResources().getString(R.string.Alle), TrapSchema.TrapAvailability.ALL);

        addBasicFilters();
    }

    private void addBasicFilters()
    {
        // Insertion order fixes the spinner positions: All at 0, Permanent at 1, Temporary at 2.
        add(mAll);
        add(mPermanent);
        add(mTemporary);
    }

    public class Pair
    {
        Pair(String text, TrapSchema.TrapAvailability filter)
        {
            this.text = text;
            this.filter = filter;
        }

        String text;
        public TrapSchema.TrapAvailability filter;

        /**
         * ArrayAdapter displays items through toString, so the spinner shows the label while
         * callers read filter.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
