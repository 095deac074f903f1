package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

/**
 * Datenelement der von unseren Java-Tabellen abgeleiteten Schnittstelle
 */
@Table(importMessage = R.string.ImportFallenEinheit, name = TrapUnit.TABLE_NAME, version = "1")
class TrapUnitSchema {
    /**
     * primärer Schluessel der Tabelle
     */
    @Column(name = TrapUnit.PK_TRAPUNIT, id = true)
    Integer id;
    /**
     * Flag fuer deaktivierte Einheiten
     */
    @Column(name = TrapUnit.FLAG_ACTIVE)
    boolean isActive;
    /**
     * Flag fuer Standardwert: Einheit
     */
    @Column(name = TrapUnit.FLAG_DEFAULT)
    boolean isDefault;
    /**
     * Position der Einheit
     */
    @Column(name = TrapUnit.SEQUENCE_NUM)
    Integer sequenceNum;
    /**
     * Bezeichnung der Einheit
     */
    @Column(name = TrapUnit.UNIT_NAME, translate = "TrapUnit")
    String unitName;

    /**
     * @return Bezeichnung der Einheit
     */
    @Override
    public String toString() {
        // Returns the translated unit name set by fromCursor. A TrapUnit built through a
        // constructor has none and returns null.
        return unitName;
    }
}
