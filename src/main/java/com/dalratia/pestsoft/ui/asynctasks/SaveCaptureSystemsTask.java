/*
 * Saves each selected trap of a mobile job as checked with zero infestation on a background
 * thread, then calls the listener's afterSave. List entries that are not TrapItem are skipped. For
 * each trap, the existing job-trap record is reused, or a new UPDATE record is built from the trap
 * view. The record is given zero infestation and the OK status, saved, and attached back to the
 * item, after which the job's date and state methods run. The progress dialog may be null, and
 * every use checks for it.
 */
package com.dalratia.pestsoft.ui.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapDetectionSequence;
import com.dalratia.pestsoft.ui.CaptureListAdapter;
import com.dalratia.pestsoft.ui.DeactivateInterface;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.Date;
import java.util.List;

public class SaveCaptureSystemsTask extends AsyncTask<List<? extends IFlexible>, Integer, Void> {
	private ProgressDialog mProgressDialog;
	private Activity mContext;
	private DeactivateInterface mAfterDeleteListener;
	Tracker mTracker;
	private PlanMobileWorker mPlanMobileWorker;
	private MobileJob mMobileJob;
	private TrapDetectionSequence mTrapSequence;

	public SaveCaptureSystemsTask(Activity context, ProgressDialog progressDialog, Tracker tracker, TrapDetectionSequence trapDetectionSequence, MobileJob mobileJob, PlanMobileWorker mPlanMobileWorker, DeactivateInterface afterDeleteListener) {
		mContext = context;
		mProgressDialog = progressDialog;
		this.mMobileJob = mobileJob;
		this.mPlanMobileWorker = mPlanMobileWorker;
		mAfterDeleteListener = afterDeleteListener;
		mTracker = tracker;
		mTrapSequence = trapDetectionSequence;
	}

	@Override
	protected Void doInBackground(List<? extends IFlexible>... params) {
		int count = 0;

		for (IFlexible flexible : params[0]) {

			if(flexible instanceof CaptureListAdapter.TrapItem) {
				CaptureListAdapter.TrapItem trapItem = (CaptureListAdapter.TrapItem) flexible;
				// count advances only for trap items, so progress reflects traps saved rather than
				// list positions.
				count = count + 1;

				SystemTrapView trapView = trapItem.getSystemTrapView();

				MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mMobileJob.id(), trapView.trapId(), trapView.uuid());

				// A new record takes the trap's id, system UUID, unit and limit from the view, the
				// current device time as check time, and the device time zone.
				if(mobileJobTrap == null) {
					mobileJobTrap = new MobileJobTrap(null);
					mobileJobTrap.actionType(ExportActionType.UPDATE);
					mobileJobTrap.mobileJobId(mMobileJob.id());
					mobileJobTrap.trapId(trapView.trapId());
					mobileJobTrap.uuidSystem(trapView.uuid());
					mobileJobTrap.trapUnitId(trapView.trapUnitId());
					mobileJobTrap.limitValue(trapView.limitValue());
					mobileJobTrap.checkDateTime(new Date());
					mobileJobTrap.timeZoneDevice(DateUtils.TIMEZONE);
				}

				// The trap is appended to the detection sequence only while that sequence is
				// recording.
				if(mTrapSequence != null && mTrapSequence.recording()) {
					mTrapSequence.addTrapToSequence(trapItem.getTrapId());
				}

				mobileJobTrap.trapInfestValue(0);
				// With infestation forced to 0, the trap counts as over the limit only when the
				// limit itself is 0 or below.
				mobileJobTrap.isInfestOverLimit(mobileJobTrap.limitValue() <= 0);
				mobileJobTrap.isInfestUnderLimit(false);

				// If no OK status exists, an analytics event tagged with the host and user is sent
				// and status id 0 is stored instead, so the save still goes ahead.
				StatusType status = StatusType.getStatusTypeOk();
				if(status != null)
					mobileJobTrap.trapStatusId(status.id());
				else {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory(PrefUtils.getFTPHost())
							.setAction("SetTrapStatusToZeroBecauseTrapStatusMissing")
							.setLabel("UserId: " + PrefUtils.getCurrentUserId())
							.build());

					mobileJobTrap.trapStatusId(0);
				}

				mobileJobTrap.save();

				trapItem.setJobTrap(mobileJobTrap);

				// Both job updates run after every saved trap, not once per batch.
				mMobileJob.setDateIfFirstActionOrTrap();
				mMobileJob.sendSetJobStateIfFirstActionOrTrap(mContext, 7, mPlanMobileWorker);

				publishProgress(count);
			}
		}

		// The "System Saved" event is sent once per run, even when the list holds no trap items.
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(PrefUtils.getFTPHost())
				.setAction("System Saved")
				.setLabel("UserId: " + PrefUtils.getCurrentUserId())
				.build());

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mProgressDialog != null)
			mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(mProgressDialog != null) {
			int progress = values[0];
			mProgressDialog.setProgress(progress);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if(mProgressDialog != null)
			mProgressDialog.dismiss();

		// afterSave is called even when no trap was saved.
		mAfterDeleteListener.afterSave();
	}
}
