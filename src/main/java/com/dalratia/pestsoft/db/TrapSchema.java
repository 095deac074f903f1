/*
 * Column layout of the trap table, plus queries and helpers used by Trap. The lookups find traps
 * by room or by unique_id; setSystemUniqueId writes one column straight through SQLite;
 * getPathString builds a display path by walking from the trap to its room, section and building.
 * Every query helper here filters on flag_active, so inactive traps never come back from them.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "trap", version = "6", importMessage = R.string.ImportFallen)
public class TrapSchema
{
    @Column(name = "pk_trap", id = true)
    Integer id;
    @Column(name = "fk_room", foreignKey = "Room")
    Integer roomId;
    @Column(name = "fk_zone")
    Integer zoneId;
    @Column(name = "fk_trapkind", foreignKey = "TrapKind")
    Integer trapKindId;
    @Column(name = "fk_traptype", foreignKey = "TrapType")
    Integer trapTypeId;
    @Column(name = "trap_number")
    Integer trapNumber;
    @Column(name = "flag_active")
    boolean isActive;
    @Column(name = "parent_pk_trap", foreignKey = "Trap")
    Integer parentTrapId;
    @Column(name = "highest_number")
    Integer highestNumberPermanent;
    @Column(name = "highest_number_2")
    Integer highestNumberTemporary;
    @Column(name = "highest_number_3")
    Integer highestNumberSeasonal;
    @Column(name = "description")
    String description;
    @Column(name = "limit_value")
    Integer limitValue;
    @Column(name = "fk_groundplan_vrs")
    Integer groundplanVrs;
    @Column(name = "groundplan_rpos")
    String groundplanGrid;
    @Column(name = "groundplan_xpos")
    Integer groundplanX;
    @Column(name = "groundplan_ypos")
    Integer groundplanY;
    @Column(name = "pos_description")
    String posDescription;
    @Column(name = "availability")
    Integer availability;
    @Column(name = "sequencenum")
    Integer sequencenum;
    @Column(name = "date_installed")
    String dateInstalled;
    @Column(name = "date_removed")
    String dateRemoved;
    @Column(foreignKey = "TrapSystem", name = "fk_trapsystem")
    Integer trapSystemId;
    @Column(foreignKey = "TrapUnit", name = "fk_trapunit")
    Integer trapUnitId;
    @Column(foreignKey = "Trap", name = "parent_pk_trap_tech")
    Integer parentTrapTechId;
    @Column(foreignKey = "MobileSystem", name = "unique_id")
    String uuid;
    @Column(name = "detection_sequence_num")
    Integer detectionSequenceNum;

    @Column(name = "system_unique_id")
    String systemUniqueId;
    @Column(name = "system_unique_id_tech")
    String systemUniqueIdTech;

    /**
     * Only active traps of the room are returned.
     */
    public static List<Trap> getTrapsToRoomId(int roomId)
    {
        return Select.from(Trap.class).whereColumnTrue("flag_active").whereColumnEquals("fk_room", roomId).queryAll();
    }

    /**
     * Also drops traps whose pk_trap is in trapIdsToExclude or whose unique_id is in
     * uuidsToExclude; both lists hold strings.
     */
    public static List<Trap> getTrapsToRoomId(int roomId, List<String> trapIdsToExclude, List<String> uuidsToExclude)
    {
        return Select.from(Trap.class).whereColumnTrue("flag_active").whereColumnEquals("fk_room", roomId).whereColumnNotIn("pk_trap", trapIdsToExclude).whereColumnNotIn("unique_id", uuidsToExclude).queryAll();
    }

    public static List<Trap> getTrapsToUuid(List<String> uuids)
    {
        return Select.from(Trap.class).whereColumnTrue("flag_active").whereColumnIn("unique_id", uuids).queryAll();
    }

    /**
     * Uses queryObject, so it expects at most one active trap per unique_id.
     */
    public static Trap getTrapToUuid(String uuid)
    {
        return Select.from(Trap.class).whereColumnTrue("flag_active").whereColumnEquals("unique_id", uuid).queryObject();
    }

    /**
     * Writes to the database directly through ContentValues without save(). Only system_unique_id
     * changes in the matching pk_trap row, and this object's systemUniqueId field is left as it
     * was.
     */
    public void setSystemUniqueId(String systemUniqueId)
    {
        ContentValues values = new ContentValues();
        values.put("system_unique_id", systemUniqueId);

        String selection = "pk_trap = ?";
        String[] selectionArgs = {id + ""};
        Database.getInstance().getWritableDatabase().update("trap", values, selection, selectionArgs);
    }

    /**
     * Reloads the trap by id, not from this instance's fields, then walks room, section and
     * building. Each level is looked up only if the one before was found. Every part after the
     * building name is prefixed with the separator and a space. For example, building "B1",
     * section "S2", room "Lab" with number "4", position "Door" and separator ">" give "B1> S2>
     * Lab (4)> Door".
     */
    public String getPathString(String charSeqence)
    {
        String pathString = "";
        Trap trap = Trap.findById(id);

        Room room = null;
        if (trap != null)
        {
            room = trap.getRoom();
        }

        Section section = null;
        if (room != null)
        {
            section = room.getSection();
        }

        Building building = null;
        if (section != null)
        {
            building = section.getBuilding();
        }

        if (building != null)
        {
            pathString += building.buildingName();
        }
        if (section != null)
        {
            pathString += charSeqence + " " + section.sectionName();
        }
        if (room != null)
        {
            pathString += charSeqence + " " + room.roomName();

            if (!room.roomNumber().isEmpty())
            {
                pathString += " (" + room.roomNumber() + ")";
            }
        }
        if (trap != null && !trap.posDescription().isEmpty())
        {
            pathString += charSeqence + " " + trap.posDescription();
        }

        return pathString;
    }

    /**
     * Looks up the last job trap record by this trap's id.
     */
    public LastJobTrap getLastJobTrap()
    {
        return LastJobTrap.getLastJobTrapToTrap(id);
    }

    /**
     * Looks up the last products recorded for this trap's id.
     */
    public List<LastProduct> getLastProducts()
    {
        return LastProduct.getLastProductsForTrap(id);
    }

    /**
     * Shows the trap number and kind name, for example "12 Glue", or the number alone when no kind
     * is found; findById unboxes trapKindId, so it must not be null.
     */
    @Override
    public String toString()
    {
        TrapKind trapKind = TrapKind.findById(trapKindId);

        if (trapKind != null)
        {
            return trapNumber + " " + trapKind.kindName();
        }

        return trapNumber.toString();
    }

    public static int getDefaultSequenceNumber()
    {
        return 9999;
    }

    /**
     * Each constant carries the integer that value() returns: 0, 1 or 2.
     */
    public static enum TrapAvailability
    {
        ALL(0),
        PERMANENT(1),
        TEMPORARY(2);

        private int mValue;

        TrapAvailability(int value)
        {
            mValue = value;
        }

        public int value()
        {
            return mValue;
        }
    }
}
