/*
 * Stores and reads the order-item rows of table ITECOMANDA in a local SQLite database that the
 * other adapters in this package open under the same name and version. A caller builds the adapter
 * with a Context, calls open() to get a writable handle in mDb, uses the delete, insert and query
 * methods, then calls close(). Every data method works through mDb, so none works before open().
 * Each catches its own exceptions and reports failure only through a false result, a short or
 * empty list, or zero, plus a log line. The helper creates and alters no table, so ITECOMANDA must
 * already exist in that database file.
 */
package adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import classes.IteComanda;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;

public class DBAdapterIteComanda {
	 
    /**
     * The other adapters use the same name, so all of them open one database file; changing it
     * here alone would point this adapter at a different file.
     */
    private static final String DB_NAME = "DALDENEX_COMANDAS_16";
    /**
     * A higher number makes the helper call the empty onUpgrade below, which changes no table and
     * only records the new version in the file.
     */
    private static final int DB_VERSION = 7;
 
	/**
	 * Both stay null until open() runs, and every data method dereferences mDb.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx = null;
	public DBAdapterIteComanda(Context ctx) 
	{
        this.mCtx = ctx;
    }
	/**
	 * Inicializa o banco de dados
	 * @return DBAdapterIteComanda
	 * @throws SQLException
	 */
	public DBAdapterIteComanda open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        // getWritableDatabase creates the file if it is missing and can throw SQLiteException,
        // which open() passes on to the caller.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
	/**
	 * Fecha o banco de dados
	 */
	public void close() {
        // Calling close() before open() throws NullPointerException, because both fields are still
        // null.
        mDbHelper.close();
        mDb.close();
    }
	/**
	 * Exclui os itens comanda localizados no banco de dados
	 * @return Boolean
	 */
	public boolean excluirIteComandas() {
		boolean retorno = true;
		try{
			// A null where-clause removes every row in the table, for all comandas at once.
			mDb.delete("ITECOMANDA", null ,null);
    	}catch(Exception e){
			retorno = false;
			Log.e("BdAdptIteComana.excluirIteComandas", ""+e.getMessage());
    	}
		return retorno;
	}
	/**
	 * Exclui todos os itens de uma comanda/mesa
	 * @param NroMesa
	 * @return Boolean
	 */
	public boolean excluirItensDeUmaComanda(String NroMesa) {
		boolean retorno = true;
		try{
			// Removes only rows whose COMANDAMESA equals NroMesa exactly. When no row matches,
			// nothing is deleted and the result is still true.
			mDb.delete("ITECOMANDA", "COMANDAMESA=?", new String[]{NroMesa});
    	}catch(Exception e){
			retorno = false;
			Log.e("BdAdptIteComana.excluirItensDeUmaComanda", ""+e.getMessage());
    	}
		return retorno;
	}
	/**
	 * Cadastra uma lista de itens comanda no banco de dados
	 * @param List<IteComanda> itenscomanda
	 * @return Boolean
	 */
	public boolean cadastrarItensComanda(List<IteComanda> itenscomanda){
		boolean retorno = true;
		
		try {
			// A null list inserts nothing and still returns true.
			if (itenscomanda != null) {
				// Rows go in one at a time with no transaction, so if an item throws partway
				// through, the rows already inserted stay and the method returns false.
				for (IteComanda item : itenscomanda) {
					ContentValues initialValues = new ContentValues();
					initialValues.put("COMANDAMESA", item.getComandaMesa());
					initialValues.put("ITEM", item.getItem());
					initialValues.put("CODIGOPRODUTO", item.getCodigoProduto());
					initialValues.put("DESCRICAOPRODUTO", item.getDescricaoProduto());
					initialValues.put("UNDPRODUTO", item.getUNDProduto());
					initialValues.put("QTD", item.getQTD());
					initialValues.put("VALORUNITA", item.getValorUnita());
					initialValues.put("VALORTOTAL", item.getValorTotal());
					initialValues.put("CANCELADO", item.getCancelado());
					// Date and time are stored as epoch milliseconds, which buscarItensComanda
					// turns back into Date and Time. A null date or time throws
					// NullPointerException here and ends the loop.
					initialValues.put("DATALANCAMENTO", item.getDataLancamento().getTime());
					initialValues.put("HORALANCAMENTO", item.getHoraLancamento().getTime());
					initialValues.put("IMPRESSOCOZINHA", item.getImpressoCozinha());
					initialValues.put("GARCOMVENDEDOR", item.getGarcomVendedor());
					initialValues.put("MESADESTINO", item.getMesaDestino());
					initialValues.put("MESAORIGEM", item.getMesaOrigem());
					initialValues.put("TRANSFERIDO", item.getTransferido());
					initialValues.put("COMISSAO", item.getComissao());
					initialValues.put("PERCOMISSAO", item.getPerComissao());
					initialValues.put("ADICIONAIS", item.getAdicionais());
					initialValues.put("VALOR_ADICIONAIS", item.getValorAdicionais());
					// insert signals a failed row by returning -1 rather than by throwing, so such
					// a row does not turn the result to false.
					mDb.insert("ITECOMANDA", null, initialValues);
				}
			}
		} catch (Exception e) {
			retorno = false;
			Log.e("BdAdptIteComana.cadastrarItensComanda", ""+e.getMessage());
		}
		return retorno;
	}
	
