/*
 * Keeps, for each object, a comma-separated list of trap ids that sets the order in which its
 * traps are detected, stored in the trapdetectionsequence table and marked for export. The static
 * helpers find the row for an object by fk_object, seed one from the object's active traps, and
 * split the stored string to sort or filter TrapView lists. Changes go back through
 * saveSequenceForObject, which creates the row on its first save. getSplittedSequenceList and
 * getSequenceListAsString are the two halves of the string format: they split and join on "," with
 * no escaping.
 */
package com.dalratia.pestsoft.db;

import android.text.TextUtils;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@Table(name = "trapdetectionsequence", version = "1", action = Table.ACTION.EXPORT, user = true)
class TrapDetectionSequenceSchema
{
    @Column(name = "pk_trapdetectionsequence_uuid", id = true)
    String id;
    @Column(name = "fk_object", foreignKey = "Object")
    Integer objectId;
    @Column(name = "detection_sequence_list")
    String sequenceList;

    /**
     * actionType, actionUser and actionDateTime record the kind of change, who made it and when;
     * the date is written in the yyyy-MM-dd HH:mm:ss pattern given on the column.
     */
    @Column(name = "actiontype")
    ExportActionType actionType;
    @Column(name = "action_user")
    Integer actionUser;

    @Column(name = "action_datetime", dateFormat = "yyyy-MM-dd HH:mm:ss")
    Date actionDateTime;

    @Column(name = "recording", internalOnly = true)
    boolean recording = false;

    /**
     * Builds a row marked UPDATE and stamped with the current user id and time, but writes
     * nothing; getTrapDetectionSequenceFromTraps and saveSequenceForObject call save() afterwards.
     */
    public static TrapDetectionSequence createTrapDetectionSequence(int objectId, String sequenceList, boolean recording)
    {
        TrapDetectionSequence trapDetectionSequence = new TrapDetectionSequence(null);

        trapDetectionSequence.actionType(ExportActionType.UPDATE);
        trapDetectionSequence.objectId(objectId);
        trapDetectionSequence.sequenceList(sequenceList);
        trapDetectionSequence.actionUser(PrefUtils.getCurrentUserId());
        trapDetectionSequence.actionDateTime(new Date());
        trapDetectionSequence.recording(false);

        return trapDetectionSequence;
    }

    /**
     * Uses queryObject on fk_object, so it expects at most one row per object; every caller here
     * treats null as "no sequence stored yet".
     */
    public static TrapDetectionSequence getTrapDetectionSequenceForObject(int objectId)
    {
        return Select.from(TrapDetectionSequence.class).whereColumnEquals("fk_object", objectId)
                .queryObject();
    }

    /**
     * Seeds a sequence from the TrapView list returned in ascending order and saves it at once.
     * For example, traps with ids 12, 7 and 30 in that order give "12,7,30".
     */
    public static TrapDetectionSequence getTrapDetectionSequenceFromTraps(int objectId)
    {
        List<String> trapText = new ArrayList<>();
        List<TrapView> values = TrapView.getActiveTrapViewsToObjectNotToDetectionSequenceNumInOrder(objectId, Select.ORDER.ASC);

        for (TrapView trapView : values)
        {
            trapText.add(trapView.trapId().toString());
        }

        TrapDetectionSequence trapDetectionSequence = null;

        // When no traps come back, no row is written and null is returned.
        if (!trapText.isEmpty())
        {
            String sequenceString = getSequenceListAsString(trapText);
            trapDetectionSequence = TrapDetectionSequence.createTrapDetectionSequence(objectId, sequenceString, false);
            trapDetectionSequence.save();
        }

        return trapDetectionSequence;
    }

    /**
     * Returns the object's active traps in the stored order. Stored ids with no matching active
     * trap are skipped. For example, the list "30,5,12" with active traps 12 and 30 gives [30,
     * 12]. Without a stored row the result is an empty list.
     */
    public static List<TrapView> getTrapViewsInSequenceList(int objectId)
    {
        List<TrapView> trapViewsSorted = new ArrayList<>();
        TrapDetectionSequence trapDetectionSequence = getTrapDetectionSequenceForObject(objectId);

        if (trapDetectionSequence != null)
        {
            // The query is limited to the ids in the list; the loops below then put the results
            // into list order, because the query does not keep it.
            List<TrapView> trapViews = TrapView.getActiveTrapViewsToObjectInTraps(objectId, trapDetectionSequence.getSplittedSequenceList());

            for (String sequenceNum : trapDetectionSequence.getSplittedSequenceList())
            {
                for (TrapView trapView : trapViews)
                {
                    if (trapView.trapId().toString().equals(sequenceNum))
                    {
                        trapViewsSorted.add(trapView);
                        // Stops at the first trap with this id, so each sequence entry adds at
                        // most one trap.
                        break;
                    }
                }
            }
        }

        return trapViewsSorted;
    }

