/*
 * Shows the capture menu for one planned mobile job and sends the user on to the systems,
 * structure, object action, preparation and completion screens. Each onResume reloads the job from
 * the id passed in as an extra and closes the screen if no mobile job is found. It then enables or
 * greys out each tile based on the system count, the structure rights of the responsible employee
 * and object, and whether the job is finished. Child screens are started with one shared request
 * code, and onResult acts on their result code: 1 closes this screen, 2 chains into completion,
 * and 3 marks manual changes and refreshes the system count. onBackPressed then passes result 3
 * back to this screen's caller.
 */
package com.dalratia.pestsoft.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PMSettingSchema;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ui.objectstructure.ObjectStructureActvity_;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_capture_selection)
public class CaptureSelectionActivity extends ThemeAndLanguageChangeActivity {

    /**
     * One request code shared by every child screen started for a result, so onResult receives all
     * of them and can tell them apart only by result code.
     */
    static final public int ACTIVITY_REQUEST_CODE = 1;


    /**
     * Read from the launching intent. onResult replaces mSystemCount after systems change, so the
     * next onResume shows the new number.
     */
    @Extra
    int mPlanMobileJobId, mPlanMobileWorkerId, mSystemCount;

    @ViewById(R.id.tv_overview_record)
    TextView mCaptureTextView;

    @ViewById(R.id.tv_overview_preparation)
    TextView mPrepareTextView;

    @ViewById(R.id.ll_system)
    LinearLayout systemLayout;

    @ViewById(R.id.ll_structure)
    LinearLayout structureLayout;

    @ViewById(R.id.ll_object)
    LinearLayout objectActionLayout;

    @ViewById(R.id.iv_system)
    ImageView ivSystem;

    @ViewById(R.id.iv_structure)
    ImageView ivStructure;

    @ViewById(R.id.iv_object_action)
    ImageView ivObjectAction;

    @ViewById(R.id.tv_system_title)
    TextView tvSystemTitel;

    @ViewById(R.id.tv_structure_title)
    TextView tvStructureTitel;

    @ViewById(R.id.tv_object_action_title)
    TextView tvObjectActionTitle;

    /**
     * Set once any child reports result 3 and never cleared, so leaving the screen afterwards
     * always returns result 3.
     */
    private boolean mManualChanges = false;

