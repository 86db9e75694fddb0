/*
 * Stores and looks up the add-ons kept in CMD_ADICIONAIS, inside the database file that DBAdapter
 * creates. open must be called first to set mDb, and close afterwards. This helper's onCreate and
 * onUpgrade do nothing, so the table has to exist already. Calling excluirAdicionais then
 * cadastrarAdicionais replaces the stored list, and buscarAdicionais returns the add-ons that
 * apply to a product code and group.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import classes.CMDAdicional;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterCMDAdicionais{
	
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
	
	public DBAdapterCMDAdicionais(Context ctx) {
		mCtx = ctx;
	}

	public DBAdapterCMDAdicionais open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
		mDb.close();
	}	
	
	public boolean excluirAdicionais(){
		try {
			// A null where clause deletes every row; any exception makes this return false.
			mDb.delete("CMD_ADICIONAIS", null, null);
			return true;
		} catch (Exception e) { return false; }
	}

	public boolean cadastrarAdicionais(List<CMDAdicional> adicionais){
		try {
			if(adicionais!=null){

				for(CMDAdicional adicional : adicionais){
					ContentValues values=new ContentValues();
					values.put("NOME", adicional.getNome());
					values.put("VALOR", adicional.getValor());
					values.put("VINCULO_TIPO", adicional.getVinculo_Tipo());
					values.put("VINCULO", adicional.getVinculo());
					// insert reports a failed row by returning -1 rather than throwing, so true
					// only means no exception occurred. A null list writes nothing and still
					// returns true.
					mDb.insert("CMD_ADICIONAIS", null, values);
				}
			}
			return true;
		} catch (Exception e) { return false; }
	}
		
	public List<CMDAdicional> buscarAdicionais(String codigo,String grupo){
		List<CMDAdicional> adicionais=new ArrayList<CMDAdicional>();
		try {
            // VINCULO_TIPO picks the match: type 0 rows are matched against grupo, type 1 against
            // codigo, and type 2 rows are returned for any product. The matching is by substring
            // through LIKE with % on both sides, e.g. grupo "12" also matches VINCULO "112".
            String qry="select NOME,VALOR,VINCULO_TIPO,VINCULO FROM CMD_ADICIONAIS   WHERE (VINCULO_TIPO=0 and VINCULO like ? )  or (VINCULO_TIPO=1 and VINCULO like ? ) or (VINCULO_TIPO=2)" ;

            Log.i("buscarAdicionais", "codigo="+codigo+ " grupo="+grupo);
            Cursor dbgrupo = mDb.rawQuery(qry,new String[]{"%"+grupo+"%","%"+codigo+"%"});
            if(dbgrupo!=null){
            	Log.i("buscarAdicionais","tem "+dbgrupo.getCount());
              dbgrupo.moveToFirst();
              while( !dbgrupo.isAfterLast() ) {			
  		    	adicionais.add(new CMDAdicional(dbgrupo.getString(0),
  		    			                           dbgrupo.getFloat(1),
  		    			                           dbgrupo.getInt(2),
  		    			                           dbgrupo.getString(3)));	
                dbgrupo.moveToNext();  			
              }
            }
            dbgrupo.close();
		} catch (Exception e) { }
	  return adicionais;
	}
}
