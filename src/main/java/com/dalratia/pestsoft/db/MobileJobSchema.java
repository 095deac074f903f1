/*
 * Defines the columns of the mobilejob table through annotations and adds helpers around a job
 * row: static queries, copying a planned order into a job, recomputing child-item counts before
 * export, removing the signature image, and sending job-state and time-difference requests to the
 * server. Instance methods read this object's id, plannedOrderId and file name, but reload the row
 * with MobileJob.findById(id) before changing anything and save that reloaded copy. The network
 * calls are queued on the OkHttp client from HttpUtils, so their callbacks run later on a
 * background thread and write to the database from there.
 */
package com.dalratia.pestsoft.db;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.ui.RequestHelper;
import com.dalratia.pestsoft.utils.CryptoUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.GeneralUtils;
import com.dalratia.pestsoft.utils.HttpUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Table(
        name = "mobilejob",
        version = "5",
        action = Table.ACTION.EXPORT,
        user = true
)
class MobileJobSchema {

    @Column(
            name = "pk_mobilejob",
            id = true
    )
    String id;
    @Column(
            name = "fk_order_responsible_employee",
            foreignKey = "Employee"
    )
    Integer orderResponsibleEmployeeId;
    /**
     * Matched against pk_plannedorder of PlanMobileJob and fk_plannedorder of
     * ResourceOperationTime; those lookups call intValue(), so it must be set before they run.
     */
    @Column(
            name = "fk_plannedorder"
    )
    Integer plannedOrderId;
    @Column(
            name = "order_number"
    )
    String orderNumber;
    @Column(
            name = "fk_object",
            foreignKey = "Object"
    )
    Integer objectId;
    @Column(
            name = "fk_servicetype_followup",
            foreignKey = "ServiceType"
    )
    Integer serviceTypeFollowUpId;
    @Column(
            name = "fk_servicetypeadd_followup",
            foreignKey = "ServiceTypeAdd"
    )
    Integer serviceTypeAddFollowUpId;
    @Column(
            name = "fk_servicetype_executed",
            foreignKey = "ServiceType"
    )
    Integer serviceTypeExecutedId;
    @Column(
            name = "fk_servicetypeadd_executed",
            foreignKey = "ServiceTypeAdd"
    )
    Integer serviceTypeAddExecutedId;
    @Column(
            name = "fk_servicetype_planned",
            foreignKey = "ServiceType"
    )
    Integer serviceTypePlannedId;
    @Column(
            name = "fk_servicetypeadd_planned",
            foreignKey = "ServiceTypeAdd"
    )
    Integer serviceTypeAddPlannedId;
    @Column(
            name = "job_instruction"
    )
    String jobInstruction;
    @Column(
            name = "fk_address_object",
            foreignKey = "Address"
    )
    Integer addressObjectId;
    @Column(
            name = "fk_address_signatory"
    )
    Integer addressSignatoryId;
    @Column(
            name = "fk_object_contact"
    )
    Integer objectContactId;
    @Column(
            name = "job_color"
    )
    String jobColor;
    /**
     * Decides the local state set by prepareForUpload: a finished job becomes OUTGOING, any other
     * job becomes NORMAL.
     */
    @Column(
            name = "flag_job_finished"
    )
    Boolean isJobFinished;
    /**
     * getMobileJobsForCurrentUser selects on this column using the id of the user currently stored
     * in preferences.
     */
    @Column(
            name = "fk_job_for_employee",
            foreignKey = "Employee"
    )
    Integer jobForEmployeeId;
    @Column(
            name = "used_QRcodes"
    )
    Boolean usedQRCodes;
    @Column(
            name = "used_NFC"
    )
    Boolean usedNFC;
    @Column(
            name = "flag_more_employees"
    )
    Boolean areMoreEmployees;
    @Column(
            name = "signatory"
    )
    String signatory;
    /**
     * Only the file name is stored; getSignatureFilePath and delete resolve it inside the app's
     * external pictures directory.
     */
    @Column(
            name = "customer_signature_filename"
    )
    String customerSignatureFilename;
    /**
     * The date is written and read with this pattern, second precision and no zone; the zone is
     * kept separately in the control columns.
     */
    @Column(
            name = "order_date_executed",
            dateFormat = "yyyy-MM-dd HH:mm:ss"
    )
    Date orderDateExecuted;
    @Column(
            name = "flag_manual_notes"
    )
    Boolean hasManualNotes;
    @Column(
            name = "flag_followup_reqiured"
    )
    Boolean isFollowUpRequired;
    /**
     * This and the other count_* fields are recomputed by prepareForUpload from the child tables,
     * not kept up to date as items change.
     */
    @Column(
            name = "count_worker_items"
    )
    Integer countWorkerItems;
    @Column(
            name = "count_product_items"
    )
    Integer countProductItems;
    @Column(
            name = "count_building_items"
    )
    Integer countBuildingItems;
    @Column(
            name = "count_section_items"
    )
    Integer countSectionItems;
    @Column(
            name = "count_room_items"
    )
    Integer countRoomItems;
    @Column(
            name = "count_system_items"
    )
    Integer countSystemItems;
    @Column(
            name = "count_trap_items"
    )
    Integer countTrapItems;
    @Column(
            name = "count_trappest_items"
    )
    Integer countTrapPestItems;
    @Column(
            name = "count_action_items"
    )
    Integer countActionItems;
    @Column(
            name = "count_attach_items"
    )
    Integer countAttachItems;
    @Column(
            name = "fk_servicetypeadd_2_executed",
            foreignKey = "ServiceTypeAdd"
    )
    Integer servicetypeadd2executed;
    // Control data
    @Column(
            name = "control_datetime"
    )
    String controlDateTime;
    /**
     * The control fields are filled only by a successful time-difference response, with the
     * timestamp and zone that were sent in that request.
     */
    @Column(
            name = "control_timezone"
    )
    String controlTimezone;
    @Column(
            name = "control_difference"
    )
    Integer controlDifference;

