/*
 * Shows the overview screen for one planned mobile job and worker. It has a header, buttons for
 * preparation, recording, completion, navigation and time tracking, and a list of trap types with
 * how many systems of each the job covers. init loads the plan job and the worker from the extras
 * and creates and saves a MobileJob when none exists. onResume then builds the list once through
 * initOverviewList, which narrows the trap types to those selected for the job and hands them to
 * ComputeCountTask. That task counts systems per type off the UI thread and adds all rows in
 * onPostExecute. Child screens share one request code, and their result codes decide whether to
 * close, open completion or rebuild the list, while a resumed screen also answers status and
 * locale requests from a wearable through the Data API.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.ExportActionType;
import com.dalratia.pestsoft.db.LocalState;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileDetails;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.PlanMobileWorker;
import com.dalratia.pestsoft.db.Select;
import com.dalratia.pestsoft.db.ServiceTypeAdd;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.timetracking.Timetracker;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_overview)
public class OrderOverviewActivity extends ThemeAndLanguageChangeActivity implements DataApi.DataListener {

	/**
	 * Used for every child screen started for a result here; onResult reacts only to results that
	 * carry this code.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 1;

	@Extra
	int mPlanMobileJobId;
	@Extra
	int mPlanMobileWorkerId;

	@ViewById(R.id.pb_progress)
	ProgressBar mProgressBar;

	@ViewById(R.id.tv_prep_overview_systems)
	TextView mSystemQuantityTextView;

	@ViewById(R.id.btn_start_time_tracking)
	FloatingActionButton mStartTimeTrackingButton;

	@ViewById(R.id.ibar_time_tracking)
	TimetrackingInfoBar mTimeTrackingInfoBar;

	@ViewById(R.id.rv_overview_list)
	RecyclerView mList;

	@ViewById(R.id.tv_systems_loading)
	TextView mSystemLoadingTextView;

	@ViewById(R.id.iv_filter)
	ImageButton mFilterImageView;

	@ViewById(R.id.tv_overview_preparation)
	TextView mPreperationTextView;

	@ViewById(R.id.tv_overview_record)
	TextView mRecordTextView;

	@ViewById(R.id.tv_overview_finish)
	TextView mFinishTextView;

	@ViewById(R.id.tv_overview_nav)
	TextView mNavigationTextView;

	@ViewById(R.id.phl_header_layout)
	PlanMobileJobHeaderLayout mJobHeaderLayout;

	/**
	 * Created anew on each list build; a null value in onResume means the list was never built,
	 * which triggers the first build.
	 */
	private ListAdapter mListAdapter;
	/**
	 * Sum of system counts over all rows. initOverviewList resets it, ComputeCountTask raises it
	 * from its background thread, and onRecordClick passes it to the capture screen.
	 */
	private int mTotalCount = 0;

	private PlanMobileJob mCurrentPlanMobileJob;
	private MobileJob mCurrentMobileJob;
	/**
	 * Ids of the SYSTEMTYPE details selected for the job, held as strings and parsed with
	 * Integer.valueOf when used.
	 */
	private List<String> mMobileJobTrapTypes;
	private List<TrapType> mAllTrapTypes;
	/**
	 * The last count started, kept so that a rebuild can cancel it before starting a new one.
	 */
	private ComputeCountTask mCountTask;
	private PlanMobileWorker mPlanMobileWorker;

	private OkHttpClient mClient;

	private GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mClient = HttpUtils.getInstance();

		// initOverviewList reloads this list for each build and then narrows it in place.
		mAllTrapTypes = TrapType.getAllTrapTypes();

		// Built here, connected in onResume and disconnected in onPause, so the connection follows
		// the resume and pause cycle.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();
	}

	@Override
	public void onResume() {
		super.onResume();

		invalidateOptionsMenu();

		mGoogleApiClient.connect();
		Wearable.DataApi.addListener(mGoogleApiClient, this);
		// Announces the /orderOverview path with a fresh timestamp on every resume, right after
		// the listener is registered.
		sendPutDataRequest("/orderOverview");

		// Logik um beenden der Buttons zu gewährleisten
		mCurrentMobileJob = mCurrentPlanMobileJob.getMobileJob();
		// mCurrentPlanMobileJob is set by init, which runs after the views are bound and before
		// onResume; the mobile job is re-read on each resume. isJobFinished gives a Boolean, so a
		// null value counts as not finished and leaves both buttons enabled.
		if (mCurrentMobileJob != null && mCurrentMobileJob.isJobFinished() != null && mCurrentMobileJob.isJobFinished()) {
			mPreperationTextView.setEnabled(false);
			mRecordTextView.setEnabled(false);
		}

		// The filter button is shown only when the job has filter details stored.
		mFilterImageView.setVisibility(!MobileDetailView.hasMobileJobFilter(mCurrentPlanMobileJob.id().intValue()) ? View.GONE : View.VISIBLE);
		// Only the first resume builds the list; later rebuilds come from onResult with result
		// code 3.
		if (mListAdapter == null) {
			initOverviewList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is removed before the client disconnects, so no event is handled during or
		// after the disconnect.
		Wearable.DataApi.removeListener(mGoogleApiClient, this);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@AfterViews
	void init() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle(getResources().getString(R.string.Uebersicht));
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			actionBar.setElevation(0f);
		}

		// An unknown id leaves mCurrentPlanMobileJob null, while onResume and most click handlers
		// dereference it, so a valid mPlanMobileJobId is a precondition.
		mCurrentPlanMobileJob = PlanMobileJob.findById(mPlanMobileJobId);

		if (mCurrentPlanMobileJob != null) {
			mCurrentMobileJob = mCurrentPlanMobileJob.getMobileJob();
		}
		// When the plan job has no mobile job yet, one is created for the current user, filled
		// from the plan job, marked UPDATE and NORMAL, linked to the worker and saved, so the
		// count task and the finish button have a job to use.
		if (mCurrentMobileJob == null && mCurrentPlanMobileJob != null) {
			mCurrentMobileJob = new MobileJob(null);
			mCurrentMobileJob.actionType(ExportActionType.UPDATE);
			mCurrentMobileJob.jobForEmployeeId(PrefUtils.getCurrentUserId());
			MobileJob.fromPlanMobileJob(mCurrentMobileJob, mCurrentPlanMobileJob);
			mCurrentMobileJob.localState(LocalState.NORMAL);

			mCurrentMobileJob.planmobileWorkerId(mPlanMobileWorkerId);
			mCurrentMobileJob.save();
		}

		// Must resolve to a worker: initOverviewList calls getPlanMobileJob on it without a null
		// check.
		mPlanMobileWorker = PlanMobileWorker.findById(mPlanMobileWorkerId);

		if (PrefUtils.getUseTimetracking()) {
			mStartTimeTrackingButton.setVisibility(View.VISIBLE);
		} else {
			mStartTimeTrackingButton.setVisibility(View.GONE);
		}

		// The header is drawn only when both the plan job and the worker were found; the quantity
		// shown is the worker's planning line number.
		if (mPlanMobileWorker != null && mCurrentPlanMobileJob != null) {
			int quantity = mPlanMobileWorker.planninglineNumber();
			mJobHeaderLayout.displayJob(mCurrentPlanMobileJob, mPlanMobileWorker, quantity);
		}

		// Tint the compound drawables on older API levels
		if (Build.VERSION.SDK_INT <= 22) {
			UiUtils.setTextViewDrawableColor(mPreperationTextView, PrefUtils.getThemeSecondaryColorId(), this);
			UiUtils.setTextViewDrawableColor(mRecordTextView, PrefUtils.getThemeSecondaryColorId(), this);
			UiUtils.setTextViewDrawableColor(mFinishTextView, PrefUtils.getThemeSecondaryColorId(), this);
			UiUtils.setTextViewDrawableColor(mNavigationTextView, PrefUtils.getThemeSecondaryColorId(), this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			// This case breaks instead of returning, so the item also reaches the superclass
			// handler, whose result is returned.
			case R.id.action_info:
				InfoActivity_.intent(this)
						.mPlanMobileJobId(mCurrentPlanMobileJob.id())
						.start();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.order_overview_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	void initOverviewList() {

		// A count still running for an earlier build is stopped, so it neither adds to the reset
		// total nor appends its rows to the new adapter.
		if (mCountTask != null) {
			mCountTask.cancel(false);
		}
		mTotalCount = 0;
		mAllTrapTypes = TrapType.getAllTrapTypes();

		mSystemLoadingTextView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);

		// The bar advances one step per trap type that yields systems, while its maximum is the
		// type count taken before the list is narrowed by selected types below.
		mProgressBar.setProgress(0);

		// A fresh empty adapter drops the rows of any earlier build; the count task fills it when
		// it completes.
		mListAdapter = new ListAdapter();
		mList.setAdapter(mListAdapter);
		mList.setLayoutManager(new LinearLayoutManager(this));

		mSystemQuantityTextView.setText(getResources().getString(R.string.SystemeFuerAuftrag) + ": " + mTotalCount);

		if (mAllTrapTypes != null) {
			mProgressBar.setMax(mAllTrapTypes.size());
		}

		// Add a SYSTEMKIND detail for every trap kind of the object that has none yet
		if (mPlanMobileWorker.getPlanMobileJob() != null && ServiceTypeAdd.getServiceTypeAddEnabled(mPlanMobileWorker.getPlanMobileJob().serviceTypeAddPlannedId())) {
			// zum Aktuellen TrapKinds des Objekts holen
			List<TrapKind> allAddressTrapKinds = TrapKind.getTrapKindsForObject(mCurrentPlanMobileJob.objectId());
			List<MobileDetailView> mobileDetailViewsList = MobileDetailView.getMobileDetails(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
			// Each kind of the object is searched for among the existing SYSTEMKIND details by
			// entity id, and each one not found gets a new detail saved. Example: object kinds 4,
			// 7 and 9 with details for 4 and 9 add one detail, for 7.
			for (TrapKind allAddressTrapKind : allAddressTrapKinds) {
				boolean notfound = true;
				for (MobileDetailView mobileDetailView : mobileDetailViewsList) {
					if (allAddressTrapKind.id().equals(mobileDetailView.entityId())) {
						notfound = false;
						break;
					}
				}
				if (notfound) {
					MobileDetails newMobileDetail = new MobileDetails(null);
					newMobileDetail.entityType(PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value());
					newMobileDetail.entityId(allAddressTrapKind.id());
					newMobileDetail.planMobileJobId(mPlanMobileJobId);
					newMobileDetail.save();
				}
			}
		}

		// When no SYSTEMTYPE is selected, every trap type is counted unchanged.
		mMobileJobTrapTypes = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);
		if (!mMobileJobTrapTypes.isEmpty()) {
			List<TrapType> typesToAdd = new ArrayList<>();
			for (String mobileJobTrapType : mMobileJobTrapTypes) {
				// Ids must be numeric strings; an id with no matching trap type is skipped and
				// leaves the types of its kind in place.
				TrapType trapTypeToAdd = TrapType.findById(Integer.valueOf(mobileJobTrapType));
				if (trapTypeToAdd != null) {
					typesToAdd.add(trapTypeToAdd);
					// Loop removes all TrapType's which have the same TrapKindId
					// so the MobileJob will show the correct Quantity of Traps
					List<TrapType> tmpTypeList = new ArrayList<>(mAllTrapTypes);
					// Iterates a copy, because removing from the list being iterated would throw
					// ConcurrentModificationException.
					for (TrapType trapType : tmpTypeList) {
						if (trapType.trapKindId().equals(trapTypeToAdd.trapKindId())) {
							mAllTrapTypes.remove(trapType);
						}
					}
				}
			}
			// Removal is by trap kind, so only the selected types of a kind stay. Example: A1 and
			// A2 of kind A plus B1 of kind B, with A2 selected, become B1, A2.
			mAllTrapTypes.addAll(typesToAdd);
		}

		// Counting runs off the UI thread on the narrowed mAllTrapTypes list itself, not a copy.
		mCountTask = new ComputeCountTask();
		mCountTask.execute(mAllTrapTypes);
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		// freezeIterable copies the events, so they stay usable independently of the buffer.
		for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {
			int type = event.getType();
			switch (type) {
				case DataEvent.TYPE_CHANGED:
					DataItem item = event.getDataItem();
					switch (item.getUri().getPath()) {
						// A status request is answered by announcing this screen again, unless the
						// activity is closing.
						case "/getStatus":

							if (!isFinishing()) {
								sendPutDataRequest("/orderOverview");
							}
							break;
						case "/getLocale":
							sendCurrentLocaleToWatch();
							break;
					}
					break;
				// Deleted items are ignored.
				case DataEvent.TYPE_DELETED:
					break;
			}
		}
	}

	private void sendCurrentLocaleToWatch() {
		// The reply goes to /sendLocale with the UI language under locale-iso; the timestamp makes
		// each reply a changed item.
		PutDataMapRequest dataMap = PutDataMapRequest.create("/sendLocale");
		dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());
		dataMap.getDataMap().putString("locale-iso", PrefUtils.getUILanguage());

		sendPutDataRequest(dataMap);
	}

	private void sendPutDataRequest(String path) {
		PutDataMapRequest dataMap = PutDataMapRequest.create(path);
		// The timestamp changes the item's content on every call, since the Data API reports only
		// changed items to listeners.
		dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());
		PutDataRequest request = dataMap.asPutDataRequest();
		// Urgent items are sent without the usual batching delay.
		request.setUrgent();

		Wearable.DataApi.putDataItem(mGoogleApiClient, request);
	}

	private void sendPutDataRequest(PutDataMapRequest dataMap) {
		// The caller must fill the map, timestamp included; this overload only marks it urgent and
		// sends it.
		PutDataRequest request = dataMap.asPutDataRequest();
		request.setUrgent();

		Wearable.DataApi.putDataItem(mGoogleApiClient, request);
	}

	class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

		private List<ListEntry> mDataSet;

		ListAdapter() {
			mDataSet = new ArrayList<>();
		}

		ListAdapter(List<ListEntry> dataSet) {
			mDataSet = dataSet;
		}

		public void addListEntry(final ListEntry entry) {
			// Notifies a change of the whole data set rather than a single inserted row.
			mDataSet.add(entry);
			notifyDataSetChanged();
		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Create a new view.
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.prep_overview_list_item, parent, false);

			return new ViewHolder(v);
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final ListEntry entry = mDataSet.get(position);

			// Get element from your dataset at this position and replace the contents of the view
			// with that element

			final GradientDrawable backgroundDrawable = (GradientDrawable) holder.mCircleTextView.getBackground().mutate();
			// mutate gives this view its own drawable state, so setting the color doesn't recolor
			// other rows that share the background resource; a row without a kind gets a
			// transparent circle.
			backgroundDrawable.setColor(entry.mKind == null ? Color.TRANSPARENT : entry.mKind.colorRGBHex());

			// The title is the quantity followed by the kind name; quantity 3 with kind name X
			// shows as "3 X".
			holder.mKindNameTextView.setText(entry.mQuantity + " " + (entry.mKind == null ? "NameMissing" : entry.mKind.kindName()));
			holder.mTypeNameTextView.setText(entry.mType == null ? "NameMissing": entry.mType.typeName());

			// Stored on the holder because the click listener is set only once per view and must
			// open whichever row is bound at click time.
			holder.kind = entry.mKind;
			holder.type = entry.mType;
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return mDataSet.size();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		class ViewHolder extends RecyclerView.ViewHolder {

			private final TextView mCircleTextView;
			private final TextView mTypeNameTextView;
			private final TextView mKindNameTextView;

			private TrapKind kind;
			private TrapType type;

			ViewHolder(View v) {
				super(v);

				mCircleTextView = (TextView) v.findViewById(R.id.tv_prep_circle);
				mTypeNameTextView = (TextView) v.findViewById(R.id.tv_prep_subtitle);
				mKindNameTextView = (TextView) v.findViewById(R.id.tv_prep_title);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens list mode 12 for this job and the row's kind and type. The kind id
						// is read from the type, so type must be set, while the title falls back
						// to NameMissing for either part.
						ListViewActivity_.intent(OrderOverviewActivity.this)
								.mMode(12)
								.mPlanMobileJobId(mCurrentPlanMobileJob.id())
								.mTrapKindId(type.trapKindId())
								.mTrapTypeId(type.id())
								.mTitle((kind != null ? kind.kindName() : "NameMissing") + " - " + (type != null ? type.typeName() : "NameMissing"))
								.start();
					}
				});
			}
		}
	}

	class ListEntry {
		TrapType mType;
		TrapKind mKind;
		int mQuantity;

		ListEntry(TrapType type, TrapKind kind, int quantity) {
			mType = type;
			mKind = kind;
			mQuantity = quantity;
		}
	}

	/**
	 * Counting runs in doInBackground, and onPostExecute hands the rows to the adapter on the UI
	 * thread; AsyncTask skips onPostExecute once the task is cancelled.
	 */
	private class ComputeCountTask extends AsyncTask<List<TrapType>, Void, List<ListEntry>> {

		@Override
		protected List<ListEntry> doInBackground(List<TrapType>[] params) {
			List<TrapType> typesList = params[0];

			final List<ListEntry> entries = new ArrayList<>();

			List<String> systemKindsMobile = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
			// Both id lists scope the query for each type below. When both are empty, no type is
			// queried and the task returns an empty list, leaving the total at 0.
			List<String> invisibleSystemKindIdsList = MobileSystem.getKindIdsToNewMobileSystemsToObject(mCurrentMobileJob.id(), mCurrentMobileJob.objectId(), systemKindsMobile);

			long start = System.nanoTime();
			if (!systemKindsMobile.isEmpty() || !invisibleSystemKindIdsList.isEmpty()) {

				for (TrapType type : typesList) {
					// Checked before each type, so a cancel from a rebuild stops the loop before
					// the next query.
					if (isCancelled()) {
						break;
					}

					List<SystemTrapView> views = SystemTrapView.getSystemTrapViewsToObjectToTrapTypeInTrapKinds(mCurrentMobileJob.id(), mPlanMobileJobId, mCurrentPlanMobileJob.objectId(), type.id(), systemKindsMobile, invisibleSystemKindIdsList);
					int trapSize = views.size();
					TrapKind kind = TrapKind.findById(type.trapKindId());

					// Types without systems get no row and don't advance the progress bar.
					if (trapSize > 0) {

						ListEntry entry;
						if (kind != null) {
							entry = new ListEntry(type, kind, trapSize);
						} else {
							entry = new ListEntry(type, null, trapSize);
						}

						entries.add(entry);

						// The total is raised on the worker thread, and the text update is posted
						// to the UI thread because views may be changed only there.
						mTotalCount += entry.mQuantity;

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mSystemQuantityTextView.setText(getResources().getString(R.string.SystemeFuerAuftrag) + ": " + mTotalCount);
							}
						});

						mProgressBar.incrementProgressBy(1);
					}
				}

			}

			// Nanoseconds become milliseconds by integer division; for example, 2,750,000 ns is
			// logged as 2ms.
			Log.d("Performance: ", "Execution time for ComputeCountTask : " + (System.nanoTime() - start) / 1000000 + "ms " + mTotalCount);

			return entries;
		}

		@Override
		protected void onPostExecute(List<ListEntry> entries) {
			if (entries != null) {
				// All rows are added at once here, so the list stays empty while counting, and the
				// loading views are hidden afterwards.
				mListAdapter.mDataSet.addAll(entries);
				mListAdapter.notifyDataSetChanged();
			}
			mSystemLoadingTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Click(R.id.iv_filter)
	void onFilterClick() {

		// Location details (building, section, room, tenant or zone) open preparation at section
		// 1. Without them, system kind or type details open it at section 0, and with neither the
		// click does nothing.
		if (Select.from(MobileDetailView.class)
				.whereColumnEquals("fk_planmobilejob", mCurrentPlanMobileJob.id().intValue())
				.whereCustom("(entity_type = " + PlanMobileDetailsSchema.EntityType.BUILDING.value() +
						" OR entity_type = " + PlanMobileDetailsSchema.EntityType.SECTION.value() +
						" OR entity_type = " + PlanMobileDetailsSchema.EntityType.ROOM.value() +
						" OR entity_type = " + PlanMobileDetailsSchema.EntityType.TENANT.value() +
						" OR entity_type = " + PlanMobileDetailsSchema.EntityType.ZONE.value() + ")")
				.count() > 0) {
			PreparationActivity_.intent(this)
					.mJobId(mCurrentPlanMobileJob.id())
					.mSectionId(1)
					.startForResult(ACTIVITY_REQUEST_CODE);
		} else if (Select.from(MobileDetailView.class)
				.whereColumnEquals("fk_planmobilejob", mCurrentPlanMobileJob.id().intValue())
				.whereXorY("entity_type = " + PlanMobileDetailsSchema.EntityType.SYSTEMKIND.value(), "entity_type = " + PlanMobileDetailsSchema.EntityType.SYSTEMTYPE.value())
				.count() > 0) {
			PreparationActivity_.intent(this)
					.mJobId(mCurrentPlanMobileJob.id())
					.mSectionId(0)
					.startForResult(ACTIVITY_REQUEST_CODE);
		}
	}

	@Click(R.id.tv_overview_preparation)
	void onPrepClick() {
		// No section is passed, so preparation opens with its own default.
		PreparationActivity_.intent(this)
				.mJobId(mCurrentPlanMobileJob.id())
				.startForResult(ACTIVITY_REQUEST_CODE);
	}

	@Click(R.id.tv_overview_record)
	void onRecordClick() {
		// Passes the total as it stands at click time, which is below the final count while the
		// task is still running.
		CaptureSelectionActivity_.intent(this)
				.mPlanMobileJobId(mCurrentPlanMobileJob.id())
				.mPlanMobileWorkerId(mPlanMobileWorkerId)
				.mSystemCount(mTotalCount)
				.startForResult(ACTIVITY_REQUEST_CODE);
	}

	@Click(R.id.tv_overview_finish)
	void onFinishClick() {
		// Completion opens only for an existing mobile job; otherwise the click does nothing.
		if (mCurrentMobileJob != null) {
			CompletionActivity_.intent(this)
					.mMobileJobId(mCurrentMobileJob.id())
					.mPlanMobileWorkerId(mPlanMobileWorkerId)
					.startForResult(ACTIVITY_REQUEST_CODE);
		}
	}

	@Click(R.id.tv_overview_nav)
	void onNavigationClick() {
		Address address = mCurrentPlanMobileJob.getAddressObject();
		// The destination is built as street and number, a comma, then zip code and city, and is
		// used as a free-text search in a geo URI whose 0,0 point is paired with a query.
		String destinationAdres = address.adress1() + " " + address.adress1Nr() + ", " + address.zipCode() + " " + address.city();

		Uri googleMapsUri = Uri.parse("geo:0,0?q=" + destinationAdres);
		Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, googleMapsUri);
		// Limits the intent to the Google Maps app package.
		googleMapIntent.setPackage("com.google.android.apps.maps");
		startActivity(googleMapIntent);
	}

	@OnActivityResult(ACTIVITY_REQUEST_CODE)
	void onResult(int resultCode, Intent data) {
		// Result 1 closes this screen too. Result 2 opens completion for the mobile job id
		// returned in the data, without animation and again for a result. Result 3 rebuilds the
		// list, and any other code does nothing.
		if (resultCode == 1) finish();
		else if (resultCode == 2) {
			String mobileJobIdString = data.getStringExtra("mobileJobId");

			CompletionActivity_.intent(this)
					.mMobileJobId(mobileJobIdString)
					.mPlanMobileWorkerId(mPlanMobileWorkerId)
					.flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
					.startForResult(ACTIVITY_REQUEST_CODE);
		} else if (resultCode == 3) {
			initOverviewList();
		}
	}

	@Click(R.id.btn_start_time_tracking)
	void onStartTimeTracking() {
		// Falls der MobileJob abgeschlossen ist kann keine Zeiterfassung mehr gestartet werden
		if (mCurrentMobileJob != null && mCurrentMobileJob.isJobFinished()) {
			Toast.makeText(this, R.string.ErfassungAbgeschlossen, Toast.LENGTH_SHORT).show();
		} else {

			// When the worker's order state differs from 7, the job's date and state are set
			// through the first-action-or-trap methods, passing 7 and the worker.
			if (mCurrentMobileJob != null && mPlanMobileWorker.orderState().intValue() != 7) {
				mCurrentMobileJob.setDateIfFirstActionOrTrap();
				mCurrentMobileJob.sendSetJobStateIfFirstActionOrTrap(this, 7, mPlanMobileWorker);
			}

			// Starts tracking with first argument 1 for this job and worker, then refreshes the
			// info bar to show it.
			Timetracker.getInstance().startActivity(1, mCurrentPlanMobileJob.id(), mPlanMobileWorkerId);
			mTimeTrackingInfoBar.update();
			Toast.makeText(this, R.string.ZeiterfassungGestartet, Toast.LENGTH_SHORT).show();
		}
	}
}
