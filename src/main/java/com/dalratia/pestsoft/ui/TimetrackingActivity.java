package com.dalratia.pestsoft.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ResourceOperationTime;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.utils.DateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Time tracking screen: shows today's entries in TimetrackingFragment and swaps in
 * TimetrackingDetailFragment when an entry is chosen for editing. Back returns to the list.
 */
@EActivity(R.layout.activity_timetracking)
public class TimetrackingActivity extends ThemeAndLanguageChangeActivity implements OnTimetrackingItemSelectedListener {

    @ViewById(R.id.fragmentContainer)
    FrameLayout fragmentContainer;
    @ViewById(R.id.tb_toolbar)
    Toolbar toolbar;

    @AfterViews
    void init() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.Zeiterfassung2);
        }
        // init runs on every setContentView; the list is added only once.
        if (getSupportFragmentManager().findFragmentByTag(TimetrackingFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, TimetrackingFragment.newInstance(), TimetrackingFragment.TAG)
                    .commit();
        }
    }

    /**
     * The list row stands for the merged run of one order, from its start to its end.
     */
    @Override
    public void onTimetrackingItemEdit(ResourceOperationTime operationTime) {
        TimetrackingDetailFragment detailFragment = TimetrackingDetailFragment.newInstance(operationTime.plannedOrder(),
                DateUtils.format(Timetracker.DEFAULT_TIME_FORMAT, operationTime.timeFrom()),
                DateUtils.format(Timetracker.DEFAULT_TIME_FORMAT, operationTime.timeTill()));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, detailFragment, TimetrackingDetailFragment.TAG)
                .addToBackStack(TimetrackingDetailFragment.TAG)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
