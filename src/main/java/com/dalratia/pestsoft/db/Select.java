package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Select object to query the database.
 *
 * For further documentation about the query
 * methods, look into the sqlite docs.
 *
 * @param <T> table class
 */

@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue", "unchecked"})
public class Select<T> {
  private final Class<T> mTableClass;

  /**
   * Ascending or descending sort order.
   */
  public enum ORDER {
    ASC("ASC"), DESC("DESC");

    protected String value;

    ORDER(String order) {
      this.value = order;
    }
  }

  private String mTable;
  private String[] mColumns;
  // Set only by custom(). When non-null, count() and queryAll() build raw SQL from it instead of
  // using the table-based query call.
  private String mSelect;
  // mWhere starts empty, not null, because every where method checks isEmpty() to decide whether
  // to prepend "AND ". Each fragment ends in a space so the next one joins cleanly:
  // whereColumnTrue("a") then whereColumnNull("b") gives "a = ? AND b IS NULL ".
  private String mWhere = "";
  // Holds exactly one entry per "?" in mWhere, in the same order. Adding a placeholder without its
  // argument, or the reverse, shifts every later binding. It stays null until the first where
  // method runs, and an empty list is passed on as null.
  private List<String> mWhereArgs = null;
  private String mOrderBy = null;
  private String mGroupBy = null;
  private String mLimit = null;

  private Select(Class<T> cls) {
    this.mTableClass = cls;
    this.mTable = DatabaseUtils.getTableName(cls);
    this.mColumns = null;
  }

  // The middle parameter keeps this signature apart from the varargs constructor. Without it, new
  // Select<>(cls, query) would bind to Select(Class, String...) and treat the query as a single
  // column name.
  private Select(Class<T> cls, Object unused, String query) {
    this.mTableClass = cls;
    this.mTable = DatabaseUtils.getTableName(cls);
    this.mSelect = "FROM " + mTable + " " + query;
  }

  private Select(Class<T> cls, String... columns) {
    this.mTableClass = cls;
    this.mTable = DatabaseUtils.getTableName(cls);
    this.mColumns = columns;
  }

  /**
   * Start building a basic SELECT query on specified table.
   *
   * @param cls table class
   * @return an instance of {@link Select}
   */
  public static <T> Select<T> from(Class<T> cls) {
    return new Select<>(cls);
  }

  /**
   * Add custom queries to a select query.
   *
   * E.g.
   * {@code
   *   Select.custom(TableA.class, "JOIN tableb ON (tableb.fk_a = tablea.pk_a).").queryAll()
   * }
   *
   * @param cls table class
   * @param query additional table queries
   * @param <T> table class
   * @return an instance of {@link Select}
   */
  public static <T> Select<T> custom(Class<T> cls, String query) {
    return new Select<>(cls, null, query);
  }

