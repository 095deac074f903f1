package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Datenelement der von unseren Java-Tabellen abgeleiteten Schnittstelle
 */
@Table(importMessage = R.string.ImportFallenType, name = TrapType.TABLE_NAME, version = "2")
class TrapTypeSchema {
    /**
     * primärer Schluessel der Tabelle
     */
    @Column(name = TrapType.PK_TRAPTYPE, id = true)
    Integer id;
    /**
     * Fremdschluessel trapkind
     */
    @Column(name = TrapType.FK_TRAPKIND, foreignKey = "TrapKind")
    Integer trapKindId;
    /**
     * Flag fuer deaktivierte Typen
     */
    @Column(name = TrapType.FLAG_ACTIVE)
    Boolean isActive;
    /**
     * Flag fuer Standardwert eines Typs
     */
    @Column(name = TrapType.FLAG_DEFAULT)
    Boolean isDefault;
    /**
     * Position eines Typs
     */
    @Column(name = TrapType.SEQUENCE_NUM)
    Integer sequenceNumber;
    /**
     * Bezeichnung eines Typs
     */
    @Column(name = TrapType.TYPE_NAME, translate = "TrapType")
    String typeName;
    /**
     * Grenzwert eines Typs
     */
    @Column(name = TrapType.LIMIT_VALUE)
    Integer limitValue;
    /**
     * Fremdschluessel Einheit
     */
    @Column(name = TrapType.FK_TRAPUNIT, foreignKey = "TrapUnit")
    Integer trapUnitId;

    /**
     * Getter aller Fallentypen, die genutzt werden können
     *
     * @return Liste aller Fallentypen, die genutzt werden können
     */
    public static List<TrapType> getAllTrapTypes() {
        // Returns only rows with flag_active set. The order is whatever the query returns.
        return Select.from(TrapType.class).whereColumnTrue(TrapType.FLAG_ACTIVE).queryAll();
    }

    /**
     * Uses the same filter as getAllTrapTypes, sorted by sequence_num as an integer in the given
     * direction.
     */
    public static List<TrapType> getAllTrapTypesOrderedBy(Select.ORDER order) {
        return Select.from(TrapType.class).whereColumnTrue(TrapType.FLAG_ACTIVE)
                .orderByInt(TrapType.SEQUENCE_NUM, order).queryAll();
    }

    /**
     * Getter aller primären Schluessel der aktiven Fallentypen
     *
     * @return Liste der trapTypeIds
     */
    public static List<String> getAllTrapTypIds() {
        // Ids come back as strings, so id 7 becomes "7". A row with a null id would give the
        // string "null".
        List<TrapType> trapTypeList = Select.from(TrapType.class).whereColumnTrue(TrapType.FLAG_ACTIVE).queryAll();
        List<String> trapTypeIdList = new ArrayList<String>();
        for (TrapType trapType : trapTypeList) {
            trapTypeIdList.add(String.valueOf(trapType.id));
        }
        return trapTypeIdList;
    }

    /**
     * Getter aller Typen innerhalb einer Fallengruppe
     *
     * @param trapKindId Primärer Schlüssel des trapKinds
     * @return Liste aller Typen, die zu einem trapKind passen
     */
    public static List<TrapType> getAllTypesToTrapKind(int trapKindId) {
        // Unlike the lists above, this filters only by trap kind, so inactive types are included.
        return Select.from(TrapType.class).whereColumnEquals(TrapType.FK_TRAPKIND, trapKindId).queryAll();
    }

    /**
     * Getter aller Typ-Ids innerhalb einer Fallengruppe
     *
     * @param trapKindId Primärer Schlüssel des trapKinds
     * @return Liste der Ids aller Typen, die zu einem trapKind passen
     */
    public static List<String> getAllTypIdsToTrapKind(int trapKindId) {
        // Returns the same rows as getAllTypesToTrapKind, inactive ones included, converted to id
        // strings as in getAllTrapTypIds.
        List<TrapType> typesList = Select.from(TrapType.class).whereColumnEquals(TrapType.FK_TRAPKIND, trapKindId).queryAll();
        List<String> typesIdList = new ArrayList<String>();
        for (TrapType type : typesList) {
            typesIdList.add(String.valueOf(type.id));
        }
        return typesIdList;
    }

    /**
     * @return Name des Typs
     */
    @Override
    public String toString() {
        // Returns the translated name set by fromCursor, or null when no name was read.
        return typeName;
    }
}
