/*
 * Defines the SQLite schema for the comanda database and opens it through an SQLiteOpenHelper
 * keyed by DB_NAME and DB_VERSION. On first open the helper runs CriarBanco and seeds DISPOSITIVOS
 * with device 1. When the stored version is older than DB_VERSION, it runs LimparBanco then
 * CriarBanco, so every table it drops comes back empty. CriarBanco and LimparBanco are static and
 * work on any handle passed in. To use it, construct it with a Context, call open to get a
 * writable handle in mDb, and call close when done.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	private static final String TAG = "DBAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * DBAdapterCMDAdicionais and DBAdapterCMDConfiguracoes open this same file. Their helpers
	 * create nothing, so the tables exist only once this helper's onCreate has run.
	 */
	private static final String DB_NAME = "DALDENEX_COMANDAS_16";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * recreates the tables. The other adapters pass the same number and must keep matching it,
	 * because a helper asking for a lower version than the file has fails to open by default.
	 */
	private static final int DB_VERSION = 7;	
	
    private static final String CRIATABELADISPOSITIVOS = "create table if not exists  DISPOSITIVOS\t\t(CODDISPOSITIVO integer primary key, DESCRICAO text, SERIAL text, IP text,USUARIO text);";
	/**
	 * Column order matters: DBAdapterCMDConfiguracoes reads this table with no column list and
	 * takes the values by index 0 to 5 in exactly this order.
	 */
	private static final String CRIATABELACMDCONFIG = "create table if not exists  CMD_CONFIG\t\t(CONTROLE_QTD integer, TEMPOAVISO integer, ESTOQUE_NEGATIVO integer, GAR_USAR_CAIXA integer, GAR_PER_CAIXA real, pafecf integer);";
	private static final String CRIATABELACMDRESERVAS = "create table if not exists  CMD_RESERVAS\t\t(ID integer primary key, MESA integer, DATA integer, HORA integer, CLICODIGO text, CLINOME text, OCUPANTES integer, OBSERVACOES text, FINALIZADO integer);";
    private static final String CRIATABELACMDADICIONAIS = "create table if not exists  CMD_ADICIONAIS\t(NOME text,VALOR real,VINCULO_TIPO int,VINCULO text);";
	private static final String CRIATABELAGARCONS = "create table if not exists  GARCONS\t\t\t(NOME text, COMISSAO real);";
	private static final String CRIATABELACLIENTES = "create table if not exists  CLIENTES\t\t\t(CODIGO text primary key, NOME text, FANTASIA text, CNPJ_CPF text, IE_RG text);";
	private static final String CRIATABELAGRUPOS = "create table if not exists  GRUPOS\t\t\t(DESCRICAOORIGINAL text, CODIGOPROPRIO integer, DESCRICAOSIMPLES text, SUBITEMDE integer);";
	private static final String CRIATABELAFAVORITOS = "create table if not exists  FAVORITOS\t\t(ID integer primary key, NOME text);";
	private static final String CRIATABELA_FAV_ITENS = "create table if not exists  FAV_ITENS\t\t(FAVORITO integer, CODIGO text, NOME text);";
	private static final String CRIATABELAPRODUTOS = "create table if not exists  PRODUTOS\t\t\t(CODIGO text primary key, DESCRICAO text, UND text, FAMILIA text, GRUPO text, QTD real, PRECOVENDA real,COMISSAO real);";
	private static final String CRIATABELACABCOMANDA = "create table if not exists  CABCOMANDA\t\t(COMANDAMESA text primary key, GARCOMVENDEDOR text, CLIENTE text, NOME text, DATAABERTURA integer, HORAABERTURA integer, DATAULTIMOREGISTRO integer, HORAULTIMOREGISTRO integer, IMPRESSA integer, STATUS text, TOTALPRODUTOS real, COMISSAO real, TOTAL real, USUARIO text, STATUSID integer, OCUPANTES integer, IDRESERVA integer, COM_COMISSAO integer, BLOQUEADA integer, BLOQ_MOTIVO text, OBS text, IDDAV integer, ULTIMOITEM integer );";
	private static final String CRIATABELAITECOMANDA = "create table if not exists  ITECOMANDA\t (COMANDAMESA text, CLIENTE text, ITEM integer, CODIGOPRODUTO text, DESCRICAOPRODUTO text, UNDPRODUTO text, QTD real, VALORUNITA real, VALORTOTAL real, CANCELADO integer, DATALANCAMENTO integer, HORALANCAMENTO integer, IMPRESSOCOZINHA integer, GARCOMVENDEDOR text, MESADESTINO text, MESAORIGEM text, TRANSFERIDO integer, COMISSAO real, PERCOMISSAO real, ADICIONAIS text, VALOR_ADICIONAIS real, PRONTO integer, OPERADOR text, OBS text);";
	
	private static final String CRIA_TABELA_USUARIOS= "create table if not exists USUARIOS\t\t\t(NOME text, SENHA text);";
	private static final String CRIA_TABELA_USER_ACESSO= "create table if not exists USER_ACESSO\t\t(USUARIO text, MODULO text, ACESSO text);";
	
	
	
	private Context mCtx = null;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			Log.w(TAG,"DatabaseHelper");
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when the file is first created, so the default device row below is
			// inserted only here.
			CriarBanco(db);
            ContentValues values=new ContentValues();
            values.put("CODDISPOSITIVO", 1);
            values.put("DESCRICAO","PC Caixa");
            values.put("SERIAL","");
            values.put("IP","");            
		    db.insert("DISPOSITIVOS", null, values);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG,"Atualizar banco de dados!");
			// DISPOSITIVOS is not dropped by LimparBanco, so its rows survive an upgrade. Every
			// other table loses its data and is recreated empty by CriarBanco.
			LimparBanco(db);
			CriarBanco(db);			
		}
	}
	
	/**
	 * Every statement is create table if not exists. On a database that already has some tables
	 * this adds only the missing ones and leaves existing tables and their columns unchanged, so a
	 * new column reaches an existing table only after it is dropped.
	 */
	public static void CriarBanco(SQLiteDatabase	db){
		Log.w(TAG, "Criar Bando de dados!");		
		db.execSQL( CRIATABELADISPOSITIVOS );
		db.execSQL( CRIATABELACMDCONFIG );
		db.execSQL( CRIATABELACMDRESERVAS);
	    db.execSQL( CRIATABELACMDADICIONAIS);
		db.execSQL( CRIATABELAGARCONS);
		db.execSQL( CRIATABELACLIENTES);
		db.execSQL( CRIATABELAGRUPOS);
		db.execSQL( CRIATABELAFAVORITOS);
		db.execSQL( CRIATABELA_FAV_ITENS);
		db.execSQL( CRIATABELAPRODUTOS);
		db.execSQL( CRIATABELACABCOMANDA);
		db.execSQL( CRIATABELAITECOMANDA);
		db.execSQL( CRIA_TABELA_USUARIOS);
		db.execSQL( CRIA_TABELA_USER_ACESSO);
				
		Log.w(TAG, "DB criado com sucesso!");	
	}
	
	/**
	 * IF EXISTS lets this run on a database where some of these tables were never created.
	 */
	public static void LimparBanco(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS CMD_CONFIG;");	
		db.execSQL("drop table IF EXISTS CMD_RESERVAS;");
		db.execSQL("drop table IF EXISTS CMD_ADICIONAIS;");			
		db.execSQL("drop table IF EXISTS GARCONS;");
		db.execSQL("drop table IF EXISTS CLIENTES;");
		db.execSQL("drop table IF EXISTS GRUPOS;");
		db.execSQL("drop table IF EXISTS FAVORITOS;");
		db.execSQL("drop table IF EXISTS FAV_ITENS;");
		db.execSQL("drop table IF EXISTS PRODUTOS;");
		db.execSQL("drop table IF EXISTS CABCOMANDA;");
		db.execSQL("drop table IF EXISTS ITECOMANDA;");
		db.execSQL("drop table IF EXISTS USUARIOS;");
		db.execSQL("drop table IF EXISTS USER_ACESSO;");			
	}
	
	public DBAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Must be called before mDb is used. getWritableDatabase is where onCreate or onUpgrade
	 * actually runs, and it throws if the file cannot be opened.
	 */
	public DBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
		mDb.close();
	}

}
