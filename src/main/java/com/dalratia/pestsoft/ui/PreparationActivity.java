/*
 * Hosts the four preparation tabs. init runs once the views are bound; it sets the toolbar with an
 * up arrow, attaches SectionsPagerAdapter to the ViewPager, ties the tab strip to it and jumps to
 * the requested tab. The fragments call setManualChanges, and finish turns that flag into the
 * result the caller receives.
 */
package com.dalratia.pestsoft.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ui.filter.PrepStructureFilterFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Preparation of a planned job, one tab per section: 0 planned trap kinds and types, 1 structure
 * filter, 2 open actions, 3 last infestation values. mSectionId selects the tab shown first.
 * After a manual change the screen returns RESULT_CHANGED so the caller rebuilds its counts.
 */
@EActivity(R.layout.activity_preparation)
public class PreparationActivity extends ThemeAndLanguageChangeActivity {

    /**
     * 3 differs from RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1), so callers can
     * tell it apart.
     */
    public static final int RESULT_CHANGED = 3;

    @Extra
    int mJobId;
    @Extra
    int mSectionId;
    /**
     * -1 stays when the extra is not given, because injection only overwrites fields whose key is
     * present.
     */
    @Extra
    int mTenantAddressId = -1;
    @Extra
    int mZoneType = -1;
    @Extra
    boolean mReadOnly;

    @ViewById(R.id.tb_toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.tl_prep_tabs)
    TabLayout mTabLayout;
    @ViewById(R.id.vp_prep_container)
    ViewPager mViewPager;

    private boolean mManualChanges = false;

    @AfterViews
    void init() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Vorbereitung);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        // With four pages, a limit of 3 keeps every page within reach of any position, so
        // switching tabs does not tear down another tab's fragment view.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        // Runs after setupWithViewPager so the selected tab follows the page.
        mViewPager.setCurrentItem(mSectionId);
    }

    public void setManualChanges(boolean manualChanges) {
        mManualChanges = manualChanges;
    }

    @Override
    public void finish() {
        // Without manual changes the result is left alone, which is RESULT_CANCELED unless it was
        // set elsewhere.
        if (mManualChanges) {
            setResult(RESULT_CHANGED);
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through finish, so it reports RESULT_CHANGED just like
        // leaving by back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 3 and anything beyond fall to the default, the last-values tab.
            switch (position) {
                case 0:
                    return PrepSystemFragment.newInstance(mJobId);
                case 1:
                    return PrepStructureFilterFragment.newInstance(mJobId);
                case 2:
                    return PrepOpenFragment.newInstance(mJobId, mTenantAddressId, mReadOnly, mZoneType);
                default:
                    return PrepLastFragment.newInstance(mJobId);
            }
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.Systeme);
                case 1:
                    return getString(R.string.Filter);
                case 2:
                    return getString(R.string.Massnahmen);
                default:
                    return getString(R.string.LetzteWerte);
            }
        }
    }
}
