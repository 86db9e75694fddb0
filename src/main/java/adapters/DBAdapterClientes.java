/*
 * Fills the CLIENTES table of the shared SQLite database and reads it back as Cliente objects.
 * excluirClientes empties the table. cadastrarClientes inserts a list while posting progress
 * messages to a caller's Handler. buscarClientes returns all rows. open must be called first to
 * set mDb. Failures are caught inside each method and show up only as false or as a shorter list.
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
import android.util.Log;

import classes.Cliente;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterClientes {
    /**
     * The same name and version as the other adapters, so all of them open one file.
     */
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;

    private Context mCtx = null;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public DBAdapterClientes(Context ctx) {
        this.mCtx = ctx;
    }

    public DBAdapterClientes open() throws SQLException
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

    public boolean excluirClientes()
    {
        boolean ok;
        try
        {
            mDb.delete("CLIENTES", null, null);
            ok = true;
        }
        catch (Exception ex)
        {
            ok = false;
        }
        return ok;
    }

    /**
     * When the list is non-null, hSincronia must be non-null too; otherwise the first send throws
     * and false is returned before any insert. For three clients the handler receives what 11 with
     * arg1 = 3 and a status text, then three messages with what 12, one after each insert, and
     * then one 13. A null list sends nothing and returns true.
     */
    public boolean cadastrarClientes(List<Cliente> listaCli, Handler hSincronia) {
        boolean ok;
        try {
            if (listaCli != null) {
                Log.w("Cadastrar Clientes", "Encontrado " + listaCli.size());
                // Mensagem que informa o número de itens
                Message mensagem = new Message();
                mensagem.what = 11;
                mensagem.obj = "Sincronizando Clientes...";
                mensagem.arg1 = listaCli.size();

                hSincronia.sendMessage(mensagem);

                for (Cliente objCli : listaCli) {
                    ContentValues values = new ContentValues();
                    values.put("CODIGO", objCli.getCodigo());
                    values.put("NOME", objCli.getNome());
                    values.put("FANTASIA", objCli.getFantasia());
                    values.put("CNPJ_CPF", objCli.getCNPJ_CPF());
                    values.put("IE_RG", objCli.getIE_RG());

                    mDb.insert("CLIENTES", null, values);

                    // Atualiza a progressBar
                    mensagem = new Message();
                    mensagem.what = 12;

                    hSincronia.sendMessage(mensagem);
                }
                mensagem = new Message();
                mensagem.what = 13;

                // Sent only after the loop finishes. If an exception stops the loop, the handler
                // gets no 13.
                hSincronia.sendMessage(mensagem);
            }
            ok = true;
        } catch (Exception ex) {
            ok = false;
        }
        return ok;
    }

    public List<Cliente> buscarClientes() {
        List<Cliente> listaClientes = new ArrayList<Cliente>();
        Cursor mCursor;
        try {
            // Indices 0 to 4 assume the columns run CODIGO, NOME, FANTASIA, CNPJ_CPF, IE_RG, the
            // order cadastrarClientes writes them in. All five are read as strings.
            mCursor = mDb.query("CLIENTES", null, null, null, null, null, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    Cliente cliente = new Cliente(
                            mCursor.getString(0),
                            mCursor.getString(1),
                            mCursor.getString(2),
                            mCursor.getString(3),
                            mCursor.getString(4)
                    );
                    listaClientes.add(cliente);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        } catch (Exception ex) {
        }

        return listaClientes;
    }

    /**
     * Defines no schema, so CLIENTES must already exist in the shared file. Otherwise every call
     * throws inside its try.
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
