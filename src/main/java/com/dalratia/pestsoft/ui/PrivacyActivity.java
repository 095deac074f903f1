package com.dalratia.pestsoft.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalratia.pestsoft.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the privacy statement (opened from the Impressum); Up closes it.
 */
@EActivity(R.layout.activity_privacy)
public class PrivacyActivity extends ThemeAndLanguageChangeActivity {

    @ViewById(R.id.tb_toolbar)
    Toolbar mToolbar;

    @AfterViews
    void init() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Datenschutz);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
