/*
 * Stores and reads the product rows of table PRODUTOS, and resolves favourite lists from
 * FAV_ITENS, in the same local SQLite database that the other adapters open. cadastrarProdutos
 * only inserts and reports progress to a Handler, so reloading the table without repeats needs
 * excluirProdutos first. atualizarProduto replaces individual products by code. The read methods
 * build Produto objects from columns 0 to 7 in the table's own column order, sorted by DESCRICAO,
 * and buscarFavoritos reuses buscarProdutos_Cod_Nome for each favourite code. Every data method
 * catches its own exceptions, which show up as a false result or a shorter list.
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

import classes.Produto;

import java.util.ArrayList;
import java.util.List;

public class DBAdapterProdutos {
	 
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    private static final int DB_VERSION = 7;
 
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx = null;
	public DBAdapterProdutos(Context ctx) 
	{
        this.mCtx = ctx;
    }
	/**
	 * Inicializa o banco de dados
	 * @return DBAdapterProdutos
	 * @throws SQLException
	 */
	public DBAdapterProdutos open() throws SQLException {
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
	 * Exclui os produtos localizados no banco de dados
	 * @return Boolean
	 */
	public boolean excluirProdutos() {
		boolean retorno = true;
		try{
			// Removes every product but leaves FAV_ITENS untouched, so buscarFavoritos skips any
			// favourite code whose product is gone.
			mDb.delete("PRODUTOS", null ,null);
    	}catch(Exception e){
			retorno = false;
    	}
		return retorno;
	}
	/**
	 * Inserts every product and reports progress through handler: message 11 carries the text,
	 * with the count in arg1, before any insert; message 12 follows each insert; message 13
	 * follows the last one. Example: two products send 11 with arg1 2, then 12, 12, 13. A null
	 * list sends nothing and returns true, and a null handler throws at the first send, before any
	 * insert, and returns false.
	 */
	public boolean cadastrarProdutos(List<Produto> produtos, Handler handler){
		boolean retorno = true;
		
		try {
			if (produtos != null) {
				Log.w("Cadastrar Produtos","Encontrado "+produtos.size());
				// A fresh Message is built for each send, because a Message passed to sendMessage
				// belongs to the queue until it has been handled.
				Message msg = new Message();
				msg.what = 11;
				msg.obj = "Sincronizando Produtos...";
				msg.arg1 = produtos.size();
				handler.sendMessage(msg);
				for (Produto produto : produtos) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("CODIGO", produto.getCodigo());
					initialValues.put("DESCRICAO", produto.getDescricao());
					initialValues.put("UND", produto.getUND());
					initialValues.put("FAMILIA", produto.getFamilia());
					initialValues.put("GRUPO", produto.getGrupo());
					initialValues.put("QTD", produto.getQTD());
					initialValues.put("PRECOVENDA", produto.getPrecoVenda());
					initialValues.put("COMISSAO", produto.getComissao());
					// Nothing here checks for an existing code and there is no transaction, so an
					// exception partway through keeps the rows already written.
					mDb.insert("PRODUTOS", null, initialValues);
					msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				}
				msg = new Message();
				msg.what = 13;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			retorno = false;
		}
		return retorno;
	}
	
	/**
	 * Replaces each product by its code: every row with that code is deleted and then the new row
	 * is inserted, so a code not yet stored is simply added. If the same code appears twice in the
	 * list, the later entry wins.
	 */
	public boolean atualizarProduto(List<Produto> produtos){
		boolean retorno = true;
		
		try {
			if (produtos != null) {
				Log.w("atualizarProduto","Encontrado "+produtos.size());
				for (Produto produto : produtos) {
					
					Log.w("atualizarProduto","Excluir "+produto.getCodigo());
					// The delete runs before the insert so the table ends up with one row for this
					// code. If the insert then fails, it returns -1 without throwing, the code is
					// left with no row, and the result stays true.
					mDb.delete("PRODUTOS", "CODIGO=?", new String[]{produto.getCodigo()});
					
					Log.w("atualizarProduto","Atualizando "+produto.getCodigo());
					ContentValues initialValues = new ContentValues();
					initialValues.put("CODIGO", produto.getCodigo());
					initialValues.put("DESCRICAO", produto.getDescricao());
					initialValues.put("UND", produto.getUND());
					initialValues.put("FAMILIA", produto.getFamilia());
					initialValues.put("GRUPO", produto.getGrupo());
					initialValues.put("QTD", produto.getQTD());
					initialValues.put("PRECOVENDA", produto.getPrecoVenda());
					initialValues.put("COMISSAO", produto.getComissao());
					mDb.insert("PRODUTOS", null, initialValues);
					
				}
			}
		} catch (Exception e) {
			retorno = false;
			Log.e("atualizarProduto","Erro "+e.getMessage());
		}
		return retorno;
	}
	/**
	 * Busca todos os produtos 
	 * @return List<Produto>
	 */
	public List<Produto> buscarProdutos(){
		List<Produto> produtos = new ArrayList<Produto>();
		Cursor c = null;
		try{
			 // A null column list returns all columns in table order, and the indexes 0 to 7 below
			 // rely on that order.
			 c = mDb.query("PRODUTOS", null, null, null, null, null, "DESCRICAO");
	        
	        if (c != null)
	        {
	            // On an empty table the cursor starts after the last row and the list stays empty.
	            c.moveToFirst();
	            while (c.isAfterLast() == false)
	            {
	                produtos.add(new Produto(
	                		 c.getString(0)//getCodigo()
	                		,c.getString(1)//getDescricao()
	                		,c.getString(2)//getUND()
	                		,c.getString(3)//getFamilia()
	                		,c.getString(4)//getGrupo()
	                		,c.getFloat(5)//getQTD()
	                		,c.getDouble(6)//getPrecoVenda()
	                		,c.getDouble(7)//getComissao()
	                		));
	                c.moveToNext();
	            }
	        }        
        } catch (Exception e) {
       	} finally {
			// Runs on success and on failure alike. Exceptions above are swallowed without a log,
			// and whatever rows were read before the error are returned.
			if (c != null) c.close();
		}
		return  produtos;
	}
	
	/**
	 * Busca os produtos com codigo terminado em dados ou com parte da descricao pesquisada
	 * @param dados
	 * @return List<Produto>
	 */
	public List<Produto> buscarProdutos_Cod_Nome(String dados){
		List<Produto> produtos = new ArrayList<Produto>();
		Cursor c = null;
		try{
			// The code must end with dados and the description must contain it. Example: dados
			// "12" matches code "0012" but not "120", and it matches description "X12Y". SQLite
			// LIKE ignores ASCII case, and a % or _ inside dados acts as a wildcard.
			c = mDb.query("PRODUTOS", null, "CODIGO like ? or DESCRICAO like ?", new String[]{"%"+dados, "%"+dados+"%"}, null, null, "DESCRICAO");
	        
	        if (c != null) {
	            c.moveToFirst();
	            while (c.isAfterLast() == false){
	            	produtos.add(new Produto(
	                		 c.getString(0)//getCodigo()
	                		,c.getString(1)//getDescricao()
	                		,c.getString(2)//getUND()
	                		,c.getString(3)//getFamilia()
	                		,c.getString(4)//getGrupo()
	                		,c.getFloat(5)//getQTD()
	                		,c.getDouble(6)//getPrecoVenda()
	                		,c.getDouble(7)//getComissao()
	                	));
	                c.moveToNext();
	            }
	        }        
        } catch (Exception e) {
       	} finally {
			if (c != null) c.close();
		}
		return  produtos;
	}
	
	/**
	 * Busca os produtos de um grupo
	 * @param grupo
	 * @return List<Produto>
	 */
	public List<Produto> buscarProdutosDetGrupo(String grupo){
		List<Produto> produtos = new ArrayList<Produto>();
		Cursor c = null;
		try{
			// Uses an exact match on GRUPO, unlike the LIKE search above.
			c = mDb.query("PRODUTOS", null, "GRUPO=?", new String[]{grupo}, null, null, "DESCRICAO");
	        
	        if (c != null) {
	            c.moveToFirst();
	            while (c.isAfterLast() == false){
	            	produtos.add(new Produto(
	                		 c.getString(0)//getCodigo()
	                		,c.getString(1)//getDescricao()
	                		,c.getString(2)//getUND()
	                		,c.getString(3)//getFamilia()
	                		,c.getString(4)//getGrupo()
	                		,c.getFloat(5)//getQTD()
	                		,c.getDouble(6)//getPrecoVenda()
	                		,c.getDouble(7)//getComissao()
	                	));
	                c.moveToNext();
	            }
	        }        
        } catch (Exception e) {
        	Log.e("buscarProdutosDetGrupo","Erro "+e.getMessage());
       	} finally {
			if (c != null) c.close();
		}
		return  produtos;
	}
	
	/**
	 * Busca os produtos adicionados ao favorito idfav
	 * @return List<Produto> 
	 */
	public List<Produto> buscarFavoritos(int idfav){
		// The result follows the order of the FAV_ITENS rows, and a code listed twice there yields
		// its product twice.
		List<Produto> produtos = new ArrayList<Produto>();
		Cursor fav = null;
		try{
			// Busca na tabela fav_itens os codigos vinculados a tabela produtos
			fav = mDb.rawQuery("select CODIGO FROM FAV_ITENS WHERE FAVORITO=?", new String[]{""+idfav});
			if (fav != null) {
				fav.moveToFirst();
				while (fav.isAfterLast() == false) {
					// The search also finds codes ending in this one and descriptions holding it:
					// only the product with this very code is the favourite, and a code with no
					// product adds nothing.
					for (Produto p : buscarProdutos_Cod_Nome(fav.getString(0))) {
						if (p.getCodigo().equals(fav.getString(0))) {
							produtos.add(p);
							break;
						}
					}
					fav.moveToNext();
				}
			}
		} catch (Exception e) {
       	Log.e("buscarFavoritos","Erro "+e.getMessage());
       	} finally {
			if (fav != null) fav.close();
		}
		return  produtos;
	}
	
    /**
     * The same helper as in the other adapters: it opens the shared file and creates or alters
     * nothing.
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
