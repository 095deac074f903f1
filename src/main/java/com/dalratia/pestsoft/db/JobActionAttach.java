/*
 * Maps rows of the jobactionattach table, which hold text notes and picture references linked to a
 * job action, a job and a site. No method here writes rows. register adds the table to
 * DatabaseImporter with its import message and hands its create and drop statements to Database.
 * Setters change only fields in memory, and fromCursor turns query rows into objects. getObject
 * resolves the site key lazily and keeps the result.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.ftp.DatabaseImporter;

public final class JobActionAttach extends JobActionAttachSchema {

    public static final String TABLE_NAME = "jobactionattach";

    public static final String FK_JOBACTION = "fk_jobaction";

    public static final String FK_JOB = "fk_job";

    public static final String DATA_TYPE = "data_type";

    public static final String DATA_FILENAME_EXT = "data_filename_ext";

    public static final String DATA_NOTE = "data_note";

    public static final String DATA_TITLE = "data_title";

    public static final String FK_SITE = "fk_site";

    /**
     * Holds the site object looked up by getObject; it starts as null.
     */
    private Object cachedObject = null;

    public static void register() {
        DatabaseImporter.BaseImportable mi = new DatabaseImporter.BaseImportable(TABLE_NAME, "1", false, R.string.ImportOffeneMassNahmen, 7);
        DatabaseImporter.addImportable(JobActionAttach.class, mi);
        Database.addTableSchema(JobActionAttach.createTable(), "DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    public Integer jobActionId() {
        return jobActionId;
    }

    public JobActionAttach jobActionId(Integer jobActionId) {

        this.jobActionId = jobActionId;
        return this;
    }

    public Integer jobId() {
        return jobId;
    }

    public JobActionAttach jobId(Integer jobId) {

        this.jobId = jobId;
        return this;
    }

    public String dataType() {
        return dataType;
    }

    public JobActionAttach dataType(String dataType) {

        this.dataType = dataType;
        return this;
    }

    public String dataFilenameExt() {
        return dataFilenameExt;
    }

    public JobActionAttach dataFilenameExt(String dataFilenameExt) {

        this.dataFilenameExt = dataFilenameExt;
        return this;
    }

    public String dataNote() {
        return dataNote;
    }

    public JobActionAttach dataNote(String dataNote) {

        this.dataNote = dataNote;
        return this;
    }

    public String dataTitle() {
        return dataTitle;
    }

    public JobActionAttach dataTitle(String dataTitle) {

        this.dataTitle = dataTitle;
        return this;
    }

    public int objectId() {
        return objectId;
    }

    public JobActionAttach objectId(int objectId) {

        this.objectId = objectId;
        return this;
    }

    /**
     * A non-null lookup result is reused on later calls; while the lookup returns null, each call
     * queries again.
     */
    public Object getObject() {
        if (this.cachedObject == null) {
            this.cachedObject = Object.findById(this.objectId);
        }
        return this.cachedObject;
    }

    public static JobActionAttach fromCursor(Cursor c) {
        JobActionAttach o = new JobActionAttach();

        o.jobActionId = DatabaseUtils.getIntColumnFromCursor(c, FK_JOBACTION);
        o.jobId = DatabaseUtils.getIntColumnFromCursor(c, FK_JOB);
        o.dataType = DatabaseUtils.getStringColumnFromCursor(c, DATA_TYPE);
        o.dataFilenameExt = DatabaseUtils.getStringColumnFromCursor(c, DATA_FILENAME_EXT);
        o.dataNote = DatabaseUtils.getStringColumnFromCursor(c, DATA_NOTE);
        o.dataTitle = DatabaseUtils.getStringColumnFromCursor(c, DATA_TITLE);
        // The site key is read from fk_site into objectId, which the schema declares as a foreign
        // key to Object.
        o.objectId = DatabaseUtils.getIntColumnFromCursor(c, FK_SITE);

        return o;
    }

    public static JobActionAttach findById() {
        return Select.from(JobActionAttach.class).queryObject();
    }

    /**
     * The table has no primary key, so the database does not reject duplicate rows.
     */
    static String createTable() {
        StringBuilder b = new StringBuilder();

        b.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");

        b.append(FK_JOBACTION).append(" INTEGER, ");
        b.append(FK_JOB).append(" INTEGER, ");
        b.append(DATA_TYPE).append(" TEXT, ");
        b.append(DATA_FILENAME_EXT).append(" TEXT, ");
        b.append(DATA_NOTE).append(" TEXT, ");
        b.append(DATA_TITLE).append(" TEXT, ");
        b.append(FK_SITE).append(" INTEGER");
        b.append(");");

        return b.toString();
    }
}
