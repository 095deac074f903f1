package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalratia.pestsoft.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Settings screen: the job, system and capture settings pages one below the other. The caller
 * finishes itself after opening this screen; leaving it opens the caller (mFrom, its class name)
 * anew, so a changed theme or language takes effect there.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends ThemeAndLanguageChangeActivity {

    @Extra
    String mFrom;

    @ViewById(R.id.tb_toolbar)
    Toolbar mToolbar;

    @AfterViews
    void init() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.Einstellungen);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A recreated screen (theme or language change) keeps the pages the fragment manager restored.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_settings_job) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_settings_job, SettingsJobFragment.newInstance())
                    .replace(R.id.fl_settings_system, SettingsSystemFragment.newInstance())
                    .replace(R.id.fl_settings_capture, SettingsCaptureFragment_.builder().build())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mFrom != null) {
            try {
                // The callers' screens run as their generated subclasses.
                startActivity(new Intent(this, Class.forName(mFrom + "_")));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
