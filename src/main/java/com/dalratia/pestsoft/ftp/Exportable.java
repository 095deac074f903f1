/*
 * Supplies upload data: export writes it, getFilename names the file.
 */
package com.dalratia.pestsoft.ftp;

import java.io.OutputStream;

public interface Exportable {
    void export(OutputStream content);
    String getFilename();
}
