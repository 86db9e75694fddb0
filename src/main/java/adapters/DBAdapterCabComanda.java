/*
 * Keeps the CABCOMANDA table of the shared SQLite database in step with CabComanda objects. After
 * open sets mDb, rows can be wiped in bulk or by COMANDAMESA value. They can be inserted from a
 * list or from one object stamped with the current instant. They are read back either all together
 * or for a single COMANDAMESA. Date and time fields are stored as epoch-millisecond longs and
 * rebuilt as java.sql.Date and java.sql.Time on read. Every method logs and swallows its own
 * exceptions and reports only a boolean, a possibly partial list, or null.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import classes.CabComanda;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBAdapterCabComanda {

    /**
     * These match the other adapters, so each adapter opens the same database file at the same
     * version.
     */
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;

    private Context mCtx = null;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public DBAdapterCabComanda(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must come before every other call, since mDb stays null until here. getWritableDatabase may
     * create the file, but the helper adds no tables to it.
     */
    public DBAdapterCabComanda open() throws SQLException
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Releases both the helper and the connection. Any later call needs open again, because the
     * methods use mDb directly.
     */
    public void close()
    {
        mDbHelper.close();
        mDb.close();
    }

    /**
     * Deletes every row because no where clause is given. A true result only means the call did
     * not throw.
     */
    public boolean excluirComandas() {
        boolean ok;
        try {
            mDb.delete("CABCOMANDA", null, null);
            ok = true;
        } catch (Exception ex) {
            // Prefixing "" turns a null exception message into the text "null" instead of handing
            // Log a null.
            Log.e("DBAdapterCabComanda.excluirComandas", "" + ex.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Removes every row whose COMANDAMESA equals NroMesa. ok starts true and the deleted count is
     * ignored, so a value that matches no rows still returns true.
     */
    public boolean excluirUmaComanda(String NroMesa) {
        boolean ok = true;
        try {
            mDb.delete("CABCOMANDA", "COMANDAMESA=?", new String[]{NroMesa});

        } catch (Exception ex) {
            Log.e("DBAdapterCabComanda.excluirUmaComanda", "" + ex.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * A null list inserts nothing and returns true. Each object's own dates and times are kept and
     * stored as millisecond longs. A null date on any entry throws, which ends the loop and
     * returns false. Rows inserted before that throw remain, since no transaction wraps the loop.
     * A -1 from insert is not checked.
     */
    public boolean cadastrarComandas(List<CabComanda> listaCabCmd) {
        boolean ok;
        try {
            if (listaCabCmd != null) {

                for (CabComanda cabComanda : listaCabCmd) {
                    ContentValues cv = new ContentValues();
                    cv.put("COMANDAMESA", cabComanda.getComandaMesa());
                    cv.put("GARCOMVENDEDOR", cabComanda.getGarcomVendedor());
                    cv.put("CLIENTE", cabComanda.getCliente());
                    cv.put("NOME", cabComanda.getNome());
                    cv.put("DATAABERTURA", cabComanda.getDataAbertura().getTime());
                    cv.put("HORAABERTURA", cabComanda.getHoraAbertura().getTime());
                    cv.put("DATAULTIMOREGISTRO", cabComanda.getDataUltimoRegistro().getTime());
                    cv.put("HORAULTIMOREGISTRO", cabComanda.getHoraUltimoRegistro().getTime());
                    cv.put("IMPRESSA", (cabComanda.getImpressa()));
                    cv.put("STATUS", cabComanda.getStatus());
                    cv.put("TOTALPRODUTOS", cabComanda.getTotalProdutos());
                    cv.put("COMISSAO", cabComanda.getComissao());
                    cv.put("TOTAL", cabComanda.getTotal());
                    cv.put("USUARIO", cabComanda.getUsuario());
                    cv.put("STATUSID", cabComanda.getStatusID());
                    cv.put("OCUPANTES", cabComanda.getOcupantes());
                    cv.put("IDRESERVA", cabComanda.getIDReserva());
                    cv.put("COM_COMISSAO", cabComanda.getComComissao());
                    cv.put("BLOQUEADA", cabComanda.getBloqueada());
                    cv.put("BLOQ_MOTIVO", cabComanda.getBloqMotivo());
                    cv.put("OBS", cabComanda.getObs());
                    cv.put("IDDAV", cabComanda.getIdDav());
                    cv.put("ULTIMOITEM", cabComanda.getUltimoItem());

                    mDb.insert("CABCOMANDA", null, cv);
                }
            }
            ok = true;
        } catch (Exception ex) {
            Log.e("DBAdapterCabComanda.cadastrarComandas", "" + ex.getMessage());
            ok = false;
        }
        return ok;
    }

    /**
     * Differs from cadastrarComandas in the four date and time columns: the object's own values
     * are ignored and the current instant is written. A null argument only logs and still returns
     * true.
     */
    public boolean cadastrarUmaComanda(CabComanda cabComanda) {
        boolean ok;
        try {
            Log.w("DB cadastrarUmaComanda", "Inicio");
            if (cabComanda != null) {
                ContentValues cv = new ContentValues();
                cv.put("COMANDAMESA", cabComanda.getComandaMesa());
                cv.put("GARCOMVENDEDOR", cabComanda.getGarcomVendedor());
                cv.put("CLIENTE", cabComanda.getCliente());
                cv.put("NOME", cabComanda.getNome());
                // One Calendar read gives all four columns the same stamp. For example, an instant
                // of 5000 ms is written as 5000 into the opening and last-record date and time
                // alike.
                Calendar atual = Calendar.getInstance();
                cv.put("DATAABERTURA", atual.getTime().getTime());
                cv.put("HORAABERTURA", atual.getTime().getTime());
                cv.put("DATAULTIMOREGISTRO", atual.getTime().getTime());
                cv.put("HORAULTIMOREGISTRO", atual.getTime().getTime());
                cv.put("IMPRESSA", (cabComanda.getImpressa()));
                cv.put("STATUS", cabComanda.getStatus());
                cv.put("TOTALPRODUTOS", cabComanda.getTotalProdutos());
                cv.put("COMISSAO", cabComanda.getComissao());
                cv.put("TOTAL", cabComanda.getTotal());
                cv.put("USUARIO", cabComanda.getUsuario());
                cv.put("STATUSID", cabComanda.getStatusID());
                cv.put("OCUPANTES", cabComanda.getOcupantes());
                cv.put("IDRESERVA", cabComanda.getIDReserva());
                cv.put("COM_COMISSAO", cabComanda.getComComissao());
                cv.put("BLOQUEADA", cabComanda.getBloqueada());
                cv.put("BLOQ_MOTIVO", cabComanda.getBloqMotivo());
                cv.put("OBS", cabComanda.getObs());
                cv.put("IDDAV", cabComanda.getIdDav());
                cv.put("ULTIMOITEM", cabComanda.getUltimoItem());

                mDb.insert("CABCOMANDA", null, cv);
                Log.w("DB cadastrarUmaComanda", "Salvou");
            }
            else{
                Log.w("DB cadastrarUmaComanda", "Vazio");

            }
            Log.w("DB cadastrarUmaComanda", "Fim");

            ok = true;
        } catch (Exception ex) {
            Log.e("DBAdapterCabComanda.cadastrarUmaComanda", "" + ex.getMessage());
            ok = false;
        }
        return ok;
    }


    /**
     * Returns every row in table order. The indices below assume the table's columns follow the
     * order cadastrarComandas writes them in. On an exception, the rows read so far are returned.
     */
    public List<CabComanda> buscarComandas() {
        List<CabComanda> listaCabCmd = new ArrayList<CabComanda>();
        Cursor mCursor;
        try {
            mCursor = mDb.query("CABCOMANDA", null, null, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    // The JaCadastrada argument is always the literal 1, as no column holds it.
                    // Reads resume at column 17, so from there each column index is one less than
                    // its argument position.
                    CabComanda cabComanda = new CabComanda(
                            mCursor.getString(0),     // ComandaMesa;
                            mCursor.getString(1),     // GarcomVendedor;
                            mCursor.getString(2),     // Cliente;
                            mCursor.getString(3),     // Nome;
                            new java.sql.Date(mCursor.getLong(4)),     // DataAbertura;
                            new java.sql.Time(mCursor.getLong(5)),     // HoraAbertura;
                            new java.sql.Date(mCursor.getLong(6)),     // DataUltimoRegistro;
                            new java.sql.Time(mCursor.getLong(7)),     // HoraUltimoRegistro;
                            mCursor.getInt(8),     // Impressa;
                            mCursor.getString(9),     // Status;
                            mCursor.getDouble(10),     // TotalProdutos;
                            mCursor.getDouble(11),     // Comissao;
                            mCursor.getDouble(12),     // Total;
                            mCursor.getString(13),     // Usuario;
                            mCursor.getInt(14),     // StatusID;
                            mCursor.getInt(15),     // Ocupantes;
                            mCursor.getInt(16),     // IDReserva;
                            1,     // JaCadastrada
                            mCursor.getInt(17),
                            mCursor.getInt(18),
                            mCursor.getString(19),
                            mCursor.getString(20),
                            mCursor.getInt(21),
                            mCursor.getInt(22)
                    );
                    listaCabCmd.add(cabComanda);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception ex) {
            Log.e("DBAdapterCabComanda.buscarComandas", "" + ex.getMessage());
        }

        return listaCabCmd;
    }

    public CabComanda buscarComandaDetMesa(String comandaMesa) {
        CabComanda cabComanda = null;
        Cursor mCursor;
        try {
            // COMANDAMESA is compared as text through a bound selection argument rather than being
            // joined into the clause.
            mCursor = mDb.query("CABCOMANDA", null,"COMANDAMESA=?",new String[]{comandaMesa} , null, null, null);
            if (mCursor != null) {
                Log.w("DB buscarComandaDetMesa","Carregar mesa "+ comandaMesa);

                mCursor.moveToFirst();
                // If several rows share the value, each pass replaces cabComanda, so the last row
                // read is returned. When there is no match the loop body never runs and the result
                // stays null.
                while (!mCursor.isAfterLast()) {
                    Log.w("DB buscarComandaDetMesa","00 ComandaMesa = "+  mCursor.getString(0));
                    cabComanda = new CabComanda(
                            mCursor.getString(0),     // ComandaMesa;
                            mCursor.getString(1),     // GarcomVendedor;
                            mCursor.getString(2),     // Cliente;
                            mCursor.getString(3),     // Nome;
                            new java.sql.Date(mCursor.getLong(4)),     // DataAbertura;
                            new java.sql.Time(mCursor.getLong(5)),     // HoraAbertura;
                            new java.sql.Date(mCursor.getLong(6)),     // DataUltimoRegistro;
                            new java.sql.Time(mCursor.getLong(7)),     // HoraUltimoRegistro;
                            mCursor.getInt(8),     // Impressa;
                            mCursor.getString(9),     // Status;
                            mCursor.getDouble(10),     // TotalProdutos;
                            mCursor.getDouble(11),     // Comissao;
                            mCursor.getDouble(12),     // Total;
                            mCursor.getString(13),     // Usuario;
                            mCursor.getInt(14),     // StatusID;
                            mCursor.getInt(15),     // Ocupantes;
                            mCursor.getInt(16),     // IDReserva;
                            1,     // JaCadastrada
                            mCursor.getInt(17),
                            mCursor.getInt(18),
                            mCursor.getString(19),
                            mCursor.getString(20),
                            mCursor.getInt(21),
                            mCursor.getInt(22)
                    );
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception ex) {
            Log.e("DBAdapterCabComanda.buscarComandaDetMesa", "" + ex.getMessage());
        }

        // The outcome is logged either way. A null here can also come from an exception caught
        // above.
        if (cabComanda != null)
        {
            Log.w("DB buscarComandaDetMesa","Achou mesa "+ cabComanda.getComandaMesa());
            Log.w("DB buscarComandaDetMesa","COMISSAO "+ cabComanda.getComissao());
        }
        else
        {
            Log.w("DB buscarComandaDetMesa","Não Achou");
        }
        return cabComanda;
    }

    /**
     * onCreate and onUpgrade are empty, so CABCOMANDA must already exist in the file. Raising
     * DB_VERSION triggers onUpgrade, which changes no schema.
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
