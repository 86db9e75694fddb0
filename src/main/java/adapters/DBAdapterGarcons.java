/*
 * Stores and lists waiters in the GARCONS table of the shared database. excluirGarcons empties the
 * table, cadastrarGarcons appends one row per Garcom, and buscarGarcons rebuilds Garcom objects
 * from every row. Deleting before inserting replaces the list, while inserting alone adds to what
 * is there.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import classes.Garcom;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterGarcons {

    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public DBAdapterGarcons(Context ctx) {
        this.mCtx = ctx;
    }

    public DBAdapterGarcons open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(this.mCtx);
        this.mDb = this.mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
        this.mDb.close();
    }

    /**
     * Returns false only if the delete throws, for example when the table is missing.
     */
    public boolean excluirGarcons() {
        try {
            mDb.delete("GARCONS", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null list inserts nothing and still returns true. Failed inserts return -1 instead of
     * throwing, so they also leave the result true. A null element throws and returns false after
     * the earlier rows are already saved.
     */
    public boolean cadastrarGarcons(List<Garcom> listaGarcons) {
        try {
            if (listaGarcons != null) {
                for (Garcom g : listaGarcons) {
                    ContentValues valores = new ContentValues();
                    valores.put("NOME", g.getNome());
                    valores.put("COMISSAO", g.getComissao());
                    mDb.insert("GARCONS", null, valores);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<Garcom> buscarGarcons() {
        List<Garcom> retorno = new ArrayList<>();
        try {
            Cursor cursor = mDb.query("GARCONS", null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // With a null projection, columns come in table order, so this assumes NOME is
                    // column 0 and COMISSAO is column 1.
                    retorno.add(new Garcom(cursor.getString(0), cursor.getFloat(1)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return retorno;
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