    @Column(
            name = "fk_planmobileworker"
    )
    Integer planmobileWorkerId;

    /**
     * getMobileJobsForCurrentUser filters on UPDATE here when allActions is false.
     */
    @Column(
            name = "actiontype"
    )
    ExportActionType actionType;
    /**
     * Marked internalOnly; prepareForUpload moves it to OUTGOING or NORMAL, and rows in SENT
     * become candidates for getSentMobileJobsOlderThanOneMonth.
     */
    @Column(
            name = "local_state",
            internalOnly = true
    )
    LocalState localState;

    /**
     * Fills a job from its planned order; the executed service types start equal to the planned
     * ones and the instruction is reset to an empty string, so values copied here overwrite
     * whatever the job held.
     */
    public static void fromPlanMobileJob(MobileJob mobileJob, PlanMobileJob planMobileJob) {
        mobileJob.plannedOrderId(planMobileJob.plannedOrderId());
        mobileJob.orderNumber(planMobileJob.orderNumber);
        mobileJob.objectId(planMobileJob.objectId);
        mobileJob.serviceTypePlannedId(planMobileJob.serviceTypePlannedId);
        mobileJob.serviceTypeAddPlannedId(planMobileJob.serviceTypeAddPlannedId);
        mobileJob.orderResponsibleEmployeeId(planMobileJob.orderResponsibleEmployeeId);
        mobileJob.areMoreEmployees(planMobileJob.areMoreEmployees);
        mobileJob.objectContactId(planMobileJob.objectContactId);
        mobileJob.jobInstruction("");
        mobileJob.serviceTypeExecutedId(planMobileJob.serviceTypePlannedId);
        mobileJob.serviceTypeAddExecutedId(planMobileJob.serviceTypeAddPlannedId);
        mobileJob.usedNFC(planMobileJob.useNFC);
        mobileJob.usedQRCodes(planMobileJob.useQRCode);
        mobileJob.servicetypeadd2executed(planMobileJob.serviceTypeAddPlanned2);
    }

    /**
     * Loads every SENT row and filters in memory; a row with no execution date is skipped. For
     * example, a job executed forty days ago is returned, and one executed twenty days ago is not.
     */
    public static List<MobileJob> getSentMobileJobsOlderThanOneMonth() {
        List<MobileJob> mobileJobs = new ArrayList<>();
        List<MobileJob> sentMobileJobs = Select
                .from(MobileJob.class)
                .whereColumnEquals("local_state", LocalState.SENT.value)
                .queryAll();

        Date monthAgo = DateUtils.addMonths(new Date(), -1);

        for (MobileJob sentMobileJob : sentMobileJobs) {
            if (sentMobileJob.orderDateExecuted() != null && sentMobileJob.orderDateExecuted().before(monthAgo)) {
                mobileJobs.add(sentMobileJob);
            }
        }

        return mobileJobs;
    }

