/*
 * Stores queued job actions in the queue_job table and writes them out as semicolon-separated
 * export files. Each setter records its column value in a pending ContentValues as well as in the
 * field. save() writes only those pending values: it updates the row with the current id, inserts
 * one when no row matches, and then clears them. fromCursor fills the fields without touching the
 * pending set, so a loaded job saves nothing until a setter is called.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.UUID;

public final class QueueJob extends QueueJobSchema {

  /**
   * Holds the pending column changes. The id constructor and the setters fill it, and save()
   * empties it.
   */
  private ContentValues cv = new ContentValues();

  public static final String TABLE_NAME = "queue_job";

  public static final String ID = "id";
  public static final String ACTIONTYPE = "actiontype";
  public static final String ACTION_DATE = "action_date";
  public static final String FK_ORDER_EMPLOYEE = "fk_order_employee";
  public static final String ORDER_NUMBER = "order_number";

  /**
   * Leaves the id null and nothing pending. fromCursor uses this constructor.
   */
  public QueueJob() { }

  /**
   * A null id is replaced by a random UUID. Putting the id into cv means save() on a new instance
   * inserts a row even if no setter is called.
   */
  public QueueJob(String id) {
    if (id == null) {
      id = UUID.randomUUID().toString();
    }
    this.cv.put(ID, id);
    this.id = id;
  }

  public static void register() {
    Database.addTableSchema(createTable(),
            "DROP TABLE IF EXISTS " + TABLE_NAME);
  }

  public String id() {
    return id;
  }

  public ExportActionType actionType() {
    return actionType;
  }

  public QueueJob actionType(ExportActionType actionType) {
    // actionType must not be null, because its value is read before the field is set.
    this.cv.put(ACTIONTYPE, actionType.value);
    this.actionType = actionType;
    return this;
  }

  public Date actionDate() {
    return actionDate;
  }

  public QueueJob actionDate(Date actionDate) {
    // A null date is stored as an empty string rather than SQL NULL, while the field itself keeps
    // null.
    this.cv.put(ACTION_DATE, (actionDate != null ? DateUtils.format("yyyy-MM-dd", actionDate) : ""));
    this.actionDate = actionDate;
    return this;
  }

  public Integer orderEmployeeId() {
    return orderEmployeeId;
  }

  public QueueJob orderEmployeeId(Integer employeeId) {
    // A null id is stored as 0 in the row, while the field keeps null. The export writes "0" for
    // it in the same way.
    this.cv.put(FK_ORDER_EMPLOYEE, (employeeId != null ? employeeId : 0));
    this.orderEmployeeId = employeeId;
    return this;
  }

  public String orderNumber() {
    return orderNumber;
  }

  public QueueJob orderNumber(String orderNumber) {
    this.cv.put(ORDER_NUMBER, (orderNumber != null ? orderNumber : ""));
    this.orderNumber = orderNumber;
    return this;
  }

  public static Exportable createExportable(final QueueJob... jobs) {
    return new Exportable() {
      @Override
      public String getFilename() {
        // The name joins a millisecond timestamp, the table name, a version tag and the current
        // user id, in the form <timestamp>_queue_job_v1_u12 for user 12.
        String time = DateUtils.now("yyyyMMddHHmmss.SSS");
        return time + "_" + TABLE_NAME + "_v1_u" + PrefUtils.getCurrentUserId();
      }

      @Override
      public void export(OutputStream os) {
        // The writer is flushed but not closed, so the caller's stream stays open. An IOException
        // is printed and rethrown unchecked, so the caller learns that the output is partial.
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(os));

        try {
          // The header names the five columns in the same order as each data row below.
          out.append("\"id\";" +
                  "\"actiontype\";" +
                  "\"action_date\";" +
                  "\"fk_order_employee\";" +
                  "\"order_number\"");
          out.newLine();
          for (QueueJob job : jobs) {
            // A null id, or the text null in any of these three casings, is written as an empty
            // field. orderNumber is treated the same way, so "NULL" becomes "".
            String id = (job.id != null && !job.id.equals("null") && !job.id.equals("Null") && !job.id.equals("NULL") ? job.id : "");
            String orderNumber = (job.orderNumber != null && !job.orderNumber.equals("null") && !job.orderNumber.equals("Null") && !job.orderNumber.equals("NULL") ? job.orderNumber : "");
            // Each value is wrapped in double quotes and the values are joined with semicolons. A
            // job with a null actionType fails here, because actionType.value is read.
            out.append("\"" + id + "\";" +
                    "\"" + job.actionType.value + "\";" +
                    "\"" + DateUtils.format("yyyy-MM-dd", job.actionDate) + "\";" +
                    "\"" + (job.orderEmployeeId != null ? job.orderEmployeeId : "0") + "\";" +
                    "\"" + orderNumber + "\"");
            out.newLine();
          }
          out.flush();
        } catch (IOException e) {
          e.printStackTrace();
          throw new RuntimeException(e);
        }
      }
    };
  }

  /**
   * Update comes first and insert only follows when no row matched. For example, new
   * QueueJob(null).orderNumber("A1").save() updates 0 rows and then inserts a row with the new id
   * and order_number "A1". With nothing pending, no SQL runs.
   */
  public void save() {
    if (cv.size() > 0) {
      String where = ID + " = ?";
      String[] selectionArgs = { String.valueOf(id) };
      int update = Database.getInstance().getWritableDatabase().update(TABLE_NAME, cv, where, selectionArgs);
      if (update == 0) {
        Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
      }
      // Clearing the pending values means the next save() sends only the changes made after this
      // one.
      cv.clear();
    }
  }

  /**
   * Always replaces the id with a new UUID and inserts a new row. Null fields are left out and
   * stored as NULL, unlike the setters, which store "" or 0. The instance's cv keeps its other
   * pending changes but drops any old id.
   */
  public String saveAsNew() {
    id = UUID.randomUUID().toString();
    this.cv.remove(ID);
    ContentValues cv = new ContentValues();
    if (id != null) { cv.put(ID, id); }
    if (actionType != null) { cv.put(ACTIONTYPE, actionType.value); }
    if (actionDate != null) { cv.put(ACTION_DATE, DateUtils.format("yyyy-MM-dd", actionDate)); }
    if (orderEmployeeId != null) { cv.put(FK_ORDER_EMPLOYEE, orderEmployeeId); }
    if (orderNumber != null) { cv.put(ORDER_NUMBER, orderNumber); }
    Database.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
    return id;
  }

  /**
   * Does not remove the row. It rewrites only actiontype to DELETE for this id, so the deletion is
   * still exported. The actionType field and the pending values are left unchanged. remove() is
   * the method that deletes the row.
   */
  public void delete() {
    ContentValues cv = new ContentValues();
    cv.put(QueueJob.ACTIONTYPE, ExportActionType.DELETE.value);
    String where = QueueJob.ID + " = ?";
    String[] selectionArgs = { String.valueOf(id) };
    Database.getInstance().getWritableDatabase().update(QueueJob.TABLE_NAME, cv, where, selectionArgs);
  }

  /**
   * Physically deletes the row with this id, so it is no longer exported at all.
   */
  public void remove() {
    String where = QueueJob.ID + " = ?";
    String[] selectionArgs = {String.valueOf(id)};
    Database.getInstance().getWritableDatabase().delete(QueueJob.TABLE_NAME, where, selectionArgs);
  }

  public static QueueJob fromCursor(Cursor cursor) {
    QueueJob job = new QueueJob();
    job.id = DatabaseUtils.getStringColumnFromCursor(cursor, ID);
    // actiontype is read as text and mapped back through ExportActionType.get.
    job.actionType = ExportActionType.get(DatabaseUtils.getStringColumnFromCursor(cursor, ACTIONTYPE));
    job.actionDate = DatabaseUtils.getDateColumnFromCursor(cursor, ACTION_DATE, "yyyy-MM-dd");
    job.orderEmployeeId = DatabaseUtils.getIntColumnFromCursor(cursor, FK_ORDER_EMPLOYEE);
    job.orderNumber = DatabaseUtils.getStringColumnFromCursor(cursor, ORDER_NUMBER);
    return job;
  }

  public static QueueJob findById(final String id) {
    return Select.from(QueueJob.class)
            .whereColumnEquals(QueueJob.ID, id)
            .queryObject();
  }

  /**
   * id is the TEXT primary key, so save() and saveAsNew() rely on each id occurring at most once
   * in the table.
   */
  static String createTable() {
    String v1 = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            ID + " TEXT, " +
            ACTIONTYPE + " INTEGER, " +
            ACTION_DATE + " DATE, " +
            FK_ORDER_EMPLOYEE + " INTEGER, " +
            ORDER_NUMBER + " TEXT, " +
            "PRIMARY KEY (" + ID + "));";

    return v1;
  }

}
