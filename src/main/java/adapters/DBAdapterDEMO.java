/*
 * Replaces the contents of a fixed set of tables with sample rows. open() gets a writable handle
 * through the inner helper, Popular() empties each table and inserts the demo rows, and close()
 * releases the helper and the handle. Popular() needs open() to have run first, since it writes
 * through the mDb field that open() sets. Rows link to each other only by matching text, such as
 * product GRUPO values that equal group DESCRICAOSIMPLES values. An exception stops the run and is
 * returned as a message string instead of being thrown.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

/**
 * Loads a fixed demonstration data set into the SQLite file "DALDENEX_COMANDAS_16" that the other
 * adapters also open. Its helper creates no tables, so every table written here must already exist
 * in that file.
 */
public class DBAdapterDEMO {

    /**
     * Every adapter shown uses the same file name and version, so they all open one database. If
     * one adapter used a higher version, opening with a lower one afterwards would hit
     * SQLiteOpenHelper's default downgrade handling, which throws.
     */
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private Context mCtx;

    public DBAdapterDEMO(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Builds a new helper on each call and asks it for a writable database. A failure to open the
     * file is thrown to the caller rather than caught here.
     */
    public DBAdapterDEMO open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(this.mCtx);
        this.mDb = this.mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and then the handle it returned. Calling this before open() throws a
     * NullPointerException, because both fields are still null.
     */
    public void close() {
        this.mDbHelper.close();
        this.mDb.close();
    }

    /**
     * Returns "OK", or "Erro.\n " followed by the exception message. Each table is deleted before
     * it is refilled, so repeated runs do not pile up duplicates. No transaction wraps the steps,
     * though: if a delete fails midway, the tables before it already hold demo data and the rest
     * keep their old rows. SQLiteDatabase.insert reports failure by returning -1 instead of
     * throwing, so only failing deletes, such as on a missing table, reach the catch block.
     */
    public String Popular() {
        String retorno = "OK";
        try {
            // One ContentValues is reused for every insert. The clear() between tables keeps one
            // table's keys out of the next table's insert, where unknown columns would make the
            // row be rejected.
            ContentValues valores = new ContentValues();
            //Excluir dispositivos
            mDb.delete("DISPOSITIVOS", null, null);

            //Config PC Caixa
            valores.put("CODDISPOSITIVO", 1);
            valores.put("DESCRICAO", "PC Caixa");
            valores.put("SERIAL", "DEMO");
            valores.put("IP", "");
            // CODDISPOSITIVO 1 is the key that DBAdapterDispositivos updates through its
            // "CODDISPOSITIVO=1" clause. With the empty IP, buscarIPPcCaixa returns "" until
            // atualizarIP stores a value.
            mDb.insert("DISPOSITIVOS", null, valores);
            valores.clear();

            //Config dispositivo
            mDb.delete("CMD_CONFIG", null, null);
            valores.put("CONTROLE_QTD", 115);
            valores.put("TEMPOAVISO", 0);
            mDb.insert("CMD_CONFIG", null, valores);
            valores.clear();

            //Reservas
            mDb.delete("CMD_RESERVAS", null, null);
            Calendar cal = Calendar.getInstance();
            valores.put("ID", 4);
            valores.put("MESA", 12);
            // DATA receives Date.getDate(), which is only the day of the month (a run on the 15th
            // stores 15). HORA receives the full instant in epoch milliseconds.
            valores.put("DATA", cal.getTime().getDate());
            valores.put("HORA", cal.getTime().getTime());
            // CLICODIGO "000002" and CLINOME "Beltrano" match the second client inserted under
            // CLIENTES below.
            valores.put("CLICODIGO", "000002");
            valores.put("CLINOME", "Beltrano");
            valores.put("OCUPANTES", 2);
            valores.put("OBSERVACOES", "Teste de observação");
            valores.put("FINALIZADO", 0);
            mDb.insert("CMD_RESERVAS", null, valores);
            valores.clear();

            //Adicionais
            mDb.delete("CMD_ADICIONAIS", null, null);
            // VINCULO holds the same text as the DESCRICAOSIMPLES values inserted under GRUPOS,
            // "Bebidas" or "Lanches".
            valores.put("NOME", "Gelo");
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Bebidas");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.put("NOME", "Limão");
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Bebidas");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.put("NOME", "Sem Cebola");
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.put("NOME", "Vinagrete");
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            // Keys are not cleared between these rows, so each put overwrites the previous row's
            // value. The four rows above carry no VALOR key and get the column default, while
            // VALOR stays in the map from this row on.
            valores.put("NOME", "Ovo");
            valores.put("VALOR", 0.50);
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.put("NOME", "Catupiry");
            valores.put("VALOR", 3.50);
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.put("NOME", "Sem tomate");
            valores.put("VALOR", 0.0);
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            // No VALOR is put for this row or the next one, so both reuse the 0.0 left by "Sem
            // tomate".
            valores.put("NOME", "Sem milho");
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.put("NOME", "Sem ervilha");
            valores.put("VINCULO_TIPO", 0);
            valores.put("VINCULO", "Lanches");
            mDb.insert("CMD_ADICIONAIS", null, valores);
            valores.clear();

            //Garçons
            mDb.delete("GARCONS", null, null);
            valores.put("NOME", "Fulano");
            valores.put("COMISSAO", 5.0);
            mDb.insert("GARCONS", null, valores);
            valores.put("NOME", "Ciclano");
            valores.put("COMISSAO", 5.0);
            mDb.insert("GARCONS", null, valores);
            valores.put("NOME", "Sicrano");
            valores.put("COMISSAO", 5.0);
            mDb.insert("GARCONS", null, valores);
            valores.put("NOME", "Mengano");
            valores.put("COMISSAO", 5.0);
            mDb.insert("GARCONS", null, valores);
            valores.clear();

            //Clientes
            mDb.delete("CLIENTES", null, null);
            valores.put("CODIGO", "000001");
            valores.put("NOME", "Fulano");
            valores.put("FANTASIA", "Batmam");
            valores.put("CNPJ_CPF", "");
            valores.put("IE_RG", "");
            mDb.insert("CLIENTES", null, valores);
            valores.put("CODIGO", "000002");
            valores.put("NOME", "Beltrano");
            valores.put("FANTASIA", "");
            valores.put("CNPJ_CPF", "");
            valores.put("IE_RG", "");
            mDb.insert("CLIENTES", null, valores);
            valores.clear();

            //Grupos
            mDb.delete("GRUPOS", null, null);
            // Both groups are top-level rows with SUBITEMDE 0 and share CODIGOPROPRIO 1.
            // DESCRICAOORIGINAL keeps a trailing colon that DESCRICAOSIMPLES drops.
            valores.put("DESCRICAOORIGINAL", "Bebidas:");
            valores.put("CODIGOPROPRIO", 1);
            valores.put("DESCRICAOSIMPLES", "Bebidas");
            valores.put("SUBITEMDE", 0);
            mDb.insert("GRUPOS", null, valores);
            valores.put("DESCRICAOORIGINAL", "Lanches:");
            valores.put("CODIGOPROPRIO", 1);
            valores.put("DESCRICAOSIMPLES", "Lanches");
            valores.put("SUBITEMDE", 0);
            mDb.insert("GRUPOS", null, valores);
            valores.clear();


            //Produtos
            mDb.delete("PRODUTOS", null, null);
            // Eight products, with codes "000001" to "000008", each get QTD 200.0. GRUPO repeats a
            // group's DESCRICAOSIMPLES text, since that text is the only link between the two
            // tables.
            valores.put("CODIGO", "000001");
            valores.put("DESCRICAO", "Refrigerante");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Bebidas");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 2.50);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000002");
            valores.put("DESCRICAO", "Suco");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Bebidas");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 3.50);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000003");
            valores.put("DESCRICAO", "Cerveja");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Bebidas");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 2.50);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000004");
            valores.put("DESCRICAO", "Xis Salada");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Lanches");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 7.00);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000005");
            valores.put("DESCRICAO", "Pastel de Carne");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Lanches");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 3.00);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000006");
            valores.put("DESCRICAO", "Cachorro Quente");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Lanches");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 4.55);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000007");
            valores.put("DESCRICAO", "Pizza de Frango");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Lanches");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 18.80);
            mDb.insert("PRODUTOS", null, valores);
            valores.put("CODIGO", "000008");
            valores.put("DESCRICAO", "Pizza Calabresa");
            valores.put("UND", "UN");
            valores.put("FAMILIA", "");
            valores.put("GRUPO", "Lanches");
            valores.put("QTD", 200.0);
            valores.put("PRECOVENDA", 16.90);
            mDb.insert("PRODUTOS", null, valores);
            valores.clear();

            //Cabecalhos Comanda
            mDb.delete("CABCOMANDA", null, null);
            // CABCOMANDA and ITECOMANDA are only emptied and get no demo rows, so these clear()
            // calls find nothing to remove.
            valores.clear();

            //Itens Comanda
            mDb.delete("ITECOMANDA", null, null);
            valores.clear();

            //Favoritos
            mDb.delete("FAV_ITENS", null, null);
            // Favorites point at products by CODIGO and copy each product's description into NOME.
            // A product changed above needs its matching row here changed too.
            valores.put("FAVORITO", 0);
            valores.put("CODIGO", "000001");
            valores.put("NOME", "Refrigerante");
            mDb.insert("FAV_ITENS", null, valores);
            valores.put("FAVORITO", 0);
            valores.put("CODIGO", "000004");
            valores.put("NOME", "Xis Salada");
            mDb.insert("FAV_ITENS", null, valores);
            valores.put("FAVORITO", 0);
            valores.put("CODIGO", "000008");
            valores.put("NOME", "Pizza Calabresa");
            mDb.insert("FAV_ITENS", null, valores);
        } catch (Exception e) {
            // getMessage() may be null, which gives "Erro.\n null". The same text is logged under
            // the "PopularBDDEMO" tag.
            retorno = "Erro.\n " + e.getMessage();
            Log.e("PopularBDDEMO", retorno);
        }
        return retorno;
    }

    /**
     * Only opens the shared file, because onCreate and onUpgrade are empty. On a fresh install the
     * file is created without tables, so Popular's first delete fails and the error string is
     * returned. A lower stored version is raised to 7 with no schema change.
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
