/*
 * Stores and reads the FAVORITOS table in the same SQLite file and version as DBAdapterFavItens.
 * open gets a writable handle, excluir deletes all rows, cadastrar inserts an ID and a NOME per
 * Favorito, and listarTodos reads them back sorted by name. Every method turns an exception into
 * false or an empty list rather than throwing. The helper creates no tables, so FAVORITOS must
 * already exist.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import classes.Favorito;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterFavoritos {
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public DBAdapterFavoritos(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must run before any other call, because mDb and mDbHelper are null until then.
     */
    public DBAdapterFavoritos open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(this.mCtx);
        this.mDb = this.mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
        this.mDb.close();
    }

    public boolean excluir() {
        try {
            mDb.delete("FAVORITOS", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rows are added on top of any already there; the table is emptied only by excluir. A null
     * list returns true with nothing stored.
     */
    public boolean cadastrar(List<Favorito> favoritos) {
        try {
            if (favoritos != null) {
                for (Favorito f : favoritos) {
                    ContentValues valores = new ContentValues();
                    valores.put("ID", f.getID());
                    valores.put("NOME", f.getNome());
                    mDb.insert("FAVORITOS", null, valores);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<Favorito> listarTodos() {
        List<Favorito> retorno = new ArrayList<>();
        try {
            // Null columns select every column in table order, so getInt(0) and getString(1) below
            // read ID and NOME only while those are the first two columns. Sorting by NOME decides
            // the order, which is why InicioTest finds "Mais pedidos" at index 0.
            Cursor cursor = mDb.query("FAVORITOS", null, null, null, null, null, "NOME");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    retorno.add(new Favorito(cursor.getInt(0), cursor.getString(1)));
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
