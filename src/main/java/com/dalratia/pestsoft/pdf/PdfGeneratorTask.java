/*
 * Builds a visit-report PDF for one mobile job on an AsyncTask worker thread and reports the
 * outcome to a ProgressListener. generate() loads the job and its plan and works out which trap
 * type ids are in scope. It then feeds a PageContentHelper in a fixed order: header with logo, a
 * system summary table, three deviation tables (over limit, under limit, abnormal), additional
 * actions, the section built by getOpenActionData, and the signatures, before finish() writes the
 * file to mFilePath. Cancellation and I/O errors travel as an IOException message, which
 * doInBackground returns to onPostExecute or onCancelled.
 */
package com.dalratia.pestsoft.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionState;
import com.dalratia.pestsoft.db.Address;
import com.dalratia.pestsoft.db.BuildingView;
import com.dalratia.pestsoft.db.EmployeeSignature;
import com.dalratia.pestsoft.db.MobileDetailView;
import com.dalratia.pestsoft.db.MobileJob;
import com.dalratia.pestsoft.db.MobileJobAction;
import com.dalratia.pestsoft.db.MobileJobAttach;
import com.dalratia.pestsoft.db.MobileJobTrap;
import com.dalratia.pestsoft.db.MobileJobTrapPest;
import com.dalratia.pestsoft.db.MobileSystem;
import com.dalratia.pestsoft.db.PlanMobileDetailsSchema;
import com.dalratia.pestsoft.db.PlanMobileJob;
import com.dalratia.pestsoft.db.ReferenceType;
import com.dalratia.pestsoft.db.RoomView;
import com.dalratia.pestsoft.db.SectionView;
import com.dalratia.pestsoft.db.StatusType;
import com.dalratia.pestsoft.db.SystemTrapView;
import com.dalratia.pestsoft.db.TrapKind;
import com.dalratia.pestsoft.db.TrapType;
import com.dalratia.pestsoft.ftp.ProgressListener;
import com.dalratia.pestsoft.ftp.Task;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The String result is an error message, and null means success. Callers drive the task through
 * the Task methods start() and cancel() rather than calling execute directly.
 */
public class PdfGeneratorTask extends AsyncTask<Void, Integer, String> implements Task {
    /**
     * Set in the constructor, so the time logged in onPostExecute runs from construction, not from
     * start().
     */
    long mStartNanos;
    private final String mMobileJobId;
    private final Address mTenantAddress;
    private Context mContext;
    private ProgressListener mProgressListener;
    private final String mFilePath;

    public PdfGeneratorTask(Context context, String mobileJobId, Address tenantAddress, String filePath) {
        // Only the application context is kept, so a long-running task does not hold on to the
        // Activity or other caller context it was given.
        mContext = context.getApplicationContext();
        mMobileJobId = mobileJobId;
        mTenantAddress = tenantAddress;
        mFilePath = filePath;
        mStartNanos = System.nanoTime();
    }

    /**
     * Builds the two summary rows. The first is the installed count in white and the second is the
     * controlled count in green, and both pass the installed count as their fourth value. For
     * example, 10 installed and 7 controlled give rows 10 and 7, each against 10.
     */
    private List<PdfData.RowData> getTotalSystemRow(Context context, List<SystemTrapView> installedSystemTrapViews, List<SystemTrapView> controlledSystemTrapViews) {
        List<PdfData.RowData> rowData = new ArrayList<>();
        rowData.add(new PdfData.RowData(installedSystemTrapViews.size(), context.getString(R.string.Stk), context.getString(R.string.SystemeInstalliert), installedSystemTrapViews.size(), ColorHelper.WHITE));
        rowData.add(new PdfData.RowData(controlledSystemTrapViews.size(), context.getString(R.string.Stk), context.getString(R.string.SystemeKontrolliert), installedSystemTrapViews.size(), ColorHelper.GREEN));
        return rowData;
    }