  /**
   * Start building a basic SELECT query on specified table.
   *
   * @param cls table class
   * @param columns columns to select
   * @return an instance of {@link Select}
   */
  public static <T> Select<T> columns(Class<T> cls, String... columns) {
    return new Select<>(cls, columns);
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column in columnName should be true.<br>
   * <b>columnName = 1</b>
   * @param columnName name of the column
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnTrue(String columnName) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " = ? ";
    mWhereArgs.add("1");

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column in columnName should be false.<br>
   * <b>columnName = 0</b>
   * @param columnName name of the column
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnFalse(String columnName) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " = ? ";
    mWhereArgs.add("0");

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column in columnName should be null.<br>
   * <b>columnName IS NULL</b><br>
   * @param columnName name of the column
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnNull(String columnName) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " IS NULL ";

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * One of the two conditions should be true<br>
   * <b>(columnA OR columnB)</b><br>
   * @param columnA first condition
   * @param columnB second condition
   * @return an instance of {@link Select}
   */
  public Select<T> whereXorY(String columnA, String columnB) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    // Both arguments are inserted as SQL text, not bound, so each must be a complete condition
    // such as "x = 1". No argument is added to mWhereArgs.
    mWhere += "(" + columnA + " OR " + columnB + ") ";

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * Both conditions should be true<br>
   * <b>(columnA AND columnB)</b><br>
   * @param columnA first condition
   * @param columnB second condition
   * @return an instance of {@link Select}
   */
  public Select<T> whereXandY(String columnA, String columnB) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += "(" + columnA + " AND " + columnB + ") ";

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column in columnName should be not null.<br>
   * <b>columnName IS NOT NULL</b>
   * @param columnName name of the column
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnNotNull(String columnName) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " IS NOT NULL ";

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should be equal the String value.<br>
   * <b>UPPER(columnName) = UPPER(value)</b>
   * @param columnName name of the column
   * @param value to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnEquals(String columnName, String value) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    // Both sides are upper-cased, so the match ignores case. value must not be null, because
    // toUpperCase() would throw.
    mWhere += "UPPER(" + columnName + ") = ? ";
    mWhereArgs.add(value.toUpperCase());

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should not be equal the String value.<br>
   * <b>UPPER(columnName) != UPPER(value)</b>
   * @param columnName name of the column
   * @param value do not match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnNotEqual(String columnName, String value) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += "UPPER(" + columnName + ") != ? ";
    mWhereArgs.add(value.toUpperCase());

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should be larger than value.<br>
   * <b>columnName > value</b>
   * @param columnName name of the column
   * @param value to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnLarger(String columnName, int value) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " > ? ";
    mWhereArgs.add(String.valueOf(value));

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should be smaller than or equal the provided Date.<br>
   * <b>columnName &le; Date</b>
   * @param columnName name of the column
   * @param date to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnSmallerOrEqual(String columnName, Date date) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " <= ? ";
    // The date is bound as fixed-width text with the most significant field first. Text comparison
    // therefore follows time order only when the column is stored in this same format.
    mWhereArgs.add(DateUtils.format("yyyy-MM-dd HH:mm:ss", date));

    return this;
  }

  /**
   * Add a custom string to WHERE clause.
   * <p><br>
   * @param query to add
   * @return an instance of {@link Select}
   */
  public Select<T> whereCustom(String query) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    // Appended exactly as given. It needs its own trailing space if another clause follows, and
    // any "?" inside it gets no argument here.
    mWhere += query;

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should be equal the int value.<br>
   * <b>columnName = value</b>
   * @param columnName name of the column
   * @param value to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnEquals(String columnName, int value) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " = ? ";
    mWhereArgs.add("" + value);

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should not be equal the int value.<br>
   * <b>columnName != value</b>
   * @param columnName name of the column
   * @param value to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnNotEqual(String columnName, int value) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += columnName + " != ? ";
    mWhereArgs.add("" + value);

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should match one of the values in the list.<br>
   * <b>UPPER(columnName) IN (values)</b>
   * @param columnName name of the column
   * @param values to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnIn(String columnName, List<String> values) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += "UPPER(" + columnName + ") IN (";
    // For values ["a", "b"] this builds "UPPER(col) IN (?, ?) " with arguments "A", "B".
    for (String value : values) {
      mWhere += "?, ";
      mWhereArgs.add(value.toUpperCase());
    }

    // Remove last comma
    if (!values.isEmpty()) {
      // Cuts the two characters ", " left after the last placeholder.
      mWhere = mWhere.substring(0, mWhere.length() - 2);
    }

    mWhere += ") ";

