/*
 * Wraps the CMD_RESERVAS table of the shared SQLite database. excluirReservas clears the table,
 * cadastrarReservas writes one row per CMDReserva, and buscarReservas reads every row back. open
 * must run before any of these, since it is what sets mDb, and close releases the helper and the
 * connection. Each method traps its own exceptions, so a caller learns of failure only through a
 * false return or a shorter list.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import classes.CMDReserva;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterCMDReservas
{
    /**
     * The other adapters use the same name and version, so all of them open one database file.
     */
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;

    private Context mCtx = null;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public DBAdapterCMDReservas(Context ctx)
    {
        this.mCtx = ctx;
    }

    public DBAdapterCMDReservas open() throws SQLException
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        mDbHelper.close();
        mDb.close();
    }

    /**
     * Deletes every row because no where clause is given. A true result means only that the call
     * did not throw, not that any rows existed.
     */
    public boolean excluirReservas()
    {
        boolean ok;
        try
        {
            mDb.delete("CMD_RESERVAS", null, null);
            ok = true;
        }
        catch (Exception ex)
        {
            ok = false;
        }
        return ok;
    }

    /**
     * A null list inserts nothing and still returns true. Dates and times are stored as the
     * millisecond longs from getTime(). A null date throws and returns false. No transaction spans
     * the loop, so rows inserted before such a throw stay in the table. A -1 from insert is not
     * checked.
     */
    public boolean cadastrarReservas(List<CMDReserva> listaReservas) {
        boolean ok;
        try {
            if (listaReservas != null) {

                for (CMDReserva cmdReserva : listaReservas) {
                    ContentValues cv = new ContentValues();
                    cv.put("ID", cmdReserva.getID());
                    cv.put("MESA", cmdReserva.getMesa());
                    cv.put("DATA", cmdReserva.getData().getTime());
                    cv.put("HORA", cmdReserva.getHora().getTime());
                    cv.put("CLICODIGO", cmdReserva.getCliCodigo());
                    cv.put("CLINOME", cmdReserva.getCliNome());
                    cv.put("OCUPANTES", cmdReserva.getOcupantes());
                    cv.put("OBSERVACOES", cmdReserva.getObservacoes());
                    cv.put("FINALIZADO", cmdReserva.getFinalizado());

                    mDb.insert("CMD_RESERVAS", null, cv);
                }
            }
            ok = true;
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    public List<CMDReserva> buscarReservas() {
        List<CMDReserva> listaReservas = new ArrayList<CMDReserva>();
        Cursor mCursor;
        try {
            // Indices 0 to 8 below assume the table's columns run ID, MESA, DATA, HORA, CLICODIGO,
            // CLINOME, OCUPANTES, OBSERVACOES, FINALIZADO, which is the order cadastrarReservas
            // writes them in.
            mCursor = mDb.query("CMD_RESERVAS", null, null, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    CMDReserva cmdReserva = new CMDReserva(
                            mCursor.getInt(0),
                            mCursor.getInt(1),
                            new java.sql.Date(mCursor.getLong(2)),
                            new java.sql.Time(mCursor.getLong(3)),
                            mCursor.getString(4),
                            mCursor.getString(5),
                            mCursor.getInt(6),
                            mCursor.getString(7),
                            mCursor.getInt(8)
                    );

                    listaReservas.add(cmdReserva);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception ex) {
        }
        return listaReservas;
    }

    /**
     * Creates and alters no tables, so CMD_RESERVAS must already exist in the file. Otherwise
     * every query, insert or delete throws inside its try and reports failure.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
