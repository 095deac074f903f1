/*
 * init() runs once the views are bound. It installs the toolbar as action bar, loads every job
 * whose signature filename column is not the empty string, and hands the jobs to SignatureAdapter.
 * The adapter fills each row with the job's order number, its signatory and the picture loaded
 * from the job's signature file path.
 */
package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.utils.BitmapUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The hidden list of the customer signatures kept on this device (six taps in the Impressum):
 * each job with a signature file shows its order number, signatory and the signature picture.
 */
@EActivity(R.layout.activity_signatures_list)
public class SignaturesListActivity extends ThemeAndLanguageChangeActivity {

    @ViewById(R.id.tb_toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.lv_signatures)
    ListView mSignaturesListView;

    @ViewById(R.id.tv_no_signatures)
    TextView mEmptyTextView;

    @AfterViews
    void init() {
        // setSupportActionBar must come first, otherwise getSupportActionBar has no toolbar to
        // return.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Unterschriften);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ArrayAdapter<MobileJob> adapter = new SignatureAdapter(this);
        // The query runs on the thread that calls init(), and all matching jobs are loaded at
        // once.
        adapter.addAll(Select.from(MobileJob.class)
                .whereColumnNotEqual(MobileJob.CUSTOMER_SIGNATURE_FILENAME, "")
                .queryAll());
        // The list shows mEmptyTextView in place of rows whenever the adapter holds no jobs.
        mSignaturesListView.setEmptyView(mEmptyTextView);
        mSignaturesListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class SignatureAdapter extends ArrayAdapter<MobileJob> {

        SignatureAdapter(Context context) {
            super(context, R.layout.signature_list_item);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.signature_list_item, parent, false);
            }
            // The signature bitmap is loaded from its file again each time a row is bound,
            // including when a scrolled row is reused.
            MobileJob job = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_order_number)).setText(job.orderNumber());
            ((TextView) convertView.findViewById(R.id.tv_signatory)).setText(job.signatory());
            ((ImageView) convertView.findViewById(R.id.iv_signature))
                    .setImageBitmap(BitmapUtils.loadImage(job.getSignatureFilePath(getContext())));
            return convertView;
        }
    }
}
