/*
 * Shows the actions recorded for one product within a mobile job, filtered by building, section
 * and room, and handles requests to delete chosen actions. Once the views are bound, init() loads
 * the product and job and sets up the toolbar, the room selector and a ProductDetailsAdapter over
 * the action list. onResume reloads the adapter and reapplies the current room filter. The room
 * selector reports changes through onRoomChanged, and the adapter calls onDelete with the chosen
 * action ids, which are removed only after the user confirms.
 */
package com.dalratia.pestsoft.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.Product;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_product_details)
public class ProductDetailsActivity extends ThemeAndLanguageChangeActivity
        implements ProductDetailsAdapter.ActionSelectionListener,
        RoomSelectionLayout.OnRoomChangedListener {

    @ViewById(R.id.rsl_room_select)
    RoomSelectionLayout mRoomSelectionLayout;
    @ViewById(R.id.rv_action_list)
    RecyclerView mActionList;
    @ViewById(R.id.ll_options)
    LinearLayout mOptionsLinearLayout;
    @ViewById(R.id.tv_no_entries)
    TextView mNoEntriesTextView;

    ProductDetailsAdapter mAdapter;

    /**
     * Filled from intent extras before init() runs; when an extra is absent the field keeps its
     * default, so mReadOnly stays false.
     */
    @Extra
    String mMobileJobId;
    @Extra
    int mProductId;
    @Extra
    int mProductUnitId;

    @Extra
    boolean mReadOnly = false;

    /**
     * Whether the filter panel is open; starts false to match the panel hidden at the end of
     * init().
     */
    private boolean mShowOptions = false;

    Tracker mTracker;

    Product mProduct;

    /**
     * Runs once the view fields are bound, so the views used here are already set.
     */
    @AfterViews
    void init() {
        mProduct = Product.findById(mProductId);
        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.Produkt));
            // The subtitle comes from the product loaded from mProductId at the start of this
            // method.
            getSupportActionBar().setSubtitle(mProduct.productName());
        }

        mTracker = ((Application) getApplication()).getDefaultTracker();

        MobileJob job = MobileJob.findById(mMobileJobId);

        // The selector hides counts, is scoped to the job's object and reports changes back to
        // this activity.
        mRoomSelectionLayout.setDisplayCount(false);
        mRoomSelectionLayout.setObjectId(job.objectId(), mMobileJobId);
        mRoomSelectionLayout.setListener(this);

        // The adapter receives the action-mode toolbar for selection, the job, product and unit
        // ids that pick its rows, this activity as listener and the read-only flag.
        mAdapter = new ProductDetailsAdapter((ToolbarActionMode) findViewById(R.id.tb_actionmode), mMobileJobId,
                mProductId, mProductUnitId, this, mReadOnly);

        mActionList.setAdapter(mAdapter);
        mActionList.setLayoutManager(new LinearLayoutManager(this));
        mOptionsLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the data, then reapply the selector's current building, section and room, then
        // clear any selection left from before the pause.
        mAdapter.refresh();
        mAdapter.constrain(mRoomSelectionLayout.getBuildingView(), mRoomSelectionLayout.getSectionView(),
                mRoomSelectionLayout.getRoomView());
        mAdapter.resetSelection();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_filter) {
            //show/hide filter menu
            mShowOptions = !mShowOptions;
            // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which swaps the filter
            // icon to match mShowOptions.
            mOptionsLinearLayout.setVisibility(mShowOptions ? View.VISIBLE : View.GONE);
            invalidateOptionsMenu();
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_filter) != null) {
            menu.findItem(R.id.action_filter).setIcon(mShowOptions ? R.drawable.ic_filter_open :
                    R.drawable.ic_filter_close);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // the adapter may consume the back press (e.g. to end a selection)
        if (!mAdapter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRoomChanged(BuildingView building, SectionView section, RoomView room) {
        mAdapter.constrain(building, section, room);
        // Counts the rows the new filter hides, and the empty-state text shows when every row is
        // hidden: 4 rows with 4 hidden shows it, 4 with 3 hidden does not, and an empty adapter (0
        // equals 0) also shows it.
        int hiddenCount = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).isHidden())
                hiddenCount++;
        }
        if (hiddenCount == mAdapter.getItemCount()) {
            mNoEntriesTextView.setVisibility(View.VISIBLE);
        } else {
            mNoEntriesTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.product_details_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelete(final String... actionIds) {
        // Nothing is removed until the positive button is pressed; the negative button has no
        // callback, so cancelling leaves the actions intact.
        new MaterialDialog.Builder(this)
                .title(R.string.Info)
                .content(R.string.MassnahmeZuruecksetzen)
                .positiveText(R.string.Loeschen)
                .negativeText(R.string.Abbrechen)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        for (String actionId : actionIds) {
                            MobileJobAction action = MobileJobAction.findById(actionId);
                            // Attachments and products tied to the action are removed before the
                            // action itself.
                            for (MobileJobAttach attach : MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(action)) {
                                attach.delete(ProductDetailsActivity.this);
                            }
                            action.deleteProducts();
                            action.delete();
                        }
                        // Logs one analytics event per confirmed delete, whatever the number of
                        // actions, then shows a toast and closes the screen.
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(PrefUtils.getFTPHost())
                                .setAction("Action Delete Success in ProductDetails")
                                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                                .build());
                        Toast.makeText(ProductDetailsActivity.this, getResources().getString(R.string.LoeschenErfolgreich),
                                Toast.LENGTH_SHORT).show();
                        finish();

                    }
                })
                .show();
    }
}
