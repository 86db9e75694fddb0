/*
 * Keeps the per-user module access rows of table USER_ACESSO and answers whether a user holds a
 * given access on a module. After open(), excluir_todos and cadastrar clear and fill the table,
 * and TemPermissao reads it. The user ADMINISTRADOR is granted everything without any query.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import classes.User_Acesso;

import java.util.List;

public class DBAdapterUser_Acesso {
	 
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
 
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx = null;
	public DBAdapterUser_Acesso(Context ctx) 
	{
        this.mCtx = ctx;
    }
	/**
	 * Inicializa o banco de dados
	 * @return DBAdapterUser_Acesso
	 * @throws SQLException
	 */
	public DBAdapterUser_Acesso open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
	/**
	 * Fecha o banco de dados
	 */
	public void close() {
        mDbHelper.close();
        mDb.close();
    }
	/**
	 * Exclui todos os acessos de usuarios localizados no banco de dados
	 * @return Boolean
	 */
	public boolean excluir_todos() {
		boolean retorno = true;
		try{
			mDb.delete("USER_ACESSO", null ,null);
    	}catch(Exception e){
			retorno = false;
    	}
		return retorno;
	}
	
	/**
	 * Inserts each row as given, with no duplicate check and no transaction. A null list inserts
	 * nothing and returns true; an exception ends the loop, keeps the rows already written and
	 * returns false without a log.
	 */
	public boolean cadastrar(List<User_Acesso> user_Acessos){
		boolean retorno = true;
		
		try {
			if (user_Acessos != null) {
				for (User_Acesso ua : user_Acessos) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("USUARIO", ua.getUsuario());
					initialValues.put("MODULO", ua.getModulo());
					initialValues.put("ACESSO", ua.getAcesso());
					mDb.insert("USER_ACESSO", null, initialValues);
				}
			}
		} catch (Exception e) {
			retorno = false;
		}
		return retorno;
	}
	/**
	 * Verifica se o usuario pode acessar o modulo solicitado por parametro
	 * @param suser
	 * @param modulo
	 * @param permissao
	 * @return Boolean
	 * */
	public boolean TemPermissao(String suser, String modulo, String permissao){
		boolean retorno = false;
		
		// The name check is exact and case-sensitive and runs before the try, so suser must not be
		// null, or equals throws out of this method.
		if (suser.equals("ADMINISTRADOR")) {
			retorno = true;
		}else{
			try {
				// A row must match all three values. Example: user "ANA", module "VENDAS" and
				// permission "I" give true only if that row exists. The extra empty-string test
				// makes permissao "" always false, and any query error is logged and leaves the
				// result false.
				Cursor qry = mDb.rawQuery("select ACESSO from USER_ACESSO where USUARIO=? and MODULO=? and ACESSO=?", new String[]{suser,modulo,permissao});
				if (qry.moveToFirst() && !"".equals(qry.getString(0))) {
					retorno = true;
				}
				qry.close();
			} catch (Exception e) {
				Log.e("DB TemPermissao","ERRO "+e.getMessage());
			}
		}		
		return retorno;
	}
	
	/**
	 * The same empty helper as in the other adapters: it opens the shared file and defines no
	 * tables.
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
