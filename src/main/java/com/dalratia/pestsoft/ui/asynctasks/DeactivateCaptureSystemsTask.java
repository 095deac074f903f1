/*
 * Marks the selected capture systems of a mobile job as removed on a background thread and shows
 * progress in the given dialog. Each trap item is either removed locally along with its job-trap
 * record, or kept as a MobileSystem flagged DELETE, with a job-trap record created first if none
 * exists. The job is loaded once in the constructor, and its control time is re-read for every
 * item. The listener finally learns whether any item was removed outright.
 */
package com.dalratia.pestsoft.ui.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.MobileSystemSchema;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.ui.CaptureListAdapter;
import com.dalratia.pestsoft.ui.DeactivateInterface;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeactivateCaptureSystemsTask extends AsyncTask<List<CaptureListAdapter.TrapItem>, Integer, Boolean> {
	private ProgressDialog mProgressDialog;
	private Activity mActivity;
	private DeactivateInterface mAfterDeleteListener;
	private String mMobileJobId;
	private PlanMobileWorker mPlanMobileWorker;
	private MobileJob mMobileJob;

	public DeactivateCaptureSystemsTask(Activity context, ProgressDialog progressDialog, String mMobileJobId, PlanMobileWorker mPlanMobileWorker, DeactivateInterface afterDeleteListener) {
		mActivity = context;
		mProgressDialog = progressDialog;
		this.mMobileJobId = mMobileJobId;
		this.mPlanMobileWorker = mPlanMobileWorker;
		mAfterDeleteListener = afterDeleteListener;
		mMobileJob = MobileJob.findById(this.mMobileJobId);
	}

	@Override
	protected Boolean doInBackground(List<CaptureListAdapter.TrapItem>... params) {
		// count is 1-based per processed item and becomes the dialog's progress value.
		int count = 0;

		boolean systemToDelete = false;

		for(CaptureListAdapter.TrapItem trapItem : params[0]){
			count = count + 1;

			SystemTrapView trapView = trapItem.getSystemTrapView();

			MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJobId, trapView.trapId(), trapView.uuid());

			Date systemInstalledAtDate = null;
			Date controlDate = null;

			// The installation time is parsed as a full timestamp first, then as a date only. If
			// both fail, it stays null.
			try {
				systemInstalledAtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trapView.dateInstalled());
			} catch (ParseException e) {
				try {
					systemInstalledAtDate = new SimpleDateFormat("yyyy-MM-dd").parse(trapView.dateInstalled());
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}

			// A missing or unparsable control time leaves controlDate null.
			try {
				if(mMobileJob.controlDateTime() != null)
					controlDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mMobileJob.controlDateTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}


			// check if it comes from other mobileJob and not felg because than delete entry and return boolean to delete systems afterwards
			if((trapView.trapId() == null || trapView.trapId() == 0) && !(controlDate != null && (systemInstalledAtDate == null || controlDate == null || !systemInstalledAtDate.after(controlDate)))){
				trapView.getMobileSystem(mMobileJobId).remove();

				if(mobileJobTrap != null)
					mobileJobTrap.remove();

				// This is set on the first removed item and never reset, so the result is true if
				// at least one item took this branch.
				systemToDelete = true;
			}else{

				// create a systemTrapEntry if it does not exist so the system does not get lost
				if(mobileJobTrap == null)
					MobileJobTrap.createNewAndSaveWithoutInfest(trapView, mActivity, mMobileJobId, mPlanMobileWorker);

				// The system is fetched again for the job and stamped with the current user and
				// time. It keeps an existing job UUID and is saved with the DELETE dirty flag.
				MobileSystem mobileSystem = trapItem.getSystemTrapView().getMobileSystem(mMobileJobId);

				mobileSystem.actionType(ExportActionType.DELETE);
				if (mobileSystem.mobileJobUUID() == null) {
					mobileSystem.mobileJobUUID(mMobileJobId);
				}
				mobileSystem.actionUser(PrefUtils.getCurrentUserId());
				mobileSystem.actionDateTime(Calendar.getInstance().getTime());
				mobileSystem.dateRemoved(DateUtils.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));
				mobileSystem.flagDirty(MobileSystemSchema.FlagDirtyEnum.DELETE.value());
				mobileSystem.save();

				trapItem.getSystemTrapView().actionType(ExportActionType.DELETE);
			}

			publishProgress(count);
		}

		return systemToDelete;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This expects a non-null dialog, since it is used without a check here and in the later
		// callbacks.
		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		mProgressDialog.setProgress(progress);
	}

	@Override
	protected void onPostExecute(Boolean systemToDelete) {
		// This runs on the UI thread after every item has been processed. The dialog is dismissed
		// before the listener receives the result.
		mProgressDialog.dismiss();
		mAfterDeleteListener.afterDeactivation(systemToDelete);
	}
}
