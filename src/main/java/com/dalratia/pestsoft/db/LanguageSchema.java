/*
 * Declares the persisted fields of a language text row; its annotation marks pk_text as the key
 * column.
 */
package com.dalratia.pestsoft.db;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

@Table(name = Language.TABLE_NAME, version = "1", importMessage = R.string.ImportLanguage)
class LanguageSchema {

    @Column(id = true, name = Language.PK_TEXT)
    Integer id;

    /**
     * This is a primitive boolean, so the field is false until a value is set.
     */
    @Column(name = Language.TEXT_TYPE)
    boolean textType;

    @Column(name = Language.FK_TYPE)
    Integer type;

    @Column(name = Language.LANGUAGE_CODE)
    LanguageCode languageCode;

    @Column(name = Language.TEXT_VALUE)
    String textValue;

    @Column(name = Language.TEXT_SHORT)
    String textShort;
}