    /**
     * Traps not yet placed in the sequence; when the object has no row at all, every active trap
     * counts as unplaced.
     */
    public static List<TrapView> getTrapViewsNotInSequenceList(int objectId)
    {
        TrapDetectionSequence trapDetectionSequence = getTrapDetectionSequenceForObject(objectId);

        if (trapDetectionSequence != null)
        {
            return getActiveTrapViewsNotInSequence(objectId, trapDetectionSequence.getSplittedSequenceList());
        }
        else
        {
            return TrapView.getActiveTrapViewsToObject(objectId);
        }
    }

    /**
     * Updates the object's row or creates it. The whole list string is replaced, the user and time
     * are stamped again, and the row is saved.
     */
    public static void saveSequenceForObject(int objectId, String sequenceList)
    {
        TrapDetectionSequence trapDetectionSequence = getTrapDetectionSequenceForObject(objectId);
        if (trapDetectionSequence == null)
        {
            // The empty list given here is overwritten on the next line; it only satisfies the
            // factory's signature.
            trapDetectionSequence = TrapDetectionSequence.createTrapDetectionSequence(objectId, "", false);
        }

        trapDetectionSequence.sequenceList(sequenceList);
        trapDetectionSequence.actionUser(PrefUtils.getCurrentUserId());
        trapDetectionSequence.actionDateTime(new Date());
        trapDetectionSequence.save();
    }

    /**
     * Uses the same rule as getTrapViewsNotInSequence but only reports whether that list is
     * non-empty.
     */
    public static boolean areThereTrapsNotInSequence(int objectId)
    {
        TrapDetectionSequence trapDetectionSequence = getTrapDetectionSequenceForObject(objectId);

        if (trapDetectionSequence != null)
        {
            List<TrapView> trapViews = getActiveTrapViewsNotInSequence(objectId, trapDetectionSequence.getSplittedSequenceList());
            return trapViews.size() != 0;
        }
        else
        {
            return TrapView.getActiveTrapViewsToObject(objectId).size() != 0;
        }
    }

    /**
     * An empty list joins to "", which getSplittedSequenceList reads back as an empty list.
     */
    private static String getSequenceListAsString(List<String> trapText)
    {
        return TextUtils.join(",", trapText);
    }

    /**
     * Membership is tested on the exact string form of trapId, so stored entries must match
     * Integer.toString output, with no spaces or leading zeros.
     */
    private static List<TrapView> getActiveTrapViewsNotInSequence(int objectId, List<String> sequenceList)
    {
        List<TrapView> trapViews = new ArrayList<>();
        for (TrapView trapView : TrapView.getActiveTrapViewsToObject(objectId))
        {
            if (!sequenceList.contains(trapView.trapId().toString()))
            {
                trapViews.add(trapView);
            }
        }
        return trapViews;
    }

    /**
     * Returns a new mutable list on each call, so callers may change it without touching the
     * field. A null or empty string gives an empty list instead of [""]. For example, "5,9" gives
     * ["5", "9"].
     */
    public List<String> getSplittedSequenceList()
    {
        ArrayList<String> sequenceList = new ArrayList<>();

        if (this.sequenceList != null && !this.sequenceList.isEmpty())
        {
            // Arrays.asList is fixed-size; copying it into an ArrayList lets addTrapToSequence
            // remove and add entries.
            return new ArrayList<>(Arrays.asList(this.sequenceList.split(",")));
        }

        return sequenceList;
    }

    /**
     * Moves the trap to the end of the sequence, or appends it if new. For example, adding 9 to
     * "5,9,3" gives "5,3,9". The result is saved through saveSequenceForObject, which looks the
     * row up again by objectId and stores the list there.
     */
    public void addTrapToSequence(int trapId)
    {
        String value = String.valueOf(trapId);

        List<String> sequenceList = getSplittedSequenceList();

        if (sequenceList.contains(value))
        {
            // value is a String, so remove(Object) deletes the matching entry and does not treat
            // it as an index.
            sequenceList.remove(value);
        }

        sequenceList.add(value);

        this.sequenceList = getSequenceListAsString(sequenceList);

        TrapDetectionSequence.saveSequenceForObject(this.objectId, this.sequenceList);
    }
}
