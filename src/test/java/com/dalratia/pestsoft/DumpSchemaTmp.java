package com.dalratia.pestsoft;
import android.database.Cursor;
import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.ftp.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;
import java.io.*;
@RunWith(RobolectricTestRunner.class)
public class DumpSchemaTmp {
  @Test public void dump() throws Exception {
    java.lang.reflect.Field f = DatabaseImporter.class.getDeclaredField("importableList");
    f.setAccessible(true);
    Map<Class, Importable> m = (Map<Class, Importable>) f.get(null);
    PrintWriter out = new PrintWriter(new FileWriter("/tmp/dump/schema.txt"));
    for (Importable i : m.values()) {
      out.println("## " + i.getTableName() + " v" + i.getVersion() + " user=" + i.getNeedsUserId() + " cols=" + i.getColumnCount());
      Cursor c = Database.getInstance().getReadableDatabase().rawQuery("PRAGMA table_info(`" + i.getTableName() + "`)", null);
      StringBuilder sb = new StringBuilder();
      while (c.moveToNext()) sb.append(c.getString(1)).append(":").append(c.getString(2)).append(c.getInt(5) > 0 ? "*" : "").append(" ");
      c.close();
      out.println(sb);
    }
    Cursor c = Database.getInstance().getReadableDatabase().rawQuery("SELECT name, sql FROM sqlite_master", null);
    while (c.moveToNext()) out.println("SQL " + c.getString(0) + ": " + c.getString(1));
    out.close();
  }
}
