/*
 * Base activity that applies the user's no-action-bar theme before creation and reports low memory
 * through analytics and an info dialog. Subclasses share the trap result keys and result code
 * declared here.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;

public class ThemeAndLanguageChangeActivity extends LocalizationActivity {

	protected static final String RESULT_TRAP_UUID = "trap_id";
	protected static final String RESULT_TRAP_ID = "trap_uuid";
	protected static final String RESULT_MOBILE_JOB_TRAP_ID = "mobile_job_trap_id";
	
	protected static final int RESULT_CODE_TRAP_SAVED = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme applies to the views inflated afterwards.
		setTheme(UiUtils.getThemeNoActionBarId());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();

		((Application) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder()
				.setCategory(PrefUtils.getFTPHost())
				.setAction("LowOnMemory")
				.setLabel("UserId: " + PrefUtils.getCurrentUserId())
				.build());
		UiUtils.showInfoDialog(this, getResources().getString(R.string.Info), "LowOnMemory");
	}
}