    return this;
  }

  /**
   * Add a WHERE clause.
   * <p><br>
   * The column columnName should match none of the values in the list.<br>
   * <b>UPPER(columnName) NOT IN (values)</b>
   * @param columnName name of the column
   * @param values to match columnName against
   * @return an instance of {@link Select}
   */
  public Select<T> whereColumnNotIn(String columnName, List<String> values) {
    if (!mWhere.isEmpty()) {
      mWhere += "AND ";
    }

    if (mWhereArgs == null) {
      mWhereArgs = new ArrayList<>();
    }

    mWhere += "UPPER(" + columnName + ") NOT IN (";
    for (String value : values) {
      mWhere += "?, ";
      mWhereArgs.add(value.toUpperCase());
    }

    // Remove last comma
    if (!values.isEmpty()) {
      // Cuts the two characters ", " left after the last placeholder.
      mWhere = mWhere.substring(0, mWhere.length() - 2);
    }

    mWhere += ") ";

    return this;
  }

  /**
   * Add an ORDER BY clause.
   * <p><br>
   * Sort by columnNames in order.<br>
   * <b>ORDER BY columnNames [ASC | DESC]
   * @param columnNames to sort by
   * @param order ascending /descending
   * @return an instance of {@link Select}
   */
  public Select<T> orderBy(List<String> columnNames, ORDER order) {
    // Replaces any earlier ordering instead of adding to it.
    mOrderBy = "";

    for (int i = 0; i < columnNames.size(); i++) {
      mOrderBy += columnNames.get(i);

      if (i < columnNames.size() - 1) {
        mOrderBy += ", ";
      } else  {
        mOrderBy += " ";
      }
    }


    // The direction applies only to the last column, and SQL sorts the earlier ones ascending.
    // ["a", "b"] with DESC yields "a, b DESC ".
    mOrderBy += order.value + " ";

    return this;
  }

  /**
   * Add an ORDER BY clause.
   * <p><br>
   * Sort the numerical columnName in order.<br>
   * <b>ORDER BY columnName [ASC | DESC]
   * @param columnName to sort by
   * @param order ascending /descending
   * @return an instance of {@link Select}
   */
  public Select<T> orderByInt(String columnName, ORDER order) {
    // Also replaces any earlier ordering.
    mOrderBy = columnName + " " + order.value + " ";

    return this;
  }

  /**
   * Add an GROUP BY clause.
   *
   * @param query to group by
   * @return an instance of {@link Select}
   */
  public Select<T> groupBy(String query) {
    mGroupBy = query + " ";

    return this;
  }

  /**
   * Add an LIMIT clause.
   *
   * @param limit maximum number of results
   * @return an instance of {@link Select}
   */
  public Select<T> limit(int limit) {
    // Kept as text because the query call takes the limit as a string. Only the table-based branch
    // of queryAll() applies it.
    mLimit = "" + limit;

    return this;
  }

  /**
   * Return the number of matches of the query.
   * <p><br>
   * Will swap out the columns to "COUNT(*)".
   * @return number of matching rows
   */
  public long count() {
    if (mSelect != null) {
      StringBuilder query = new StringBuilder("SELECT COUNT(*) " + mSelect);

      // With a GROUP BY set, this counts distinct group values instead of rows, and no GROUP BY
      // clause is appended to the count query.
      if (mGroupBy != null && !mGroupBy.isEmpty()) {
        // Count using the group by variable
        query = new StringBuilder("SELECT COUNT(DISTINCT " + mGroupBy + ") " + mSelect);
      }

      if (!mWhere.isEmpty()) {
        query.append(" WHERE ").append(mWhere);
      }

      if (mOrderBy != null && !mOrderBy.isEmpty()) {
        query.append(" ORDER BY ").append(mOrderBy);
      }

      String[] whereArgs = null;
      if (mWhereArgs != null && !mWhereArgs.isEmpty()) {
        whereArgs = new String[mWhereArgs.size()];
        mWhereArgs.toArray(whereArgs);
      }

      // Reads only the first row's single value, then closes the cursor. An empty result gives 0.
      Cursor cursor = Database.getInstance().query(query.toString(), whereArgs);

      int count = 0;
      if (cursor.moveToNext()) {
        count = cursor.getInt(0);
      }

      cursor.close();

      return count;
    } else {
      String[] whereArgs = null;
      if (mWhereArgs != null && !mWhereArgs.isEmpty()) {
        whereArgs = new String[mWhereArgs.size()];
        mWhereArgs.toArray(whereArgs);
      }

      // queryNumEntries leaves out WHERE when the selection is empty, so with no where method
      // called this counts every row of mTable.
      return android.database.DatabaseUtils.queryNumEntries(Database.getInstance().getReadableDatabase(), mTable, mWhere, whereArgs);
    }
  }

  /**
   * Run the query with the given parameters and return the first
   * entry from the result set.
   * <p><br>
   * Only the selected columns are loaded into the model object.
   * @return An object of type T built from the first result
   */
  public T queryObject() {
    String[] whereArgs = null;
    if (mWhereArgs != null && !mWhereArgs.isEmpty()) {
      whereArgs = new String[mWhereArgs.size()];
      mWhereArgs.toArray(whereArgs);
    }

    // The limit "1" returns at most one row. Ordering and grouping set on this builder are not
    // passed here, so the row returned is simply the first one SQLite yields.
    Cursor cursor = Database.getInstance().query(mTable, mColumns, mWhere, whereArgs, null, null, null, "1");

    return DatabaseUtils.getObjectFromCursor(cursor, mTableClass);
  }

  /**
   * Run the query with the given parameters and return the first
   * entry from the result set as strings.
   * @return The result, as string array, or null if there is no result
   */
  public String[] querySingle() {
    String[] whereArgs = null;
    if (mWhereArgs != null && !mWhereArgs.isEmpty()) {
      whereArgs = new String[mWhereArgs.size()];
      mWhereArgs.toArray(whereArgs);
    }

    Cursor cursor = Database.getInstance().query(mTable, mColumns, mWhere, whereArgs, null, null, null, "1");

    String[] row = null;
    // With the limit of 1 the count is 0 or 1. On 0, row stays null.
    if (cursor.getCount() == 1)  {
      cursor.moveToNext();

      int n = cursor.getColumnCount();

      row = new String[n];

      for (int i = 0; i < n; i++) {
        // Every value is read as a string, whatever its column type.
        row[i] = cursor.getString(i);
      }
    }

    cursor.close();

    return row;
  }

  /**
   * Run the query with the given parameters and return <b>ALL</b>
   * entries from the result set.
   * @return List of object of type T
   */
  public List<T> queryAll() {
    if (mSelect != null) {
      // This branch selects every column, so mColumns and mLimit do not apply here. Clauses are
      // appended in SQL grammar order: WHERE, GROUP BY, ORDER BY.
      StringBuilder query = new StringBuilder("SELECT * " + mSelect);

      if (!mWhere.isEmpty()) {
        query.append(" WHERE ").append(mWhere);
      }

      if (mGroupBy != null && !mGroupBy.isEmpty()) {
        query.append(" GROUP BY ").append(mGroupBy);
      }

      if (mOrderBy != null && !mOrderBy.isEmpty()) {
        query.append(" ORDER BY ").append(mOrderBy);
      }

      String[] whereArgs = null;
      if (mWhereArgs != null && !mWhereArgs.isEmpty()) {
        whereArgs = new String[mWhereArgs.size()];
        mWhereArgs.toArray(whereArgs);
      }

      Cursor cursor = Database.getInstance().query(query.toString(), whereArgs);

      return DatabaseUtils.getObjectsFromCursor(cursor, mTableClass);
    } else {
      String[] whereArgs = null;
      if (mWhereArgs != null && !mWhereArgs.isEmpty()) {
        whereArgs = new String[mWhereArgs.size()];
        mWhereArgs.toArray(whereArgs);
      }

      // Table-based branch: the only path that applies columns, grouping, ordering and limit
      // together.
      Cursor cursor = Database.getInstance().query(mTable, mColumns, mWhere, whereArgs, mGroupBy, null, mOrderBy, mLimit);

      return DatabaseUtils.getObjectsFromCursor(cursor, mTableClass);
    }
  }
}