    /**
     * Groups traps by trap kind id and merges in controlled traps that are not already present.
     * For each kind it counts this job's trap statuses, then returns one row list per kind: a
     * white header row first, followed by one colored row per status sorted by status id.
     */
    private List<List<PdfData.RowData>> getSystemRow(Context context, String mobileJobId, List<SystemTrapView> installedSystemTrapViews, List<SystemTrapView> controlledSystemTrapViews) {
        SparseArray<List<SystemTrapView>> systems = new SparseArray<>();
        for (SystemTrapView instalSystem : installedSystemTrapViews) {
            int id = instalSystem.trapKindId();
            if (systems.indexOfKey(id) < 0) {
                systems.put(id, new ArrayList<SystemTrapView>());
            }
            systems.get(id).add(instalSystem);
        }
        // A controlled trap is skipped only when an entry of the same kind has an equal non-null
        // uuid. If either uuid is null, the trap counts as distinct and is added.
        for (SystemTrapView contolledSystem : controlledSystemTrapViews) {
            if (contolledSystem != null) {
                if (systems.indexOfKey(contolledSystem.trapKindId()) < 0) {
                    systems.put(contolledSystem.trapKindId(), new ArrayList<>());
                }
                List<SystemTrapView> existing = systems.get(contolledSystem.trapKindId());
                boolean exists = false;
                for (SystemTrapView exists_system : existing) {
                    if (exists_system.uuid() != null && contolledSystem.uuid() != null && exists_system.uuid().equals(contolledSystem.uuid())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    existing.add(contolledSystem);
                }
            }
        }

        List<List<PdfData.RowData>> rowData = new ArrayList<>();
        // SparseArray iterates keys in ascending order, so the kind groups come out sorted by trap
        // kind id.
        for (int i = 0; i < systems.size(); i++) {
            int key = systems.keyAt(i);
            // get the object by the key.
            TrapKind trapKind = TrapKind.findById(key);
            // Kinds with no TrapKind record are dropped entirely, including their header row.
            if (trapKind == null) {
                continue;
            }
            List<SystemTrapView> systemsOfKind = systems.valueAt(i);
            SparseIntArray statusCount = new SparseIntArray();
            for (SystemTrapView systemsOfK : systemsOfKind) {
                // Traps without a MobileJobTrap record for this job add no status count but still
                // count in systemsOfKind.size(). For example, 5 traps with 3 records give a header
                // of 5 and status rows that sum to 3.
                MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mobileJobId, systemsOfK.trapId(), systemsOfK.uuid());
                if (mobileJobTrap==null){
                    continue;
                }
                int statusTypeId = mobileJobTrap.trapStatusId();
                // SparseIntArray.get returns 0 for a missing key, so a status seen for the first
                // time is stored as 1.
                statusCount.put(statusTypeId, statusCount.get(statusTypeId) + 1);
            }
            List<PdfData.RowData> rowDatas = new ArrayList<>();
            // The reverse walk has no effect on the final order, because the list is sorted by
            // status id just below.
            for (int j = statusCount.size() - 1; j >= 0; j--) {
                int statusType = statusCount.keyAt(j);
                int count = statusCount.valueAt(j);
                StatusType s = StatusType.findById(statusType);
                if (s != null) {
                    // Status ids that StatusType.findById cannot resolve produce no row, although
                    // their traps still count in the header total.
                    rowDatas.add(new PdfData.RowData(count, "x", s.toString(), systemsOfKind.size(), getColorForStatus(s), s.id()));
                }
            }
            Collections.sort(rowDatas, new Comparator<PdfData.RowData>() {
                @Override
                public int compare(PdfData.RowData rowData, PdfData.RowData t1) {
                    return rowData.statusTypeId - t1.statusTypeId;
                }
            });
            String title = trapKind.toString();
            // The header row is inserted after sorting, so it always stays at index 0 of each
            // kind's list.
            rowDatas.add(0, new PdfData.RowData(systemsOfKind.size(), context.getString(R.string.Stk), title, systemsOfKind.size(), ColorHelper.WHITE));
            rowData.add(rowDatas);
        }
        return rowData;
    }

    /**
     * The checks run in this order and the first match wins. A status with none of the four flags
     * is shown white.
     */
    private static ColorHelper getColorForStatus(StatusType s) {
        if (s.isAllOk()) {
            return ColorHelper.GREEN;
        } else if (s.isUnderLimit()) {
            return ColorHelper.ORANGE;
        } else if (s.isOverLimit()) {
            return ColorHelper.RED;
        } else if (s.isAbnormal()) {
            return ColorHelper.PINK;
        }
        return ColorHelper.WHITE;
    }

    /**
     * Returns the deviation section for one flag column, such as "flag_over_limit". The heading is
     * R.string.Abweichung when several status types carry the flag, or that single status's name
     * otherwise. It returns null when no status has the flag or when no trap produced an entry.
     */
    private static PdfData.ActionData getActionData(Context context, String mobileJobId, int planMobileJobId, int objectId, List<String> mobileSystemKindIds, List<String> mobileSystemSystemKindIds, List<String> systemTypeIds, String column, ColorHelper helper, int tenantAddressId) {
        List<StatusType> statusTypes = StatusType.getStatusTypesWithFlag(column);
        List<String> arr = new ArrayList<>();
        for (StatusType s : statusTypes) {
            arr.add(String.valueOf(s.id()));
        }
        // Returning here keeps an empty status id list from ever reaching the trap query.
        if (statusTypes.isEmpty()) {
            return null;
        }
        String text = "";
        if (statusTypes.size() > 1) {
            text = context.getResources().getString(R.string.Abweichung);
        } else if (statusTypes.get(0) != null) {
            text = statusTypes.get(0).toString();
        }

        PdfData.ActionData data = new PdfData.ActionData(text, helper);
        List<SystemTrapView> systemTrapViews = SystemTrapView.getMobileJobTrapsModeNoInfest(mobileJobId, planMobileJobId, objectId, mobileSystemKindIds, mobileSystemSystemKindIds, systemTypeIds, arr, tenantAddressId, -1);
        fillActionData(data, systemTrapViews, mobileJobId, helper, context, false);
        if (data.data.isEmpty()) {
            return null;
        }
        return data;
    }

