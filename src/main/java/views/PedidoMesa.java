/*
 * Edits one table's order: it takes the order header, items, Garcom, reservation and items already
 * moved elsewhere from the intent, lists the active items with check boxes, and lets the user
 * cancel or move checked items, change occupants, edit a note or ask for a print. Cancel and
 * transfer change items and header totals in memory, then rebuild the list. All outside work runs
 * in the inner background task, whose request is picked by acaoSocket set just before execute(): 1
 * saves the order, 2 sends a table status, 8 asks for a print. Demo mode writes the local database
 * instead of the cashier PC's socket.
 */
package views;

import adapters.CancelarTransferirItens_ListAdapter;
import adapters.DBAdapterCMDConfiguracoes;
import adapters.DBAdapterCMDReservas;
import adapters.DBAdapterCabComanda;
import adapters.DBAdapterClientes;
import adapters.DBAdapterDispositivos;
import adapters.DBAdapterIteComanda;
import adapters.DBAdapterUser_Acesso;
import adapters.ProdutosPedido_ListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import classes.CMDReserva;
import classes.CabComanda;
import classes.Cliente;
import classes.Garcom;
import classes.IteComanda;
import classes.ListaComandas;
import classes.ListaItensComanda;
import classes.ListaReservas;
import classes.ObjectInputStreamCaixa;

