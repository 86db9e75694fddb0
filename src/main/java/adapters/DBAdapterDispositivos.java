/*
 * Keeps the device settings row. The read methods scan every DISPOSITIVOS row and return the last
 * value seen, while the write methods update only the row whose CODDISPOSITIVO is 1. open() must
 * run before any of them, since they all use the handle it sets.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Reads and writes the device row with CODDISPOSITIVO 1 in the shared "DALDENEX_COMANDAS_16"
 * database.
 */
public class DBAdapterDispositivos {

    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public DBAdapterDispositivos(Context ctx) {
        this.mCtx = ctx;
    }

    public DBAdapterDispositivos open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(this.mCtx);
        this.mDb = this.mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
        this.mDb.close();
    }

    /**
     * Walks the cursor to its end, so with several rows the result is the IP of the last row
     * returned, not necessarily code 1. An empty table or any exception gives "", and a NULL
     * column gives null.
     */
    public String buscarIPPcCaixa() {
        String IP = "";
        try {
            Cursor cursor = mDb.query("DISPOSITIVOS", new String[]{"IP"}, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    IP = cursor.getString(0);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return IP;
    }

    /**
     * Returns true only when a row with CODDISPOSITIVO 1 exists and was changed. With no such row,
     * for example before DBAdapterDEMO.Popular has filled the table, it returns false and stores
     * nothing.
     */
    public boolean atualizarIP(String IP) {
        try {
            ContentValues vals = new ContentValues();
            vals.put("IP", IP);
            if (this.mDb.update("DISPOSITIVOS", vals, "CODDISPOSITIVO=1", null) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same last-row scan as buscarIPPcCaixa, over the USUARIO column. The demo device row
     * sets no USUARIO, so that column holds its default.
     */
    public String buscarUSUARIO() {
        String USUARIO = "";
        try {
            Cursor cursor = mDb.query("DISPOSITIVOS", new String[]{"USUARIO"}, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    USUARIO = cursor.getString(0);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return USUARIO;
    }

    /**
     * Writes USUARIO on the CODDISPOSITIVO 1 row, with the same true/false rules as atualizarIP.
     */
    public boolean atualizarUSUARIO(String user) {
        try {
            ContentValues vals = new ContentValues();
            vals.put("USUARIO", user);
            if (this.mDb.update("DISPOSITIVOS", vals, "CODDISPOSITIVO=1", null) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context ctx) {
            super(ctx, DB_NAME, null, DB_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
