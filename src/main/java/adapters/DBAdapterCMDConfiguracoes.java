/*
 * Saves and reads the app settings kept in the CMD_CONFIG table of the database DBAdapter creates.
 * open sets mDb and must come before the other calls. This helper's onCreate and onUpgrade do
 * nothing, so the table has to exist already. excluirConfiguracoes followed by
 * cadastrarConfiguracoes replaces the stored rows, and buscarConfiguracoes fills one CMDConfig
 * from them.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import classes.CMDConfig;

import java.sql.Time;
import java.util.List;

public class DBAdapterCMDConfiguracoes{
	
	private static final String DB_NAME = "DALDENEX_COMANDAS_16";	
	private static final int DB_VERSION = 7;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private Context mCtx = null;
	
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
	
	public DBAdapterCMDConfiguracoes(Context ctx) {
		mCtx = ctx;
	}

	public DBAdapterCMDConfiguracoes open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);		
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
		mDb.close();
	}
	
	public boolean excluirConfiguracoes(){
		try {
			mDb.delete("CMD_CONFIG", null, null);
			return true;
		} catch (Exception e) { return false; }
	}
	
	public boolean cadastrarConfiguracoes(List<CMDConfig> configuracoes){
		try {
			if(configuracoes!=null){		
				for(CMDConfig configuracao : configuracoes){
					ContentValues values=new ContentValues();
					values.put("CONTROLE_QTD", configuracao.getControleQTD());
					// TEMPOAVISO stores the Time as its getTime() value; buscarConfiguracoes
					// rebuilds it with new Time from column 1.
					values.put("TEMPOAVISO", configuracao.getTempoAviso().getTime());
					values.put("ESTOQUE_NEGATIVO", configuracao.getEstoqueNegativo());
					values.put("GAR_USAR_CAIXA", configuracao.getUsaCaixinha());
					values.put("GAR_PER_CAIXA", configuracao.getPerCaixinha());
					values.put("pafecf",configuracao.getPafEcf());					
					mDb.insert("CMD_CONFIG", null, values);					
				}
			}
			return true;
		} catch (Exception e) { return false; }
	}
	
	public CMDConfig buscarConfiguracoes(){
		CMDConfig configuracao=new CMDConfig();
		try {
		  // With no column list the cursor follows the table's declared column order, which the
		  // indexes 0 to 5 below rely on.
		  Cursor c = mDb.query("CMD_CONFIG", null, null, null, null, null, null);
          if(c!=null){
        	c.moveToFirst();
        	// Each row overwrites the same object, so with several rows the last one wins. An
        	// empty table returns the CMDConfig as its no-argument constructor leaves it.
        	while( !c.isAfterLast() ) {	      		
        		configuracao.setControleQTD(c.getInt(0));
        		configuracao.setTempoAviso(new Time(c.getInt(1)));
        		configuracao.setEstoqueNegativo(c.getInt(2));
        		configuracao.setUsaCaixinha(c.getInt(3));
        		configuracao.setPerCaixinha(c.getDouble(4));
        		configuracao.setPafEcf(c.getInt(5));
        		c.moveToNext();  			
        	}
          }
          c.close();		
		} catch (Exception e) { }
		return configuracao;
	}
}