import daldenex.gfood.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PedidoMesa extends Activity {
	/**
	 * Garcom received in the intent; its name is written onto the header as vendor on save, and it
	 * may be null.
	 */
	Garcom garcomSel;
	ImageButton btmenosocupantes;
	ImageButton btmaisocupantes;
	ImageButton BtnVolta;
	ImageButton BtnAddProd;
	ImageButton BtnExcluir;
	ImageButton BtnTransf;
	ImageButton BtnOk;
	ImageButton BtnInfo;
	ImageButton BtnImprimir;
	ImageButton BtnCliente;
	TextView tvmesa;
	TextView tvocupantes;
	TextView tvvalortotal;
	ListView lvprodutos;
	boolean Demonstracao;
	/**
	 * The most recently started background task; code that leaves the screen cancels it if still
	 * running, and its onPostExecute compares itself with this field.
	 */
	ConnectionSocket socket;
	private final int VERINFO_ID=1;
	private final int CANCELAR_ID=2;
	Dialog popupCarregando;
	/**
	 * Every item of this table's order, active or not; cancel and transfer edit these objects in
	 * place, and the whole list is sent on save.
	 */
	ListaItensComanda itensComanda;
	/**
	 * Items moved to other tables during this visit; each transfer appends to it, it is sent with
	 * the order on save and it is handed on to the product screen.
	 */
	ListaItensComanda itensComandaTransferidos;
	CMDReserva reserva;
	List<Cliente> clientes=new ArrayList<Cliente>();
	/**
	 * Product subtotal of the order, copied from the header each time the list is rebuilt and
	 * shown in the info dialog, as is the commission below.
	 */
	Double vValorProdutos;
	Double vValorComissao;
	String mesaAtual="";
	int idDavAtual=0;		// IdDav recebido do servidor
	String pObs_mesa="";
	String sCliente="";
	CabComanda comanda=null;
	List<CMDReserva> reservas=null;
	List<CabComanda> comandas=null;
	/**
	 * Cashier PC address read from the local device table; read again before each cancel.
	 */
	String ipCaixa="";
	String usuario="";
	/**
	 * Occupant count, kept at 1 or more by the minus button; replaced by the header's count
	 * whenever the list is rebuilt with an order present.
	 */
	int ocupantes=1;
	boolean imprimirConferencia=false;
	/**
	 * Static so the static GerenciaSelecaoProdutos can reach them: produtos holds the order's
	 * items to look selections up by item number, produtosselecionados the checked ones. onCreate
	 * and each cancel or transfer replace both lists.
	 */
	static List<IteComanda> produtos=new ArrayList<IteComanda>();
	static List<IteComanda> produtosselecionados=new ArrayList<IteComanda>();
	DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("pt","BR"));
	NumberFormat nfquant = new DecimalFormat("#.##", dfs);
	NumberFormat nfvalor = new DecimalFormat("#,##0.00", dfs);
	/**
	 * Order total split by occupants, for example 90.00 over 3 occupants gives 30.00; recomputed
	 * when occupants change, when the list is rebuilt and when the info dialog opens.
	 */
	Double vValorOcupante=0.00;
	int acaoSocket=0;			// 1-Enviar Pedido
								// 2-Mudar Status da Mesa (Abrir, Ocupar, Liberar)
								// 8-Imprimir conferencia
	
	int iStatusID=3;		// ID do Status da Comanda (3-Atendendo)
	/**
	 * Status the order had on arrival, left at 0 when no order was received; BotaoCancelar sends
	 * it back to restore the table.
	 */
	int iStatusINI=0;									//Status original
	/**
	 * Item count when the screen opened; set only when an order was received.
	 */
	int iQtdProdINI=0;
	
	
    /**
     * Reads the intent extras, wires the buttons, loads clients, the cashier address and the
     * configuration from the local database, and in live mode tells the server the table is being
     * served before drawing the items. Any exception shows an error whose OK leaves for the tables
     * screen through SairTela.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	
    	try {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.pedido);
	        // The selection lists are static and outlive this screen, so they are reset here;
	        // otherwise items from a table opened earlier could remain selected.
	        produtos=new ArrayList<IteComanda>();
	        produtosselecionados=new ArrayList<IteComanda>();
	        
	        // Recebe atributos
	        Demonstracao = getIntent().getExtras().getBoolean("DEMO",false);
	        mesaAtual = getIntent().getExtras().getString("MESA");
	        comanda = (CabComanda)getIntent().getExtras().getSerializable("COMANDA");   
	        // ITENSCOMANDA must be present, since its items are copied into produtos right below.
	        itensComanda = (ListaItensComanda)getIntent().getExtras().getSerializable("ITENSCOMANDA");
	        garcomSel = (Garcom)getIntent().getExtras().getSerializable("GARCOM");
	        reserva=(CMDReserva)getIntent().getExtras().getSerializable("RESERVA");
        	itensComandaTransferidos = (ListaItensComanda)getIntent().getExtras().getSerializable("ITENSCOMANDATRANSFERIDOS");  
	        
	        // Montar a lista de produtos
	        produtos.addAll(itensComanda.getItensComanda());
	        
	        // Montando a Tela
	        tvmesa=(TextView)findViewById(R.id.pedido_tvmesa);
	        tvmesa.setText(mesaAtual);
	        tvocupantes=(TextView)findViewById(R.id.pedido_tvocupantes);
	        btmenosocupantes=(ImageButton)findViewById(R.id.pedido_btmenosocupantes);
	        btmaisocupantes=(ImageButton)findViewById(R.id.pedido_btmaisocupantes);
	        // Lowering stops at 1. The per-occupant value is only recomputed when the order total
	        // is positive: a total of 90.00 going from 3 to 2 occupants gives 45.00.
	        btmenosocupantes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (ocupantes>1) ocupantes--;
					tvocupantes.setText(""+ocupantes);
					
					vValorOcupante=0.00;
					if (comanda!=null){
						if (comanda.getTotal()>0) {
							vValorOcupante=comanda.getTotal()/ocupantes;
						}
					}
				}
			}); 
	        btmaisocupantes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// No upper bound; with a total of 90.00, going from 2 to 3 occupants sets the
					// per-occupant value to 30.00.
					ocupantes++;
					tvocupantes.setText(""+ocupantes);
					
					vValorOcupante=0.00;
					if (comanda!=null){
						if (comanda.getTotal()>0) {
							vValorOcupante=comanda.getTotal()/ocupantes;
						}
					}
				}
			}); 
	        
	        
	        // Buscar todos os clientes
			DBAdapterClientes dbclientes = new DBAdapterClientes(getApplicationContext());
			// Clients are loaded once so the add-product handler can turn the order's client name
			// into a client code.
			dbclientes.open();
			clientes=dbclientes.buscarClientes();
			dbclientes.close();
	        
	        lvprodutos=(ListView)findViewById(R.id.pedido_lvprodutos);
	        tvvalortotal=(TextView)findViewById(R.id.pedido_tvValorTotal);
	        BtnAddProd = (ImageButton) findViewById(R.id.pedido_BtnAddProd);
	        BtnTransf = (ImageButton) findViewById(R.id.pedido_btnTransf);
	        BtnExcluir = (ImageButton) findViewById(R.id.pedido_btnExcluir);
	        BtnVolta = (ImageButton) findViewById(R.id.pedido_btcancelar);
	        BtnOk = (ImageButton) findViewById(R.id.pedido_btnOk);
	        BtnImprimir = (ImageButton) findViewById(R.id.PedidoBtnImprimir);
	        BtnCliente = (ImageButton) findViewById(R.id.pedido_btnCliente);
	        BtnCliente.setVisibility(View.INVISIBLE);
	        BtnInfo = (ImageButton) findViewById(R.id.pedido_btnInfo);
            
	        BtnAddProd.setOnClickListener(onClickAdicionarProduto);
	        BtnExcluir.setOnClickListener(onClickCancelarItem);
	        BtnTransf.setOnClickListener(onClickTransferirItem);
	        BtnVolta.setOnClickListener(onClickCancelar);
	        BtnOk.setOnClickListener(onClickOk);
	        BtnImprimir.setOnClickListener(onClickImprimir);
	        BtnCliente.setOnClickListener(onClickCliente);
	        BtnInfo.setOnClickListener(onClickInfo);

	        // Recebe o IP do PC Caixa
	        DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext());
	        dbdispositivos.open();
	        // Cashier PC address for the socket, and the user name used by the permission checks
	        // of cancel and transfer.
	        ipCaixa = dbdispositivos.buscarIPPcCaixa();
	        usuario = dbdispositivos.buscarUSUARIO();
	        dbdispositivos.close();
          
	        // Carrega as observações
	        pObs_mesa="";
	        // The original status and item count are read only when an order came in; otherwise
	        // they stay 0, which BotaoCancelar takes as a free table.
	        if (comanda!=null){
	        	iStatusINI=comanda.getStatusID();
	        	iQtdProdINI=itensComanda.getItensComanda().size();
	        	if (comanda.getObs()!=null){
		        	pObs_mesa=comanda.getObs().toString();
		        }  
	        }

	        // Verifica a configuração PAF-ECF
			DBAdapterCMDConfiguracoes dbconf = new DBAdapterCMDConfiguracoes(getApplicationContext());
			dbconf.open();
			// A PAF-ECF value of 1 hides the print button; any other value shows it.
			int pafecf=dbconf.buscarConfiguracoes().getPafEcf();
			dbconf.close();
        		// PAF = 1 = SIM
            if (pafecf==1){
            	BtnImprimir.setVisibility(View.INVISIBLE);
            } else {
            	BtnImprimir.setVisibility(View.VISIBLE);
            }        
	        
	        // In live mode the table is marked as being served (status 3) on the server; that
	        // reply also yields the IdDav later used for printing. acaoSocket has to be set before
	        // execute(), because the task reads it in the background.
	        if (!Demonstracao) {
		        	iStatusID=3;		// 3-Atendendo
		        	acaoSocket=2;
		    		socket=new ConnectionSocket();
					socket.execute();
	        }
	        
	        // Mostrar produtos do pedido
	        montarListaProdutosPedido();
	        
    	} catch (Exception e) {
    		new AlertDialog.Builder(this).setMessage("Erro ao criar Tela da Aplicação!\n"+e.getMessage())
			.setCancelable(false).setIcon(R.drawable.erro).setTitle("ERRO").setNeutralButton("OK", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			    	 SairTela();
			     }
			}).create().show();
    	}
    	
    }
    
    /**
     * Rebuilds the item list and totals from the header and itensComanda; it runs after every
     * cancel or transfer and before a save. Only items with Ativo 1 get a row, so fully moved
     * items vanish while cancelled ones stay listed. Each check box takes the item number as its
     * view id, the same key GerenciaSelecaoProdutos matches on. Without an order, or with no
     * items, totals show zero and cancel and transfer are hidden.
     */
    private void montarListaProdutosPedido(){
    	
    	try {
    	// ====================================	MONTAR A LISTA ==============================================
    	
    		if (comanda!=null){
    			// The header's occupant count overrides any change made with the plus and minus
    			// buttons.
    			ocupantes=comanda.getOcupantes();
    			tvocupantes.setText(""+ocupantes);
    			// The client name is kept for the add-product screen, except the default name
    			// Consumidor, which leaves sCliente as it was.
    			if (comanda.getNome()!=null){
    				if (!comanda.getNome().equals("Consumidor")){
    					sCliente=comanda.getNome();
    				}
    			}
    			
    			if (itensComanda.getItensComanda().size()>0){
    				
    				List<CheckBox> listcheckprodutos = new ArrayList<CheckBox>();
    				List<IteComanda> listitenscomanda = new ArrayList<IteComanda>();
    				
    				for (IteComanda item : itensComanda.getItensComanda()) {
    					
    					// Mostrar apenas os ativos
    					if (item.getAtivo()==1){
    						CheckBox check = new CheckBox(getApplicationContext());
    						check.setText(item.getDescricaoProduto());
    						check.setId(item.getItem());
    						listcheckprodutos.add(check);
    						listitenscomanda.add(item);
    					}
    				}
    				
    				// Monta a Lista
    				if (listitenscomanda.size()>0){
						// When every item is inactive the list is emptied, but the totals and the
						// cancel and transfer buttons still follow this branch.
						ProdutosPedido_ListAdapter adapter = new ProdutosPedido_ListAdapter(
								PedidoMesa.this, listitenscomanda,
								listcheckprodutos);
						lvprodutos.setAdapter(adapter);
			       } else {
    				lvprodutos.setAdapter(null);
    			}
					
    				
    				// Coloca os valores na tela
	    			vValorProdutos=comanda.getTotalProdutos();
	    			vValorComissao=comanda.getComissao();
	    			// The split uses the current occupants, for example 100.00 for 4 occupants
	    			// gives 25.00; it is computed before a negative total is clamped below.
	    			vValorOcupante=comanda.getTotal()/ocupantes;
					// A total at or below zero is stored as 0.00 so the label never shows a
					// negative amount.
					if (comanda.getTotal()<=0){
						comanda.setTotal(0.00);
					}
					tvvalortotal.setText(nfvalor.format(comanda.getTotal()));
    				BtnExcluir.setVisibility(View.VISIBLE);
    				BtnTransf.setVisibility(View.VISIBLE);
    			} else {
    				// Nenhum produto no pedido, limpar lista
    				lvprodutos.setAdapter(null);
    				vValorProdutos=0.00;
        			vValorComissao=0.00;
        			vValorOcupante=0.00;
        			tvvalortotal.setText(nfvalor.format(0));
    				BtnExcluir.setVisibility(View.INVISIBLE);
    				BtnTransf.setVisibility(View.INVISIBLE);
    			}
    		//                ====================================	SEM COMANDA PARA ESTA MESA ==============================================
    		} else {
    			// Nenhum produto no pedido, limpar lista
    			tvocupantes.setText(""+ocupantes);
				lvprodutos.setAdapter(null);
				vValorProdutos=0.00;
    			vValorComissao=0.00;
    			vValorOcupante=0.00;
    			tvvalortotal.setText(nfvalor.format(0));
				BtnExcluir.setVisibility(View.INVISIBLE);
				BtnTransf.setVisibility(View.INVISIBLE);
    		}
    	} catch(Exception e){
			new AlertDialog.Builder(this).setMessage("Erro ao montar produtos vendidos!\n"+e.getMessage().toString())
			.setCancelable(false).setIcon(R.drawable.erro).setTitle("ERRO").setNeutralButton("OK", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int id) {
			    	 SairTela();
			     }
			}).create().show();
    	}
    	
    }
    
    // *********************************  ADICIONAR PRODUTO *******************************************
    View.OnClickListener onClickAdicionarProduto = new View.OnClickListener() {
		// Finds the order's client by a case-insensitive name match, falling back to code 000000
		// and name Consumidor, then hands all of this screen's state to the product-selection
		// screen and closes this one. A running task is cancelled first, so its result no longer
		// comes back through onPostExecute.
		public void onClick(View v) {
			
			// Verifica qual é o código do cliente selecionado
			String strCliente=sCliente;
			String strCodigoCliente="000000";
			String strNomeCliente="Consumidor";
			for (Cliente c : clientes) {

				if (strCliente.toLowerCase().equals(c.getNome().toLowerCase())) {
					strCodigoCliente=c.getCodigo();
					strNomeCliente=c.getNome();
					break;
				}

			}
			
        	// Disabled so a second tap cannot start the product screen twice.
        	BtnAddProd.setEnabled(false);
        	if (socket!=null){
	    		if (socket.getStatus()!=Status.FINISHED){
	    			socket.cancel(true);
	    		}
	    	}
            Intent i = new Intent(PedidoMesa.this, AdicionarProduto_SelProduto.class);
            Bundle b = new Bundle();
            b.putBoolean("DEMO", Demonstracao);
            b.putString("MESA", mesaAtual);
            b.putInt("OCUPANTES", ocupantes);
            b.putString("CODIGOCLIENTE", strCodigoCliente);
            b.putString("NOMECLIENTE", strNomeCliente);
            b.putSerializable("COMANDA", comanda);
            b.putSerializable("ITENSCOMANDA", itensComanda);
            b.putSerializable("GARCOM", garcomSel);
            b.putSerializable("RESERVA", reserva);
            b.putSerializable("ITENSCOMANDATRANSFERIDOS", itensComandaTransferidos);
            i.putExtras(b);
            // The edits made here so far travel only in the bundle; this screen is finished before
            // the next one starts.
            finish();
            startActivity(i);
		}
    };

    // *********************************  CANCELAR UM ITEM DE UM PEDIDO EXISTENTE *******************************************
    View.OnClickListener onClickCancelarItem = new View.OnClickListener() {
		// Cancels all or part of each checked item after a permission check and a quantity dialog.
		// In demo mode permission is always granted; otherwise the user needs the Item - Cancelar
		// right under Comandas.
		public void onClick(View v) {
			
			try {
				boolean permissao=true;
				
				if (!Demonstracao){
					DBAdapterUser_Acesso dbuser_acesso = new DBAdapterUser_Acesso(getApplicationContext());
					dbuser_acesso.open();
					permissao=dbuser_acesso.TemPermissao(usuario,"Comandas","Item - Cancelar");
					dbuser_acesso.close();
				}
				
				// Sem permissão, somente itens ainda não cadastrados podem ser cancelados
				if (!permissao){
					// Without the right the cancel is still allowed, but only while none of the
					// checked items has JaCadastrado 1.
					permissao=true;
					for (IteComanda item : produtosselecionados){
						if (item.getJaCadastrado()==1){
							permissao=false;
							break;
						}
					}
				}
				
				if (!permissao){
					MensagemOK("Aviso", "Seu usuário não tem permissão para esta operação!", R.drawable.atencao);
				} else if (produtosselecionados.size()>0){
							// The dialog's list adapter holds one typed quantity per checked item,
							// in produtosselecionados order.
							final Dialog dialog = new Dialog(PedidoMesa.this);
							dialog.setContentView(R.layout.popup_cancelaritem);
							dialog.setTitle("Cancelar Itens");
							ListView lvCancelarProdutos = (ListView) dialog.findViewById(R.id.popupcancelaritem_lvProdutos);
							
							final CancelarTransferirItens_ListAdapter adapter = new CancelarTransferirItens_ListAdapter(getApplicationContext(),produtosselecionados);
							lvCancelarProdutos.setAdapter(adapter);
						       
							// Ações do botão 'Cancelar'
							Button btCancelarItens = (Button) dialog.findViewById(R.id.popupcancelaritem_btCancelarItens);
							btCancelarItens.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									
									// Verificar se as quantidades informadas não são maiores do que os itens existentes
									boolean continua=true;
									
									// Recebe o IP do PC Caixa
									DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext());
									dbdispositivos.open();
									// The operator read here is stamped on every item changed by
									// this cancel.
									ipCaixa = dbdispositivos.buscarIPPcCaixa();
									String sOperador=dbdispositivos.buscarUSUARIO();
									dbdispositivos.close();
									
									// Verificar a qtd a cancelar com as existentes em cada produto
									for (IteComanda item : produtosselecionados){
										// The list keeps each row's quantity, also for a row scrolled out of sight
										String quantaux=adapter.getQuantidade(produtosselecionados.indexOf(item));
										if (quantaux.equals("")) quantaux="0";
										float quant;
										// Text that is no number, such as a lone separator, is an invalid quantity too
										try { quant = Float.parseFloat(quantaux.replace(',', '.')); } catch (NumberFormatException e) { quant = 0; }
										// Rejects 0 and anything above the item's quantity; one
										// bad row stops the whole cancel before any item is
										// touched.
										if (quant==0 || quant > item.getQTD()) {
											Toast.makeText(PedidoMesa.this, "Quantidades Inválidas!", Toast.LENGTH_LONG).show();
											continua=false;
											break;
										}
									}
									
									if (continua){
										
										for (IteComanda item : produtosselecionados){
											String quantaux=adapter.getQuantidade(produtosselecionados.indexOf(item));
											// Parsing here cannot fail, since the loop above
											// accepted every row.
											float quant = Float.parseFloat(quantaux.replace(',', '.'));
											// A full cancel keeps the item but flags it Cancelado
											// and Alterado, then takes its whole value and
											// commission off the header: an item of 22.00 with
											// 2.20 commission turns a 100.00 subtotal into 78.00,
											// and the total is rebuilt as subtotal plus
											// commission.
											if (quant==item.getQTD()){
												//Cancela toda a quantidade
												for (IteComanda itemComanda : itensComanda.getItensComanda()){
													if (itemComanda.getItem()==item.getItem()){
														itemComanda.setCancelado(1);		// Marca como cancelado para ser exibido diferenciado
														itemComanda.setAlterado(1);
														itemComanda.setOperador(sOperador);		// Salva o operador que fez o cancelamento.
														break;
													}
												}
												
												// Atualiza valor total
												comanda.setTotalProdutos(comanda.getTotalProdutos()-item.getValorTotal());
												comanda.setComissao(comanda.getComissao()-item.getComissao());
												comanda.setTotal(comanda.getTotalProdutos()+comanda.getComissao());
												
											} else {
												//Cancela parte da quantidade
												
												// Atualiza a quantidade no pedido
												for (IteComanda itemComanda : itensComanda.getItensComanda()){
													if (itemComanda.getItem()==item.getItem()){
														// Partial cancel: the kept part is repriced from
														// unit price and remaining quantity plus the full
														// add-ons value. Cancelling 1 of 3 at 10.00 with
														// 2.00 add-ons and 10% commission leaves 2 units
														// worth 22.00 with 2.20 commission.
														itemComanda.setQTD(itemComanda.getQTD()-quant);
														itemComanda.setValorTotal(itemComanda.getValorUnita()*itemComanda.getQTD()+itemComanda.getValorAdicionais());
														// Calcula a comissão em cima do novo valor total
														itemComanda.setComissao((float) (itemComanda.getValorTotal()*(itemComanda.getPerComissao()/100)));
														itemComanda.setOperador(sOperador);
														itemComanda.setAlterado(1);
														break;
													}
												}
												
												// Cria um item cancelado com a quantidade cancelada
												IteComanda itemCancelado=new IteComanda(item.getComandaMesa(),
														itensComanda.getItensComanda().size()+1, 
														item.getCodigoProduto(), 
														item.getDescricaoProduto(), 
														item.getUNDProduto(),
														item.getGrupoProduto(), 
														quant, 
														item.getValorUnita(),
														item.getValorUnita()*quant, 
														1, 
														item.getDataLancamento(), 
														item.getHoraLancamento(), 
														item.getImpressoCozinha(), 
														item.getGarcomVendedor(), 
														item.getMesaDestino(), 
														item.getMesaOrigem(), 
														item.getTransferido(), 
														(float) (item.getValorUnita()*quant*(item.getPerComissao()/100)),
														item.getPerComissao(),
														item.getAdicionais(),
														0,
														0,
														1,
														item.getValorAdicionais(),
														item.getPronto(),			
														sOperador,
														item.getObs());
												// The cancelled part becomes a new item numbered one
												// past the current item count, holding the cancelled
												// quantity at unit price without add-ons; in the
												// example above it is worth 10.00 with 1.00
												// commission, and exactly those amounts leave the
												// header.
												itensComanda.getItensComanda().add(itemCancelado);
												comanda.setTotalProdutos(comanda.getTotalProdutos()-itemCancelado.getValorTotal());
												comanda.setComissao(comanda.getComissao()-itemCancelado.getComissao());
												comanda.setTotal(comanda.getTotalProdutos()+comanda.getComissao());
											}
											
										}
									
										// The lookup list is rebuilt from itensComanda and the
										// selection emptied before redrawing, so produtos matches
										// the new rows and nothing stays selected.
										dialog.dismiss();
										produtos=new ArrayList<IteComanda>();
										produtos.addAll(itensComanda.getItensComanda());
										produtosselecionados=new ArrayList<IteComanda>();
										
										// Mostrar produtos do pedido
										montarListaProdutosPedido();
									}
								}
							});

							// Ações do botão 'Fechar'
							Button btFechar = (Button) dialog.findViewById(R.id.popupcancelaritem_btFechar);
							btFechar.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							dialog.show();
				} else {
					MensagemOK("Aviso", "Não existe item selecionado!", R.drawable.atencao);
				}
			} catch (Exception e) {
				// Any exception during setup or the permission check is shown in a message while
				// the screen stays open.
				MensagemOK("ERRO", "Erro ao Cancelar Item!\n"+e.getMessage(), R.drawable.erro);
			}
		}
    };

    // *********************************  TRANSFERIR UM ITEM OU MAIS DE UM DESTE PEDIDO *****************************************

    View.OnClickListener onClickTransferirItem = new View.OnClickListener() {
		// Moves all or part of each checked item to another table after the Item - Transferir
		// permission check, which demo mode always passes. Moved amounts leave this order's totals
		// and become new entries in itensComandaTransferidos, addressed to the target table.
		public void onClick(View v) {
			try {
			boolean permissao=true;
			
			if (!Demonstracao){
				DBAdapterUser_Acesso dbuser_acesso = new DBAdapterUser_Acesso(getApplicationContext());
				dbuser_acesso.open();
				permissao=dbuser_acesso.TemPermissao(usuario,"Comandas","Item - Transferir");
				dbuser_acesso.close();
			}
			
			if (!permissao){
				MensagemOK("Aviso", "Seu usuário não tem permissão para esta operação!", R.drawable.atencao);
			} else {
				
			if (produtosselecionados.size()>0){
				
				// Janela para informar a mesa destino
				final Dialog dialog = new Dialog(PedidoMesa.this);
				dialog.setContentView(R.layout.popup_transferiritem);
				dialog.setTitle("Transferir Itens");
				
				final EditText txt_mesaDestino = (EditText) dialog.findViewById(R.id.popuptransferiritem_etMesaDestino);
				txt_mesaDestino.setText("");
				
				ListView lvTransferirProdutos = (ListView) dialog.findViewById(R.id.popuptransferiritem_lvProdutos);
				
				// As in cancel, typed quantities are read by each item's position in
				// produtosselecionados.
				final CancelarTransferirItens_ListAdapter adapter = new CancelarTransferirItens_ListAdapter(getApplicationContext(),produtosselecionados);
				lvTransferirProdutos.setAdapter(adapter);
				
				// Ações do botão 'Transferir'
				Button btTransferirItens = (Button) dialog.findViewById(R.id.popuptransferiritem_btTransferirItens);
				btTransferirItens.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						
						// Verificar se as quantidades informadas não são maiores do que os itens existentes
						boolean continua=true;
						
						for (IteComanda item : produtosselecionados){
							// The list keeps each row's quantity, also for a row scrolled out of sight
							String quantaux=adapter.getQuantidade(produtosselecionados.indexOf(item));
							if (quantaux.equals("")) quantaux="0";
							float quant;
							// Text that is no number, such as a lone separator, is an invalid quantity too
							try { quant = Float.parseFloat(quantaux.replace(',', '.')); } catch (NumberFormatException e) { quant = 0; }
							// Same rule as the cancel dialog: 0 or more than the item's quantity
							// rejects the whole transfer.
							if (quant==0 || quant > item.getQTD()) {
								Toast.makeText(PedidoMesa.this, "Quantidades Inválidas!", Toast.LENGTH_LONG).show();
								continua=false;
								break;
							}
						}
						
						if (continua){
							// Fecha o teclado ao sair desta tela
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txt_mesaDestino.getWindowToken(), 0);
							
							// Verifica mesa destino
							DBAdapterCMDConfiguracoes dbconf = new DBAdapterCMDConfiguracoes(getApplicationContext());
							dbconf.open();
							// Highest table number allowed by the configuration, checked against
							// the target below.
							int totalMesas=dbconf.buscarConfiguracoes().getControleQTD();
							dbconf.close();
							
							String mesaDestinoAux=((EditText) dialog.findViewById(R.id.popuptransferiritem_etMesaDestino)).getText().toString();
							if (mesaDestinoAux.equals("")) mesaDestinoAux="0";
							int mesaDestino;
							// A number too long to read is an invalid table too
							try { mesaDestino=Integer.parseInt(mesaDestinoAux); } catch (NumberFormatException e) { mesaDestino=0; }
							
							// The target must be positive and differ from this table; mesaAtual is
							// read as a number here, so a table named 007 compares equal to 7.
							if (mesaDestino<=0 | mesaDestino==Integer.valueOf(mesaAtual)){
								Toast.makeText(PedidoMesa.this, "Mesa Destino Inválida!", Toast.LENGTH_LONG).show();
							} else {
								// Verifica se o N° Não é maior que o controle
								if (mesaDestino<=totalMesas){
									// Target numbers are padded to three digits: 7 becomes 007, 42
									// becomes 042, 150 stays 150.
									String strMesaDestino="";
									// Completa o texto da mesa com 0
									if (mesaDestino<10) strMesaDestino="00"+mesaDestino;
									else if (mesaDestino<100) strMesaDestino="0"+mesaDestino;
									else strMesaDestino=""+mesaDestino;
								
								// Numbers the new entries 3000, 3001 and so on within one confirm;
								// the counter starts again at 3000 on each confirm.
								int cont=0;
								for (IteComanda item : produtosselecionados){
									String quantaux=adapter.getQuantidade(produtosselecionados.indexOf(item));
									float quant = Float.parseFloat(quantaux.replace(',', '.'));
									double valorAdicionais = quant==item.getQTD() ? item.getValorAdicionais() : 0;	// Os adicionais ficam na parte que não é transferida
									// A full move only deactivates the item, so it leaves the list
									// but is still sent on save, and removes its whole value and
									// commission from the header.
									if (quant==item.getQTD()){
										//Transfere toda a quantidade
										for (IteComanda itemComanda : itensComanda.getItensComanda()){
											if (itemComanda.getItem()==item.getItem()){
												itemComanda.setAtivo(0);	// Desativar item
												break;
											}
										}
										// Atualiza valor total
										comanda.setTotalProdutos(comanda.getTotalProdutos()-item.getValorTotal());
										comanda.setComissao(comanda.getComissao()-item.getComissao());
										comanda.setTotal(comanda.getTotalProdutos()+comanda.getComissao());
										
									} else {
										//Transfere parte da quantidade
										// Atualiza a quantidade no pedido
										for (IteComanda itemComanda : itensComanda.getItensComanda()){
											if (itemComanda.getItem()==item.getItem()){
												// Partial move: the kept part keeps all add-ons.
												// Moving 1 of 3 at 10.00 with 2.00 add-ons and 10%
												// commission leaves 2 units worth 22.00 with 2.20
												// commission, and the header loses 10.00 and 1.00.
												itemComanda.setQTD(itemComanda.getQTD()-quant);
												itemComanda.setValorTotal(itemComanda.getValorUnita()*itemComanda.getQTD()+itemComanda.getValorAdicionais());
												// Calcula a comissão em cima do novo valor total
												itemComanda.setComissao((float) ((itemComanda.getValorUnita()*itemComanda.getQTD()+itemComanda.getValorAdicionais())*(itemComanda.getPerComissao()/100)));
												itemComanda.setAlterado(1);		// Marca como 1 para enviar alterações pelo Socket
												break;
											}
										}
										
										// Atualiza valor total
										comanda.setTotalProdutos(comanda.getTotalProdutos()-(item.getValorUnita()*quant));
										comanda.setComissao(comanda.getComissao()-((item.getValorUnita()*quant)*(item.getPerComissao()/100)));
										comanda.setTotal(comanda.getTotalProdutos()+comanda.getComissao());
									}

									// Adicionar o item na lista de itens transferidos
									IteComanda itemTransferido=new IteComanda(strMesaDestino, 
												3000+(cont++), 	// Item
												item.getCodigoProduto(),
												item.getDescricaoProduto(),
												item.getUNDProduto(),
												item.getGrupoProduto(),
												quant,
												item.getValorUnita(),
												(float) (item.getValorUnita()*quant+valorAdicionais),
												0, 	// Ativo=0
												item.getDataLancamento(),
												item.getHoraLancamento(),
												item.getImpressoCozinha(),
												item.getGarcomVendedor(),
												null,	// Mesa Destino
												item.getComandaMesa(),	// Mesa Origem
												1,	// Transferido
												(float) ((item.getValorUnita()*quant+valorAdicionais)*(item.getPerComissao()/100)),
												item.getPerComissao(),
												item.getAdicionais(),
												0,
												0,
												1,
												(float) (valorAdicionais),
												item.getPronto(),			// Pronto
												item.getOperador(),
												item.getObs());
									// The moved entry carries the target table, this table as
									// origin and Transferido 1, valued at unit price times
									// quantity plus add-ons only on a full move; in the example
									// above it is worth 10.00 with 1.00 commission.
									itensComandaTransferidos.getItensComanda().add(itemTransferido);
								}
								
								dialog.dismiss();
								produtos=new ArrayList<IteComanda>();
								produtos.addAll(itensComanda.getItensComanda());
								produtosselecionados=new ArrayList<IteComanda>();
								
								// Mostrar produtos do pedido
								montarListaProdutosPedido();
								
								// Se transferiu todos os itens, então fecha a tela
								Log.w("transf", "A="+itensComanda.getItensComanda().size());
								Log.w("transf", "B="+itensComandaTransferidos.getItensComanda().size());
								// Leaves the screen, which saves, when both lists have the same
								// size and no item here is still active. For example two items
								// fully moved give two entries in each list, both inactive, so
								// onBackPressed runs.
								if (itensComanda.getItensComanda().size()==itensComandaTransferidos.getItensComanda().size()){
									//Verificar se sobrou item no pedido origem
									boolean bFecharTela=true;
									for (IteComanda itemComanda : itensComanda.getItensComanda()){
										if (itemComanda.getAtivo()==1) bFecharTela=false;  
									}
									if (bFecharTela) onBackPressed();
								}
									
								} else {
									Toast.makeText(PedidoMesa.this, "Mesa Destino Inválida! Nº maior que controle!", Toast.LENGTH_LONG).show();
									// Only this case clears the typed table; the other rejections
									// keep it.
									txt_mesaDestino.setText("");
								}
							}
						}
					}
				});

				// Ações do botão 'Fechar'
				Button btFechar = (Button) dialog.findViewById(R.id.popuptransferiritem_btFechar);
				btFechar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Fecha o teclado ao sair desta tela
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txt_mesaDestino.getWindowToken(), 0);
						
						dialog.dismiss();
					}
				});
				
				dialog.show();
				
			} else {
				MensagemOK("Aviso", "Não existe item selecionado!", R.drawable.atencao);
			}
			}
			} catch (Exception e){
				MensagemOK("ERRO", "Erro ao transferir item!\n"+e.getMessage(), R.drawable.erro);
			}
		}
    };
 
    // *********************************  BOTÃO CANCELAR *****************************************

    View.OnClickListener onClickCancelar = new View.OnClickListener() {
		public void onClick(View v) {
			BotaoCancelar();
		}
    };

    // *********************************  BOTÃO APLICAR *****************************************

    View.OnClickListener onClickOk = new View.OnClickListener() {
		// Applying takes the same path as the back key, which saves the order.
		public void onClick(View v) {
			onBackPressed();
		}
    };

    // *********************************  BOTÃO IMPRIMIR *****************************************

    View.OnClickListener onClickImprimir = new View.OnClickListener() {
		public void onClick(View v) {
			// Solicita a impressão da conferencia de mesa deste pedido
			if (comanda==null || comanda.getTotal()<=0){
				MensagemOK("Imprimir", "A mesa ainda não possui valor.", R.drawable.atencao);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(PedidoMesa.this);
		    	builder.setMessage("Deseja imprimir a conferencia de mesa deste pedido?");
		    	builder.setIcon(R.drawable.atencao);
		    	builder.setTitle("Imprimir");
		    	builder.setNeutralButton("Não", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			dialog.dismiss();
		    		}
		    	});
		    	builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    			imprimirConferencia=true;
		    			acaoSocket=8;
		    			socket=new ConnectionSocket();
		    			socket.execute();
		    			MensagemOK("Imprimir", "Ao salvar a mesa a impressão será enviada.", R.drawable.atencao);
		    		}
		    	});
		    	builder.create().show();
			}
		}
    };

    // *********************************  BOTÃO CLIENTE *****************************************

    View.OnClickListener onClickCliente = new View.OnClickListener() {
		public void onClick(View v) {
		}
    };

    // *********************************  BOTÃO INFO *****************************************

    View.OnClickListener onClickInfo = new View.OnClickListener() {
		public void onClick(View v) {
			AbrirInfo();
		}
    };
    
    /**
     * After confirmation sends the table's original status as request 2, with 0 for a table that
     * arrived without an order. onPostExecute then returns to the tables screen for any status
     * other than 3; the item changes are not sent, as request 2 carries no items.
     */
    public void BotaoCancelar(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(PedidoMesa.this);
    	builder.setMessage("Deseja cancelar as alterações neste pedido?");
    	builder.setIcon(R.drawable.atencao);
    	builder.setTitle("Cancelar alterações");
    	builder.setNeutralButton("Não", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    		}
    	});
    	builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			// Restaura o status original da mesa
    			if (iStatusINI==0){
    				// Antes estava livre
    				iStatusID=0;
    			} else {
    				// Antes estava ocupada
    				iStatusID=iStatusINI;
    			}
    			acaoSocket=2;
    			socket=new ConnectionSocket();
    			socket.execute();
    			
    		}
    	});
    	builder.create().show();
    }
    
    /**
     * Shows the count of all items, inactive and cancelled ones included, the occupants, Garcom,
     * subtotal, commission, per-occupant value and the total label's text, plus an editable note.
     * Closing stores the note in pObs_mesa and on the header, creating a header for this table
     * when none exists, so the next status or save request carries it.
     */
    public void AbrirInfo(){
    	final Dialog dialog = new Dialog(PedidoMesa.this);
		dialog.setContentView(R.layout.popup_verinfopedido);
		dialog.setTitle("Informações da Mesa "+mesaAtual);
		
		final TextView tv_VlrProds = (TextView)dialog.findViewById(R.id.infoPed_tvTotalProdutos);
		final TextView tv_VlrComissao = (TextView)dialog.findViewById(R.id.infoPed_tvComissao);
		final TextView tv_VlrOcupante = (TextView)dialog.findViewById(R.id.infoPed_tvValorOcupante);
		final TextView tv_VlrTotal = (TextView)dialog.findViewById(R.id.infoPed_tvValorTotal);
		final TextView tv_QtdProd = (TextView)dialog.findViewById(R.id.infoPed_qtdProds);
		final TextView tv_Garcom = (TextView)dialog.findViewById(R.id.infoPed_garcom);
		final TextView tv_Ocupantes = (TextView)dialog.findViewById(R.id.infoPed_ocupantes);
		final EditText tv_Obs = (EditText)dialog.findViewById(R.id.infoPed_obs);
		
		tv_QtdProd.setText(""+itensComanda.getItensComanda().size());
		tv_Ocupantes.setText(""+ocupantes);
		if (garcomSel!=null){
			tv_Garcom.setText(garcomSel.getNome());
		} else {
			tv_Garcom.setText("Sem Graçom");
		}
		tv_VlrProds.setText(""+nfvalor.format(vValorProdutos));
		tv_VlrComissao.setText(""+nfvalor.format(vValorComissao));
		vValorOcupante=0.00;
		if (comanda!=null){
			if (comanda.getTotal()>0) vValorOcupante=comanda.getTotal()/ocupantes;
		}
		tv_VlrOcupante.setText(nfvalor.format(vValorOcupante));
		tv_VlrTotal.setText(tvvalortotal.getText());
		
		tv_Obs.setText(pObs_mesa);
		
		Button bt_Fechar = (Button) dialog.findViewById(R.id.infoPed_btfechar);
		bt_Fechar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Se não tem nenhuma comanda, cria uma vazia para guardar as informações
				if (comanda==null){
					comanda=new CabComanda();
					comanda.setComandaMesa(mesaAtual);
				}
				pObs_mesa=tv_Obs.getText().toString();
				Log.i("txt",tv_Obs.getText().toString());
				Log.i("pObs_mesa",pObs_mesa);
				comanda.setObs(pObs_mesa);
				
				dialog.dismiss();
			}
		});
		dialog.show();
    }
    

    
  // *********************************  Método para notificar a Activity de que um item foi selecionado/deselecionado *****************************************
    public static void GerenciaSelecaoProdutos(int id, boolean checked) {
		// Keeps produtosselecionados in step with the check boxes, keyed by item number. A check
		// adds the matching item from produtos, or nothing when no item has that number; an
		// uncheck removes only the first selected entry with that number.
		if (checked) {
			//Adiciona na lista de selecionados
			IteComanda itemSel=null;
			for (IteComanda i : produtos) {
				if (i.getItem()==id) {
					itemSel=i;
					break;
				}
			}
			if (itemSel!=null) {
				produtosselecionados.add(itemSel);
			}
		} else {
			//Remove dos selecionados
			for (int j = 0; j < produtosselecionados.size(); j++) {
				IteComanda itemDesel = produtosselecionados.get(j);
				if (itemDesel.getItem()==id) {
					produtosselecionados.remove(j);
					break;
				}
			}
		}
	}

    // *********************************  MENU *****************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Two entries, whose ids the handler below switches on.
		super.onCreateOptionsMenu(menu);
		menu.add(0, VERINFO_ID, 0, " Detalhes do Pedido ");
		menu.add(0, CANCELAR_ID, 1, " Cancelar Alterações ");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Info is consumed here; cancel goes on to the default handling after the dialog opens,
		// and any exception while opening it is ignored.
		switch (item.getItemId()) {
		case VERINFO_ID:
			AbrirInfo();
			return true;
		case CANCELAR_ID:
			try {
				BotaoCancelar();
			} catch (Exception e) {}
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
    
    public void SairTela(){
		// Leaves without saving: stops a running task and opens the tables screen with FLAG 0,
		// whereas a successful save opens it with FLAG 1 and fresh lists.
		if (socket!=null){
    		if (socket.getStatus()!=Status.FINISHED){
    			socket.cancel(true);
    		}
    	}
		Intent i = new Intent(this, Mesas.class);
		Bundle b = new Bundle();
	    b.putBoolean("DEMO", Demonstracao);
	    b.putSerializable("GARCOM", garcomSel);
	    b.putInt("FLAG", 0);
	    i.putExtras(b);
	    finish();
		startActivity(i);
	}
    
    
	@Override
	public void onBackPressed() {
		// The back key, the OK button and a full transfer all end here. BtnVolta doubles as a lock
		// against re-entry while this method runs; the finally enables it again as soon as the
		// method returns, before any task it started has ended.
		if (BtnVolta.isEnabled()){
			try {
				BtnVolta.setEnabled(false);
				try {
					
					// An earlier task is cancelled so only the request started here reports back.
					if (socket!=null){
						if (socket.getStatus()!=Status.FINISHED){
							socket.cancel(true);
						}
					}

					// With an order holding items, active or not, the header is completed and
					// request 1 sends everything; otherwise the user picks whether the empty table
					// stays occupied (status 2) or is freed (status 0).
					if (comanda!=null && itensComanda.getItensComanda().size()>0){
						// =================== GARCOM DA MESA ==========================
						if (garcomSel!=null) comanda.setGarcomVendedor(garcomSel.getNome());
						// =============================================================
						
						// Número de ocupantes
						comanda.setOcupantes(ocupantes);
						
						
						// An empty name gets the default client code and name; a null name is left
						// as it is.
						if ("".equals(comanda.getNome())){
							comanda.setCliente("000000");
							comanda.setNome("Consumidor");
						}
						
						// Montar novamente a lista para atualizar valores dos produtos, total e comissão
						montarListaProdutosPedido();
						
						// This loading dialog is dismissed in onPostExecute.
						popupCarregando = new Dialog(PedidoMesa.this);
						popupCarregando.setContentView(R.layout.popup_carregando);
						popupCarregando.setTitle("Salvando Pedido...");
						popupCarregando.show();
						
						acaoSocket=1;
			    		socket=new ConnectionSocket();
						socket.execute();
					} else {
				    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    	builder.setMessage("Esta Mesa está vazia, deseja marcar como ocupada?");
				    	builder.setIcon(R.drawable.atencao);
				    	builder.setTitle("Mesa Ocupada");
				    	builder.setNeutralButton("Não", new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int id) {
				    			dialog.dismiss();
				    			// Status 0 frees the table; in live mode a null reply then still
				    			// counts as success, and onPostExecute returns to the tables
				    			// screen.
				    			iStatusID=0;
				    			acaoSocket=2;
				    			socket=new ConnectionSocket();
								socket.execute();
				    		}
				    	});
				    	builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int id) {
				    			// Status 2 keeps the table marked occupied without any order; in
				    			// demo mode a bare Ocupada header is stored.
				    			iStatusID=2;				// 2-Ocupada
				    			acaoSocket=2;
				    			socket=new ConnectionSocket();
								socket.execute();
				    		}
				    	});
				    	builder.create().show();
					}
				}catch(Exception e){Log.e("onBackPressed", "ERRO "+e.getMessage());}
			} finally {
				BtnVolta.setEnabled(true);
			}
		}
	}
    
    // *********************************  FUNÇÕES PARA MENSAGENS *****************************************
    
	public void MensagemOK(String sTitulo, String sMensagem, int icone){
		// Shows a message that cannot be dismissed by back, with a single OK button; failures are
		// only logged.
		try {
			new AlertDialog.Builder(this)
			.setMessage(sMensagem).setCancelable(false).setIcon(icone).setTitle(sTitulo).setNeutralButton("OK", null).create().show();
		} catch (Exception e) {
			Log.e("MensagemOK",e.getMessage());
		}
	}
    
    // **************************************  SOCKET ****************************************************
    private class ConnectionSocket extends AsyncTask<Void, Void, Void> {
			/**
			 * The task runs one request chosen by acaoSocket off the UI thread and returns results
			 * through the outer fields comandas, reservas and idDavAtual; each run uses a new
			 * instance, as an AsyncTask executes only once. The cashier PC is reached on this
			 * fixed port.
			 */
			private int porta=45317;
    	    int codigoerro=0;	//1-erro de recepção, 2-erro ao gravar, 3-falha na comunicação
    	    String MsgErro="";
    	
	        public ConnectionSocket(){
	            }
		    
		    @Override
			protected Void doInBackground(Void... params) {
		    	
		    	// Demo mode writes to the local database instead of the socket, then reloads all
		    	// orders and reservations from it.
		    	if (Demonstracao) {
		    		// Modo demonstração: grava no banco local
		    		try {
		    			
		    			Boolean TinhaReserva=false;
		    			// Save: reservations are loaded first, since a transfer to a table without
		    			// an order may end that table's reservation.
		    			if (acaoSocket==1){
		    				//================= Atualiza o Cab. Comanda na tabela Comandas ===================
		    				if (reservas==null){
		    					DBAdapterCMDReservas db_Reservas = new DBAdapterCMDReservas(getApplicationContext());
			    				db_Reservas.open();
		    					reservas=db_Reservas.buscarReservas();
			    				db_Reservas.close();
		    				}
		    				
		    				//================= atualiza as mesas de origem e destino ========================
		    				if (comanda!=null){
			    				DBAdapterCabComanda db_Ped_CabComanda = new DBAdapterCabComanda(getApplicationContext());
			    				db_Ped_CabComanda.open();
			    				// The header and items are deleted and inserted again, so each
			    				// save replaces this table's rows; the stored header gets status
			    				// 4, Consumindo.
			    				db_Ped_CabComanda.excluirUmaComanda(mesaAtual);
			    				comanda.setStatus("Consumindo");
			    				comanda.setStatusID(4);			// 4-Consumindo
			    				db_Ped_CabComanda.cadastrarUmaComanda(comanda);
			    				
			    				DBAdapterIteComanda dbIteComanda = new DBAdapterIteComanda(getApplicationContext());
			    				dbIteComanda.open();
			    				// Excluir todos os itens da comanda para gravar novamente
			    				dbIteComanda.excluirItensDeUmaComanda(mesaAtual);
			    				// Gravar todos os itens da comanda
			    				dbIteComanda.DEMOcadastrarItensComanda(itensComanda.getItensComanda());
			    				
			    				if (itensComandaTransferidos!=null){
			    					for (IteComanda itemTransferido : itensComandaTransferidos.getItensComanda()){
			    						// Each moved item adds its value and commission to the
			    						// target table's header, creating one with status 4 and
			    						// one occupant when none exists. For example two items
			    						// moved to 005 create its header on the first pass and
			    						// find it stored on the second.
			    						CabComanda ComandaDestino=db_Ped_CabComanda.buscarComandaDetMesa(itemTransferido.getComandaMesa());
			    						// Se a mesa destino não tem comanda, então cadastra uma
			    						if (ComandaDestino==null){
			    							ComandaDestino=new CabComanda();
			    							ComandaDestino.setComandaMesa(itemTransferido.getComandaMesa());
			    							ComandaDestino.setStatus("Consumindo");
			    							ComandaDestino.setStatusID(4);
			    							ComandaDestino.setOcupantes(1);
			    							
				    						// Verifica se a mesa destino tem reserva
				    						for (CMDReserva r : reservas){
				    							// The reservation's table number is compared with
				    							// the padded target read as a number, so 007 matches
				    							// table 7.
				    							if (r.getMesa()==Integer.valueOf(itemTransferido.getComandaMesa())){
					    							TinhaReserva=true;
					    							reservas.remove(r);		// Only this table's reservation ends
				    								break;
				    							} 
				    						}
			    						}
			    						// O item transferido soma na comanda destino
			    						ComandaDestino.setTotalProdutos(ComandaDestino.getTotalProdutos()+itemTransferido.getValorTotal());
			    						ComandaDestino.setComissao(ComandaDestino.getComissao()+itemTransferido.getComissao());
			    						ComandaDestino.setTotal(ComandaDestino.getTotalProdutos()+ComandaDestino.getComissao());
			    						db_Ped_CabComanda.excluirUmaComanda(itemTransferido.getComandaMesa());
			    						db_Ped_CabComanda.cadastrarUmaComanda(ComandaDestino);
			    					} 
			    				}
			    				// Gravar as transferências
			    				dbIteComanda.DEMOcadastrarItensComanda(itensComandaTransferidos.getItensComanda());
			    				dbIteComanda.close();
			    				db_Ped_CabComanda.close();
		    				}
		    			} else if (acaoSocket==2 && (iStatusID==2 || iStatusID==0)){		// Status da mesa, 2-Ocupada, 0-Livre
		    				CabComanda comandaStatus=new CabComanda();
		    				comandaStatus.setComandaMesa(mesaAtual);
		    				comandaStatus.setUsuario("App Móvel");
		    				comandaStatus.setStatus("Ocupada");
		    				comandaStatus.setStatusID(2);			//Ocupada
		    				DBAdapterCabComanda db_Ped_CabComanda = new DBAdapterCabComanda(getApplicationContext());
		    				db_Ped_CabComanda.open();
		    				db_Ped_CabComanda.excluirUmaComanda(mesaAtual);
		    				if (iStatusID==2) db_Ped_CabComanda.cadastrarUmaComanda(comandaStatus);
		    				db_Ped_CabComanda.close();
		    			}
		    			
		    			// Buscar todas as comandas no banco
		    			DBAdapterCabComanda dbListCabComanda = new DBAdapterCabComanda(getApplicationContext());
						dbListCabComanda.open();
						comandas=dbListCabComanda.buscarComandas();
						dbListCabComanda.close();
						
						DBAdapterCMDReservas dbReservas = new DBAdapterCMDReservas(getApplicationContext());
						dbReservas.open();
						if (TinhaReserva) {
							dbReservas.excluirReservas();
							dbReservas.cadastrarReservas(reservas);		// The other reservations are stored again
						}
		    			// Reservations are read back after any rewrite so the outer list matches
		    			// the database.
		    			reservas=dbReservas.buscarReservas();
		    			dbReservas.close();
		    			
			            // Reached only when nothing above threw; any exception sets code 3.
			            codigoerro=0;
			            
		    		} catch(Exception e){
		    			codigoerro=3;
		    			MsgErro=e.getMessage();
		    		}
		    		
		    	} else {
		    	Socket s = null;
			    try {
		        	// Live mode opens one connection per request; each request is a serialized
		        	// list whose first entry is a request code, answered by one serialized object.
		        	s = new Socket(ipCaixa,porta);
		        	if (acaoSocket==1){
		        		
		        		// The saved order counts as status 4, Consumindo, from here on.
		        		iStatusID=4;		// 4-Consumindo
		        		
		        		// Passa os todos os itens que não foram transferidos (Desativados) e os que serão.
		        		Log.w("Salvar 4", "OBS obj "+comanda.getObs());
		                // Request 4 carries the header, all items here including inactive ones,
		                // the moved items and the reservation, in that order.
		                List solicitacaoaenviar = new ArrayList();
		                solicitacaoaenviar.add(new Integer(4));
		                solicitacaoaenviar.add(comanda);
		                solicitacaoaenviar.add(itensComanda.getItensComanda());
		                solicitacaoaenviar.add(itensComandaTransferidos.getItensComanda());
		                solicitacaoaenviar.add(reserva);
	
		            	ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
		                oo.writeObject(solicitacaoaenviar);
		                
		                // Recebendo dados do servidor, comandas e reservas atualizadas
		    			ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
		    			// The reply is a list of two lists, reservations first and orders second;
		    			// both replace the local tables and the outer fields, and a failure while
		    			// storing them gives code 2.
		    			List<List> dadosrecebidos = (List<List>) ois.readObject();
		    			if (dadosrecebidos!=null){
		    				try {
		    					List<CMDReserva> reservasRec=(List<CMDReserva>) dadosrecebidos.get(0);
		    					List<CabComanda> comandasRec=(List<CabComanda>) dadosrecebidos.get(1);
		    					
		    					//Gravando dados recebidos no banco.
				                DBAdapterCMDReservas dbreservas = new DBAdapterCMDReservas(getApplicationContext());
				                dbreservas.open();
				                dbreservas.excluirReservas();
				                dbreservas.cadastrarReservas(reservasRec);
				                dbreservas.close();
				                
				                DBAdapterCabComanda dbcomandas = new DBAdapterCabComanda(getApplicationContext());
				                dbcomandas.open();
				                dbcomandas.excluirComandas();
				                dbcomandas.cadastrarComandas(comandasRec);
				                dbcomandas.close();
				
				                reservas=reservasRec;
				                comandas=comandasRec;
		    					
				                codigoerro=0;
		    				} catch (Exception e) {
		    					codigoerro=2;
		    					MsgErro=e.getMessage();
		    				}
			            } else {
			            	// A null reply gives code 1.
			            	codigoerro=1;
			            } 
		                
		                oo.close();
		                ois.close();
		          } else if (acaoSocket==2) {
			        	
		                // Request 6 sends a bare header with this table, the note and the status
		                // to set.
		                List solicitacaoaenviar = new ArrayList();
		                Log.w("acaoSocket", pObs_mesa);
		                
		                // Cria comanda para enviar o Status
		                CabComanda comandaStatus=new CabComanda();
		        		comandaStatus.setComandaMesa(mesaAtual);
		        		comandaStatus.setUsuario("App Móvel");		
		        		comandaStatus.setObs(pObs_mesa);
		        		
		        		// Statuses 3, 4 and 2 are sent with their names; any other value, such as
		        		// 0 from freeing the table, is sent with an empty name.
		        		if (iStatusID==3){
		        			comandaStatus.setStatus("Atendendo");
		        			comandaStatus.setStatusID(3);
		        		} else if (iStatusID==4){
		        			comandaStatus.setStatus("Consumindo");
		        			comandaStatus.setStatusID(4);
		        		} else if (iStatusID==2){
		        			comandaStatus.setStatus("Ocupada");
		        			comandaStatus.setStatusID(2);
		        		} else {
		        			// Solicita somente o status do servidor
		        			comandaStatus.setStatus("");
		        			comandaStatus.setStatusID(iStatusID);
		        		}
		        		
		                solicitacaoaenviar.add(new Integer(6));	// Solicitar status da mesa
		                solicitacaoaenviar.add(comandaStatus);
		                
		            	ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
		                oo.writeObject(solicitacaoaenviar);
		                
		                // Recebendo dados do servidor
		    			ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
		    			List<List> dadosrecebidos = (List<List>) ois.readObject();
		    			if (dadosrecebidos!=null){
		    				// The reply's first list holds orders; when its first entry is
		    				// present, the first order's IdDav is kept for later print requests.
		    				if (dadosrecebidos.get(0).get(0)!=null){
		    					List<CabComanda> comandasRec=(List<CabComanda>) dadosrecebidos.get(0);
		    					if (!comandasRec.isEmpty()){
		    						idDavAtual=comandasRec.get(0).getIdDav();
		    					}
		    				}
		                	try {
			    				codigoerro=0;
		    				} catch (Exception e) {
		    					codigoerro=2;
		    					MsgErro=e.getMessage();
		    				}
			    		} else {
			            	// A null reply is an error only when a positive status was sent; for 0
			            	// it counts as success.
			            	if (iStatusID>0) codigoerro=1;
			            	else codigoerro=0;
			            } 

		                oo.close();
		                ois.close();
		          } else if (acaoSocket==8){
		        	  	// Request 8 sends only an IdDav: the order's own when positive, otherwise
		        	  	// the one from the last status reply.
		        	  	List<Object> solicitacaoaenviar = new ArrayList<Object>();
		                solicitacaoaenviar.add(new Integer(8));		//Imprimir conferencia de mesa
		                if (comanda.getIdDav()>0) solicitacaoaenviar.add(new Integer(comanda.getIdDav()));
		                else solicitacaoaenviar.add(new Integer(idDavAtual));
		                
		            	ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
		                oo.writeObject(solicitacaoaenviar);
		                
		                // Recebendo a resposta do servidor
		    			ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
		                List list = (List) ois.readObject();
		                oo.close();
		                ois.close();
		          }
			            
			            s.close();
	        	}catch(Exception e){
	        		// Any exception here, a failed connection included, gives code 3.
	        		codigoerro=3;
	        		MsgErro=e.getMessage();
	        	}finally{
	        		// Closing the socket closes its streams too, also when the request failed halfway
	        		try { if (s!=null) s.close(); } catch (IOException e) {}
	        	}
	    	}
		    return null;
        }
	  
		    protected void onPreExecute(Void result) {
		    }
	        
		    @Override
		 protected void onPostExecute(Void result) {
	        	try {
	            	if (popupCarregando!=null && popupCarregando.isShowing()) popupCarregando.dismiss();
	        	}catch(Exception e){}
	        	
	        	if (codigoerro==0){
	        		// Successo na operação
	        		if (acaoSocket==1){
	        			Toast.makeText(PedidoMesa.this, "Pedido Enviado!", Toast.LENGTH_SHORT).show();
	        			
	        			if (socket!=null){
	    		    		if (socket.getStatus()!=Status.FINISHED){
	    		    			socket.cancel(true);
	    		    		}
	    		    	}
	        			
	        			Intent i = new Intent(PedidoMesa.this, Mesas.class);
	        	        Bundle b = new Bundle();
	        	        b.putBoolean("DEMO", Demonstracao);
	        	        b.putSerializable("GARCOM", garcomSel);
	        	        b.putInt("FLAG", 1);
	        	        // These lists come from the server reply, or in demo mode from the local
	        	        // database reload.
	        	        b.putSerializable("RESERVAS", new ListaReservas(reservas));
		                b.putSerializable("COMANDAS", new ListaComandas(comandas));
	        	        i.putExtras(b);
	        	        finish();
	        			startActivity(i);
	        		} else if (acaoSocket==2 && iStatusID!=3){		// Status da mesa, 3-Atendendo
	        			// Se não for para atendendo, então volta para mesas.
	        			SairTela();
	        		}
	        	} else if (codigoerro==1){
	        		MensagemOK("ERRO", "Ocorreu ao receber dados do Servidor, verifique!", R.drawable.erro);
	        	} else if (codigoerro==2){
	        		MensagemOK("ERRO", "Erro ao gravar os dados recebidos!", R.drawable.erro);
	        	} else if (codigoerro==3){
	        		MensagemOK("ERRO", "Sincronização com Servidor falhou!", R.drawable.erro);
	        	}
	        	// Only the latest request resets the action: an earlier one ending later leaves the new one's action alone
	        	if (socket==this) acaoSocket=1;
	    	}
        
    	}// Fim do ConnectionSocket

}// Fim da Class
