/*
 * Declares the persisted fields of an employee signature with their column annotations, and
 * manages the signature image file kept in the app's external Pictures directory.
 */
package com.dalratia.pestsoft.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalratia.pestsoft.annotation.Column;
import com.dalratia.pestsoft.annotation.Table;

import java.io.File;

@Table(name = EmployeeSignature.TABLE_NAME, version = "1", action = Table.ACTION.EXPORT, user = true)
class EmployeeSignatureSchema {

    @Column(id = true, name = EmployeeSignature.PK_EMPLOYEE)
    String id;

    @Column(name = EmployeeSignature.CUSTOMER_SIGNATURE_FILENAME)
    String customerSignatureFilename;

    @Column(name = EmployeeSignature.DATETIME)
    String dateTime;

    @Column(name = EmployeeSignature.TIMEZONE)
    String timeZone;

    @Column(name = EmployeeSignature.ACTIONTYPE)
    ExportActionType actionType;

    /**
     * The path is built by joining strings, with the filename taken as given.
     */
    public String getFilePath(Context ctx) {
        return ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.customerSignatureFilename;
    }

    /**
     * Nothing happens when the external directory is unavailable or no filename is set. A file
     * that exists but can't be deleted is only logged.
     */
    public void delete(Context ctx) {
        File d = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (d != null && customerSignatureFilename != null) {
            File f = new File(d, customerSignatureFilename);

            if (f.exists() && !f.delete()) {
                Log.e("TAG#DELETE", "failed to delete: " + customerSignatureFilename);
            }
        }
    }
}
