package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import com.dalratia.pestsoft.db.LanguageCode;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.Locale;

/**
 * Base activity that shows its screen in the stored UI language (PrefUtils.getUILanguage).
 */
public class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(LanguageCode.getLocale(PrefUtils.getUILanguage()));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    /** Shows the screen anew in the given language code when it differs from the current one. */
    public void setLanguage(String language) {
        Locale locale = LanguageCode.getLocale(language);
        if (!locale.getLanguage().equals(getResources().getConfiguration().getLocales().get(0).getLanguage())) {
            recreate();
        }
    }
}