	/**
	 * Works like cadastrarItensComanda, but writes only items whose getAtivo() is 1 and leaves
	 * DATALANCAMENTO and HORALANCAMENTO out of each row, so a null date or time cannot stop this
	 * loop.
	 */
	public boolean DEMOcadastrarItensComanda(List<IteComanda> itenscomanda){
		boolean retorno = true;
		
		try {
			if (itenscomanda != null) {
				Log.w("DEMOcadastrarItensComanda","Entrou para cadastrar "+itenscomanda.size());
				for (IteComanda item : itenscomanda) {
					
					// Example: a list whose items have ativo values 1, 0 and 1 produces two
					// inserted rows.
					if (item.getAtivo()==1) {
						Log.w("DEMOcadastrarItensComanda", "Produto: "+item.getDescricaoProduto());
						ContentValues initialValues = new ContentValues();
						initialValues.put("COMANDAMESA", item.getComandaMesa());
						initialValues.put("ITEM", item.getItem());
						initialValues.put("CODIGOPRODUTO", item.getCodigoProduto());
						initialValues.put("DESCRICAOPRODUTO", item.getDescricaoProduto());
						initialValues.put("UNDPRODUTO", item.getUNDProduto());
						initialValues.put("QTD", item.getQTD());
						initialValues.put("VALORUNITA", item.getValorUnita());
						initialValues.put("VALORTOTAL", item.getValorTotal());
						initialValues.put("CANCELADO", item.getCancelado());
						initialValues.put("IMPRESSOCOZINHA", item.getImpressoCozinha());
						initialValues.put("GARCOMVENDEDOR", item.getGarcomVendedor());
						initialValues.put("MESADESTINO", item.getMesaDestino());
						initialValues.put("MESAORIGEM", item.getMesaOrigem());
						initialValues.put("TRANSFERIDO", item.getTransferido());
						initialValues.put("COMISSAO", item.getComissao());
						initialValues.put("PERCOMISSAO", item.getPerComissao());
						initialValues.put("ADICIONAIS", item.getAdicionais());
						initialValues.put("VALOR_ADICIONAIS", item.getValorAdicionais());
						mDb.insert("ITECOMANDA", null, initialValues);
					}
				}
			}else{
				Log.w("BdAdptIteComana.DEMOcadastrarItensComanda", "nulo");
			}
			Log.w("BdAdptIteComana.DEMOcadastrarItensComanda", "Fim");
			
		} catch (Exception e) {
			retorno = false;
			Log.e("BdAdptIteComana.DEMOcadastrarItensComanda", ""+e.getMessage());
		}
		return retorno;
	}
	