    /**
     * Appends one TrapActionData per qualifying trap. Each starts with a header line made of path,
     * kind, number, infest value with unit and the limit. Under it go the location, an abnormal
     * status, all pests as one Data and all non-internal actions with their attachments as another
     * Data.
     */
    private static void fillActionData(PdfData.ActionData data, List<SystemTrapView> systemTrapViews, String mobileJobId, ColorHelper helper, Context context, boolean onlyWithActions) {
        for (SystemTrapView systemTrapView : systemTrapViews) {

            MobileJobTrap mobileJobTrap = MobileJobTrap.getMobileJobTrapToTrapIdAndUuid(mobileJobId, systemTrapView.trapId(), systemTrapView.uuid());
            List<MobileJobAction> actions = MobileJobAction.getMobileJobActionConsideringOpenActions(mobileJobId, ReferenceType.TRAP, systemTrapView.trapId(), systemTrapView.uuid(), 0);
            // The condition reduces to onlyWithActions && actions.isEmpty(). When the flag is
            // true, traps without actions are skipped; when it is false, every trap is processed.
            if (onlyWithActions && (!onlyWithActions || actions.isEmpty())) {
                continue;
            }

            if (systemTrapView == null) {
                continue;
            }
            String path = "";
            path += systemTrapView.getPathText(mobileJobId, false, true);
            if (systemTrapView.getTrapKind() != null) {
                path += ", " + systemTrapView.getTrapKind().toString();
            }
            path += " " + context.getString(R.string.Nummer) + " " + systemTrapView.number();
            // With placeholder values, this yields something like "<path>, <kind> <Nummer> 12,
            // <BefallOhneDP> 3 <unit> (<SchwellwertKurz> 5)".
            path += ", " + context.getString(R.string.BefallOhneDP) + " " + mobileJobTrap.trapInfestValue() + " " + mobileJobTrap.getTrapUnit().unitName() + " " + "(" + context.getString(R.string.SchwellwertKurz) + " " + mobileJobTrap.limitValue() + ")";
            PdfData.TrapActionData trapActionData = new PdfData.TrapActionData(path);

            if (!systemTrapView.posDescription().isEmpty()) {
                trapActionData.add(new PdfData.Data(context.getString(R.string.StandortDP), systemTrapView.posDescription()));
            }
            if (mobileJobTrap.getTrapStatus() != null && mobileJobTrap.getTrapStatus().isAbnormal()) {
                trapActionData.add(new PdfData.Data(context.getString(R.string.Abweichung), mobileJobTrap.getTrapStatus().toString()));
            }

            // Each of these is created on the first pest or action with its label and the section
            // color. Later entries are appended as extra lines, so the label appears once per
            // trap.
            PdfData.Data pestData = null;
            PdfData.Data actionsData = null;
            List<MobileJobTrapPest> mobileJobTrapPests = MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(mobileJobTrap.id(), false);
            for (MobileJobTrapPest mobileJobTrapPest : mobileJobTrapPests) {
                String text = "";
                if (mobileJobTrapPest.getPestType() != null) {
                    text += mobileJobTrapPest.getPestType().toString() + " ";
                }
                text += mobileJobTrapPest.pestInfestValue();
                if (mobileJobTrapPest.getTrapUnit() != null) {
                    text += " " + mobileJobTrapPest.getTrapUnit().toString();
                }

                if (pestData == null) {
                    pestData = new PdfData.Data(context.getString(R.string.Schaedlinge) + ":", text);
                    pestData.color(helper);
                } else {
                    pestData.add(text);
                }
            }
            if (pestData != null) {
                trapActionData.add(pestData);
            }
            for (MobileJobAction action : actions) {
                // Internal action types never appear in the PDF.
                if (action.getActionType().isIntern()) {
                    continue;
                }
                String actionText = "";
                actionText += action.getTypeName();
                if (action.getProduct() != null) {
                    actionText += ", " + action.getProduct().toString();
                }
                // The quantity is shown only when it is non-zero, and the unit only alongside a
                // non-zero quantity.
                if (action.actionQuantityToShow() != 0) {
                    actionText += ", " + action.actionQuantityToShow();
                }
                if (action.getProductUnit() != null && action.actionQuantityToShow() != 0) {
                    actionText += " " + action.getProductUnit().toString();
                }
                if (!action.note().isEmpty()) {
                    actionText += ", " + action.note();
                }

                List<PdfData.AttachmentData> attachments = new ArrayList<>();
                List<MobileJobAttach> attaches = MobileJobAttach.getAttachesToShowInPdf(mobileJobId, action);
                for (MobileJobAttach attach : attaches) {
                    String title = attach.dataTitle();
                    // A colon is appended only to a non-blank title. Null or blank titles are
                    // passed through unchanged.
                    if (title != null && !title.trim().isEmpty()) {
                        title += ":";
                    }
                    attachments.add(new PdfData.AttachmentData(title, attach.getFilePath(context)));
                }

                if (actionsData == null) {
                    actionsData = new PdfData.Data(context.getString(R.string.MassNahmen) + ":", actionText, attachments);

                } else {
                    actionsData.add(actionText, attachments);
                }
            }
            if (actionsData != null) {
                trapActionData.add(actionsData);
            }

            // A trap is kept only if it has actions, pests, an abnormal status, or an infestation
            // over or under its limit. A trap with just a location line is discarded.
            if (actionsData != null || pestData != null || (mobileJobTrap.getTrapStatus() != null && mobileJobTrap.getTrapStatus().isAbnormal()) || mobileJobTrap.isInfestOverLimit() || mobileJobTrap.isInfestUnderLimit()) {
                data.add(trapActionData);
            }
        }
    }