    /**
     * Both are reloaded in each onResume; the click handlers dereference them, so they rely on
     * onResume having run and found the job.
     */
    private PlanMobileJob mCurrentPlanMobileJob;
    private MobileJob mCurrentMobileJob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once the layout is bound: installs the toolbar as the action bar with an up arrow and
     * the capture title, guarded because getSupportActionBar can return null.
     */
    @AfterViews
    void init(){
        Toolbar toolbar= (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(R.string.Erfassung);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Looked up afresh on every resume so that changes made in child screens, such as
        // finishing the job, show up here. If the mobile job is still null, the screen closes and
        // none of the tile setup below runs.
        mCurrentPlanMobileJob = PlanMobileJob.findById(mPlanMobileJobId);
        if (mCurrentPlanMobileJob != null) {
            mCurrentMobileJob = mCurrentPlanMobileJob.getMobileJob();
        }
        if (mCurrentMobileJob == null) {
            finish();
            return;
        }

        //Systems
        tvSystemTitel.setText(getString(R.string.Systeme) + " " + mSystemCount);
        // A count of zero greys out and disables the systems tile. Otherwise the tile takes the
        // theme's primary background and secondary foreground; for example, a count of 3 shows the
        // systems title followed by "3" in theme colours.
        if (mSystemCount == 0) {
            systemLayout.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            tvSystemTitel.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            ivSystem.setColorFilter(getResources().getColor(R.color.colorTextDisabled));
        } else {
            systemLayout.setBackgroundColor(getResources().getColor(PrefUtils.getThemePrimaryColorId()));
            tvSystemTitel.setTextColor(getResources().getColor(PrefUtils.getThemeSecondaryColorId()));
            ivSystem.setColorFilter(getResources().getColor(PrefUtils.getThemeSecondaryColorId()));
        }
        systemLayout.setEnabled((mSystemCount == 0) ? false : true);
        tvSystemTitel.setEnabled((mSystemCount == 0) ? false : true);
        ivSystem.setEnabled((mSystemCount == 0) ? false : true);
        //Structure
        //Strukturverwaltung nur, wenn Mitarbeiter und Objekt die Rechte haben und man der Hauptverantwortliche des Auftrags ist.
        int userToDisplay = mCurrentMobileJob.orderResponsibleEmployeeId();
        // Rights are checked for the order's responsible employee, not for the logged-in user. The
        // tile is disabled unless the employee and the object both allow it and the current user
        // is that employee. Nothing here re-enables it, so when the checks pass it keeps its
        // layout state.
        boolean userCru = PMSettingSchema.canUserCru(userToDisplay);
        boolean objectCru = PMSettingSchema.canObjectCru(mCurrentMobileJob.objectId());
        if (!userCru || !objectCru || PrefUtils.getCurrentUserId() != userToDisplay) {
            structureLayout.setEnabled(false ? true : false);
            structureLayout.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            tvStructureTitel.setEnabled(false);
            tvStructureTitel.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            ivStructure.setColorFilter(getResources().getColor(R.color.colorTextDisabled));
            ivStructure.setEnabled(false);
        }
        //Disable everything if the job is finished
        if (mCurrentMobileJob.isJobFinished() != null && mCurrentMobileJob.isJobFinished()) {
            mPrepareTextView.setEnabled(false);
            systemLayout.setEnabled(false);
            systemLayout.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            tvSystemTitel.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            ivSystem.setColorFilter(getResources().getColor(R.color.colorTextDisabled));

            structureLayout.setEnabled(false);
            structureLayout.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            tvStructureTitel.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            ivStructure.setColorFilter(getResources().getColor(R.color.colorTextDisabled));

            objectActionLayout.setEnabled(false);
            objectActionLayout.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            tvObjectActionTitle.setTextColor(getResources().getColor(R.color.colorTextDisabled));
            ivObjectAction.setColorFilter(getResources().getColor(R.color.colorTextDisabled));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow goes through onBackPressed so it reports manual changes the same way the
        // back key does.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        // Result 3 tells the caller that systems were changed here, so it can refresh its own
        // counts.
        if(mManualChanges) {
            setResult(3);
        }

        finish();
    }

    @Click(R.id.ll_object)
    void onObjectAction() {
        // Started without a result, so returning from object actions does not reach onResult; the
        // screen still reloads in onResume.
        ObjectActionActivity_.intent(this)
                             .mMobileJobId(mCurrentMobileJob.id())
                             .mObjectAction(true)
                             .mPlanMobileWorkerId(mPlanMobileWorkerId)
                             .start();
    }

    @Click(R.id.ll_system)
    void onSystemAction(){
        // Capture and preparation receive the plan job id, while structure, object action and
        // completion receive the mobile job id.
        CaptureOrderActivity_.intent(this)
                             .mJobId(mCurrentPlanMobileJob.id())
                             .mPlanMobileWorkerId(mPlanMobileWorkerId)
                             .startForResult(ACTIVITY_REQUEST_CODE);
    }

    @Click(R.id.ll_structure)
    void onStructureAction(){
        ObjectStructureActvity_
                .intent(this)
                .mMobileJobId(mCurrentMobileJob.id())
                .mPlanMobileWorkerId(mPlanMobileWorkerId)
                .startForResult(ACTIVITY_REQUEST_CODE);
    }

    @Click(R.id.tv_overview_preparation)
    void onPrepClick(){
        PreparationActivity_
                .intent(this)
                .mJobId(mCurrentPlanMobileJob.id())
                .startForResult(ACTIVITY_REQUEST_CODE);
    }

    @Click(R.id.tv_overview_finish)
    void onFinishClick(){
        if (mCurrentMobileJob != null) {
            CompletionActivity_
                    .intent(this)
                    .mMobileJobId(mCurrentMobileJob.id())
                    .mPlanMobileWorkerId(mPlanMobileWorkerId)
                    .startForResult(ACTIVITY_REQUEST_CODE);
        }
    }

    @Click(R.id.ll_laufreihe)
    void onLaufreiheClick(){
    }


    /**
     * Android delivers results before onResume, so a count changed here is the one the following
     * onResume displays.
     */
    @OnActivityResult(ACTIVITY_REQUEST_CODE)
    void onResult(int resultCode, Intent data){
        if (resultCode == 1) {
            finish();
        } else if(resultCode == 2) {
            // Result 2 expects the child's data to carry a mobileJobId string. Completion opens
            // for that job without a transition animation and again for a result, so its own
            // result also comes back here.
            String mobileJobId = data.getStringExtra("mobileJobId");
            CompletionActivity_
                    .intent(this)
                    .mMobileJobId(mobileJobId)
                    .mPlanMobileWorkerId(mPlanMobileWorkerId)
                    .flags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .startForResult(ACTIVITY_REQUEST_CODE);
        }else if(resultCode == 3) {
            // System changed. Recalculate system count
            mManualChanges = true;
            // With no data, or with -1 in mTotalSystemCount, the count is recomputed from the
            // database. A missing extra keeps the current count, because it is passed as the
            // default.
            if(data == null) {
                countTraps();
            } else {
                mSystemCount = data.getIntExtra("mTotalSystemCount", mSystemCount);
                if (mSystemCount == -1) {
                    countTraps();
                }
            }
        }
    }

    /**
     * Recomputes mSystemCount as the number of active traps for this job and object, limited by
     * the system kinds and system types recorded as details of the plan job. Needs
     * mCurrentMobileJob and mCurrentPlanMobileJob to be loaded.
     */
    private void countTraps() {
        List<String> removedSystemKinds = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
        List<String> selectedSystemKindsWithMobileSystem = MobileSystem.getKindIdsToNewMobileSystemsToObject(mCurrentMobileJob.id(), mCurrentMobileJob.objectId(), removedSystemKinds);

        List<String> removedSystemTypes = MobileDetailView.getMobileDetailIds(mPlanMobileJobId, PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);
        List<String> selectedSystemTypes = new ArrayList<>();
        // A listed type narrows only its own kind: every type of that kind is dropped, then the
        // listed ids are added back, and kinds with no listed type keep all their types. Example:
        // types 4 and 5 of kind 2 and type 7 of kind 3, with the list ["5"], leave [7], giving
        // ["7", "5"].
        if (!(removedSystemTypes.size() == 0)) {
            //add every trap type whose kind has no listed type, plus the listed types
            List<TrapType> allTrapTypes = TrapType.getAllTrapTypes();
            for(String removedSystemTypeId : removedSystemTypes) {
                // Integer.valueOf throws NumberFormatException for a non-numeric id; an id with no
                // matching type is skipped.
                TrapType removedSystemType = TrapType.findById(Integer.valueOf(removedSystemTypeId));
                if(removedSystemType != null) {
                    // Removing from the list being iterated would throw
                    // ConcurrentModificationException, so the loop walks a copy and removes from
                    // the original.
                    List<TrapType> allTrapTypesCopy = new ArrayList<>(allTrapTypes);
                    for(TrapType possibleSystemType : allTrapTypesCopy) {
                        if (possibleSystemType.trapKindId().equals(removedSystemType.trapKindId())) {
                            allTrapTypes.remove(possibleSystemType);
                        }
                    }
                }
            }
            for(TrapType possibleSystemType : allTrapTypes) {
                selectedSystemTypes.add(String.valueOf(possibleSystemType.id()));
            }
            selectedSystemTypes.addAll(removedSystemTypes);
        } else {
            // With no listed types, every trap type id is used.
            selectedSystemTypes = TrapType.getAllTrapTypIds();
        }

        //Get all traps for this job and object
        List<SystemTrapView> results = SystemTrapView
                .getActiveSystemTrapViewsToObjectInTrapTypeAndTrapKinds(
                        mCurrentMobileJob.id(),
                        mPlanMobileJobId,
                        mCurrentPlanMobileJob.objectId(),
                        -1,
                        selectedSystemTypes,
                        removedSystemKinds,
                        selectedSystemKindsWithMobileSystem);

        // Only stored here; the next onResume is what shows it on the systems tile.
        mSystemCount = results.size();
    }
}
