/*
 * Keeps user names and passwords in table USUARIOS and reads them back as Usuario objects, either
 * all of them or one by name. After open(), excluirUsuarios and cadastrarUsuarios clear and fill
 * the table, and the two search methods read it. Each data method catches its own exceptions, so a
 * failure shows up as false, a shorter list or null rather than as a thrown error.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import classes.Usuario;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterUsuarios 
{
	private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
 
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx = null;
	public DBAdapterUsuarios(Context ctx) 
	{
        this.mCtx = ctx;
    }
	/**
	 * Inicializa o banco de dados
	 * @return DBAdapterUsuarios
	 * @throws SQLException
	 */
	public DBAdapterUsuarios open() throws SQLException {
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
	 * Exclui os usuarios localizados no banco de dados
	 * @return Boolean
	 */
	public boolean excluirUsuarios() {
		boolean retorno = true;
		try{
			mDb.delete("USUARIOS", null ,null);
    	}catch(Exception e){
			retorno = false;
    	}
		return retorno;
	}
	
	/**
	 * Inserts each user exactly as the getters return the values, with no duplicate check and no
	 * transaction. A null list returns true with nothing inserted.
	 */
	public boolean cadastrarUsuarios(List<Usuario> usuarios){
		boolean retorno = true;
		
		try {
			if (usuarios != null) {
				for (Usuario usuario : usuarios) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("NOME", usuario.getNome());
					initialValues.put("SENHA", usuario.getSenha());
					mDb.insert("USUARIOS", null, initialValues);
				}
			}
		} catch (Exception e) {
			retorno = false;
		}
		return retorno;
	}
	
	/**
	 * Busca todos os usuarios
	 * @return List<Usuario>
	 */
	public List<Usuario> buscarUsuarios(){
		List<Usuario> usuarios = new ArrayList<Usuario>();
		try{
			// A null column list returns every column in table order, and indexes 0 and 1 below
			// assume NOME then SENHA. No sort order is given, so the list follows the order SQLite
			// returns.
			Cursor c = mDb.query("USUARIOS", null, null, null, null, null, null);
	        
	        if (c != null) {
	            c.moveToFirst();
	            while (c.isAfterLast() == false){
	            	usuarios.add(new Usuario(
	                		 c.getString(0)//getNome()
	                		,c.getString(1)//getSenha()
	                	));
	                c.moveToNext();
	            }
	        }        
        c.close();
        } catch (Exception e) {
       	}
		// If an exception occurs, it is swallowed without a log, and the users read before it are
		// returned.
		return  usuarios;
	}
	
	/**
	 * Returns null when no row has exactly this name or the query throws. When several rows share
	 * the name, each pass of the loop overwrites usuario, so the last row read wins.
	 */
	public Usuario buscarUsuario(String user){
		Usuario usuario = null;
		try{
			Cursor c = mDb.query("USUARIOS", null, "NOME=?", new String[]{user}, null, null, null);
	        
	        if (c != null) {
	        	Log.w("DB buscarUsuarios", "Carregar usuario "+user);
	            c.moveToFirst();
	            while (c.isAfterLast() == false){
	            	Log.w("DB buscarUsuarios", "0 NOME "+c.getString(0));
	            	usuario = new Usuario(
	                		 c.getString(0)//getNome()
	                		,c.getString(1)//getSenha()
	                	);
	                c.moveToNext();
	            }
	        }        
        c.close();
        } catch (Exception e) {
        	Log.w("DB buscarUsuarios", "ERRO "+e.getMessage());
       	}
		if (usuario!=null) {
			Log.w("DB buscarUsuarios", "Achou usuario "+usuario.getNome());
		}else{
			Log.w("DB buscarUsuarios", "N\u00e3o Achou usuario "+user);
		}
		
		return  usuario;
	}
	
	/**
	 * The same empty helper as in the other adapters: it opens the shared file and creates or
	 * alters no table.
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
