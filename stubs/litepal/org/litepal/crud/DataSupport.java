/*
 * Stand-in for LitePal's model base class (see org.litepal.LitePal). Each instance field is a
 * column; a field marked @Column(unique = true) is a unique column, so saving a second object
 * with the same value replaces the row. Values are always bound as parameters.
 */
package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    /**
     * The conditions are ignored, and the row is written with INSERT OR REPLACE, so this always
     * returns true. LitePal instead updates the rows those conditions match and saves a new row
     * only when none match.
     */
    public boolean saveOrUpdate(String... conditions) {
        List<Field> fields = fields();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            names.append(i == 0 ? "" : ",").append(fields.get(i).getName());
            marks.append(i == 0 ? "?" : ",?");
            values[i] = value(fields.get(i));
        }
        table().execSQL("INSERT OR REPLACE INTO " + getClass().getSimpleName()
                + " (" + names + ") VALUES (" + marks + ")", values);
        return true;
    }

    /** Deletes the rows that share this object's unique columns, or all of its values. */
    public int delete() {
        // LitePal deletes by the saved row's id and gives 0 for an unsaved object. Here there is
        // no id column, so rows are matched on values.
        List<Field> keys = new ArrayList<>();
        for (Field field : fields()) {
            if (field.isAnnotationPresent(Column.class) && field.getAnnotation(Column.class).unique()) {
                keys.add(field);
            }
        }
        if (keys.isEmpty()) {
            keys = fields();
        }
        StringBuilder where = new StringBuilder();
        String[] values = new String[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            where.append(i == 0 ? "" : " AND ").append(keys.get(i).getName()).append(" = ?");
            Object value = value(keys.get(i));
            values[i] = value == null ? null : value.toString();
        }
        return table().delete(getClass().getSimpleName(), where.toString(), values);
    }

    private SQLiteDatabase table() {
        StringBuilder columns = new StringBuilder();
        for (Field field : fields()) {
            Class<?> type = field.getType();
            columns.append(columns.length() == 0 ? "" : ", ").append(field.getName())
                    .append(type == String.class ? " TEXT" : type == float.class || type == double.class ? " REAL" : " INTEGER");
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.unique()) {
                columns.append(" UNIQUE");
            }
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + getClass().getSimpleName() + " (" + columns + ")");
        return db;
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private Object value(Field field) {
        try {
            Object value = field.get(this);
            return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