    /**
     * Builds the additional-actions section. It first adds non-trap actions, filtered by tenant
     * and grouped by location, then traps in the OK status that have actions. It returns null when
     * neither step adds anything.
     */
    private static PdfData.ActionData getAdditionalActionData(Context context, MobileJob mobileJob, List<String> mobileSystemKindIds, List<String> mobileSystemSystemKindIds, List<String> systemTypeIds, int tenantAddressId) {
        List<MobileJobAction> tmpActions;
        List<MobileJobAction> actions = new ArrayList<>();

        long startTime = System.nanoTime();
        tmpActions = MobileJobAction.getMobileJobActionsConsideringOpenActionsExcludingRefType(mobileJob.id(), ReferenceType.TRAP, 0);
        long endTime = System.nanoTime();
        long durationInNano = (endTime - startTime);
        long ms = durationInNano / 1_000_000;
        Log.d("Performance:", "Execution time for getMobileJobActionsConsideringOpenActionsExcludingRefType: " + ms + "ms ");

        // A tenant id of -1 means no filter. With any other id, only actions whose tenant id
        // matches are kept, and actions with a null or 0 tenant id are dropped.
        if (tenantAddressId == -1) {
            actions = tmpActions;
        } else {
            for (MobileJobAction action : tmpActions) {
                // The getter may return null, so it is checked first. The == against an int then
                // unboxes and compares values.
                if (action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == tenantAddressId) {
                    actions.add(action);
                }
            }
        }

        String text = context.getString(R.string.ErgaenzendeMassnahmen);
        PdfData.ActionData data = new PdfData.ActionData(text, ColorHelper.BLACK);

        long startTime2 = System.nanoTime();
        fillObjectActionData(data, actions, mobileJob.id(), context);
        long endTime2 = System.nanoTime();
        long durationInNano2 = (endTime2 - startTime2);
        long ms2 = durationInNano2 / 1_000_000;
        Log.d("Performance:", "Execution time for fillObjectActionData: " + ms2 + "ms ");

        // Only the OK status is queried. Because fillActionData is called with onlyWithActions
        // true, only OK traps with at least one action are appended after the non-trap entries.
        StatusType s = StatusType.getStatusTypeOk();
        List<String> statusTypes = new ArrayList<>();
        statusTypes.add(String.valueOf(s.id()));
        List<SystemTrapView> systemTrapViews = SystemTrapView.getMobileJobTrapsModeNoInfest(mobileJob.id(), mobileJob.getPlanMobileJobId(), mobileJob.objectId(), mobileSystemKindIds, mobileSystemSystemKindIds, systemTypeIds, statusTypes, tenantAddressId, -1);

        long startTime3 = System.nanoTime();
        fillActionData(data, systemTrapViews, mobileJob.id(), ColorHelper.BLACK, context, true);
        long endTime3 = System.nanoTime();
        long durationInNano3 = (endTime3 - startTime3);
        long ms3 = durationInNano3 / 1_000_000;
        Log.d("Performance:", "Execution time for fillActionData: " + ms3 + "ms ");

        if (data.data.isEmpty()) {
            return null;
        }
        return data;
    }

