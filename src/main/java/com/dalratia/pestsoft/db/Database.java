/*
 * Owns the app's single SQLite database as a process-wide SQLiteOpenHelper. init(Context) builds
 * the instance and opens it at once, getInstance() hands it out, and terminate() closes and
 * forgets it, so every use has to fall between init and terminate. Table and view DDL is collected
 * in static lists through addTableSchema and addViewSchema after SchemaHelper.init(). onCreate
 * replays that DDL for a fresh install, and onOpen replays the view statements on every open.
 * onUpgrade migrates older files step by step to version 47, mostly by rebuilding tables through
 * copy, drop and rename; the rest serves reads, debug logging of table contents, and exporting the
 * raw database file to a stream.
 */
package com.dalratia.pestsoft.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.dalratia.pestsoft.ftp.Exportable;
import com.dalratia.pestsoft.ftp.UpdateHandler;
import com.dalratia.pestsoft.ui.ExitActivity;
import com.dalratia.pestsoft.utils.DateUtils;
import com.dalratia.pestsoft.utils.PrefUtils;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extending SQLiteOpenHelper leaves the timing of onCreate, onUpgrade and onOpen to the framework.
 * They run on the first getReadableDatabase or getWritableDatabase call after construction, chosen
 * by comparing DATABASE_VERSION with the version stored in the file.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Passed to the helper in the constructor and written into export file names. onUpgrade only
     * migrates when the target version equals 47. With any other value, an upgrade runs none of
     * its steps, and the helper still stamps the file with the new number afterwards.
     */
    public static int DATABASE_VERSION = 47;
    /**
     * File name inside the app's database directory; the constructor resolves the full path from
     * the same name, which the export then uses.
     */
    private static final String DATABASE_NAME = "pestsoft";
    /**
     * Set by init and cleared by terminate; getInstance throws while it is null.
     */
    private static Database instance;
    /**
     * CREATE TABLE texts in registration order, which is the order onCreate runs them. Each one is
     * added together with its DROP text at the same index of mTableDropList. None of the four
     * lists is ever cleared, so registering the same schema twice leaves a duplicate entry that
     * onCreate would run twice.
     */
    private static List<String> mTableCreateList = new ArrayList<String>();
    private static List<String> mTableDropList = new ArrayList<String>();
    /**
     * View CREATE texts, run by onCreate after all tables and again by onOpen on every open. The
     * matching DROP text sits at the same index of mViewDropList.
     */
    private static List<String> mViewCreateList = new ArrayList<String>();
    private static List<String> mViewDropList = new ArrayList<String>();
    /**
     * Absolute path of the database file, captured once in the constructor so the export can read
     * the file later without a Context.
     */
    private String mDatabasePath = "";

    /**
     * Private, so the only instance comes from init. super only records name and version; the file
     * itself is not opened until a get...Database call.
     */
    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mDatabasePath = context.getDatabasePath(DATABASE_NAME).getPath();

    }

    /**
     * Returns the shared helper. It throws NullPointerException with setup guidance when init has
     * not run or terminate has already cleared the instance, so callers never receive null.
     */
    public static Database getInstance() {
        if (instance == null) {
            throw new NullPointerException("Database has not been initialized properly. Call Database.init(Context) in your Application.onCreate() method and Database.terminate() in your Application.onTerminate() method.");
        }

        return instance;
    }

    /**
     * Registers the schema, creates the helper, and opens the database once, so creation or
     * migration happens here at startup instead of inside the first query somewhere else in the
     * app.
     */
    public static void init(Context context) {
        // This has to come before the first open. onCreate and onOpen read the static statement
        // lists, and only addTableSchema and addViewSchema fill those.
        SchemaHelper.init();

        // Replaces any earlier instance without closing it; closing is left to terminate.
        instance = new Database(context);

        try {
            // Forces onCreate or onUpgrade, then onOpen, to run now. The framework wraps onCreate
            // and onUpgrade in one transaction, so a failing statement rolls the whole migration
            // back and the stored version stays as it was. A file with a higher version than
            // DATABASE_VERSION goes to the default onDowngrade, which throws SQLiteException and
            // lands in the catch below.
            instance.getReadableDatabase();
        } catch (SQLiteException ex) {
            // On an SQLite failure during that open, the error text is shown to the user and the
            // app is sent to exit. instance stays assigned to the helper that failed to open.
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            ExitActivity.exitApplication(context);
        }
    }

    /**
     * Closes the open database handles and drops the instance, so later getInstance calls throw
     * until init runs again. Calling this when init never ran, or calling it twice, does nothing.
     */
    public static void terminate() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Package-private registration hook that stores the CREATE and DROP texts at the same index,
     * so the two lists stay parallel. Only the CREATE side is executed anywhere in this class.
     */
    static void addTableSchema(String create, String drop) {
        mTableCreateList.add(create);
        mTableDropList.add(drop);
    }

    /**
     * Same pairing for views. The CREATE text is executed on a fresh install and again on every
     * open, so it has to succeed against a database that already holds the view.
     */
    static void addViewSchema(String create, String drop) {
        mViewCreateList.add(create);
        mViewDropList.add(drop);
    }

    /**
     * Runs once for a file with no stored version. Registered tables come first, then the table
     * text from UpdateHandler.CREATE_TABLE, then the views, so each view is created after the
     * tables it reads. The drop lists are not used here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createTable : mTableCreateList) {
            db.execSQL(createTable);
        }

        // The one table text not taken from the registered lists; it is placed between the
        // registered tables and the views.
        db.execSQL(UpdateHandler.CREATE_TABLE);

        for (String createView : mViewCreateList) {
            db.execSQL(createView);
        }
    }

    /**
     * Brings a file from oldVersion up to 47 in cumulative steps. Each "oldVersion < N" block
     * lifts the schema to version N, and an old file runs every later block in order. For example,
     * oldVersion 40 runs the blocks for 41 through 46 and then the trapkindpestgroup rebuild at
     * the end. oldVersion 46 runs only the sitezone block and that rebuild. Each block assumes the
     * exact schema left behind by the blocks before it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With the stock helper this holds whenever onUpgrade is called. Equal versions skip
        // onUpgrade entirely, and a lower target goes to onDowngrade instead.
        if (newVersion > oldVersion) {
            // Only a target of exactly 47 migrates anything; every step and the trailing rebuild
            // sit inside this branch.
            if (newVersion == 47) {
                if (oldVersion < newVersion) {
                    // Steps for files older than 29. Most changes in this method use the same
                    // four-statement rebuild: create copyX with the full new column list, INSERT
                    // ... SELECT the columns old and new share, drop X, then rename copyX to X.
                    // Columns named only in the new list have no DEFAULT, so they start as NULL in
                    // every carried-over row. The copies declare a PRIMARY KEY, so duplicate key
                    // values in an old table would make its INSERT fail.
                    if (oldVersion < 29) {
                        // DROP TABLE without IF EXISTS means the table must exist in the old file,
                        // or execSQL throws and the whole upgrade rolls back. Its rows are not
                        // copied: the table created next starts empty.
                        db.execSQL("DROP TABLE traplastproduct;");
                        db.execSQL(LastProduct.createTable());
                        // Has to follow the create. It only rewrites the dates of the
                        // ps_existing_tables row named traplastproduct, and skips silently when
                        // that row is missing or appears more than once.
                        resetDateForUpdate(db, "traplastproduct");

                        // New tables for this version, built from the model classes' createTable()
                        // texts rather than from literal column lists, so they take whatever
                        // schema those classes return when the upgrade runs.
                        db.execSQL(MobileBuilding.createTable());
                        db.execSQL(MobileSection.createTable());
                        db.execSQL(MobileRoom.createTable());

                        // mobilesystem is created here and rebuilt again at the end of this block.
                        // The SELECT there reads from the table created on this line, so
                        // MobileSystem.createTable() has to provide every column that SELECT
                        // names.
                        db.execSQL(MobileSystem.createTable());

                        db.execSQL(SiteSystemTemplate.createTable());

                        db.execSQL(PMSetting.createTable());

                        db.execSQL(TrapSystem.createTable());

                        //traptype
                        db.execSQL("CREATE TABLE copytraptype (pk_traptype INTEGER, fk_trapkind INTEGER, flag_active INTEGER, flag_default INTEGER, sequence_num INTEGER, " +
                                "type_name TEXT, limit_value INTEGER, fk_trapunit INTEGER, " +
                                "PRIMARY KEY (pk_traptype));");

                        // traptype gains limit_value and fk_trapunit. The SELECT copies only the
                        // six older columns, so those two are NULL in every existing row.
                        db.execSQL("INSERT INTO copytraptype (pk_traptype, fk_trapkind, flag_active, flag_default, sequence_num, " +
                                "type_name" +
                                ") SELECT pk_traptype, fk_trapkind, flag_active, flag_default, sequence_num, " +
                                "type_name FROM traptype;");

                        db.execSQL("DROP TABLE traptype;");
                        // After the rename, the copy carries the original name, and the old rows
                        // exist only in it. The same drop-then-rename order is needed because the
                        // target name has to be free before RENAME TO can use it.
                        db.execSQL("ALTER TABLE copytraptype RENAME TO traptype;");

                        //mobilejob
                        db.execSQL("CREATE TABLE copymobilejob (actiontype INTEGER, pk_mobilejob TEXT, fk_plannedorder INTEGER, order_number TEXT, fk_object INTEGER, fk_address_object INTEGER, fk_servicetype_planned INTEGER, " +
                                "fk_servicetypeadd_planned INTEGER, order_date_executed DATE, fk_job_for_employee INTEGER, fk_order_responsible_employee INTEGER, flag_more_employees INTEGER, fk_object_contact INTEGER, job_instruction TEXT, " +
                                "fk_servicetype_executed INTEGER, fk_servicetypeadd_executed INTEGER, flag_followup_reqiured INTEGER, fk_servicetype_followup INTEGER, fk_servicetypeadd_followup INTEGER, " +
                                "flag_job_finished INTEGER, flag_manual_notes INTEGER, count_worker_items INTEGER, count_product_items INTEGER, count_trap_items INTEGER, count_trappest_items INTEGER, " +
                                "count_action_items INTEGER, count_attach_items INTEGER, used_NFC INTEGER, used_QRcodes INTEGER, customer_signature_filename TEXT, " +
                                "fk_address_signatory INTEGER, signatory TEXT, fk_servicetypeadd_2_executed INTEGER, control_datetime TEXT, control_timezone TEXT, control_difference INTEGER, " +
                                "job_color TEXT, count_building_items INTEGER, count_section_items INTEGER, count_room_items INTEGER, count_system_items INTEGER, fk_planmobileworker INTEGER, local_state INTEGER, " +
                                "PRIMARY KEY (pk_mobilejob));");

                        // mobilejob gains job_color, count_building_items, count_section_items,
                        // count_room_items, count_system_items and fk_planmobileworker, all NULL
                        // for existing jobs. Every other column keeps its value, including
                        // local_state and the TEXT key pk_mobilejob.
                        db.execSQL("INSERT INTO copymobilejob (actiontype, pk_mobilejob, fk_plannedorder, order_number, fk_object, fk_address_object, fk_servicetype_planned, " +
                                "fk_servicetypeadd_planned, order_date_executed, fk_job_for_employee, fk_order_responsible_employee, flag_more_employees, fk_object_contact, " +
                                "job_instruction, " +
                                "fk_servicetype_executed, fk_servicetypeadd_executed, flag_followup_reqiured, fk_servicetype_followup, fk_servicetypeadd_followup, " +
                                "flag_job_finished, flag_manual_notes, count_worker_items, count_product_items, count_trap_items, count_trappest_items, " +
                                "count_action_items, count_attach_items, used_NFC, used_QRcodes, customer_signature_filename, " +
                                "fk_address_signatory, signatory, fk_servicetypeadd_2_executed, control_datetime, control_timezone, control_difference, " +
                                "local_state" +
                                ") SELECT actiontype, pk_mobilejob, fk_plannedorder, order_number, fk_object, fk_address_object, fk_servicetype_planned, " +
                                "fk_servicetypeadd_planned, order_date_executed, fk_job_for_employee, fk_order_responsible_employee, flag_more_employees, fk_object_contact, " +
                                "job_instruction, " +
                                "fk_servicetype_executed, fk_servicetypeadd_executed, flag_followup_reqiured, fk_servicetype_followup, fk_servicetypeadd_followup, " +
                                "flag_job_finished, flag_manual_notes, count_worker_items, count_product_items, count_trap_items, count_trappest_items, " +
                                "count_action_items, count_attach_items, used_NFC, used_QRcodes, customer_signature_filename, " +
                                "fk_address_signatory, signatory, fk_servicetypeadd_2_executed, control_datetime, control_timezone, control_difference, " +
                                "local_state FROM mobilejob;");

                        db.execSQL("DROP TABLE mobilejob;");
                        db.execSQL("ALTER TABLE copymobilejob RENAME TO mobilejob;");

                        //servicetypeadd
                        db.execSQL("CREATE TABLE copyservicetypeadd (pk_servicetypeadd INTEGER, fk_group INTEGER, flag_active INTEGER, " +
                                "flag_default INTEGER, sequence_num INTEGER, type_name TEXT, flag_favorite INTEGER, " +
                                "flag_secondary INTEGER, toplist_sequence_num INTEGER, " +
                                "use_all_systems INTEGER, mobile_request_disabled INTEGER, " +
                                "PRIMARY KEY (pk_servicetypeadd));");

                        // servicetypeadd gains use_all_systems and mobile_request_disabled; the
                        // nine older columns are copied, and the two new ones start NULL.
                        db.execSQL("INSERT INTO copyservicetypeadd (pk_servicetypeadd, fk_group, flag_active, flag_default, " +
                                "sequence_num, type_name, flag_favorite, flag_secondary, toplist_sequence_num" +
                                ") SELECT pk_servicetypeadd, fk_group, flag_active, flag_default, " +
                                "sequence_num, type_name, flag_favorite, flag_secondary, toplist_sequence_num FROM servicetypeadd;");
                        db.execSQL("DROP TABLE servicetypeadd;");
                        db.execSQL("ALTER TABLE copyservicetypeadd RENAME TO servicetypeadd;");

                        //trap
                        db.execSQL("CREATE TABLE copytrap (pk_trap INTEGER, flag_active INTEGER, fk_room INTEGER, fk_trapkind INTEGER, fk_traptype INTEGER, fk_trapsystem INTEGER, fk_trapunit INTEGER, " +
                                "trap_number INTEGER, limit_value INTEGER, pos_description TEXT, " +
                                "system_unique_id TEXT, date_installed TEXT, date_removed TEXT, " +
                                "parent_pk_trap INTEGER, parent_pk_trap_tech INTEGER, system_unique_id_tech TEXT, detection_sequence_num INTEGER, " +
                                "fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_rpos TEXT, fk_zone INTEGER, highest_number INTEGER, " +
                                "PRIMARY KEY (pk_trap));");
                        // trap gains highest_number here. The copy runs up to fk_zone, so
                        // highest_number is NULL for every trap; the next step carries it along
                        // unchanged.
                        db.execSQL("INSERT INTO copytrap (pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone" +
                                ") SELECT pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone FROM trap;");
                        db.execSQL("DROP TABLE trap;");
                        db.execSQL("ALTER TABLE copytrap RENAME TO trap;");

                        //actiontype
                        db.execSQL("CREATE TABLE copyactiontype (pk_actiontype INTEGER, flag_active INTEGER, " +
                                "flag_default INTEGER, type_name TEXT, type_code TEXT, " +
                                "flag_trap_action INTEGER, flag_object_action INTEGER, flag_option_number INTEGER, " +
                                "flag_option_date INTEGER, flag_action_pestcontrol INTEGER, flag_action_customer INTEGER, " +
                                "flag_action_completed INTEGER, flag_productid INTEGER, flag_check_customer INTEGER, " +
                                "flag_replace_label INTEGER, flag_favorite INTEGER, sequence_num INTEGER, " +
                                "flag_option_pesttype INTEGER, type_remark TEXT, flag_intern INTEGER, " +
                                "PRIMARY KEY (pk_actiontype));");
                        // actiontype gains flag_intern, which starts NULL; all nineteen earlier
                        // columns, up to type_remark, keep their values.
                        db.execSQL("INSERT INTO copyactiontype (pk_actiontype, flag_active, " +
                                "flag_default, type_name, type_code, " +
                                "flag_trap_action, flag_object_action, flag_option_number, " +
                                "flag_option_date, flag_action_pestcontrol, flag_action_customer, " +
                                "flag_action_completed, flag_productid, flag_check_customer, " +
                                "flag_replace_label, flag_favorite, sequence_num, " +
                                "flag_option_pesttype, type_remark" +
                                ") SELECT pk_actiontype, flag_active, " +
                                "flag_default, type_name, type_code, " +
                                "flag_trap_action, flag_object_action, flag_option_number, " +
                                "flag_option_date, flag_action_pestcontrol, flag_action_customer, " +
                                "flag_action_completed, flag_productid, flag_check_customer, " +
                                "flag_replace_label, flag_favorite, sequence_num, " +
                                "flag_option_pesttype, type_remark FROM actiontype;");
                        db.execSQL("DROP TABLE actiontype;");
                        db.execSQL("ALTER TABLE copyactiontype RENAME TO actiontype;");


                        // local mobilejob system
                        db.execSQL("CREATE TABLE copymobilesystem (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_system INTEGER, " +
                                "fk_room INTEGER, fk_system_kind INTEGER, fk_system_type INTEGER, " +
                                "fk_system_group INTEGER, fk_system_unit INTEGER, system_number INTEGER, " +
                                "limit_value INTEGER, pos_description TEXT, date_installed TEXT, " +
                                "date_removed TEXT, parent_pk_system INTEGER, parent_pk_system_tech INTEGER, " +
                                "system_unique_id_tech TEXT, fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, " +
                                "groundplan_ypos INTEGER, groundplan_rpos TEXT, groundplan_pos_removed INTEGER, " +
                                "uuid_room TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "fk_site_systemtpl INTEGER, fk_address INTEGER, " +
                                "fk_building INTEGER, uuid_building TEXT, fk_section INTEGER, " +
                                "uuid_section TEXT, " +
                                "PRIMARY KEY (unique_id));");

                        // The copy declares fk_building, uuid_building, fk_section and
                        // uuid_section, but the SELECT stops at fk_address, so those four start
                        // NULL.
                        db.execSQL("INSERT INTO copymobilesystem (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address FROM mobilesystem;");
                        db.execSQL("DROP TABLE mobilesystem;");
                        db.execSQL("ALTER TABLE copymobilesystem RENAME TO mobilesystem;");
                    }

                    // Version 30. trap and the three location tables building, section and room
                    // each gain a unique_id TEXT column, and none of the SELECTs fills it, so it
                    // starts NULL everywhere.
                    if (oldVersion < 30) {
                        //trap
                        db.execSQL("CREATE TABLE copytrap (pk_trap INTEGER, flag_active INTEGER, fk_room INTEGER, fk_trapkind INTEGER, fk_traptype INTEGER, fk_trapsystem INTEGER, fk_trapunit INTEGER, " +
                                "trap_number INTEGER, limit_value INTEGER, pos_description TEXT, " +
                                "system_unique_id TEXT, date_installed TEXT, date_removed TEXT, " +
                                "parent_pk_trap INTEGER, parent_pk_trap_tech INTEGER, system_unique_id_tech TEXT, detection_sequence_num INTEGER, " +
                                "fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_rpos TEXT, fk_zone INTEGER, highest_number INTEGER, unique_id TEXT, " +
                                "PRIMARY KEY (pk_trap));");
                        // highest_number, added one step earlier, is now copied; unique_id is the
                        // only column left NULL.
                        db.execSQL("INSERT INTO copytrap (pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number" +
                                ") SELECT pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number FROM trap;");
                        db.execSQL("DROP TABLE trap;");
                        db.execSQL("ALTER TABLE copytrap RENAME TO trap;");

                        //building
                        db.execSQL("CREATE TABLE copybuilding (pk_building INTEGER, flag_active INTEGER, " +
                                "fk_object INTEGER, sequence_num INTEGER, building_name TEXT, " +
                                "volume REAL, unique_id TEXT, " +
                                "PRIMARY KEY (pk_building));");
                        // building keeps its six earlier columns, from pk_building to volume;
                        // unique_id is new.
                        db.execSQL("INSERT INTO copybuilding (pk_building, flag_active, " +
                                "fk_object, sequence_num, building_name, " +
                                "volume" +
                                ") SELECT pk_building, flag_active, " +
                                "fk_object, sequence_num, building_name, " +
                                "volume FROM building;");
                        db.execSQL("DROP TABLE building;");
                        db.execSQL("ALTER TABLE copybuilding RENAME TO building;");

                        //section
                        db.execSQL("CREATE TABLE copysection (pk_section INTEGER, flag_active INTEGER, " +
                                "fk_building INTEGER, sequence_num INTEGER, section_name TEXT, " +
                                "volume REAL, fk_address INTEGER, fk_groundplan_vrs INTEGER, " +
                                "groundplan_src TEXT, unique_id TEXT, " +
                                "PRIMARY KEY (pk_section));");
                        // section keeps its earlier columns, including the groundplan reference
                        // and source; unique_id is new.
                        db.execSQL("INSERT INTO copysection (pk_section, flag_active, " +
                                "fk_building, sequence_num, section_name, " +
                                "volume, fk_address, fk_groundplan_vrs, " +
                                "groundplan_src" +
                                ") SELECT pk_section, flag_active, " +
                                "fk_building, sequence_num, section_name, " +
                                "volume, fk_address, fk_groundplan_vrs, " +
                                "groundplan_src FROM section;");
                        db.execSQL("DROP TABLE section;");
                        db.execSQL("ALTER TABLE copysection RENAME TO section;");

                        //room
                        db.execSQL("CREATE TABLE copyroom (pk_room INTEGER, flag_active INTEGER, " +
                                "fk_section INTEGER, sequence_num INTEGER, room_name TEXT, " +
                                "room_number TEXT, room_volume REAL, fk_address INTEGER, " +
                                "fk_zone INTEGER, unique_id TEXT, " +
                                "PRIMARY KEY (pk_room));");
                        // room keeps its earlier columns, up to fk_zone; unique_id is new.
                        db.execSQL("INSERT INTO copyroom (pk_room, flag_active, " +
                                "fk_section, sequence_num, room_name, " +
                                "room_number, room_volume, fk_address, " +
                                "fk_zone" +
                                ") SELECT pk_room, flag_active, " +
                                "fk_section, sequence_num, room_name, " +
                                "room_number, room_volume, fk_address, " +
                                "fk_zone FROM room;");
                        db.execSQL("DROP TABLE room;");
                        db.execSQL("ALTER TABLE copyroom RENAME TO room;");
                    }

                    // Version 31. mobilesystem gains zone_type, and mobilejobaction gains
                    // ref_uuid.
                    if (oldVersion < 31) {
                        // local mobilejob system
                        db.execSQL("CREATE TABLE copymobilesystem (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_system INTEGER, " +
                                "fk_room INTEGER, fk_system_kind INTEGER, fk_system_type INTEGER, " +
                                "fk_system_group INTEGER, fk_system_unit INTEGER, system_number INTEGER, " +
                                "limit_value INTEGER, pos_description TEXT, date_installed TEXT, " +
                                "date_removed TEXT, parent_pk_system INTEGER, parent_pk_system_tech INTEGER, " +
                                "system_unique_id_tech TEXT, fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, " +
                                "groundplan_ypos INTEGER, groundplan_rpos TEXT, groundplan_pos_removed INTEGER, " +
                                "uuid_room TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "fk_site_systemtpl INTEGER, fk_address INTEGER, " +
                                "fk_building INTEGER, uuid_building TEXT, fk_section INTEGER, " +
                                "uuid_section TEXT, zone_type INTEGER, " +
                                "PRIMARY KEY (unique_id));");

                        // This SELECT carries only the columns up to fk_address. The building and
                        // section columns, together with the new zone_type, start NULL in the
                        // rebuilt table.
                        db.execSQL("INSERT INTO copymobilesystem (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address FROM mobilesystem;");
                        db.execSQL("DROP TABLE mobilesystem;");
                        db.execSQL("ALTER TABLE copymobilesystem RENAME TO mobilesystem;");

                        // local mobilejobaction
                        db.execSQL("CREATE TABLE copymobilejobaction (actiontype INTEGER, pk_mobilejobaction TEXT, fk_mobilejob TEXT, " +
                                "type_ref INTEGER, ref_key INTEGER, fk_actiontype INTEGER, " +
                                "action_date TEXT, action_quantity REAL, fk_actionresponsible INTEGER, " +
                                "recorded_date TEXT, due_date TEXT, fk_actionstate INTEGER, " +
                                "fk_product INTEGER, fk_open_jobaction INTEGER, note TEXT, ref_uuid STRING, " +
                                "PRIMARY KEY (pk_mobilejobaction))");

                        // ref_uuid is declared with the type name STRING. SQLite's affinity rules
                        // give that name NUMERIC affinity, not TEXT affinity. The column is new
                        // here and starts NULL; the fifteen earlier columns, up to note, are
                        // copied.
                        db.execSQL("INSERT INTO copymobilejobaction (actiontype, pk_mobilejobaction, fk_mobilejob, " +
                                "type_ref, ref_key, fk_actiontype, " +
                                "action_date, action_quantity, fk_actionresponsible, " +
                                "recorded_date, due_date, fk_actionstate, " +
                                "fk_product, fk_open_jobaction, note" +
                                ") SELECT actiontype, pk_mobilejobaction, fk_mobilejob, " +
                                "type_ref, ref_key, fk_actiontype, " +
                                "action_date, action_quantity, fk_actionresponsible, " +
                                "recorded_date, due_date, fk_actionstate, " +
                                "fk_product, fk_open_jobaction, note FROM mobilejobaction;");

                        db.execSQL("DROP TABLE mobilejobaction;");
                        db.execSQL("ALTER TABLE copymobilejobaction RENAME TO mobilejobaction;");
                    }

                    // Version 32. mobilejobaction gains columns for pest type, pest group, pest
                    // quantity and application quantity and unit.
                    if (oldVersion < 32) {
                        // local mobilejobaction
                        db.execSQL("CREATE TABLE copymobilejobaction (actiontype INTEGER, pk_mobilejobaction TEXT, fk_mobilejob TEXT, " +
                                "type_ref INTEGER, ref_key INTEGER, fk_actiontype INTEGER, " +
                                "action_date TEXT, action_quantity REAL, fk_actionresponsible INTEGER, " +
                                "recorded_date TEXT, due_date TEXT, fk_actionstate INTEGER, " +
                                "fk_product INTEGER, fk_open_jobaction INTEGER, note TEXT, " +
                                "fk_pesttype INTEGER, fk_pestgroup INTEGER, pest_quantity INTEGER, " +
                                "application_quantity INTEGER, application_fk_productunit INTEGER, ref_uuid STRING, " +
                                "PRIMARY KEY (pk_mobilejobaction))");

                        // ref_uuid, added one step earlier, is now copied. fk_pesttype,
                        // fk_pestgroup, pest_quantity, application_quantity and
                        // application_fk_productunit start NULL.
                        db.execSQL("INSERT INTO copymobilejobaction (actiontype, pk_mobilejobaction, fk_mobilejob, " +
                                "type_ref, ref_key, fk_actiontype, " +
                                "action_date, action_quantity, fk_actionresponsible, " +
                                "recorded_date, due_date, fk_actionstate, " +
                                "fk_product, fk_open_jobaction, note, ref_uuid" +
                                ") SELECT actiontype, pk_mobilejobaction, fk_mobilejob, " +
                                "type_ref, ref_key, fk_actiontype, " +
                                "action_date, action_quantity, fk_actionresponsible, " +
                                "recorded_date, due_date, fk_actionstate, " +
                                "fk_product, fk_open_jobaction, note, ref_uuid FROM mobilejobaction;");

                        db.execSQL("DROP TABLE mobilejobaction;");
                        db.execSQL("ALTER TABLE copymobilejobaction RENAME TO mobilejobaction;");
                    }

                    // Version 33. In mobilesystem, the zone_type column from version 31 is
                    // replaced by fk_zone.
                    if (oldVersion < 33) {
                        // local mobilejob system
                        db.execSQL("CREATE TABLE copymobilesystem (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_system INTEGER, " +
                                "fk_room INTEGER, fk_system_kind INTEGER, fk_system_type INTEGER, " +
                                "fk_system_group INTEGER, fk_system_unit INTEGER, system_number INTEGER, " +
                                "limit_value INTEGER, pos_description TEXT, date_installed TEXT, " +
                                "date_removed TEXT, parent_pk_system INTEGER, parent_pk_system_tech INTEGER, " +
                                "system_unique_id_tech TEXT, fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, " +
                                "groundplan_ypos INTEGER, groundplan_rpos TEXT, groundplan_pos_removed INTEGER, " +
                                "uuid_room TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "fk_site_systemtpl INTEGER, fk_address INTEGER, " +
                                "fk_building INTEGER, uuid_building TEXT, fk_section INTEGER, " +
                                "uuid_section TEXT, fk_zone INTEGER, " +
                                "PRIMARY KEY (unique_id));");

                        // The INSERT names fk_zone as its last target but selects zone_type in
                        // that position, so each row's value moves across under the new name; a
                        // row with zone_type 3 ends up with fk_zone 3. The building and section
                        // columns are copied from this step on.
                        db.execSQL("INSERT INTO copymobilesystem (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, zone_type FROM mobilesystem;");
                        db.execSQL("DROP TABLE mobilesystem;");
                        db.execSQL("ALTER TABLE copymobilesystem RENAME TO mobilesystem;");
                    }

                    // Version 34 only adds a table, taking its schema from
                    // MobileJobAttachment.createTable().
                    if (oldVersion < 34) {
                        db.execSQL(MobileJobAttachment.createTable());
                    }

                    // Version 35. trap and sitesystemtemplate each gain an availability column.
                    if (oldVersion < 35) {
                        //trap
                        db.execSQL("CREATE TABLE copytrap (pk_trap INTEGER, flag_active INTEGER, fk_room INTEGER, fk_trapkind INTEGER, fk_traptype INTEGER, fk_trapsystem INTEGER, fk_trapunit INTEGER, " +
                                "trap_number INTEGER, limit_value INTEGER, pos_description TEXT, " +
                                "system_unique_id TEXT, date_installed TEXT, date_removed TEXT, " +
                                "parent_pk_trap INTEGER, parent_pk_trap_tech INTEGER, system_unique_id_tech TEXT, detection_sequence_num INTEGER, " +
                                "fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_rpos TEXT, fk_zone INTEGER, highest_number INTEGER, unique_id TEXT, availability INTEGER, " +
                                "PRIMARY KEY (pk_trap));");
                        // unique_id, added at version 30, is now copied; availability starts NULL.
                        db.execSQL("INSERT INTO copytrap (pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number, unique_id" +
                                ") SELECT pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number, unique_id FROM trap;");
                        db.execSQL("DROP TABLE trap;");
                        db.execSQL("ALTER TABLE copytrap RENAME TO trap;");

                        //sitesystemtemplate
                        db.execSQL("CREATE TABLE copysitesystemtemplate (pk_site_systemtpl INTEGER, fk_object INTEGER, fk_trapkind INTEGER, fk_traptype INTEGER, fk_trapsystem INTEGER, fk_trapunit INTEGER, " +
                                "limit_value INTEGER, fk_zone INTEGER, availability INTEGER, " +
                                "PRIMARY KEY (pk_site_systemtpl));");

                        // sitesystemtemplate keeps its eight earlier columns, up to fk_zone;
                        // availability starts NULL.
                        db.execSQL("INSERT INTO copysitesystemtemplate (pk_site_systemtpl, fk_object, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "limit_value, fk_zone" +
                                ") SELECT pk_site_systemtpl, fk_object, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "limit_value, fk_zone FROM sitesystemtemplate;");
                        db.execSQL("DROP TABLE sitesystemtemplate;");
                        db.execSQL("ALTER TABLE copysitesystemtemplate RENAME TO sitesystemtemplate;");
                    }

                    // Version 36. mobilesystem gains availability.
                    if (oldVersion < 36) {
                        // local mobilejob system
                        db.execSQL("CREATE TABLE copymobilesystem (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_system INTEGER, " +
                                "fk_room INTEGER, fk_system_kind INTEGER, fk_system_type INTEGER, " +
                                "fk_system_group INTEGER, fk_system_unit INTEGER, system_number INTEGER, " +
                                "limit_value INTEGER, pos_description TEXT, date_installed TEXT, " +
                                "date_removed TEXT, parent_pk_system INTEGER, parent_pk_system_tech INTEGER, " +
                                "system_unique_id_tech TEXT, fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, " +
                                "groundplan_ypos INTEGER, groundplan_rpos TEXT, groundplan_pos_removed INTEGER, " +
                                "uuid_room TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "fk_site_systemtpl INTEGER, fk_address INTEGER, " +
                                "fk_building INTEGER, uuid_building TEXT, fk_section INTEGER, " +
                                "uuid_section TEXT, fk_zone INTEGER, availability INTEGER, " +
                                "PRIMARY KEY (unique_id));");

                        // Every earlier column, fk_zone included, is copied under its own name;
                        // only availability starts NULL.
                        db.execSQL("INSERT INTO copymobilesystem (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone FROM mobilesystem;");
                        db.execSQL("DROP TABLE mobilesystem;");
                        db.execSQL("ALTER TABLE copymobilesystem RENAME TO mobilesystem;");
                    }

                    // Version 37. mobilejobtrap gains fk_item_tech and uuid_system.
                    if (oldVersion < 37) {
                        // mobilejob trap
                        db.execSQL("CREATE TABLE copymobilejobtrap (actiontype INTEGER, pk_mobilejobtrap TEXT, fk_mobilejob TEXT, fk_trap INTEGER, " +
                                "check_datetime DATE, timezone_device TEXT, " +
                                "trap_infest_value INTEGER, flag_infest_over_limit INTEGER, " +
                                "flag_infest_under_limit INTEGER, fk_trapunit INTEGER, " +
                                "limit_value INTEGER, fk_trap_status INTEGER, action_required INTEGER, flag_time_tracked INTEGER, " +
                                "system_unique_id_tech TEXT, system_unique_id TEXT, fk_item_tech INTEGER, " +
                                "uuid_system TEXT, PRIMARY KEY (pk_mobilejobtrap));");

                        // The sixteen earlier columns, up to system_unique_id, are copied;
                        // fk_item_tech and uuid_system start NULL.
                        db.execSQL("INSERT INTO copymobilejobtrap (actiontype, pk_mobilejobtrap, fk_mobilejob, fk_trap, check_datetime, " +
                                "timezone_device, trap_infest_value, flag_infest_over_limit, flag_infest_under_limit, " +
                                "fk_trapunit, limit_value, fk_trap_status, action_required, flag_time_tracked, " +
                                "system_unique_id_tech, system_unique_id" +
                                ") SELECT actiontype, pk_mobilejobtrap, fk_mobilejob, fk_trap, check_datetime, " +
                                "timezone_device, trap_infest_value, flag_infest_over_limit, flag_infest_under_limit, " +
                                "fk_trapunit, limit_value, fk_trap_status, action_required, flag_time_tracked, " +
                                "system_unique_id_tech, system_unique_id FROM mobilejobtrap;");

                        db.execSQL("DROP TABLE mobilejobtrap;");
                        db.execSQL("ALTER TABLE copymobilejobtrap RENAME TO mobilejobtrap;");
                    }

                    // Version 38 only adds the tables returned by QueueJob.createTable() and
                    // MobileDetails.createTable().
                    if (oldVersion < 38) {
                        db.execSQL(QueueJob.createTable());
                        db.execSQL(MobileDetails.createTable());
                    }

                    // Version 39. address gains flag_filtered; the column names pk_adress and
                    // adress1 are kept exactly as the stored schema spells them.
                    if (oldVersion < 39) {
                        //ADDRESS
                        db.execSQL("CREATE TABLE copyaddress (pk_adress INTEGER, fk_parentid INTEGER, flag_active INTEGER, " +
                                "obj_type INTEGER, obj_level INTEGER, " +
                                "company1 TEXT, company2 TEXT, sex INTEGER, " +
                                "name_last TEXT, name_first TEXT, adress1 TEXT, " +
                                "adress1_nr TEXT, zipcode TEXT, city TEXT, " +
                                "area TEXT, countrycode_iso TEXT, language_code INTEGER, " +
                                "phone TEXT, function TEXT, address_id TEXT, " +
                                "phone_mobile TEXT, flag_filtered INTEGER, " +
                                "PRIMARY KEY (pk_adress));");

                        // All twenty-one earlier address columns, up to phone_mobile, are copied;
                        // flag_filtered starts NULL.
                        db.execSQL("INSERT INTO copyaddress (pk_adress, fk_parentid, flag_active, " +
                                "obj_type, obj_level, " +
                                "company1, company2, sex, " +
                                "name_last, name_first, adress1, " +
                                "adress1_nr, zipcode, city, " +
                                "area, countrycode_iso, language_code, " +
                                "phone, function, address_id, " +
                                "phone_mobile" +
                                ") SELECT pk_adress, fk_parentid, flag_active, " +
                                "obj_type, obj_level, " +
                                "company1, company2, sex, " +
                                "name_last, name_first, adress1, " +
                                "adress1_nr, zipcode, city, " +
                                "area, countrycode_iso, language_code, " +
                                "phone, function, address_id, " +
                                "phone_mobile FROM address;");
                        db.execSQL("DROP TABLE address;");
                        db.execSQL("ALTER TABLE copyaddress RENAME TO address;");
                    }

                    // Version 40. flag_dirty is added to mobilesystem, mobilebuilding,
                    // mobilesection and mobileroom.
                    if (oldVersion < 40) {
                        // local mobilejob system
                        db.execSQL("CREATE TABLE copymobilesystem (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_system INTEGER, " +
                                "fk_room INTEGER, fk_system_kind INTEGER, fk_system_type INTEGER, " +
                                "fk_system_group INTEGER, fk_system_unit INTEGER, system_number INTEGER, " +
                                "limit_value INTEGER, pos_description TEXT, date_installed TEXT, " +
                                "date_removed TEXT, parent_pk_system INTEGER, parent_pk_system_tech INTEGER, " +
                                "system_unique_id_tech TEXT, fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, " +
                                "groundplan_ypos INTEGER, groundplan_rpos TEXT, groundplan_pos_removed INTEGER, " +
                                "uuid_room TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "fk_site_systemtpl INTEGER, fk_address INTEGER, " +
                                "fk_building INTEGER, uuid_building TEXT, fk_section INTEGER, " +
                                "uuid_section TEXT, fk_zone INTEGER, availability INTEGER, flag_dirty INTEGER, " +
                                " PRIMARY KEY (unique_id));");

                        // availability is carried now, and flag_dirty starts NULL for every stored
                        // system.
                        db.execSQL("INSERT INTO copymobilesystem (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone, availability" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone, availability FROM mobilesystem;");
                        db.execSQL("DROP TABLE mobilesystem;");
                        db.execSQL("ALTER TABLE copymobilesystem RENAME TO mobilesystem;");

                        //local building
                        db.execSQL("CREATE TABLE copymobilebuilding (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_building INTEGER, " +
                                "fk_site INTEGER, sequencenum INTEGER, " +
                                "building_name TEXT, volume REAL, " +
                                "fk_mobilejob TEXT, flag_dirty INTEGER, " +
                                "PRIMARY KEY (unique_id));");

                        // mobilebuilding keeps its ten earlier columns, from actiontype to
                        // fk_mobilejob; flag_dirty starts NULL.
                        db.execSQL("INSERT INTO copymobilebuilding (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_building, " +
                                "fk_site, sequencenum, " +
                                "building_name, volume, " +
                                "fk_mobilejob" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_building, " +
                                "fk_site, sequencenum, " +
                                "building_name, volume, " +
                                "fk_mobilejob FROM mobilebuilding;");
                        db.execSQL("DROP TABLE mobilebuilding;");
                        db.execSQL("ALTER TABLE copymobilebuilding RENAME TO mobilebuilding;");

                        //local section
                        db.execSQL("CREATE TABLE copymobilesection (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_section INTEGER, " +
                                "fk_building INTEGER, sequencenum INTEGER, " +
                                "section_name TEXT, volume REAL, " +
                                "fk_groundplan_vrs INTEGER, groundplan_src TEXT, " +
                                "uuid_building TEXT, fk_site INTEGER, " +
                                "fk_mobilejob TEXT, flag_dirty INTEGER, " +
                                "PRIMARY KEY (unique_id));");
                        // mobilesection keeps its columns through fk_mobilejob, including the
                        // groundplan and uuid_building references; flag_dirty starts NULL.
                        db.execSQL("INSERT INTO copymobilesection (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_section, " +
                                "fk_building, sequencenum, " +
                                "section_name, volume, " +
                                "fk_groundplan_vrs, groundplan_src, " +
                                "uuid_building, fk_site, " +
                                "fk_mobilejob" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_section, " +
                                "fk_building, sequencenum, " +
                                "section_name, volume, " +
                                "fk_groundplan_vrs, groundplan_src, " +
                                "uuid_building, fk_site, " +
                                "fk_mobilejob FROM mobilesection;");
                        db.execSQL("DROP TABLE mobilesection;");
                        db.execSQL("ALTER TABLE copymobilesection RENAME TO mobilesection;");

                        //local mobileRoom
                        db.execSQL("CREATE TABLE copymobileroom (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_room INTEGER, " +
                                "fk_section INTEGER, sequencenum INTEGER, " +
                                "room_name TEXT, room_number TEXT, volume REAL, polygon TEXT, " +
                                "fk_address INTEGER, fk_groundplan_vrs INTEGER, " +
                                "groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_xpos_end INTEGER, groundplan_ypos_end INTEGER, " +
                                "groundplan_pos_removed INTEGER, fk_zone INTEGER, " +
                                "uuid_section TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "flag_dirty INTEGER, " +
                                "PRIMARY KEY (unique_id));");

                        // mobileroom keeps its columns through fk_mobilejob, including the polygon
                        // and both groundplan corner positions; flag_dirty starts NULL.
                        db.execSQL("INSERT INTO copymobileroom (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_room, " +
                                "fk_section, sequencenum, " +
                                "room_name, room_number, volume, polygon, " +
                                "fk_address, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, " +
                                "groundplan_xpos_end, groundplan_ypos_end, " +
                                "groundplan_pos_removed, fk_zone, " +
                                "uuid_section, fk_site, fk_mobilejob" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_room, " +
                                "fk_section, sequencenum, " +
                                "room_name, room_number, volume, polygon, " +
                                "fk_address, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, " +
                                "groundplan_xpos_end, groundplan_ypos_end, " +
                                "groundplan_pos_removed, fk_zone, " +
                                "uuid_section, fk_site, fk_mobilejob FROM mobileroom;");
                        db.execSQL("DROP TABLE mobileroom;");
                        db.execSQL("ALTER TABLE copymobileroom RENAME TO mobileroom;");
                    }

                    // Version 41. mobilejobproduct gains application_quantity,
                    // application_fk_productunit and origin_type.
                    if (oldVersion < 41) {
                        // mobilejobproduct
                        db.execSQL("CREATE TABLE copymobilejobproduct (actiontype INTEGER, pk_mobilejobproduct TEXT, fk_mobilejob TEXT, " +
                                "fk_product INTEGER, fk_employee INTEGER, product_appendix TEXT, " +
                                "product_date TEXT, product_quantity REAL, fk_productunit INTEGER, application_quantity INTEGER, application_fk_productunit INTEGER, " +
                                "origin_type INTEGER, fk_mobilejobaction TEXT, " +
                                "PRIMARY KEY (pk_mobilejobproduct));");

                        // The ten earlier columns, fk_mobilejobaction included, are copied; the
                        // three new ones start NULL.
                        db.execSQL("INSERT INTO copymobilejobproduct (actiontype, pk_mobilejobproduct, fk_mobilejob, fk_product, fk_employee, " +
                                "product_appendix, product_date, product_quantity, fk_productunit, " +
                                "fk_mobilejobaction" +
                                ") SELECT actiontype, pk_mobilejobproduct, fk_mobilejob, fk_product, fk_employee, " +
                                "product_appendix, product_date, product_quantity, fk_productunit, " +
                                "fk_mobilejobaction FROM mobilejobproduct;");

                        db.execSQL("DROP TABLE mobilejobproduct;");
                        db.execSQL("ALTER TABLE copymobilejobproduct RENAME TO mobilejobproduct;");
                    }

                    // sitezone is not migrated but replaced. Its rows are dropped, the table is
                    // rebuilt from SiteZone.createTable(), its ps_existing_tables dates are
                    // rewritten, and the stored last core update date is set to a fixed timestamp.
                    if (oldVersion < 42) {
                        db.execSQL("DROP TABLE sitezone;");
                        db.execSQL(SiteZone.createTable());
                        resetDateForUpdate(db, "sitezone");
                        PrefUtils.setLastCoreUpdateDate("2015-01-01 12:00:00");
                    }

                    // Version 43. mobileroom and room each gain a description column.
                    if (oldVersion < 43) {

                        //mobileRoom
                        db.execSQL("CREATE TABLE copymobileroom (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_room INTEGER, " +
                                "fk_section INTEGER, sequencenum INTEGER, " +
                                "room_name TEXT, room_number TEXT, volume REAL, polygon TEXT, " +
                                "fk_address INTEGER, fk_groundplan_vrs INTEGER, " +
                                "groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_xpos_end INTEGER, groundplan_ypos_end INTEGER, " +
                                "groundplan_pos_removed INTEGER, fk_zone INTEGER, " +
                                "uuid_section TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "flag_dirty INTEGER, " +
                                "description TEXT, " +
                                "PRIMARY KEY (unique_id));");

                        // flag_dirty from version 40 is now carried; description starts NULL.
                        db.execSQL("INSERT INTO copymobileroom (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_room, " +
                                "fk_section, sequencenum, " +
                                "room_name, room_number, volume, polygon, " +
                                "fk_address, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, " +
                                "groundplan_xpos_end, groundplan_ypos_end, " +
                                "groundplan_pos_removed, fk_zone, " +
                                "uuid_section, fk_site, fk_mobilejob, " +
                                "flag_dirty" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_room, " +
                                "fk_section, sequencenum, " +
                                "room_name, room_number, volume, polygon, " +
                                "fk_address, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, " +
                                "groundplan_xpos_end, groundplan_ypos_end, " +
                                "groundplan_pos_removed, fk_zone, " +
                                "uuid_section, fk_site, fk_mobilejob, " +
                                "flag_dirty FROM mobileroom;");
                        db.execSQL("DROP TABLE mobileroom;");
                        db.execSQL("ALTER TABLE copymobileroom RENAME TO mobileroom;");


                        //room
                        db.execSQL("CREATE TABLE copyroom (pk_room INTEGER, flag_active INTEGER, " +
                                "fk_section INTEGER, sequence_num INTEGER, room_name TEXT, " +
                                "room_number TEXT, room_volume REAL, fk_address INTEGER, " +
                                "fk_zone INTEGER, unique_id TEXT, " +
                                "description TEXT, " +
                                "PRIMARY KEY (pk_room));");

                        // room now carries the unique_id added at version 30; description starts
                        // NULL.
                        db.execSQL("INSERT INTO copyroom (pk_room, flag_active, " +
                                "fk_section, sequence_num, room_name, " +
                                "room_number, room_volume, fk_address, " +
                                "fk_zone, unique_id" +
                                ") SELECT pk_room, flag_active, " +
                                "fk_section, sequence_num, room_name, " +
                                "room_number, room_volume, fk_address, " +
                                "fk_zone, unique_id FROM room;");
                        db.execSQL("DROP TABLE room;");
                        db.execSQL("ALTER TABLE copyroom RENAME TO room;");
                    }

                    // Version 44. trap gains highest_number_2 and highest_number_3.
                    if (oldVersion < 44) {

                        //trap
                        db.execSQL("CREATE TABLE copytrap (pk_trap INTEGER, flag_active INTEGER, fk_room INTEGER, fk_trapkind INTEGER, fk_traptype INTEGER, fk_trapsystem INTEGER, fk_trapunit INTEGER, " +
                                "trap_number INTEGER, limit_value INTEGER, pos_description TEXT, " +
                                "system_unique_id TEXT, date_installed TEXT, date_removed TEXT, " +
                                "parent_pk_trap INTEGER, parent_pk_trap_tech INTEGER, system_unique_id_tech TEXT, detection_sequence_num INTEGER, " +
                                "fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_rpos TEXT, fk_zone INTEGER, highest_number INTEGER, unique_id TEXT, availability INTEGER, highest_number_2 INTEGER, highest_number_3 INTEGER, " +
                                "PRIMARY KEY (pk_trap));");
                        // Everything through availability is copied; the two new counters start
                        // NULL.
                        db.execSQL("INSERT INTO copytrap (pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number, unique_id, availability" +
                                ") SELECT pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number, unique_id, availability FROM trap;");
                        db.execSQL("DROP TABLE trap;");
                        db.execSQL("ALTER TABLE copytrap RENAME TO trap;");

                    }

                    // Version 45. trap gains sequencenum and description, and mobilesystem gains
                    // description.
                    if (oldVersion < 45) {

                        //trap
                        db.execSQL("CREATE TABLE copytrap (pk_trap INTEGER, flag_active INTEGER, fk_room INTEGER, fk_trapkind INTEGER, " +
                                "fk_traptype INTEGER, fk_trapsystem INTEGER, fk_trapunit INTEGER, " +
                                "trap_number INTEGER, limit_value INTEGER, pos_description TEXT, " +
                                "system_unique_id TEXT, date_installed TEXT, date_removed TEXT, " +
                                "parent_pk_trap INTEGER, parent_pk_trap_tech INTEGER, system_unique_id_tech TEXT, detection_sequence_num INTEGER, " +
                                "fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, groundplan_ypos INTEGER, " +
                                "groundplan_rpos TEXT, fk_zone INTEGER, highest_number INTEGER, unique_id TEXT, availability INTEGER, highest_number_2 INTEGER, " +
                                "highest_number_3 INTEGER, sequencenum INTEGER, description TEXT, " +
                                "PRIMARY KEY (pk_trap));");
                        // highest_number_2 and highest_number_3 from the step before are copied;
                        // sequencenum and description start NULL.
                        db.execSQL("INSERT INTO copytrap (pk_trap, flag_active, fk_room, fk_trapkind, fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number, " +
                                "unique_id, availability, highest_number_2, highest_number_3" +
                                ") SELECT pk_trap, flag_active, fk_room, fk_trapkind, " +
                                "fk_traptype, fk_trapsystem, fk_trapunit, " +
                                "trap_number, limit_value, pos_description, " +
                                "system_unique_id, date_installed, date_removed, " +
                                "parent_pk_trap, parent_pk_trap_tech, system_unique_id_tech, detection_sequence_num, " +
                                "fk_groundplan_vrs, groundplan_xpos, groundplan_ypos, groundplan_rpos, fk_zone, highest_number, " +
                                "unique_id, availability, highest_number_2, highest_number_3 FROM trap;");
                        db.execSQL("DROP TABLE trap;");
                        db.execSQL("ALTER TABLE copytrap RENAME TO trap;");

                        // local mobilejob system
                        db.execSQL("CREATE TABLE copymobilesystem (actiontype INTEGER, action_user INTEGER, " +
                                "action_datetime DATE, unique_id TEXT, pk_system INTEGER, " +
                                "fk_room INTEGER, fk_system_kind INTEGER, fk_system_type INTEGER, " +
                                "fk_system_group INTEGER, fk_system_unit INTEGER, system_number INTEGER, " +
                                "limit_value INTEGER, pos_description TEXT, date_installed TEXT, " +
                                "date_removed TEXT, parent_pk_system INTEGER, parent_pk_system_tech INTEGER, " +
                                "system_unique_id_tech TEXT, fk_groundplan_vrs INTEGER, groundplan_xpos INTEGER, " +
                                "groundplan_ypos INTEGER, groundplan_rpos TEXT, groundplan_pos_removed INTEGER, " +
                                "uuid_room TEXT, fk_site INTEGER, fk_mobilejob TEXT, " +
                                "fk_site_systemtpl INTEGER, fk_address INTEGER, " +
                                "fk_building INTEGER, uuid_building TEXT, fk_section INTEGER, " +
                                "uuid_section TEXT, fk_zone INTEGER, availability INTEGER, " +
                                "flag_dirty INTEGER, description TEXT, " +
                                "PRIMARY KEY (unique_id));");

                        // availability and flag_dirty are carried; description starts NULL for
                        // every stored system.
                        db.execSQL("INSERT INTO copymobilesystem (actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone, " +
                                "availability, flag_dirty" +
                                ") SELECT actiontype, action_user, action_datetime, " +
                                "unique_id, pk_system, fk_room, fk_system_kind, " +
                                "fk_system_type, fk_system_group, fk_system_unit, system_number, " +
                                "limit_value, pos_description, date_installed, date_removed, " +
                                "parent_pk_system, parent_pk_system_tech, system_unique_id_tech, fk_groundplan_vrs, " +
                                "groundplan_xpos, groundplan_ypos, groundplan_rpos, groundplan_pos_removed, " +
                                "uuid_room, fk_site, fk_mobilejob, fk_site_systemtpl, fk_address, " +
                                "fk_building, uuid_building, fk_section, uuid_section, fk_zone, " +
                                "availability, flag_dirty FROM mobilesystem;");
                        db.execSQL("DROP TABLE mobilesystem;");
                        db.execSQL("ALTER TABLE copymobilesystem RENAME TO mobilesystem;");


                    }

                    // Version 46 replaces sitezone a second time in the same way as version 42: it
                    // is dropped, rebuilt empty and its dates are reset. A file older than 42 goes
                    // through both replacements.
                    if (oldVersion < 46) {
                        db.execSQL("DROP TABLE sitezone;");
                        db.execSQL(SiteZone.createTable());
                        resetDateForUpdate(db, "sitezone");
                    }
                }

                // Runs for every upgrade to 47, whatever oldVersion was. trapkindpestgroup is
                // dropped and rebuilt empty from TrapKindPestGroup.createTable(), and its dates
                // are rewritten. Like the other drops, this needs the table to exist.
                db.execSQL("DROP TABLE trapkindpestgroup;");
                db.execSQL(TrapKindPestGroup.createTable());
                resetDateForUpdate(db, "trapkindpestgroup");

                // Writes the same fixed value as the version 42 step. A file coming from below 42
                // gets this write twice, with the same result.
                PrefUtils.setLastCoreUpdateDate("2015-01-01 12:00:00");


            }
        }
    }

    /**
     * Finds the row for tableName in ps_existing_tables. When exactly one row matches, it writes
     * one DateUtils value, formatted with the pattern yyyyMMddHHmmss, into both basedate and
     * deltadate. Zero or several matching rows leave the table untouched. It uses the db handed to
     * onUpgrade, so the write joins the upgrade's transaction. ps_existing_tables has to exist
     * with _id, basedate and deltadate columns, or the query or update throws.
     */
    private void resetDateForUpdate(SQLiteDatabase db, String tableName) {
        //set date
        Cursor cursor = db.rawQuery("SELECT * FROM ps_existing_tables WHERE name = ?", new String[]{tableName});
        if (cursor.getCount() == 1) {
            cursor.moveToNext();
            ContentValues values = new ContentValues();
            // _id is read as a string and placed in the WHERE clause, which limits the update to
            // the single row found above.
            String updateId = cursor.getString(cursor.getColumnIndex("_id"));
            values.put("basedate", DateUtils.format("yyyyMMddHHmmss", null));
            values.put("deltadate", DateUtils.format("yyyyMMddHHmmss", null));
            if (values.size() > 0) {
                db.update("ps_existing_tables", values, "_id = " + updateId, null);
            }
        }
        // The cursor is closed on both the matched and unmatched paths.
        cursor.close();
    }

    /**
     * Runs after onCreate or onUpgrade and on every later open, executing each registered view
     * statement again. A view statement that fails here makes the open throw, which init turns
     * into its exit path.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        for (String createView : mViewCreateList) {
            db.execSQL(createView);
        }
    }

    /**
     * Debug aid. It logs one line listing every table in sqlite_master with its row count, then
     * prints four named tables in full through dumpTable. An example line is "Database Pestsoft:
     * mobilejob: 3 trap: 120 ". Each of the four named tables has to exist, or rawQuery throws.
     */
    public void dumpStatistics() {
        SQLiteDatabase db = getReadableDatabase();
        // Entries of type 'table' include the framework's android_metadata table, so it shows up
        // in the counts as well.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        String tables = "Database Pestsoft: ";
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // A second cursor is opened for each table and closed in the same pass, so at most
                // two are open at once. The table name read from sqlite_master goes into the SQL
                // unquoted.
                Cursor tmp = db.rawQuery("SELECT COUNT(*) FROM " + c.getString(0) + ";", null);
                tmp.moveToFirst();
                tables += c.getString(0) + ": " + tmp.getString(0) + " ";
                tmp.close();
                c.moveToNext();
            }
        }
        c.close();
        Log.d("TAG#DB", tables);
        dumpTable("ps_existing_tables");
        dumpTable("mobilejob");
        dumpTable("mobilejobtrap");
        dumpTable("mobilejobtrappest");
    }

    private void dumpTable(String name) {
        final int length = 75;
        final int columnWidth = 20;
        final String line = "|";

        // For the name "mobilejob" (9 characters), leftPadding = (75 - 9) / 2 = 33, so 33 '=' come
        // first. A name longer than 75 characters gives zero or a negative value, and the loop
        // writes nothing.
        int leftPadding = (length - name.length()) / 2;
        StringBuilder strBuilder = new StringBuilder(length);
        int i;
        for (i = 0; i < leftPadding; i++) {
            strBuilder.append("=");
        }

        // i counts the characters written so far: the name plus the two spaces around it. For
        // "mobilejob", i goes from 33 to 44, the next loop adds 31 '=', and the header is exactly
        // 75 wide. When 75 minus the name length is odd, the right side gets one more '=' than the
        // left.
        i += name.length() + 1 + 1;
        strBuilder.append(" ");
        strBuilder.append(name);
        strBuilder.append(" ");

        for (; i < length; i++) {
            strBuilder.append("=");
        }

        Log.d("TAG#DB", strBuilder.toString());

        // Reads every row and column of the table into one cursor. A large table yields one log
        // line per row.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + name, null);

        // Each header cell is 20 characters wide. Names of 20 or more characters are cut to 18 and
        // end in "..". Shorter names are right-aligned with leading spaces; "pk_mobilejob" (12
        // characters) gets 8 spaces. Each cell is closed by '|', and the row starts with one.
        String[] columns = c.getColumnNames();
        String columnRow = line;
        for (String column : columns) {
            if (column.length() >= columnWidth) {
                columnRow += column.substring(0, columnWidth - 2);
                columnRow += "..";
            } else {
                for (int j = 0; j < columnWidth - column.length(); j++) {
                    columnRow += " ";
                }
                columnRow += column;
            }
            columnRow += line;
        }

        Log.d("TAG#DB", columnRow);

        // Data rows use the same 20-character cell rule for each value read as a string. SQL NULL
        // is printed as the text "null", which looks the same as a stored string "null".
        while (c.moveToNext()) {
            String current = line;
            for (int j = 0; j < c.getColumnCount(); j++) {
                String tmp = c.getString(j);
                if (tmp == null) {
                    tmp = "null";
                }

                if (tmp.length() >= columnWidth) {
                    current += tmp.substring(0, columnWidth - 2);
                    current += "..";
                } else {
                    for (int k = 0; k < columnWidth - tmp.length(); k++) {
                        current += " ";
                    }
                    current += tmp;
                }
                current += line;
            }

            Log.d("TAG#DB", current);
        }
        c.close();

        // The footer is 75 '-', matching the header width. The builder's initial capacity only
        // sizes its buffer and does not limit the length.
        StringBuilder endBuilder = new StringBuilder(name.length());
        for (i = 0; i < length; i++) {
            endBuilder.append("-");
        }

        Log.d("TAG#DB", endBuilder.toString());
    }

    /**
     * Returns an Exportable whose file name and content are worked out when its methods are
     * called, not when it is created. The content is a byte-for-byte copy of the file at
     * mDatabasePath.
     */
    public Exportable createExportable() {
        return new Exportable() {
            @Override
            public String getFilename() {
                // The name is built from the current user id from PrefUtils and DATABASE_VERSION.
                // For example, user 12 gives a name starting "u_12_dbV47_", followed by an app
                // version label and the "_db" suffix.
                return "u_" + PrefUtils.getCurrentUserId() + "_dbV" + DATABASE_VERSION + "_appV1.6.30_db";
            }

            // Streams the file in 4096-byte chunks, writing only bytesRead bytes from each read so
            // the last short chunk is not padded. A 10,000-byte file goes out as 4096, 4096 and
            // 1808 bytes.
            @Override
            public void export(OutputStream outputStream) {
                FileInputStream inputStream = null;
                try {
                    // A missing file makes this throw FileNotFoundException, which the catch below
                    // wraps in a RuntimeException.
                    inputStream = new FileInputStream(mDatabasePath);
                    byte[] buffer = new byte[4096];

                    int bytesRead;
                    // read returns -1 only at end of file. Any other count, including a short
                    // final read, is written out as it is.
                    while (-1 != (bytesRead = inputStream.read(buffer))) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    // The output stream is flushed but not closed, so closing it stays with the
                    // caller. Any exception is printed and rethrown unchecked, so the caller can
                    // tell a partial copy from a full one.
                    outputStream.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new RuntimeException(ex);
                } finally {
                    // The input file is closed on every path. A failure while closing is only
                    // printed, so it never replaces the exception thrown from the copy.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Package-private structured query on the read handle. The arguments go straight to
     * SQLiteDatabase.query, where null means no clause for selection, groupBy, having, orderBy and
     * limit. The caller owns the returned cursor and has to close it.
     */
    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Raw SQL variant open to callers outside the package. The ? placeholders in query are bound
     * from selectionArgs in order, and the returned cursor stays open until the caller closes it.
     */
    public Cursor query(String query, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(query, selectionArgs);
    }

    private boolean doesColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExists = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (columnName.equalsIgnoreCase(name)) {
                    isExists = true;
                    break;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return isExists;
    }

}
