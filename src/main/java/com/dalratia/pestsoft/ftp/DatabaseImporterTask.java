/*
 * Downloads CSV zip files from the server's outbox and loads them into SQLite tables. After login
 * it lists the outbox once and hands the names to UpdateHandler, whose Update for each Importable
 * names a base file, a delta file, both or neither. All tables are loaded inside one database
 * transaction, so any failure or cancellation rolls back every table of the run. importFile
 * streams one zip, inserts each CSV row with INSERT OR REPLACE and compares the hash from
 * CSVReader with the hex line in the zip's second entry.
 */
package com.dalratia.pestsoft.ftp;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.dalratia.pestsoft.db.CSVReader;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.db.MobileBuilding;
import com.dalratia.pestsoft.db.MobileRoom;
import com.dalratia.pestsoft.db.MobileSection;
import com.dalratia.pestsoft.db.MobileSystem;

import org.apache.commons.net.ftp.FTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DatabaseImporterTask extends FTPTask<Importable> {

    DatabaseImporterTask(Importable... params) {
        super(params);
    }

    @Override
    protected String doInBackground(Importable... params) {
        String loginError = login();
        if (loginError != null) {
            return loginError;
        }

        final String FTP_DIR_OUTBOX = "outbox";
        String changeDirError = changeDirectory(FTP_DIR_OUTBOX);
        if (changeDirError != null) {
            return changeDirError;
        }

        final ImportHandler handler = new UpdateHandler();

        try {
            // The handler must see this listing before updateNeeded is asked about any table.
            String[] filenames = mFTPClient.listNames();
            handler.process(filenames);

            isCancelledCheck();
        } catch (Exception e) {
            try {
                mFTPClient.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return e.getMessage();
        }

        SQLiteDatabase db = Database.getInstance().getWritableDatabase();
        db.beginTransaction();

        List<Importable> list = new LinkedList<>(Arrays.asList(params));
        // error holds the table or file being worked on, so a failure message names it, e.g. "trap
        // <message>".
        String error = "";
        try {
            // max counts every Importable, but finished rises only for tables whose handler
            // returned an Update, so with 3 tables and one null result the last report is 2 of 3.
            int max = params.length;
            int finished = 0;
            for (Importable importable : list) {
                isCancelledCheck();

                String tableName = importable.getTableName();
                error = tableName;

                ImportHandler.Update updateFiles = handler.updateNeeded(db, importable);

                if (updateFiles != null) {
                    // indeterminate progress for current table
                    publishProgress(-1, importable.getProgressMessage());

                    // A base file replaces the whole table: it is cleaned first and any delta is
                    // then applied on top of the fresh data.
                    if (updateFiles.base != null) {
                        Log.d("TAG#IMPORT", "base import: " + importable.getTableName());
                        // clean old table-data
                        importable.cleanTable(db);

                        // import the base file
                        error = updateFiles.base;
                        importFile(db, updateFiles.base, importable.getTableName(), importable.getColumnCount());
                    }

                    isCancelledCheck();

                    // update if delta is found in list
                    if (updateFiles.delta != null) {
                        Log.d("TAG#IMPORT", "delta update: " + importable.getTableName());
                        error = updateFiles.delta;
                        importFile(db, updateFiles.delta, importable.getTableName(), importable.getColumnCount());
                    }

                    // neither full update nor delta update, just skip
                    if (updateFiles.base == null && updateFiles.delta == null) {
                        Log.d("TAG#IMPORT", "already up to date: " + importable.getTableName());
                    } else {
                        // imported data changed: drop the matching mobile data, respecting flag_dirty
                        if (importable.getTableName().equalsIgnoreCase("trap")) {
                            MobileSystem.deleteMobileSystemConsiderFlagDirty();
                        } else if (importable.getTableName().equalsIgnoreCase("building")) {
                            MobileBuilding.deleteMobileBuildingConsiderFlagDirty();
                        } else if (importable.getTableName().equalsIgnoreCase("section")) {
                            MobileSection.deleteMobileSectionConsiderFlagDirty();
                        } else if (importable.getTableName().equalsIgnoreCase("room")) {
                            MobileRoom.deleteMobileRoomConsiderFlagDirty();
                        }
                    }

                    // number of tables finished so far
                    finished++;
                    publishProgress(finished, max);
                }
            }
            // Reached only when every table loaded; an exception or cancellation skips it, and
            // endTransaction then rolls back all tables.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return error + " " + e.getMessage();
        } finally {
            // Runs on success, failure and cancellation alike, so the transaction is ended and the
            // connection closed before the method returns.
            db.endTransaction();
            try {
                mFTPClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * headerSize is the Importable's column count; CSV columns past it are dropped from the header
     * and from each row. The FTP transfer opened here has to be finished with
     * completePendingCommand, which the completed flag and the finally block handle on both the
     * normal and the exception path.
     */
    private void importFile(SQLiteDatabase database, String file, String tableName, int headerSize) throws Exception {
        mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
        InputStream input = mFTPClient.retrieveFileStream(file);

        // retrieve file failed, look for a similar file name and try again
        if (input == null) {
            // A null stream means the server did not start the transfer; fetchUpdatedFileName
            // picks a listed name with a matching prefix for a second try.
            input = mFTPClient.retrieveFileStream(fetchUpdatedFileName(file));
        }

        ZipInputStream zipInput = new ZipInputStream(input);
        SQLiteStatement statement = null;
        boolean completed = false;
        try {
            ZipEntry zipEntry = zipInput.getNextEntry();

            long zipSize = zipEntry.getSize();
            // Progress is measured against the first entry's uncompressed size as the zip reports
            // it; each value is published alone, which FTPTask passes to onProgress.
            ProgressInputStream progressInput = new ProgressInputStream(zipInput, zipSize);
            progressInput.setOnProgressListener(new ProgressInputStream.OnProgressListener() {
                @Override
                public void onProgress(int progress) {
                    publishProgress(progress);
                }
            });

            isCancelledCheck();

            InputStreamReader inputStreamReader = new InputStreamReader(progressInput);

            CSVReader reader = new CSVReader(inputStreamReader, 16 * 1024);

            // get header
            String[] header = reader.readLine();

            if (header == null) {
                throw new Exception("no column header in file: " + file);
            }

            // Example: a header of 12 names with a column count of 10 keeps the first 10, and each
            // row below is cut to 10 values the same way so it matches the placeholders.
            if (header.length > headerSize) {
                header = Arrays.copyOf(header, headerSize);
            }

            final String[] holders = new String[header.length];
            Arrays.fill(holders, "?");

            final String[] columns = new String[header.length];
            for (int i = 0; i < header.length; i++) {
                columns[i] = quoteIdentifier(header[i]);
            }

            // With header id,name and table trap this reads INSERT OR REPLACE INTO `trap` (`id`,
            // `name`) VALUES (?, ?);, so a row clashing with an existing key replaces that row.
            String stm = "INSERT OR REPLACE INTO `"
                    + tableName
                    + "` ("
                    + TextUtils.join(", ", columns)
                    + ") VALUES ("
                    + TextUtils.join(", ", holders)
                    + ");";

            statement = database.compileStatement(stm);

            String[] line;
            while ((line = reader.readLine()) != null) {
                isCancelledCheck();
                if (line.length > headerSize) {
                    line = Arrays.copyOf(line, headerSize);
                }
                statement.clearBindings();
                statement.bindAllArgsAsStrings(line);
                statement.executeInsert();
            }

            // The second zip entry holds the hex checksum written by the exporter; its first line
            // is compared with the hash CSVReader reports for the data it read.
            zipInput.getNextEntry();
            BufferedReader hexReader = new BufferedReader(new InputStreamReader(zipInput));
            String hex = hexReader.readLine();

            String checkSum = reader.getHash();

            progressInput.close();

            // completed is set before completePendingCommand so the finally block does not close
            // the stream and complete the command a second time if this call fails.
            completed = true;
            boolean result = mFTPClient.completePendingCommand();
            if (!result) {
                throw new Exception("command not completed successfully");
            }

            if (!checkSum.equals(hex)) {
                throw new Exception(".csv file and hash not matching");
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
            // After an earlier exception the zip stream is closed and the pending command
            // completed so the control connection is not left waiting for the transfer reply;
            // IOExceptions here are only logged and the first exception keeps propagating.
            if (!completed) {
                try {
                    zipInput.close();
                    mFTPClient.completePendingCommand();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String quoteIdentifier(String name) {
        // Trims the name and doubles backticks, e.g. " na`me " becomes `na``me`, so a header name
        // cannot end the quoted identifier.
        return "`" + name.trim().replace("`", "``") + "`";
    }

    /**
     * Splits the missing name on underscores; with three parts any listed name containing the
     * first part plus an underscore matches, and with four parts it must also contain the third
     * part, so a_b_c_d matches x_a_y_c.zip. The first match wins; other part counts, or no match,
     * return the name unchanged.
     */
    private String fetchUpdatedFileName(String file) throws Exception {
        Log.d("TAG#IMPORT", "file " + file + " is missing...");
        // check if a similar file name exists on FTP-Server
        List<String> filenames = Arrays.asList(mFTPClient.listNames());
        String[] filenameTags = file.split("_");

        String prefix = filenameTags[0] + "_";
        for (String name : filenames) {
            // same prefix; with four tags the third tag must match as well
            if (name.contains(prefix) && (filenameTags.length == 3
                    || filenameTags.length == 4 && name.contains(filenameTags[2]))) {

                file = name;
                break;
            }
        }

        Log.d("TAG#IMPORT", "...trying " + file + " instead");
        return file;
    }

}
