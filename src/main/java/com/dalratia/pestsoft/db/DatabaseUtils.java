/*
 * Reads typed values from an Android Cursor by column name and turns rows into entities through
 * each entity class's static fromCursor method, found by reflection. A missing column gives null,
 * -1 or false instead of an error.
 */
package com.dalratia.pestsoft.db;

import android.database.Cursor;

import com.dalratia.pestsoft.utils.DateUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseUtils {

	public static String getStringColumnFromCursor(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex == -1)
			return null;
		return cursor.getString(columnIndex);
	}
	
	static int getIntColumnFromCursor(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex == -1)
			return -1;
		return cursor.getInt(columnIndex);
	}
	
	static float getFloatColumnFromCursor(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex == -1)
			return -1;
		return cursor.getFloat(columnIndex);
	}
	
	static boolean getBooleanColumnFromCursor(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return (columnIndex != -1) && (cursor.getInt(columnIndex) != 0);
	}
	
	/**
	 * DateUtils.parse receives the raw column string together with the given format.
	 */
	static Date getDateColumnFromCursor(Cursor cursor, String columnName, String format) {
		int columnIndex = cursor.getColumnIndex(columnName);
		if(columnIndex == -1)
			return null;
		return DateUtils.parse(cursor.getString(columnIndex), format);
	}
	
	/**
	 * Reads every remaining row; an exception ends the loop and returns the rows built so far.
	 * fromCursor must be declared on type itself, because getDeclaredMethod ignores inherited
	 * methods. The cursor is closed in every case.
	 */
	public static <T> List<T> getObjectsFromCursor(Cursor cursor, Class<T> type) {
		List<T> entities = new ArrayList<>();
		try {
			while(cursor.moveToNext()) {
				Method method = type.getDeclaredMethod("fromCursor", Cursor.class);
				T t = type.cast(method.invoke(null, cursor));
				entities.add(t);
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return entities;
	}
	
	/**
	 * Yields null unless the cursor holds exactly one row, and closes the cursor either way.
	 */
	static <T> T getObjectFromCursor(Cursor cursor, Class<T> type) {
		try {
			if(cursor.getCount() == 1) {
				cursor.moveToNext();
				Method method = type.getDeclaredMethod("fromCursor", Cursor.class);
				return type.cast(method.invoke(null, cursor));
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		} finally {
			cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Reads the static TABLE_NAME field of type, such as Employee.TABLE_NAME. Returns null if the
	 * field is missing or not accessible.
	 */
	static <T> String getTableName(Class<T> type) {
		String tableName = null;
		try {
			Field field = type.getDeclaredField("TABLE_NAME");
			tableName = (String) field.get(null);
		} catch (IllegalAccessException | NoSuchFieldException e) {
			e.printStackTrace();
		}
		return tableName;
	}
	
}