    /**
     * Rows must match both the current user and the given state; localState must be non-null
     * because its value is read.
     */
    public static List<MobileJob> getMobileJobsForCurrentUser(LocalState localState, boolean allActions) {
        Select from = Select.from(MobileJob.class)
                .whereColumnEquals("fk_job_for_employee", PrefUtils.getCurrentUserId())
                .whereColumnEquals("local_state", localState.value);
        if (!allActions) {
            from = from.whereColumnEquals("actiontype", ExportActionType.UPDATE.value);
        }
        return from.queryAll();
    }

    /**
     * Returns 0 instead of null when no planned order row has this job's plannedOrderId.
     */
    public int getPlanMobileJobId() {
        PlanMobileJob planMobileJob = Select
                .from(PlanMobileJob.class)
                .whereColumnEquals("pk_plannedorder", plannedOrderId.intValue())
                .queryObject();
        return planMobileJob != null ? planMobileJob.id() : 0;
    }

    public PlanMobileJob getPlanMobileJob() {
        return Select
                .from(PlanMobileJob.class)
                .whereColumnEquals("pk_plannedorder", plannedOrderId.intValue())
                .queryObject();
    }

    /**
     * Returns null only for a null context; otherwise the path is built by joining the directory
     * and the file name with a slash.
     */
    public String getSignatureFilePath(Context context) {
        if (context != null) {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + customerSignatureFilename;
        }
        return null;
    }

    /**
     * Only the signature file is removed; the database row is untouched. The context must be
     * non-null, and a missing directory or file name leaves nothing to do.
     */
    public void delete(Context context) {
        File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (path != null && customerSignatureFilename != null) {
            File file = new File(path, customerSignatureFilename);
            if (file.exists() && !file.delete()) {
                Log.e("TAG#DELETE", "failed to delete: " + customerSignatureFilename);
            }
        }
    }

