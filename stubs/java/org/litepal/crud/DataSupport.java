// Stands in for LitePal's org.litepal.crud.DataSupport: a model stored in a SQLite table named after its class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DataSupport {
    private transient long id;

    public DataSupport() {
        // 表在第一次用到这个类时建立，这样 findBySQL 也能查到空表
        if (LitePal.getDatabase() != null) {
            table(getClass());
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        String where = null;
        String[] args = null;
        if (ids.length > 0) {
            StringBuilder sb = new StringBuilder("id in (");
            args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                sb.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids[i]);
            }
            where = sb.append(")").toString();
        }
        Cursor cursor = db().query(table(modelClass), null, where, args, null, null, "id");
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(modelClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static <T> T findLast(Class<T> modelClass) {
        Cursor cursor = db().query(table(modelClass), null, null, null, null, null, "id desc", "1");
        try {
            return cursor.moveToNext() ? fromCursor(modelClass, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static Cursor findBySQL(String... sql) {
        return db().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return db().update(table(modelClass), values, where(conditions), whereArgs(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db().delete(table(modelClass), where(conditions), whereArgs(conditions));
    }

    /**
     * Only the simple fields found by columns are written, so fields holding other models or lists
     * are not saved, unlike LitePal, which stores such associations.
     */
    public boolean save() {
        String table = table(getClass());
        ContentValues values = toValues();
        if (id > 0) {
            return db().update(table, values, "id=?", new String[]{String.valueOf(id)}) > 0;
        }
        id = db().insert(table, null, values);
        return id > 0;
    }

    public int delete() {
        if (id <= 0) {
            return 0;
        }
        int count = db().delete(table(getClass()), "id=?", new String[]{String.valueOf(id)});
        id = 0;
        return count;
    }

    private static SQLiteDatabase db() {
        return LitePal.getDatabase();
    }

    private static String where(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /**
     * 建表（已存在则跳过），返回表名：类名
     */
    private static String table(Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        StringBuilder sql = new StringBuilder("create table if not exists " + table + " (id integer primary key autoincrement");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            String columnType;
            if (type == String.class) {
                columnType = "text";
            } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                columnType = "real";
            } else {
                columnType = "integer";
            }
            sql.append(", ").append(column(field)).append(" ").append(columnType);
        }
        db().execSQL(sql.append(")").toString());
        return table;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || !isColumnType(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isColumnType(Class<?> type) {
        // Date, short, byte and char fields get no column in this stub and are skipped on save and
        // load, unlike LitePal, which stores them.
        return type == int.class || type == long.class || type == double.class || type == float.class
                || type == boolean.class || type == String.class || type == Integer.class
                || type == Long.class || type == Double.class || type == Float.class || type == Boolean.class;
    }

    private static String column(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = column(field);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Float) {
                    values.put(column, (Float) value);
                } else {
                    values.put(column, (Double) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.newInstance();
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(column(field));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getInt(index) != 0);
                }
            }
            ((DataSupport) model).id = cursor.getLong(cursor.getColumnIndex("id"));
            return model;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
