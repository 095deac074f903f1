package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dalratia.pestsoft.utils.PrefUtils;

/**
 * The launcher: an unregistered device opens the registration, a registered one the login.
 * It shows nothing itself and finishes at once.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefUtils.getInitialRegister()) {
            LoginActivity_.intent(this).start();
        } else {
            RegisterActivity_.intent(this).start();
        }
        finish();
    }
}
