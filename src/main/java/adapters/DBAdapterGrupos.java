/*
 * Replaces and reads the GRUPOS rows of the shared database while reporting progress through a
 * Handler. cadastrarGrupos sends a message with what 11 and the row count in arg1 before
 * inserting, one what 12 after each row, and one what 13 at the end, so a receiver can count rows
 * against arg1. buscarGrupos rebuilds Grupo objects from all rows by column position.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import classes.Grupo;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterGrupos {

    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public DBAdapterGrupos(Context ctx) {
        this.mCtx = ctx;
    }

    public DBAdapterGrupos open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(this.mCtx);
        this.mDb = this.mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
        this.mDb.close();
    }

    public boolean excluirGrupos() {
        try {
            mDb.delete("GRUPOS", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The handler must be non-null whenever the list is. A null handler throws on the first send,
     * and the method returns false before inserting anything. A null list sends no messages and
     * returns true.
     */
    public boolean cadastrarGrupos(List<Grupo> listaGrupos, Handler handler) {
        try {
            if (listaGrupos != null) {
                Message msgg = new Message();
                msgg.what = 11;
                msgg.obj = "Sincronizando Grupos...";
                msgg.arg1 = listaGrupos.size();
                handler.sendMessage(msgg);

                for (Grupo g : listaGrupos) {
                    ContentValues vals = new ContentValues();
                    vals.put("DESCRICAOORIGINAL", g.getDescricaoOriginal());
                    vals.put("CODIGOPROPRIO", g.getCodigoProprio());
                    vals.put("DESCRICAOSIMPLES", g.getDescricaoSimples());
                    vals.put("SUBITEMDE", g.getSubItemDe());
                    mDb.insert("GRUPOS", null, vals);

                    // This message is sent even when insert returned -1, so the count of what 12
                    // messages matches the list size, not the number of rows actually stored.
                    Message msg = new Message();
                    msg.what = 12;
                    handler.sendMessage(msg);
                }

                Message msgsalvo = new Message();
                msgsalvo.what = 13;
                handler.sendMessage(msgsalvo);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public List<Grupo> buscarGrupos() {
        List<Grupo> retorno = new ArrayList<>();

        try {
            Cursor cur = mDb.query("GRUPOS", null, null, null, null, null, null);
            if (cur != null) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // Reads columns by position, assuming the table declares DESCRICAOORIGINAL,
                    // CODIGOPROPRIO, DESCRICAOSIMPLES and SUBITEMDE in that order. An empty table
                    // yields an empty list.
                    retorno.add(new Grupo(cur.getString(0), cur.getInt(1), cur.getString(2), cur.getInt(3)));
                    cur.moveToNext();
                }
            }
            cur.close();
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