    /**
     * Recomputes every child count for export. The job is saved once after the local state is set
     * and again after the building, section, room and system counts.
     */
    public void prepareForUpload(boolean followUpRequired) {
        MobileJob mobileJob = MobileJob.findById(id);

        mobileJob.isFollowUpRequired(followUpRequired);

        List<MobileJobWorker> workers = Select.from(MobileJobWorker.class)
                .whereColumnEquals("fk_mobilejob", mobileJob.id())
                .queryAll();

        // A job without workers gets one for the current user, marked responsible when that user
        // is the order's responsible employee, so countWorkerItems is at least 1.
        if (workers.isEmpty()) {
            MobileJobWorker mobileJobWorker = new MobileJobWorker(null);
            mobileJobWorker.actionType(ExportActionType.UPDATE);
            mobileJobWorker.mobileJobId(mobileJob.id());
            mobileJobWorker.employeeId(PrefUtils.getCurrentUserId());
            mobileJobWorker.isResponsibleEmployee(mobileJob.orderResponsibleEmployeeId() == PrefUtils.getCurrentUserId());
            mobileJobWorker.save();

            workers.add(mobileJobWorker);
        }

        mobileJob.countWorkerItems(workers.size());
        int productCount = MobileJobProduct.getMobileJobProductsToMobileJob(mobileJob.id()).size();
        mobileJob.countProductItems(productCount);

        List<MobileJobTrap> mobileJobTraps = MobileJobTrap.getMobileJobTrapsToMobileJob(mobileJob.id());
        mobileJob.countTrapItems(mobileJobTraps.size());

        // Trap pests are gathered per trap, so a pest is counted once for each trap list it is
        // returned under.
        List<MobileJobTrapPest> mobileJobTrapPests = new ArrayList<>();
        for (MobileJobTrap mobileJobTrap : mobileJobTraps) {
            mobileJobTrapPests.addAll(MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(mobileJobTrap.id(), true));
        }
        mobileJob.countTrapPestItems(mobileJobTrapPests.size());

        // The action count comes back as a float and Math.round turns it into an int, for example
        // 3.0 becomes 3.
        mobileJob.countActionItems(Math.round(MobileJobAction.countMobileJobActionsForMobileJob(mobileJob.id())));

        List<MobileJobAttach> mobileJobAttaches = MobileJobAttach.getAttachesForMobileJob(mobileJob.id(), true);
        mobileJob.countAttachItems(mobileJobAttaches.size());

        mobileJob.localState(mobileJob.isJobFinished() ? LocalState.OUTGOING : LocalState.NORMAL);

        mobileJob.save();

        // The nested loops walk buildings, then their sections, then rooms, then systems. For
        // example, two buildings with three sections each, one room per section and two systems
        // per room give 6 sections, 6 rooms and 12 systems.
        List<MobileBuilding> outgoingMobileBuildings = MobileBuilding.getBuildingsToObject(mobileJob.objectId, mobileJob.id());
        mobileJob.countBuildingItems(outgoingMobileBuildings.size());

        int sectionsCount = 0;
        int roomCount = 0;
        int systemCount = 0;
        for (MobileBuilding mobileBuilding : outgoingMobileBuildings) {
            // Sections are looked up by both the server building id and the local building id, so
            // buildings created on the device are included as well.
            List<MobileSection> mobileSections = MobileSection.getMobileSectionsToBuildingIdOrBuildingUuid(mobileJob.id(), mobileBuilding.buildingId, mobileBuilding.id);
            sectionsCount += mobileSections.size();

            for (MobileSection mobileSection : mobileSections) {
                List<MobileRoom> mobileRooms = MobileRoom.getRoomsToSectionIdOrSectionUuid(mobileJob.id(), mobileSection.sectionId, mobileSection.id);
                roomCount += mobileRooms.size();

                for (MobileRoom mobileRoom : mobileRooms) {
                    systemCount += MobileSystem.getSystemsToRoomIdOrRoomUuid(mobileRoom.roomId, mobileRoom.id).size();
                }
            }
        }

        mobileJob.countSectionItems(sectionsCount);
        mobileJob.countRoomItems(roomCount);
        mobileJob.countSystemItems(systemCount);

        mobileJob.save();
    }

    /**
     * Stamps the execution time with the current time only while the job has at most one action or
     * trap; later calls leave the first date in place.
     */
    public void setDateIfFirstActionOrTrap() {
        if (isFirstActionOrTrap()) {
            MobileJob mobileJob = MobileJob.findById(id);
            mobileJob.orderDateExecuted(new Date());
            mobileJob.save();
        }
    }

    public boolean hasProducts() {
        return MobileJobProduct.getMobileJobProductsUpdate(id).size() > 0;
    }

    /**
     * With whole-number counts, a sum below 1.5 means 0 or 1. For example, 1 action and 0 traps
     * gives true, while 1 action and 1 trap gives 2 and false.
     */
    private boolean isFirstActionOrTrap() {
        float mobileJobActions = MobileJobAction.countMobileJobActionsForMobileJob(id);
        float normalTraps = MobileJobTrap.getMobileJobTrapsToMobileJob(id).size();
        float firstAction = 1.5f;

        return mobileJobActions + normalTraps < firstAction;
    }