	/**
	 * Busca os itens da comanda/mesa pelo numero comandaMesa
	 * @param comandaMesa
	 * @return List<IteComanda>
	 */
	public List<IteComanda> buscarItensComanda(String comandaMesa){
		// The list is created before the query, so a failure still returns a list: either empty or
		// holding the rows read before the error.
		List<IteComanda> itens = new ArrayList<IteComanda>();
		try{
	        	// The column order in this select fixes the indexes 0 to 22 used below; adding or
	        	// moving a column means renumbering both the log call and the constructor call.
	        	Cursor c = mDb.rawQuery("select COMANDAMESA, ITEM, CODIGOPRODUTO, DESCRICAOPRODUTO, UNDPRODUTO, QTD, VALORUNITA, VALORTOTAL, "
	        			+ "CANCELADO, DATALANCAMENTO, HORALANCAMENTO, IMPRESSOCOZINHA, GARCOMVENDEDOR, MESADESTINO, MESAORIGEM, TRANSFERIDO, COMISSAO,"
	        			+ " PERCOMISSAO, ADICIONAIS, VALOR_ADICIONAIS, PRONTO,OPERADOR, OBS FROM ITECOMANDA WHERE COMANDAMESA=?",
		        		new String[]{comandaMesa});	        	
        
	        if (c != null) {
	        	Log.w("buscarItensComanda", "Items da MESA="+comandaMesa);
	        	
	            // On an empty result, moveToFirst leaves the cursor after the last row, so the
	            // loop body never runs and the list stays empty.
	            c.moveToFirst();
	            while (c.isAfterLast() == false) {
	            	
	            	// Logs the same values that are passed to the constructor below, except OBS.
	            	Log.w("buscarItensComanda",  
	                		 	"- mesa="+c.getString(0)+
	                		"\n- item="+ c.getInt(1)+
	                		"\n- codigo="+ c.getString(2)+
	                		"\n- desc="+  c.getString(3)+
	                		"\n- und="+  c.getString(4)+
	                		"\n- grupo="+
	                		"\n- qtd="+ c.getFloat(5)+
	                		"\n- ValUnit=" + c.getDouble(6)+
	                		"\n- ValTot=" + c.getDouble(7)+
	                		"\n- Canc=" + c.getInt(8)+
	                		"\n- DatLan=" + new Date( c.getLong(9))+
	                		"\n- HorLan=" + new Time( c.getLong(10))+
	                		"\n- Cozinha=" + c.getInt(11)+
	                		"\n- Garcom=" + c.getString(12)+
	                		"\n- MesaDest=" + c.getString(13)+
	                		"\n- MesaOrig=" + c.getString(14)+
	                		"\n- Transf=" + c.getInt(15)+
	                		"\n- Comissao=" + c.getDouble(16)+
	                		"\n- PerComissao=" + c.getFloat(17)+
	                		"\n- Adicionais=" + c.getString(18)+
	                		"\n- Jacad=1"+
	                		"\n- Alterado=0"+
	                		"\n- Ativo=1"+
	                		"\n- ValorAdicionais=" + c.getDouble(19) +
	                		"\n- Pronto=" + c.getInt(20) +
	                		"\n- Operador="+c.getString(21));
	            	
	            	// Fields that have no column get fixed values: an empty group, Jacad 1,
	            	// Alterado 0 and Ativo 1. Every item read back therefore counts as active,
	            	// which is the value DEMOcadastrarItensComanda checks.
	            	itens.add(new IteComanda(
		                		 	 c.getString(0)//getComandaMesa()
		                			,c.getInt(1)//getItem()
		                			,c.getString(2)//getCodigoProduto()
		                			,c.getString(3)//getDescricaoProduto()
		                			,c.getString(4)//getUNDProduto()
		                			,""//getGrupoProduto()
		                			,c.getFloat(5)//getQTD()
		                			,c.getDouble(6)//getValorUnita()
		                			,c.getDouble(7)//getValorTotal()
		                			,c.getInt(8)//getCancelado()
		                			,new Date( c.getLong(9))//getDataLancamento()
		                			,new Time( c.getLong(10))//getHoraLancamento()
		                			,c.getInt(11)//getImpressoCozinha()
		                			,c.getString(12)//getGarcomVendedor()
		                			,c.getString(13)//getMesaDestino()
		                			,c.getString(14)//getMesaOrigem()
		                			,c.getInt(15)//getTransferido()
		                			,c.getDouble(16)//getComissao()
		                			,c.getFloat(17)//getPerComissao()
		                			,c.getString(18)//getAdicionais()
		                			,1//getJacad()
		                			,0//getAlterado()
		                			,1//getAtivo()
		                			,c.getDouble(19)//getValorAdicionais()
		                			,c.getInt(20)//pronto
		                			,c.getString(21)//getOperador()
		                			,c.getString(22))//obs
	                		);
	            			c.moveToNext();
	            }
	        }
	    	c.close();
	        } catch (Exception e) {
	        	Log.e("BdAdptIteComana.buscarItensComanda", ""+e.getMessage());			
			}
		return itens;
	}
	/**
	 * Soma a quantidade consumida de um produto, exceto na mesa NroMesaAberta
	 * @param CodigoProduto
	 * @param NroMesaAberta
	 * @return float
	 * */
	public float buscarQtdComsumida(String CodigoProduto, String NroMesaAberta){
		// Stays 0 when the query throws.
		float QtdSomada = 0;
		try {
			Log.w("buscarQtdComsumida", "CodigoProduto="+CodigoProduto);
			Log.w("buscarQtdComsumida", "NroMesaAberta="+NroMesaAberta);
			// Sums QTD over every row for this product whose comanda is not NroMesaAberta.
			// Cancelled rows are counted too, since CANCELADO is not filtered, and rows with a
			// null COMANDAMESA are left out, because <> against null is never true. Example: QTD 2
			// on comanda 5 and 3 on comanda 7, with NroMesaAberta "5", gives 3.
			Cursor mCount= mDb.rawQuery("select sum(QTD) from ITECOMANDA where CODIGOPRODUTO=? and COMANDAMESA<>?", new String[]{CodigoProduto, NroMesaAberta});
			mCount.moveToFirst();
			// sum() over no matching rows yields NULL, which getFloat reads as 0.
			QtdSomada = mCount.getFloat(0);
			mCount.close();
			Log.w("buscarQtdComsumida", "soma "+QtdSomada);
			
		} catch (Exception e) {
			Log.e("BdAdptIteComana.buscarQtdComsumida", ""+e.getMessage());						
		}
		return QtdSomada;
	}
	
    /**
     * Opens the shared database file; onCreate and onUpgrade are empty, so this helper creates and
     * changes nothing.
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
