/*
 * Declares the annotated columns of the mobilejobtrap table, where each row records the check of
 * one trap within a mobile job, along with static queries and instance helpers that work on those
 * rows. Nine of the ten queries filter on actiontype UPDATE, and all but the ones keyed by trap
 * also filter on fk_mobilejob. A row is tied to its trap by fk_trap when that is nonzero, and
 * otherwise by uuid_system. To record a check without infest, createNewAndSaveWithoutInfest stores
 * a new row first. saveWithoutInfest then reloads that row by id, sets its value and status, saves
 * it, and updates the mobile job.
 */
package com.dalratia.pestsoft.db;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.ui.EllipsizeLineSpan;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Table(name = "mobilejobtrap", version = "5", user = true, action = Table.ACTION.EXPORT)
class MobileJobTrapSchema {
    @Column(name = "actiontype")
    ExportActionType actionType;

    @Column(id = true, name = "pk_mobilejobtrap")
    String id;

    @Column(name = "check_datetime", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date checkDateTime;

    @Column(name = "timezone_device")
    String timeZoneDevice;

    @Column(foreignKey = "MobileJob", name = "fk_mobilejob")
    String mobileJobId;

    @Column(foreignKey = "Trap", name = "fk_trap")
    Integer trapId;

    @Column(name = "uuid_system")
    String uuidSystem;

    @Column(foreignKey = "TrapUnit", name = "fk_trapunit")
    Integer trapUnitId;

    @Column(name = "trap_infest_value")
    Integer trapInfestValue;

    @Column(name = "system_unique_id")
    String systemUniqueId;

    @Column(foreignKey = "StatusType", name = "fk_trap_status")
    Integer trapStatusId;

    @Column(name = "limit_value")
    Integer limitValue;

    //technical equipment fields

    @Column(name = "system_unique_id_tech")
    String systemUniqueIdTech;

    @Column(name = "fk_item_tech")
    Integer fk_item_tech;

    @Column(name = "flag_infest_under_limit")
    boolean isInfestUnderLimit;

    @Column(name = "flag_infest_over_limit")
    boolean isInfestOverLimit;

    @Column(name = "flag_time_tracked")
    boolean isTimeTracked;

    //internal field, therefore not transferred to csv
    @Column(name = "action_required", internalOnly = true)
    boolean actionRequired;

    /**
     * Returns every row of the job whatever its actiontype, unlike the other queries here.
     */
    public static List<MobileJobTrap> getMobileJobTrapsToMobileJob(String mobileJobId) {
        return Select.from(MobileJobTrap.class).whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();
    }

    public static List<MobileJobTrap> getMobileJobTrapsUpdate(String mobileJobId) {
        return Select.from(MobileJobTrap.class).whereColumnEquals("actiontype", ExportActionType.UPDATE.value).whereColumnEquals("fk_mobilejob", mobileJobId).queryAll();

    }

    /**
     * Delegates with zoneType -1, which adds no zone filter.
     */
    public static List<MobileJobTrap> getMobileJobTrapsToStatus(String mobileJobId, int statusId, int addressId) {
        return getMobileJobTrapsToStatus(mobileJobId, statusId, addressId, -1);
    }

    /**
     * Joins each row to system_trap_view on fk_trap when the view's fk_trap is not '0', or else on
     * the uuid compared case-insensitively, so a row linked only by uuid still joins. The job,
     * status and UPDATE filters always apply. addressId and zoneType add a filter only when they
     * are not -1.
     */
    public static List<MobileJobTrap> getMobileJobTrapsToStatus(String mobileJobId, int statusId, int addressId, int zoneType) {
        Select select = Select.custom(
                MobileJobTrap.class,
                    "INNER JOIN system_trap_view ON " +
                    "((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) " +
                    "OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
            ).whereColumnEquals("mobilejobtrap.fk_mobilejob", mobileJobId)
                .whereColumnEquals("mobilejobtrap.fk_trap_status", statusId)
                .whereColumnEquals("mobilejobtrap.actiontype", ExportActionType.UPDATE.value);
        if (addressId != -1) {
            select.whereColumnEquals("system_trap_view.fk_address", addressId);
        }
        if (zoneType != -1) {
            select.whereColumnEquals("zone_type", zoneType);
        }
        // Only the query is timed: elapsed nanoseconds divided by 1,000,000 give whole
        // milliseconds, so 2,500,000 ns is logged as 2ms.
        long millis = System.nanoTime();
        List<MobileJobTrap> mobileJobTraps = select.queryAll();
        millis = (System.nanoTime() - millis) / 1000000;
        Log.d("Performance:", "Execution time for getMobileJobTrapsToStatus: " + millis + "ms ");
        return mobileJobTraps;
    }

    public static List<MobileJobTrap> getMobileJobTrapsToStatuses(String mobileJobId, List<String> statusIds, int addressId) {
        return getMobileJobTrapsToStatuses(mobileJobId, statusIds, addressId, -1);
    }

    /**
     * Uses the same join and optional filters as the single-status variant, except that the status
     * may be any of statusIds; this query is not timed.
     */
    public static List<MobileJobTrap> getMobileJobTrapsToStatuses(String mobileJobId, List<String> statusIds, int addressId, int zoneType) {
        Select select = Select.custom(
                MobileJobTrap.class,
                    "INNER JOIN system_trap_view ON ((system_trap_view.fk_trap != '0' AND system_trap_view.fk_trap = mobilejobtrap.fk_trap) OR UPPER(system_trap_view.unique_id) = UPPER(mobilejobtrap.uuid_system))"
            ).whereColumnEquals("mobilejobtrap.actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("mobilejobtrap.fk_mobilejob", mobileJobId)
                .whereColumnIn("mobilejobtrap.fk_trap_status", statusIds);
        if (addressId != -1) {
            select.whereColumnEquals("system_trap_view.fk_address", addressId);
        }
        if (zoneType != -1) {
            select.whereColumnEquals("zone_type", zoneType);
        }
        return select.queryAll();
    }

    /**
     * Has no join, so rows are returned even when their trap has no entry in system_trap_view, and
     * address and zone cannot be filtered.
     */
    public static List<MobileJobTrap> getMobileJobTrapsToStatus(String mobileJobId, int statusId) {
        return Select.from(MobileJobTrap.class).whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_mobilejob", mobileJobId).whereColumnEquals("fk_trap_status", statusId).queryAll();
    }

    public static List<MobileJobTrap> getMobileJobTrapsToStatuses(String mobileJobId, List<String> statusIds) {
        return Select.from(MobileJobTrap.class).whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_mobilejob", mobileJobId).whereColumnIn("fk_trap_status", statusIds).queryAll();
    }

    /**
     * A nonzero trapId takes precedence over trapUuid. With trapId 0 and a null uuid, no query
     * runs and null is returned.
     */
    public static MobileJobTrap getMobileJobTrapsToTrapId(String mobileJobId, int trapId, String trapUuid) {
        Select select = Select.from(MobileJobTrap.class).whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_mobilejob", mobileJobId);
        //prioritize trap id connections
        if (trapId != 0) {
            return (MobileJobTrap) select.whereColumnEquals("fk_trap", trapId).queryObject();

        } else if (trapUuid != null){
            return (MobileJobTrap) select.whereColumnEquals("uuid_system", trapUuid).queryObject();
        }
        return null;
    }

    /**
     * Like getMobileJobTrapsToTrapId, but it also accepts a null trapId. When neither key is
     * usable it returns the result of the job-and-UPDATE query without any trap filter, instead of
     * null.
     */
    public static MobileJobTrap getMobileJobTrapToTrapIdAndUuid(String mobileJobId, Integer trapId, String trapUuid) {
        Select select = Select.from(MobileJobTrap.class).whereColumnEquals("actiontype", ExportActionType.UPDATE.value)
                .whereColumnEquals("fk_mobilejob", mobileJobId);
        //prioritize trap id connections
        if (trapId != null && trapId != 0) {
            return (MobileJobTrap) select.whereColumnEquals("fk_trap", trapId.intValue()).queryObject();

        } else if (trapUuid != null ){
            return (MobileJobTrap) select.whereColumnEquals("uuid_system", trapUuid).queryObject();
        }
        return (MobileJobTrap) select.queryObject();
    }

    public static boolean doSystemsWithActionRequiredExist(String mobileJobId) {
        // The count is compared with 0.5, so a count of 1 or more gives true and 0 gives false.
        return Select.from(MobileJobTrap.class).whereColumnEquals("actiontype", ExportActionType.UPDATE.value).whereColumnEquals("fk_mobilejob", mobileJobId).whereColumnTrue("action_required").count() > 0.5f ? true : false;
    }

    /**
     * Deletes the system together with its actions, their attachments and products, and its pests.
     * @param context Context must not be null.
     */
    public void resetTrapAndDependencies(Context context) {
        // Reloads the stored row so that trapId and uuidSystem come from the database, while
        // mobileJobId is still read from this object.
        MobileJobTrap system = MobileJobTrap.findById(id);
        List<MobileJobAction> actions = MobileJobAction.getMobileJobActionsByTypeRefByRefKey(mobileJobId, ReferenceType.TRAP, system.trapId, system.uuidSystem);
        // Each action that references the trap has its attachments and products removed before the
        // action itself is deleted, and the pests and finally the trap row follow, so children
        // always go before their parent.
        for (MobileJobAction action : actions) {
            List<MobileJobAttach> attaches = MobileJobAttach.getAttachesWithRefTypeActionForMobileJob(action);
            for (MobileJobAttach attach : attaches) {
                attach.delete(context);
            }
            action.deleteProducts();
            action.delete();
        }
        List<MobileJobTrapPest> mobileJobTrapPests = MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(system.id(), false);
        for (MobileJobTrapPest mobileJobTrapPest : mobileJobTrapPests) {
            mobileJobTrapPest.remove();
        }
        system.delete();
    }

    /**
     * Builds one line per pest as dash, infest value, unit and pest type. The Schaedling string is
     * used when a pest has no type, and null is returned when the trap has no pests.
     */
    public SpannableStringBuilder getSpecificInfestsString() {
        Context context = Application.getContext();
        String infestsString = "";
        List<MobileJobTrapPest> mobileJobTrapPests = MobileJobTrapPest.getMobileJobTrapPestsForMobileJobTrap(id, false);
        for (MobileJobTrapPest mobileJobTrapPest : mobileJobTrapPests) {
            if (mobileJobTrapPest.getPestType() == null) {
                infestsString += "- " + mobileJobTrapPest.pestInfestValue() + " " + mobileJobTrapPest.getTrapUnit() + " " + context.getResources().getString(R.string.Schaedling) + "\n";
            } else {
                infestsString += "- " + mobileJobTrapPest.pestInfestValue() + " " + mobileJobTrapPest.getTrapUnit() + " " + mobileJobTrapPest.getPestType() + "\n";
            }
        }
        if (infestsString.isEmpty()) {
            return null;
        }
        // trim drops the last newline, and the pattern needs a newline, so every line except the
        // last gets an EllipsizeLineSpan. For two pests, "- 3 u A\n- 1 u B" gets one span,
        // covering the first line and its newline.
        SpannableStringBuilder str = new SpannableStringBuilder(infestsString.trim());
        Pattern lineStartingWithMinus = Pattern.compile("-.*\\n", Pattern.CASE_INSENSITIVE);
        Matcher matcher = lineStartingWithMinus.matcher(str);
        while (matcher.find()) {
            str.setSpan(new EllipsizeLineSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    public static void createNewAndSaveWithoutInfest(SystemTrapView system, Activity activity, String mobileJobId, PlanMobileWorker mobileWorker, Tracker tracker) {
        // The row is saved before saveWithoutInfest is called, because that method works on the
        // row it reloads with findById(id).
        MobileJobTrap mobileJobTrap = new MobileJobTrap(null);
        mobileJobTrap.actionType(ExportActionType.UPDATE);
        mobileJobTrap.mobileJobId(mobileJobId);
        mobileJobTrap.trapId(system.trapId());
        mobileJobTrap.uuidSystem(system.uuid());
        mobileJobTrap.trapUnitId(system.trapUnitId());
        mobileJobTrap.limitValue(system.limitValue());
        mobileJobTrap.checkDateTime(new Date());
        mobileJobTrap.timeZoneDevice(DateUtils.TIMEZONE);
        mobileJobTrap.save();
        mobileJobTrap.saveWithoutInfest(activity,mobileWorker, tracker);
    }

    /**
     * Overload without a tracker; the null it passes makes saveWithoutInfest skip both analytics
     * events.
     */
    public static void createNewAndSaveWithoutInfest(SystemTrapView system, Activity activity, String mobileJobId, PlanMobileWorker mobileWorker) {
        createNewAndSaveWithoutInfest(system, activity,mobileJobId, mobileWorker,null);
    }

    public void saveWithoutInfest(Activity activity, PlanMobileWorker mobileWorker, Tracker tracker) {
        // Works on the row reloaded by id, so all the changes below are made to that reloaded
        // object and not to this one.
        MobileJobTrap system = MobileJobTrap.findById(id);

        MobileJob mobileJob = system.getMobileJob();

        system.trapInfestValue(0);
        // With an infest of 0, the row counts as over the limit only when the limit is 0 or below:
        // a limit of 5 gives false and a limit of 0 gives true.
        system.isInfestOverLimit(system.limitValue() <= 0);
        system.isInfestUnderLimit(false);

        // If no OK status type exists, the status becomes 0 and, when a tracker was given, an
        // event records this instead of stopping the save.
        StatusType statusOk = StatusType.getStatusTypeOk();
        if (statusOk != null){
            system.trapStatusId(statusOk.id());
        }else{
            //Log without crashing
            if (tracker != null){
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(PrefUtils.getFTPHost())
                    .setAction("SetTrapStatusToZeroBecauseTrapStatusMissing")
                    .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                    .build());
            }
            system.trapStatusId(0);
        }
        system.save();

        // Runs only after the trap row has been saved, whichever status was chosen above.
        mobileJob.setDateIfFirstActionOrTrap();
        mobileJob.sendSetJobStateIfFirstActionOrTrap(activity, 7, mobileWorker);

        //Log without crashing
        if (tracker != null){
            tracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("System Saved")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                .build());
        }
    }

}