    /**
     * Sends at most once per plan worker: the started flag is set after the request is queued, and
     * if anything before that throws, the exception is printed and the flag stays unset, so a
     * later call tries again.
     */
    public void sendSetJobStateIfFirstActionOrTrap(final Activity context, final int localState, final PlanMobileWorker planMobileWorker) {
        if (planMobileWorker != null && !PrefUtils.getIsPlanMobileWorkerStarted(planMobileWorker.id)) {
            try {
                planMobileWorker.setState(localState);
                sendSetJobState(context, localState, String.valueOf(planMobileWorker.id));
                PrefUtils.setIsPlanMobileWorkerStarted(planMobileWorker.id, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request goes out only while no ResourceOperationTime row exists for this planned order;
     * exceptions are printed, not passed on.
     */
    public void sendSetJobStateIfNoResourceOperationTimeExists(final Activity context, final int stateNumber, final String mobileWorkerId) {
        if (!resourceOperationTimeExists()) {
            try {
                sendSetJobState(context, stateNumber, mobileWorkerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts are whole numbers, so being above 0.5 means at least one row exists.
     */
    private boolean resourceOperationTimeExists() {
        float timeCount = 0.0f;
        long planMobileJobId = Select.from(ResourceOperationTime.class)
                .whereColumnEquals("fk_plannedorder", plannedOrderId.intValue())
                .count();
        timeCount += planMobileJobId;

        float threshold = 0.5f;
        return timeCount > threshold;
    }

    /**
     * Posts a job-state change built from stored preferences, the device id and the job's object
     * and planned order, with the message, sender and pause fields left empty. objectId and
     * plannedOrderId must be non-null because toString is called on them.
     */
    public void sendSetJobState(final Activity context, final int stateNumber, final String mobileWorkerId) throws Exception {
        MobileJob mobileJob = MobileJob.findById(id);

        String url = PrefUtils.getHostUrl() + HttpUtils.SET_MOBILEJOBSTATE;
        String source = GeneralUtils.getDeviceId(context);
        String password = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        String userId = String.valueOf(PrefUtils.getCurrentUserId());
        String object = mobileJob.objectId().toString();
        String plannedOrder = mobileJob.plannedOrderId().toString();
        String state = String.valueOf(stateNumber);
        String message = "";
        String sender = "";
        String time = DateUtils.now("yyyy-MM-dd HH:mm:ss");
        String pauseBegin = "";
        String pauseEnd = "";
        String pauseDuration = "";
        String timezone = DateUtils.TIMEZONE;

        RequestBody body = HttpUtils.getSetMobileJobStateBody(source, password, userId, object, plannedOrder,
                state, message, sender, time, pauseBegin, pauseEnd, pauseDuration, "", timezone, mobileWorkerId);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Holds the same values as the request so that a failed send can be queued for later
        // submission.
        final RequestHelper requestHelper = new RequestHelper(url, source, password, userId, object,
                plannedOrder, state, time, timezone, mobileWorkerId);
        Call call = HttpUtils.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure does not raise an error; the request is handed to
                // addRequestToSubmit instead.
                GeneralUtils.addRequestToSubmit(context, requestHelper);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response outside the 2xx range is queued the same way; the body is closed in
                // either case to release the connection.
                if (!response.isSuccessful()) {
                    GeneralUtils.addRequestToSubmit(context, requestHelper);
                }
                response.body().close();
            }
        });
    }

    /**
     * Asks the server for the offset between its clock and the device's; a network failure is
     * ignored and nothing is retried.
     */
    public void sendGetTimeDifferenceRequestAndStoreInMobileJob(final Context context) throws Exception {
        String url = PrefUtils.getHostUrl() + HttpUtils.GET_TIMEDIFF;
        String source = GeneralUtils.getDeviceId(context);
        String password = CryptoUtils.encrypt(PrefUtils.getTransferPassword());
        final String timestamp = DateUtils.now("yyyy-MM-dd HH:mm:ss");
        String timezone = DateUtils.TIMEZONE;

        RequestBody body = HttpUtils.getGetTimeDifferenceBody(source, password, timestamp, timezone);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = HttpUtils.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.isSuccessful();
                int statusCode = response.code();
                String responseBody = response.body().string();

                // Only a status 200 with a non-empty body is used. The body must parse as an int;
                // anything else leaves the job unchanged.
                if (statusCode == 200 && !responseBody.isEmpty()) {
                    try {
                        int controlDifference = Integer.parseInt(responseBody);
                        // The job is reloaded inside the callback, so the values are saved on
                        // whatever row exists when the response arrives.
                        MobileJob mobileJob = MobileJob.findById(id);
                        mobileJob.controlDateTime(timestamp);
                        mobileJob.controlTimezone(timezone);
                        mobileJob.controlDifference(controlDifference);
                        mobileJob.save();
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                }

                response.body().close();
            }
        });
    }

    /**
     * Returns null rather than an empty list when no trap of this job has status 0, so callers
     * must check for null.
     */
    public List<MobileJobTrap> getMobileJobTrapsWithStatusZero() {
        List<MobileJobTrap> mobileJobTraps = MobileJobTrap.getMobileJobTrapsToStatus(id, 0);
        return mobileJobTraps.isEmpty() ? null : mobileJobTraps;
    }
}
