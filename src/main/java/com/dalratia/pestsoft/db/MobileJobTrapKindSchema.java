/*
 * Keeps the link rows between a mobile job and its trap kinds, each with a planned flag and a
 * user-changeable flag. ensureAllForJob fills these rows: first a default row for every trap kind
 * of the job's object, then the plan's own values laid over them. The remaining static queries
 * read the rows back by job id, filtered by those flags or by the object's current trap kinds.
 * Call ensureAllForJob first, or the lookups for a job return nothing.
 */
package com.dalratia.pestsoft.db;

import android.database.sqlite.SQLiteStatement;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table(
        name = "mobilejobtrapkind",
        version = "1",
        action = Table.ACTION.INTERNAL,
        user = true
)
class MobileJobTrapKindSchema {

    /**
     * Together with trapKindId this is one of the two columns marked as id, so a row is identified
     * by the job and trap kind pair.
     */
    @Column(foreignKey = "PlanMobileJob", name = "fk_planmobilejob", id = true)
    Integer planMobileJobId;

    @Column(foreignKey = "TrapKind", name = "fk_trapkind", id = true)
    Integer trapKindId;

    @Column(name = "flag_trapkind_planned")
    Boolean isPlanned;

    @Column(name = "flag_user_changeable")
    Boolean isUserChangeable;

    public static void ensureAllForJob(PlanMobileJob mobileJob) {
        // Every trap kind of the job's object gets an unplanned, user changeable entry unless one exists
        SQLiteStatement insert = Database.getInstance().getWritableDatabase().compileStatement(
                "INSERT OR IGNORE INTO `mobilejobtrapkind` " +
                "(fk_planmobilejob, fk_trapkind, flag_trapkind_planned, flag_user_changeable) " +
                "VALUES (?, ?, 0, 1)"
        );

        // mobileJob.id must be non-null, since intValue() is called on it for every trap kind.
        for (TrapKind trapKind : TrapKind.getTrapKindsForObject(mobileJob.objectId())) {
            // One compiled statement is reused for all trap kinds, so earlier bindings are cleared
            // before the next pair is bound.
            insert.clearBindings();
            insert.bindLong(1, mobileJob.id.intValue());
            insert.bindLong(2, trapKind.id.intValue());
            insert.executeInsert();
        }

        // Closed before the variable is pointed at the second statement, so the first one is
        // released.
        insert.close();

        // Trap kinds from the plan then overwrite those defaults
        insert = Database.getInstance().getWritableDatabase().compileStatement(
                "INSERT OR REPLACE INTO `mobilejobtrapkind` " +
                "(fk_planmobilejob, fk_trapkind, flag_trapkind_planned, flag_user_changeable) " +
                "VALUES (?, ?, ?, ?)"
        );

        // OR REPLACE overwrites whatever row the pair already has. For example, a default (job, 7,
        // 0, 1) becomes (job, 7, 1, 0) when the plan marks trap kind 7 planned and not changeable.
        // Plan rows for trap kinds the object lacks are inserted as well.
        for (PlanMobileTrapKind planMobileTrapKind : Select.from(PlanMobileTrapKind.class)
                .whereColumnEquals("fk_planmobilejob", mobileJob.id.intValue()).queryAll()) {
            insert.clearBindings();
            insert.bindLong(1, planMobileTrapKind.planMobileJobId.intValue());
            insert.bindLong(2, planMobileTrapKind.trapKindId.intValue());
            // isPlanned and isUserChangeable are unboxed here, so a null in either throws.
            insert.bindLong(3, planMobileTrapKind.isPlanned ? 1 : 0);
            insert.bindLong(4, planMobileTrapKind.isUserChangeable ? 1 : 0);
            insert.executeInsert();
        }
        insert.close();
    }

    /**
     * Returns the planned trap kind ids as text; a null trapKindId would come out as the string
     * "null".
     */
    public static List<String> getPlannedTrapKindIdsForPlanMobileJob(int planmobilejob) {
        List<MobileJobTrapKind> planned = Select.from(MobileJobTrapKind.class)
                .whereColumnEquals("fk_planmobilejob", planmobilejob)
                .whereColumnTrue("flag_trapkind_planned")
                .queryAll();
        List<String> strings = new ArrayList<String>(planned.size());

        for (MobileJobTrapKind mobileJobTrapKind : planned) {
            strings.add(String.valueOf(mobileJobTrapKind.trapKindId));
        }

        return strings;
    }

    /**
     * The boolean is turned into 1 or 0 because the flags are stored as integers, as the inserts
     * above write them.
     */
    public static List<MobileJobTrapKind> getUserChangeableMobileJobTrapKinds(
            int planMobileJobId,
            boolean planned) {
        return Select.from(MobileJobTrapKind.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJobId)
                .whereColumnEquals("flag_trapkind_planned", planned ? 1 : 0)
                .whereColumnEquals("flag_user_changeable", 1)
                .queryAll();
    }

    public static long countUnplannedMobileJobTrapKinds(int planmobilejob) {
        return Select.from(MobileJobTrapKind.class)
                .whereColumnEquals("fk_planmobilejob", planmobilejob)
                .whereColumnFalse("flag_trapkind_planned")
                .count();
    }

    public static List<String> getUnplannedMobileJobTrapKinds(int planmobilejob) {
        List<MobileJobTrapKind> unplanned = Select.from(MobileJobTrapKind.class)
                .whereColumnEquals("fk_planmobilejob", planmobilejob)
                .whereColumnFalse("flag_trapkind_planned")
                .queryAll();
        List<String> strings = new ArrayList<String>(unplanned.size());

        for (MobileJobTrapKind trapKind : unplanned) {
            strings.add(String.valueOf(trapKind.trapKindId));
        }

        return strings;
    }

    /**
     * Narrows the job's rows to trap kinds the object currently has, so rows left over from the
     * plan for other trap kinds are left out.
     */
    public static List<MobileJobTrapKind> getRelevantMobileJobTrapKinds(PlanMobileJob planMobileJob) {
        List<TrapKind> trapKinds = TrapKind.getTrapKindsForObject(planMobileJob.objectId());
        List<String> trapKindIds = new ArrayList<String>();

        for (TrapKind trapKind : trapKinds) {
            // The ids are gathered as strings because whereColumnIn is given a list of strings
            // here.
            trapKindIds.add(trapKind.id().toString());
        }

        return Select.from(MobileJobTrapKind.class)
                .whereColumnEquals("fk_planmobilejob", planMobileJob.id().intValue())
                .whereColumnIn("fk_trapkind", trapKindIds)
                .queryAll();
    }
}
