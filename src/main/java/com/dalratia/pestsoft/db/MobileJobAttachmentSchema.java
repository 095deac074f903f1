/*
 * Declares the columns of the mobilejobattachment table as annotated fields, plus two lookups by
 * job, the file path of an attachment and the category codes. getAttachmentsForMobileJob keeps
 * only rows whose actiontype is UPDATE. getAllAttachmentsForMobileJob also returns rows marked
 * DELETE.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;
import android.os.Environment;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.util.List;

@Table(name = "mobilejobattachment", version = "1", user = true, action = Table.ACTION.EXPORT)
public class MobileJobAttachmentSchema {
    // actiontype
    @Column(name = MobileJobAttachment.ACTIONTYPE)
    ExportActionType actionType;

    // primary key
    @Column(name = MobileJobAttachment.PK_MOBILEJOBATTACH, id = true)
    String id;

    // mobilejob
    @Column(name = MobileJobAttachment.FK_MOBILEJOB, foreignKey = "MobileJob")
    String mobileJobId;

    // description
    @Column(name = MobileJobAttachment.DESCRIPTION)
    String description;

    // filename
    @Column(name = MobileJobAttachment.FILENAME)
    String filename;

    // category type
    @Column(name = MobileJobAttachment.CATEGORY_TYPE)
    Integer categoryType;

    /**
     * Package-private, so code outside this package cannot create a bare schema object.
     */
    MobileJobAttachmentSchema() { }

    public static List<MobileJobAttachment> getAttachmentsForMobileJob(String mobileJobId) {
        return Select.from(MobileJobAttachment.class)
                .whereColumnEquals(MobileJobAttachment.ACTIONTYPE, ExportActionType.UPDATE.value)
                .whereColumnEquals(MobileJobAttachment.FK_MOBILEJOB, mobileJobId)
                .queryAll();
    }

    public static List<MobileJobAttachment> getAllAttachmentsForMobileJob(String mobileJobId) {
        return Select.from(MobileJobAttachment.class)
                .whereColumnEquals(MobileJobAttachment.FK_MOBILEJOB, mobileJobId)
                .queryAll();
    }

    /**
     * Resolves filename in the documents directory, not the pictures directory used by
     * MobileJobAttach.
     */
    public String getFilePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + filename;
    }

    /**
     * Codes for the category_type column. toString gives the number itself, so WORKCONFIRMATION
     * prints as 1.
     */
    public enum CategoryType {
        ATTACHMENT(0),
        WORKCONFIRMATION(1);

        private int id;
        CategoryType(int id) {
            this.id = id;
        }

        public int value() {
            return this.id;
        }

        @Override
        public String toString() {
            return String.valueOf(this.id);
        }
    }
}
