/*
 * Declares the pest group columns through @Table and @Column annotations; PestGroup reads and
 * writes these package-private fields.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table(name = PestGroup.TABLE_NAME, version = "1", importMessage = R.string.ImportSchaedlingGruppe)
class PestGroupSchema {

    @Column(name = PestGroup.PK_PESTGROUP, id = true)
    Integer id;

    @Column(name = PestGroup.FLAG_ACTIVE)
    boolean isActive;

    @Column(name = PestGroup.FLAG_DEFAULT)
    boolean isDefault;

    @Column(name = PestGroup.SEQUENCE_NUM)
    String sequeneceNum;

    /**
     * The translate key "PestGroup" is the same string PestGroup.fromCursor passes to
     * LanguageUtils.getTranslatedString.
     */
    @Column(name = PestGroup.GROUP_NAME, translate = "PestGroup")
    String groupName;

    @Column(name = PestGroup.LINK_WEBSITE)
    String linkWebsite;

    PestGroupSchema() { }
}