    /**
     * Builds the R.string.AlteMassnahmen section from the job actions that the query returns for
     * ActionState.CLOSED, excluding object actions. It uses the same tenant filter as
     * getAdditionalActionData and returns null when nothing survives.
     */
    private static PdfData.ActionData getOpenActionData(Context context, MobileJob mobileJob, int tenantAddressId) {
        List<MobileJobAction> tmpActions;
        List<MobileJobAction> actions = new ArrayList<>();
        tmpActions = MobileJobAction.getMobileJobActionsByActionStateExcludingObjectAction(mobileJob.id(), ActionState.CLOSED, 0);
        if (tenantAddressId == -1) {
            actions = tmpActions;
        } else {
            for (MobileJobAction action : tmpActions) {
                if (action.getTenantAddressId() != null && action.getTenantAddressId() != 0 && action.getTenantAddressId() == tenantAddressId) {
                    actions.add(action);
                }
            }
        }

        String text = context.getString(R.string.AlteMassnahmen);
        PdfData.ActionData data = new PdfData.ActionData(text, ColorHelper.BLACK);
        fillObjectActionData(data, actions, mobileJob.id(), context);

        if (data.data.isEmpty()) {
            return null;
        }
        return data;
    }

    /**
     * Resolves a display path for each non-internal action from its reference type, and groups
     * actions whose path text is identical into one TrapActionData. The first action in a group
     * gets the R.string.MassNahmen label and later ones get an empty label.
     */
    private static void fillObjectActionData(PdfData.ActionData data, List<MobileJobAction> tmpActions, String mobileJobId, Context context) {
        HashMap<String, PdfData.TrapActionData> trapActionDataMap = new HashMap<>();

        for (MobileJobAction action : tmpActions) {
            if (action.getActionType().isIntern()) {
                continue;
            }

            String path = "";
            SystemTrapView systemTrapView = null;
            //get dynamic name of ref and key
            switch (action.typeRef()) {
                case SECTION:
                    SectionView sectionView = SectionView.getSectionToIdOrUuid(action.refKey(), action.refUuid());
                    if (sectionView != null) {
                        if (sectionView.getBuilding() != null) {
                            path += sectionView.getBuilding().buildingName() + ", ";
                        }
                        path += sectionView.sectionName();
                    }
                    break;
                case ROOM:
                    RoomView roomView = RoomView.getRoomToIdOrUuid(action.refKey(), action.refUuid());
                    if (roomView != null) {
                        if (roomView.getSection() != null) {
                            if (roomView.getSection().getBuilding() != null) {
                                path += roomView.getSection().getBuilding().buildingName() + ", ";
                            }
                            path += roomView.getSection().sectionName() + ", ";
                        }
                        path += roomView.roomName();
                    }
                    break;
                case BUILDING:
                    BuildingView buildingView = BuildingView.getBuildingToIdOrUuid(action.refKey(), action.refUuid());
                    if (buildingView != null) {
                        path += buildingView.buildingName();
                    }
                    break;
                case OBJECT:
                    // Every object-level action maps to the same localized word, so all
                    // object-level actions end up in a single group.
                    path = context.getString(R.string.ObjektOhneDP);
                    break;
                case TRAP:
                    systemTrapView = SystemTrapView.getSystemTrapToIdOrUuid(action.refKey(), action.refUuid());
                    if (systemTrapView != null) {
                        path += systemTrapView.getPathText(mobileJobId, false, true) + ", ";
                        if (systemTrapView.getTrapKind() != null) {
                            path += systemTrapView.getTrapKind().toString() + " ";
                        }
                        path += context.getString(R.string.Nummer) + " " + systemTrapView.number();
                    }
                    break;
                default:
                    break;
            }


            PdfData.TrapActionData trapActionData;
            // The key is the rendered text alone, so two distinct locations that render
            // identically are merged.
            if (!trapActionDataMap.containsKey(path)) {
                trapActionData = new PdfData.TrapActionData(path);
                trapActionDataMap.put(path, trapActionData);
            } else {
                trapActionData = trapActionDataMap.get(path);
            }

            // A location line is added once for each action on a trap that has a position
            // description.
            if (systemTrapView!=null){
                if (!systemTrapView.posDescription().isEmpty()){
                    trapActionData.add(new PdfData.Data(context.getString(R.string.StandortDP), systemTrapView.posDescription()));
                }
            }

            String actionText = "";
            actionText += action.getTypeName();
            if (action.getProduct() != null) {
                actionText += ", " + action.getProduct().toString();
            }
            if (action.actionQuantityToShow() != 0) {
                actionText += ", " + action.actionQuantityToShow();
            }
            if (action.getProductUnit() != null && action.actionQuantityToShow() != 0) {
                actionText += " " + action.getProductUnit().toString();
            }
            if (!action.note().isEmpty()) {
                actionText += ", " + action.note();
            }
            List<PdfData.AttachmentData> attachments = new ArrayList<>();
            List<MobileJobAttach> attaches = MobileJobAttach.getAttachesToShowInPdf(mobileJobId, action);
            for (MobileJobAttach attach : attaches) {
                String data_ = attach.dataTitle();
                if (data_ != null && !data_.trim().isEmpty()) {
                    data_ += ":";
                }
                attachments.add(new PdfData.AttachmentData(data_, attach.getFilePath(context)));
            }


            // Checking for the label keeps "Maßnahmen:" as the heading of only the first action
            // line in each group.
            String key = context.getString(R.string.MassNahmen) + ":";
            if (trapActionData.contains(key)) {
                key = "";
            }
            trapActionData.add(new PdfData.Data(key, actionText, attachments));
        }

        // HashMap iteration order is unspecified, so group order in the PDF does not follow the
        // order of the actions.
        ArrayList<PdfData.TrapActionData> actionDatas = new ArrayList<>(trapActionDataMap.values());
        data.addAll(actionDatas);
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    @Override
    public void start() {
        // AsyncTask allows execute() only once per instance, so calling start() a second time
        // throws IllegalStateException.
        execute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            generate();
            return null;
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    @Override
    protected void onCancelled(String errorMsg) {
        if (mProgressListener != null) {
            mProgressListener.onCancelled(errorMsg);
            mProgressListener = null;
        }
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        if (mProgressListener != null) {
            if (errorMsg != null) {
                mProgressListener.onError(errorMsg);
            } else {
                long endTime = System.nanoTime();
                long durationInNano = (endTime - mStartNanos);
                long ms = durationInNano / 1_000_000;
                Log.d("Performance:", "Execution time for PdfGeneratorTask: " + ms + "ms ");
                mProgressListener.onCompleted();
            }
            mProgressListener = null;
        }
    }

    @Override
    public void cancel() {
        // cancel(true) may interrupt the worker thread, but generate itself stops only at its
        // isCancelledCheck points.
        cancel(true);
    }

    /**
     * Turning cancellation into an IOException lets generate unwind through the same catch in
     * doInBackground as real I/O failures.
     */
    private void isCancelledCheck() throws IOException {
        if (isCancelled()) {
            throw new IOException("Cancelled");
        }
    }

    /**
     * The order of calls on pageContentHelper sets the order of content on the pages, so
     * reordering the steps below reorders the PDF. finish must come last.
     */
    private void generate() throws IOException {
        isCancelledCheck();

        MobileJob mobileJob = MobileJob.findById(mMobileJobId);
        if (mobileJob == null) {
            return;
        }

        PlanMobileJob planMobileJob = mobileJob.getPlanMobileJob();
        if (planMobileJob == null) {
            return;
        }

        List<String> mobileSystemKindIds = MobileDetailView.getMobileDetailIds(planMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMKIND);
        List<String> mobileSystemSystemKindIds = MobileSystem.getKindIdsToNewMobileSystemsToObject(mobileJob.id(), planMobileJob.objectId(), mobileSystemKindIds);
        List<String> mobileSystemTypeIds = MobileDetailView.getMobileDetailIds(planMobileJob.id(), PlanMobileDetailsSchema.EntityType.SYSTEMTYPE);

        // systemTypeIds starts as every trap type id. If the plan lists system types, every type
        // of a listed type's kind is removed and replaced by the listed ids. For example, kind A
        // with types 1, 2, 3, kind B with 4, 5 and a plan listing "2" give 4, 5, 2.
        List<String> systemTypeIds = TrapType.getAllTrapTypIds();
        if (mobileSystemTypeIds.size() != 0) {
            systemTypeIds.clear();
            List<TrapType> mobileSystemTypes = TrapType.getAllTrapTypes();
            for (String systemTypeDetail : mobileSystemTypeIds) {
                TrapType systemtype = TrapType.findById(Integer.valueOf(systemTypeDetail));
                if (systemtype != null) {
                    // The loop walks a copy, so removing from mobileSystemTypes does not throw
                    // ConcurrentModificationException.
                    for (TrapType type_temp : new ArrayList<>(mobileSystemTypes)) {
                        if (type_temp.trapKindId().equals(systemtype.trapKindId())) {
                            mobileSystemTypes.remove(type_temp);
                        }
                    }
                }
            }
            for (TrapType type : mobileSystemTypes) {
                systemTypeIds.add(String.valueOf(type.id()));
            }
            systemTypeIds.addAll(mobileSystemTypeIds);
        }


        Address objectAddress = planMobileJob.getAddressObject();
        Address customerAddress = planMobileJob.getAddressCustomer();

        // The same formatted date is used for the report title, the created label and the capture
        // line.
        String date = DateUtils.format(mobileJob.orderDateExecuted());

        // this is the top left content
        String executed = mContext.getString(R.string.Besuchsbericht) + " " + date;
        if (mobileJob.getServiceTypeExecuted() != null) {
            executed += ", " + mobileJob.getServiceTypeExecuted();
        }
        if (mobileJob.getServiceTypeAddExecuted() != null) {
            executed += ": " + mobileJob.getServiceTypeAddExecuted();
        }
        if (mobileJob.getServicetypeadd2executed() != null) {
            executed += ", " + mobileJob.getServicetypeadd2executed();
        }
        String object = "";
        if (objectAddress != null) {
            object = mContext.getString(R.string.Objekt) + " " + objectAddress.addressId();
        }
        // this is the top center content
        String pool = "";
        if (mobileJob.getObject() != null && mobileJob.getObject().getPool() != null) {
            pool = mobileJob.getObject().getPool().poolName();
        }
        String created = mContext.getString(R.string.Erstellt) + " " + date;

        // this is the top right content
        String page = mContext.getString(R.string.Seite);

        PageContentHelper pageContentHelper = new PageContentHelper(new String[]{executed, object}, new String[]{pool, page, created}, mContext);

        // The result reads like "<ObjektOhneDP> <id>: <company>, <street> <no>, <zip> <city>,
        // <country>". The house number and country are omitted when they are empty, and the
        // customer line below follows the same pattern.
        String adress = "";
        if (objectAddress != null) {
            adress += mContext.getResources().getString(R.string.ObjektOhneDP) + " ";
            adress += objectAddress.addressId();

            adress += ": " + objectAddress.company1() + ", ";
            adress += objectAddress.adress1();
            if (!objectAddress.adress1Nr().isEmpty()) {
                adress += " " + objectAddress.adress1Nr();
            }
            adress += ", " + objectAddress.zipCode() + " " + objectAddress.city();

            if (!objectAddress.countryCodeISO().isEmpty()) {
                adress += ", " + objectAddress.countryCodeISO();
            }
        }

        String addressKunde = "";
        if (customerAddress != null) {
            addressKunde += mContext.getResources().getString(R.string.Kunde) + " ";
            addressKunde += customerAddress.addressId();
            addressKunde += ": " + customerAddress.company1() + ", ";
            addressKunde += customerAddress.adress1();
            if (!customerAddress.adress1Nr().isEmpty()) {
                addressKunde += " " + customerAddress.adress1Nr();
            }
            addressKunde += ", " + customerAddress.zipCode() + " " + customerAddress.city();
            if (!customerAddress.countryCodeISO().isEmpty()) {
                addressKunde += ", " + customerAddress.countryCodeISO();
            }
        }

        String headerData = mContext.getString(R.string.EinsatzNr) + " " + mobileJob.orderNumber() + ", " + mContext.getString(R.string.ErfassungAm) + " " + date;


        String technician = "";
        if (mobileJob.getJobForEmployee() != null) {
            technician = mContext.getString(R.string.TechnikerOhneDP) + ": " + mobileJob.getJobForEmployee().firstnameLastname();
        }
        String mieter = "";
        // An id of -1 marks the absence of a tenant. The same -1 reaches the action queries, where
        // it disables the tenant filter.
        if (mTenantAddress != null && mTenantAddress.id() != -1) {
            mieter = mContext.getResources().getString(R.string.Mieter) + " " + mTenantAddress.company1();
        }

        // The header lines are passed in this order, and empty strings remain in the array for
        // missing parts.
        String[] headerData2 = {executed, addressKunde, adress, headerData, technician, mContext.getString(R.string.Uebersicht), mieter};

        // The first list holds every trap in scope for the object and tenant; the second holds the
        // traps controlled in this job. Both lists feed the summary rows.
        List<SystemTrapView> systemTrapViews = SystemTrapView.getAllSystemTrapViewsToObjectInTrapTypeAndTrapKinds(mMobileJobId, planMobileJob.id(), planMobileJob.objectId(), mTenantAddress.id(), systemTypeIds, mobileSystemKindIds, mobileSystemSystemKindIds);
        List<SystemTrapView> controlledSystemTrapViews = SystemTrapView.getMobileJobTrapsToIdsAndUuids(mMobileJobId, planMobileJob.objectId(), mTenantAddress.id());

        List<List<PdfData.RowData>> rows = new ArrayList<>();

        long startTime1 = System.nanoTime();
        rows.add(getTotalSystemRow(mContext, systemTrapViews, controlledSystemTrapViews));
        long endTime1 = System.nanoTime();
        long durationInNano1 = (endTime1 - startTime1);
        long ms1 = durationInNano1 / 1_000_000;
        Log.d("Performance:", "Execution time for getTotalSystemRow: " + ms1 + "ms ");

        long startTime2 = System.nanoTime();
        rows.addAll(getSystemRow(mContext, mMobileJobId, systemTrapViews, controlledSystemTrapViews));
        long endTime2 = System.nanoTime();
        long durationInNano2 = (endTime2 - startTime2);
        long ms2 = durationInNano2 / 1_000_000;
        Log.d("Performance:", "Execution time for getSystemRow: " + ms2 + "ms ");
        isCancelledCheck();


        boolean addSignatureHeader = false;
        // rows always holds the total row, so a size above 1 means at least one trap kind row
        // exists. Only then is the table drawn and the header told to include its signature part.
        if (rows.size() > 1) {
            addSignatureHeader = true;
        }
        pageContentHelper.showTextHeader(BitmapUtils.loadImage(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/logo.jpg"), headerData2, addSignatureHeader);
        if (addSignatureHeader) {
            pageContentHelper.showTable(rows);
        } else {
            pageContentHelper.skipSpace(6);
        }
        isCancelledCheck();

        long startTime3 = System.nanoTime();
        // The three deviation sections are added in a fixed red, orange, pink order, and each is
        // omitted when it is empty. showActionTable is still called when the list is empty.
        List<PdfData.ActionData> deviationData = new ArrayList<>();
        PdfData.ActionData overLimit = getActionData(mContext, mMobileJobId, planMobileJob.id(), mobileJob.objectId(), mobileSystemKindIds, mobileSystemSystemKindIds, systemTypeIds, "flag_over_limit", ColorHelper.RED, mTenantAddress.id());
        if (overLimit != null) {
            deviationData.add(overLimit);
        }
        PdfData.ActionData underLimit = getActionData(mContext, mMobileJobId, planMobileJob.id(), mobileJob.objectId(), mobileSystemKindIds, mobileSystemSystemKindIds, systemTypeIds, "flag_under_limit", ColorHelper.ORANGE, mTenantAddress.id());
        if (underLimit != null) {
            deviationData.add(underLimit);
        }
        PdfData.ActionData abnormal = getActionData(mContext, mMobileJobId, planMobileJob.id(), mobileJob.objectId(), mobileSystemKindIds, mobileSystemSystemKindIds, systemTypeIds, "flag_abnormal", ColorHelper.PINK, mTenantAddress.id());
        if (abnormal != null) {
            deviationData.add(abnormal);
        }
        long endTime3 = System.nanoTime();
        long durationInNano3 = (endTime3 - startTime3);
        long ms3 = durationInNano3 / 1_000_000;
        Log.d("Performance:", "Execution time for getActionData 3x: " + ms3 + "ms ");

        pageContentHelper.showActionTable(deviationData);

        List<PdfData.ActionData> actionData = new ArrayList<>();

        PdfData.ActionData additionalActionData;
        long startTime4 = System.nanoTime();
        additionalActionData = getAdditionalActionData(mContext, mobileJob, mobileSystemKindIds, mobileSystemSystemKindIds, systemTypeIds, mTenantAddress.id());
        if (additionalActionData != null) {
            actionData.add(additionalActionData);
        }
        long endTime4 = System.nanoTime();
        long durationInNano4 = (endTime4 - startTime4);
        long ms4 = durationInNano4 / 1_000_000;
        Log.d("Performance:", "Execution time for getAdditionalActionData: " + ms4 + "ms ");

        // The additional actions get a list of their own, so they form a separate table after the
        // deviations.
        pageContentHelper.showActionTable(actionData);


        PdfData.ActionData openActionData;
        // A new list is created rather than clearing the old one, so the list already passed to
        // showActionTable is not changed afterwards.
        actionData = new ArrayList<>();
        long startTime5 = System.nanoTime();
        openActionData = getOpenActionData(mContext, mobileJob, mTenantAddress.id());
        if (openActionData != null) {
            actionData.add(openActionData);
        }
        long endTime5 = System.nanoTime();
        long durationInNano5 = (endTime5 - startTime5);
        long ms5 = durationInNano5 / 1_000_000;
        Log.d("Performance:", "Execution time for getOpenActionData: " + ms5 + "ms ");

        pageContentHelper.showActionTable(actionData);

        isCancelledCheck();
        // The signature image belongs to the user currently logged in to the app, while the
        // printed name is the job's employee. It is drawn only when both the bitmap and the
        // employee are present.
        EmployeeSignature tecSignature = EmployeeSignature.findById(String.valueOf(PrefUtils.getCurrentUserId()));
        if (tecSignature != null) {
            Bitmap bitmap = BitmapUtils.loadImage(tecSignature.getFilePath(mContext));
            if (bitmap != null && mobileJob.getJobForEmployee() != null) {
                String[] name = {mContext.getString(R.string.TechnikerOhneDP), mobileJob.getJobForEmployee().firstnameLastname()};
                pageContentHelper.showSignatureHeader(name, bitmap, false);
            }
        }

        // The customer signature is drawn only when a path exists and the image loads. It is
        // labeled with the signatory stored on the job.
        String customerSignaturePath = mobileJob.getSignatureFilePath(mContext);
        if (customerSignaturePath != null) {
            Bitmap bitmap2 = BitmapUtils.loadImage(customerSignaturePath);
            if (bitmap2 != null) {
                String[] name = {mContext.getString(R.string.Kunde), mobileJob.signatory()};
                pageContentHelper.showSignatureHeader(name, bitmap2, true);
            }
        }
        // This writes the file. A cancel that arrives during finish is still reported as cancelled
        // by the next check, even though the file has already been written.
        pageContentHelper.finish(mFilePath);
        isCancelledCheck();
    }
}
