/*
 * Keeps the FAV_ITENS table of the app's SQLite database. open gets a writable handle, excluir
 * empties the table, and cadastrar inserts one row per item; each write method reports success as
 * a boolean instead of throwing. The helper's onCreate and onUpgrade are empty, so FAV_ITENS must
 * already exist in the database file.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import classes.FavoritoItem;

import java.util.List;

public class DBAdapterFavItens {
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public DBAdapterFavItens(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must run before excluir, cadastrar or close, since mDb and mDbHelper stay null until here.
     * It returns this, so the call can be chained onto the constructor.
     */
    public DBAdapterFavItens open() throws SQLException {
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
            // A null where clause with null arguments deletes every row; any exception turns into
            // false.
            mDb.delete("FAV_ITENS", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean cadastrar(List<FavoritoItem> itens) {
        try {
            // A null list inserts nothing and still returns true, as does an empty one.
            if (itens != null) {
                for (FavoritoItem i : itens) {
                    ContentValues valores = new ContentValues();
                    valores.put("FAVORITO", i.getFavorito());
                    valores.put("CODIGO", i.getCodigo());
                    valores.put("NOME", i.getNome());
                    mDb.insert("FAV_ITENS", null, valores);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * It only names the file and version; creating or changing the schema is left to whatever
     * first built this database.
     */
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
