/*
 * Lets a waiter pick a product for a table's order, add it as a new item, and then return to
 * PedidoMesa. onCreate reads the table, order header, item list, waiter and reservation from the
 * intent extras and loads groups and favourites from local databases into three tabs: groups,
 * products and favourites. Clicking a group or a favourite loads its products into the product
 * list, and clicking a product opens a quantity dialog. Confirming that dialog checks the price
 * and, unless negative stock is allowed, the stock left. It then updates the header totals and
 * commission, appends an IteComanda and goes back with the changed data. Extras are picked in a
 * second dialog whose static lists and views are shared with the static helpers, while a
 * background task asks the cashier PC over TCP for fresh data on the chosen product.
 */
package views;

import adapters.Adicionais_ListAdapter;
import adapters.DBAdapterCMDAdicionais;
import adapters.DBAdapterCMDConfiguracoes;
import adapters.DBAdapterDispositivos;
import adapters.DBAdapterFavoritos;
import adapters.DBAdapterGrupos;
import adapters.DBAdapterIteComanda;
import adapters.DBAdapterProdutos;
import adapters.Favoritos_ListAdapter;
import adapters.Grupos_ListAdapter;
import adapters.Produtos_ListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import classes.CMDAdicional;
import classes.CMDReserva;
import classes.CabComanda;
import classes.Favorito;
import classes.Garcom;
import classes.Grupo;
import classes.IteComanda;
import classes.ListaItensComanda;
import classes.ObjectInputStreamCaixa;
import classes.Produto;

import daldenex.gfood.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Activity that adds items to the order of one table; every exit goes to PedidoMesa through finish
 * and startActivity, carrying the order data as serializable extras.
 */
public class AdicionarProduto_SelProduto extends Activity {

	ListView lvgrupos, lvprodutos, lvfavoritos ;
	TabHost.TabSpec tabProdutos, tabGrupos, tabFavoritos;
	/**
	 * txt_qtd and txt_adicionais belong to the add-product dialog and are re-bound each time
	 * IncluirProduto builds it; txt_pesquisa is the search field of the main layout.
	 */
	EditText txt_qtd, txt_pesquisa, txt_adicionais ;
	LinearLayout layoutmestre, layoutprodutos, layoutgrupos;
	ImageButton bt_ok, bt_cancelar, bt_busca, btn_atualizar;
	TextView tvmesa, lbl_nomeprod;
	
	/**
	 * Products currently shown in lvprodutos; click positions index into this list, so it must be
	 * replaced together with the adapter.
	 */
	List<Produto> produtos;
	/**
	 * grupos holds every group from the database, and gruposAtuais holds the level now shown in
	 * lvgrupos: root groups have SubItemDe 0, and children point to their parent's CodigoProprio.
	 */
	List<Grupo> grupos, gruposAtuais;
	List<Favorito> favoritos ;
	int ocupantes = 0 ;
	/**
	 * Id of the single options-menu entry, matched in onMenuItemSelected.
	 */
	private static final int CANCELAR_ID = Menu.FIRST;
	/**
	 * Quantity kept between clicks of the minus and plus buttons, as a double, so the text shows
	 * values such as "2.0".
	 */
	double txtQtd = 0;
	/**
	 * Static so that the static adicionais helpers can build adapters without an activity
	 * instance.
	 */
	static Context appcontext;
	/**
	 * The defaults are overwritten in onCreate by the CODIGOCLIENTE and NOMECLIENTE extras, which
	 * become null when an extra is absent.
	 */
	String mesaAtual = "", codigoCliente = "000000", nomeCliente = "Consumidor";
				
	/**
	 * EstoqueNegativo true means the stock checks are skipped; Demonstracao disables the database
	 * configuration, the cashier IP and the network refresh.
	 */
	boolean EstoqueNegativo, Demonstracao ;
	ConnectionProduto socket ;
	/**
	 * comanda is null when the table has no order header yet, and the first added item creates
	 * one; comandaBackup is a field-by-field copy that the menu cancel sends back.
	 */
	CabComanda comanda = null, comandaBackup = null ;
	ListaItensComanda itensComanda, itensComandaTransferidos;
	/**
	 * Holds a new list with the same IteComanda objects as itensComanda at start, so items
	 * appended later do not appear in it.
	 */
	ListaItensComanda itensComandaBackup = new ListaItensComanda();

	CMDReserva reserva;
	
	Grupo gruposel = null ;
	Produto produtosel = null ;
	Favorito favoritosel = null ;
	TabHost tabHost;

	/**
	 * Formats values the Brazilian way: 1234.5 becomes "1.234,50".
	 */
	DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("pt", "BR"));
	NumberFormat nfvalor = new DecimalFormat("#,##0.00", dfs);
	
	String NomeGrupo = "", ipCaixa = "" ;
	int IdGrupo = -1 ;
	
	/**
	 * Filled from the waiter extra; percomissao is the commission percent applied to every item
	 * unless the configuration or the product overrides it.
	 */
	String nomeGarcom = "" ; 
	double percomissao = 0;
	Garcom garcomSel ; 
	
	/**
	 * Static state of the extras dialog: adicionais lists the extras offered for the selected
	 * product, and adicionaisSel the ones ticked, in tick order. The static views are bound each
	 * time the dialog opens.
	 */
	static List<CMDAdicional> adicionais = new ArrayList<CMDAdicional>();
	static List<CMDAdicional> adicionaisSel = new ArrayList<CMDAdicional>();
	static EditText txt_obs, txt_PesquisaAdicionais, txt_valorAdicionais;
	static ListView lvAdicionais, lvSelecionados;
	static ProgressBar adicionais_progressBar1;
	/**
	 * Money added on top of price times quantity for the current item; set only by OK in the
	 * extras dialog and reset to 0 when a product is opened.
	 */
	double valoradicionais = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try{
			
			// Must run before setContentView, since Android refuses window features once content
			// is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			super.onCreate(savedInstanceState);	
			setContentView(R.layout.adicionarprodutoselproduto);

			appcontext = getApplicationContext();

			// A missing extras bundle makes getExtras return null; the exception lands in the
			// catch below, which sends the user back to PedidoMesa.
			Demonstracao = getIntent().getExtras().getBoolean("DEMO", false);

			mesaAtual = getIntent().getExtras().getString("MESA");
			ocupantes = getIntent().getExtras().getInt("OCUPANTES");
			codigoCliente = getIntent().getExtras().getString("CODIGOCLIENTE");
			nomeCliente = getIntent().getExtras().getString("NOMECLIENTE");

			comanda = (CabComanda)getIntent().getExtras().getSerializable("COMANDA");
			itensComanda = (ListaItensComanda)getIntent().getExtras().getSerializable("ITENSCOMANDA");
			garcomSel = (Garcom)getIntent().getExtras().getSerializable("GARCOM");
			reserva = (CMDReserva)getIntent().getExtras().getSerializable("RESERVA");
			itensComandaTransferidos = (ListaItensComanda)getIntent().getExtras().getSerializable("ITENSCOMANDATRANSFERIDOS");
			
			// The backup copies every header field into a new object, so totals changed on comanda
			// later do not reach comandaBackup.
			if (comanda == null) {
				comandaBackup = null ;
			}else{
				comandaBackup = new CabComanda(comanda.getComandaMesa(), comanda.getGarcomVendedor(), 
						comanda.getCliente(), comanda.getNome(), comanda.getDataAbertura(), 
						comanda.getHoraAbertura(), comanda.getDataUltimoRegistro(), comanda.getHoraUltimoRegistro(), 
						comanda.getImpressa(), comanda.getStatus(), comanda.getTotalProdutos(), 
						comanda.getComissao(), comanda.getTotal(), comanda.getUsuario(), comanda.getStatusID(), 
						comanda.getOcupantes(), comanda.getIDReserva(), comanda.getJaCadastrada(), comanda.getComComissao(),
						comanda.getBloqueada(), comanda.getBloqMotivo(), comanda.getObs(), comanda.getIdDav(), comanda.getUltimoItem());
			}
			// Requires the ITENSCOMANDA extra; without it this line throws and the error dialog is
			// shown.
			List<IteComanda> itenstemp = new ArrayList<IteComanda>();
			itenstemp.addAll(itensComanda.getItensComanda());
			itensComandaBackup.setItensComanda(itenstemp);
			
			// The waiter's commission is taken first, and the configuration may replace it further
			// down when tips are enabled.
			if (garcomSel != null) {
				this.nomeGarcom = garcomSel.getNome();
				this.percomissao = garcomSel.getComissao();
			}
			
			txt_pesquisa = (EditText) findViewById(R.id.lista_prods_txt_pesquisa);
			txt_pesquisa.setText("");
			// Enter on the search field runs the search; returning true consumes the key so the
			// field gets no newline.
			txt_pesquisa.setOnKeyListener(new OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean btratado = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)){
						BuscarProdutoPeloNome();
						
						btratado = true;
					}
					return btratado;
				}
			});
			InputMethodManager imm = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_pesquisa.getWindowToken(), 0);
			
			tvmesa = (TextView) this.findViewById(R.id.lista_prods_tvmesa);
			tvmesa.setText(mesaAtual);

			layoutgrupos = (LinearLayout) findViewById(R.id.lista_prods_layoutGrupos);
			lvgrupos = (ListView)findViewById(R.id.lista_prods_lvGrupos);

			btn_atualizar = (ImageButton) this.findViewById(R.id.lista_prods_btnAtualizar);
			btn_atualizar.setOnClickListener(onClickAtualizar);
				
			bt_ok = (ImageButton) this.findViewById(R.id.lista_prods_btnOk);
			bt_ok.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onBackPressed();
				}});
			
			bt_busca = (ImageButton) this.findViewById(R.id.lista_prods_btn_busca);
			bt_busca.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					BuscarProdutoPeloNome();
				}});
			
			bt_cancelar = (ImageButton) this.findViewById(R.id.lista_prods_btcancelar);
			bt_cancelar.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onBackPressed();
				}});
			
			lvprodutos = (ListView)findViewById(R.id.lista_prods_lvprodutos);
			lvprodutos.setOnItemClickListener(onProdutoClick_List);

			layoutmestre = (LinearLayout) this.findViewById(R.id.lista_prods_layoutmestreProdutos);

			DBAdapterGrupos dbgrupos = new DBAdapterGrupos(getApplicationContext());
			dbgrupos.open();
			grupos = dbgrupos.buscarGrupos();
			dbgrupos.close();
			// Only groups with SubItemDe 0 are shown at first; deeper levels are opened through
			// AbreGrupo.
			gruposAtuais = new ArrayList<Grupo>();
			for (Grupo g : grupos) {
				if(g.getSubItemDe() == 0)
					gruposAtuais.add(g);
			}
			Grupos_ListAdapter adaptergrupo = new Grupos_ListAdapter(this, gruposAtuais);
			lvgrupos.setAdapter(adaptergrupo);
			lvgrupos.setOnItemClickListener(onGrupoClick_List);

			DBAdapterFavoritos dbfavoritos = new DBAdapterFavoritos(getApplicationContext());
			dbfavoritos.open();
			favoritos = dbfavoritos.listarTodos();
			dbfavoritos.close();
			favoritosel = null ;
			lvfavoritos = (ListView)findViewById(R.id.lista_prods_lvFavoritos);
			lvfavoritos.setOnItemClickListener(onFavoritoClick_List);
			
			// inicia lista de adicionais
			adicionaisSel.clear();
			adicionais.clear();

			tabHost = (TabHost) this.findViewById(R.id.lista_prods_tabHost);
			tabHost.setup();

			tabGrupos = tabHost.newTabSpec("Grupos");
			tabGrupos.setContent(R.id.lista_prods_tabGrupos);
			tabGrupos.setIndicator("Grupos",getResources().getDrawable(R.drawable.icone_grupos_tab));

			tabProdutos = tabHost.newTabSpec("Produtos");
			tabProdutos.setContent(R.id.lista_prods_tabProdutos);
			tabProdutos.setIndicator("Produtos",getResources().getDrawable(R.drawable.icone_produtos_tab));

			tabFavoritos = tabHost.newTabSpec("Favoritos");
			tabFavoritos.setContent(R.id.lista_prods_tabFavoritos);
			tabFavoritos.setIndicator("Favoritos",getResources().getDrawable(R.drawable.icone_grupos_tab));


			// The order of addTab sets the tab indexes used everywhere: 0 groups, 1 products, 2
			// favourites.
			tabHost.addTab(tabGrupos);
			tabHost.addTab(tabProdutos);
			tabHost.addTab(tabFavoritos);

			tabHost.setOnTabChangedListener(new OnTabChangeListener(){

				@Override
				public void onTabChanged(String tabId) {
					// Going to the groups or favourites tab drops every selection and reloads the
					// root level; the products tab keeps what was loaded.
					if (tabHost.getCurrentTab() == 0 ) {
						gruposel = null;
						produtosel = null;
						favoritosel = null ;
						
						AbreGrupo() ;
					}
					else if (tabHost.getCurrentTab() == 2 ) {
						gruposel = null;
						produtosel = null;
						favoritosel = null ;
						
						AbreFavorito() ;
					}
				}
			});

			// In demo mode no configuration or cashier IP is read; EstoqueNegativo is then set to
			// true in IncluirProduto.
			if (!Demonstracao){
				DBAdapterCMDConfiguracoes dbconf = new DBAdapterCMDConfiguracoes(getApplicationContext()) ;
				dbconf.open();
				EstoqueNegativo = (dbconf.buscarConfiguracoes().getEstoqueNegativo()==1);
				// With the tip option on, the configured percent replaces the waiter's commission
				// for every item on this screen.
				if (dbconf.buscarConfiguracoes().getUsaCaixinha()==1) {
					percomissao = dbconf.buscarConfiguracoes().getPerCaixinha();
				}
				dbconf.close();

				DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(this.getApplicationContext());
				dbdispositivos.open();
				ipCaixa = dbdispositivos.buscarIPPcCaixa();
				dbdispositivos.close();
			}
		}catch (Exception e) {
			Log.e("ERRO", ""+e.getMessage());
			// Any failure during setup shows this dialog and then returns to PedidoMesa with the
			// data read so far; fields not reached yet go as null.
			new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
			.setMessage("Erro na Aplicação!")
			.setCancelable(false)
			.setIcon(R.drawable.erro)
			.setTitle("ERRO")
			.setNeutralButton("OK", 
					new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent i = new Intent(
							AdicionarProduto_SelProduto.this,
							PedidoMesa.class);


					Bundle b = new Bundle();
					b.putString("MESA", mesaAtual);
					b.putBoolean("DEMO", Demonstracao);
					b.putSerializable("COMANDA", comanda);
					b.putSerializable("ITENSCOMANDA", itensComanda);
					b.putSerializable("GARCOM", garcomSel);
					b.putSerializable("RESERVA", reserva);
					b.putSerializable("ITENSCOMANDATRANSFERIDOS", itensComandaTransferidos);
					i.putExtras(b);
					
					finish();
					startActivity(i);
				}}).create().show();
		}

	}

	/**
	 * Searches products by code or name with the search text, fills the product list and switches
	 * to the products tab; empty text only shows a toast.
	 */
	public void BuscarProdutoPeloNome(){
		if ( !txt_pesquisa.getText().toString().equals("")){
			InputMethodManager imm = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_pesquisa.getWindowToken(), 0);
			
			DBAdapterProdutos dbprodutos = new DBAdapterProdutos(getApplicationContext());
			dbprodutos.open();
			produtos = dbprodutos.buscarProdutos_Cod_Nome(txt_pesquisa.getText().toString());
			dbprodutos.close();
			Produtos_ListAdapter adapter = new Produtos_ListAdapter(getApplicationContext(),produtos);
			lvprodutos.setAdapter(adapter);

			tabHost.setCurrentTab(1);
		}else
			Toast.makeText(this, "informe um texto a ser localizado!", Toast.LENGTH_LONG).show();
	}

	/**
	 * With a group selected, lists its products and moves one level down when it has child groups.
	 * With none selected, resets to the root groups, clears the product list and shows the groups
	 * tab.
	 */
	public void AbreGrupo(){
		List<Grupo> gruposAtuaisBackup ;
		if (gruposel != null) {
			DBAdapterProdutos dbprodutos = new DBAdapterProdutos(getApplicationContext());
			dbprodutos.open();
			// The query receives the stored description minus its last character, so this needs a
			// description of at least one character.
			produtos = dbprodutos.buscarProdutosDetGrupo(gruposel.getDescricaoOriginal().
					substring(0, gruposel.getDescricaoOriginal().length()-1));
			dbprodutos.close();
			Produtos_ListAdapter adapter = new Produtos_ListAdapter(getApplicationContext(),produtos);
			lvprodutos.setAdapter(adapter);

			// The previous level is kept so that a group without children leaves the group list
			// unchanged. For example, clicking a root group with children 7 and 8 shows 7 and 8,
			// while clicking a group without children keeps the current list and jumps to the
			// products tab.
			gruposAtuaisBackup = gruposAtuais; 
			gruposAtuais = new ArrayList<Grupo>();
			for (Grupo g : grupos) {
				if(g.getSubItemDe() == gruposel.getCodigoProprio())
					gruposAtuais.add(g);
			}
			if(gruposAtuais.size() == 0){
				gruposAtuais = gruposAtuaisBackup;
				tabHost.setCurrentTab(1);
			}
			Grupos_ListAdapter adaptergrupos = new Grupos_ListAdapter(AdicionarProduto_SelProduto.this, gruposAtuais);
			lvgrupos.setAdapter(adaptergrupos);
		}
		else{
			gruposAtuais = new ArrayList<Grupo>();
			for (Grupo g : grupos) {
				if(g.getSubItemDe() == 0)
					gruposAtuais.add(g);
			}
			Grupos_ListAdapter adapter = new Grupos_ListAdapter(AdicionarProduto_SelProduto.this, gruposAtuais);
			lvgrupos.setAdapter(adapter);

			lvprodutos.setAdapter(null);
			tabHost.setCurrentTab(0);

		}
		lvgrupos.requestFocus();
	}
	
	/**
	 * With a favourite selected, loads its products and jumps to the products tab; without one,
	 * fills the favourites list, which only gets an adapter here.
	 */
	public void AbreFavorito(){
		if (favoritosel != null) {
			DBAdapterProdutos dbprodutos = new DBAdapterProdutos(getApplicationContext());
			dbprodutos.open();
			produtos = dbprodutos.buscarFavoritos(favoritosel.getID());
			dbprodutos.close();
			Produtos_ListAdapter adapter = new Produtos_ListAdapter(getApplicationContext(),produtos);
			lvprodutos.setAdapter(adapter);
			
			tabHost.setCurrentTab(1);
		}
		else{
			Favoritos_ListAdapter adapter = new Favoritos_ListAdapter(AdicionarProduto_SelProduto.this, favoritos);
			lvfavoritos.setAdapter(adapter);

			lvprodutos.setAdapter(null);
			tabHost.setCurrentTab(2);
		}
	}
	
	/**
	 * Opens the dialog for the product in produtosel, which callers must set first. It asks for
	 * quantity, note and extras, and its OK button builds and appends the item.
	 */
	public void IncluirProduto(){
		if (!Demonstracao)
			{
			// The refresh runs on a background thread and this method does not wait for it. The
			// price and stock checks below read whatever produtosel holds at that moment, and the
			// task may replace it later, while that product is still the one selected.
			socket = new ConnectionProduto();
			socket.execute();
			}
		else
			EstoqueNegativo = true;
		
		// Returns before any dialog is built, so a product priced zero or less can never be added.
		if(produtosel.getPrecoVenda() <= 0){
			MensagemOK("Incluir produto", "Não é possível vender produtos com valor zero!",  R.drawable.atencao);
			return;
		}
		
		DBAdapterCMDAdicionais dbadicionais = new DBAdapterCMDAdicionais(getApplicationContext());
		dbadicionais.open();
		// Extras are looked up by product code and group, and the previous selection and extra
		// value are reset for the new product.
		adicionais = dbadicionais.buscarAdicionais(produtosel.getCodigo(), produtosel.getGrupo());
		dbadicionais.close();
		adicionaisSel.clear();
		valoradicionais = 0;
		
		final Dialog dialog = new Dialog(AdicionarProduto_SelProduto.this);
		dialog.setContentView(R.layout.popup_addprod);
		dialog.setTitle("Adicionar Produto");
		
		lbl_nomeprod = (TextView) dialog.findViewById(R.id.AddProd_lbl_nomeprod);
		lbl_nomeprod.setText(produtosel.getDescricao());

		txt_qtd = (EditText) dialog.findViewById(R.id.AddProd_txt_qtd);
		txt_obs = (EditText) dialog.findViewById(R.id.txt_item_obs);

		// The dialog always opens with quantity 1 and an empty note.
		txtQtd =1;
		txt_obs.setText("");
		txt_qtd.setText("1");

		Button bt_add_menos = (Button) dialog.findViewById(R.id.AddProd_btn_menos);
		bt_add_menos.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text, text that is no number such as a lone separator, or a result of
				// zero or less, resets the quantity to 1.
				// String.valueOf of a double writes "1.0", which Float.parseFloat reads back.
				if ( !txt_qtd.getText().toString().equals("")){
					try { txtQtd = Float.parseFloat(txt_qtd.getText().toString()); } catch (NumberFormatException e) { txtQtd = 0; }
					txtQtd--;
					if (txtQtd <= 0)
						txtQtd = 1;
				}
				else 
					txtQtd = 1;

				txt_qtd.setText(String.valueOf(txtQtd));
			}
		});

		Button bt_add_mais = (Button) dialog.findViewById(R.id.AddProd_btn_mais);
		bt_add_mais.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty text, or text that is no number such as a lone separator, counts as 0.
				// Values above 9998 are clamped to 9999 instead of incremented.
				try { txtQtd = Float.parseFloat(txt_qtd.getText().toString()); } catch (NumberFormatException e) { txtQtd = 0; }
				// For example, 9998.5 becomes 9999.5 and is refused later by OK, while 9999 stays
				// 9999.
				if (txtQtd > 9998){ 
					Toast.makeText(AdicionarProduto_SelProduto.this, "Quantidade maior que 9999 não permitida!", Toast.LENGTH_SHORT).show();
					txtQtd = 9999;
				}else
					txtQtd++;
				txt_qtd.setText(String.valueOf(txtQtd));
			}
		});
		
		
		// Shows the extras chosen in the extras dialog, one "-Name" per line; its text is stored
		// on the item as it stands.
		txt_adicionais = (EditText) dialog.findViewById(R.id.AddProd_txt_adicionais);
		txt_adicionais.setText("");
		Button btn_add_adicionais = (Button) dialog.findViewById(R.id.AddProd_btn_adicionais);
		btn_add_adicionais.setOnClickListener(onClickAdicionais);
		
		ImageButton btn_addProd = (ImageButton) dialog.findViewById(R.id.AddProd_btnOk);
		btn_addProd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txt_qtd.getWindowToken(), 0);

					// Input checks: empty text shows a toast and keeps the dialog open. Text Float
					// cannot parse, such as "1,5", throws and reaches the catch below. Zero or
					// less is refused. Above 9999 the field is cleared, nothing is added and the
					// dialog stays open.
					String quantaux = txt_qtd.getText().toString();
					String strObs = txt_obs.getText().toString();
					String strAdicionais = txt_adicionais.getText().toString();
					double percomissaoComanda = 0.00;

					if (quantaux.equals("")){
						Toast.makeText(AdicionarProduto_SelProduto.this, "Informe a Quantidade!", Toast.LENGTH_SHORT).show();
						return;
					}
					float quant = Float.parseFloat(quantaux);
					if ((quant <= 0) || (quant > 9999)){ 
						if (quant > 9999) {
							Toast.makeText(AdicionarProduto_SelProduto.this, "Quantidade maior que 9999 não permitida!", Toast.LENGTH_SHORT).show();
							txt_qtd.setText("");
						}else{
							Toast.makeText(AdicionarProduto_SelProduto.this, "Quantidade Inválida!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					else{
						if( produtosel != null){
							try {
								// a comissao do produto prevalece apenas para este item
								percomissaoComanda = percomissao;
								if (produtosel.getComissao() > 0.00){
                                   percomissao = produtosel.getComissao() ;
								}
								
								// Extras are added once, not per unit: price 12.50, quantity 2 and
								// extras 3.00 give 28.00.
								double precototalprod = (produtosel.getPrecoVenda() * quant)+ valoradicionais;
	
								// Stock check: the stock read from the product minus the amount
								// already in consumption must stay at or above the new quantity.
								if (!EstoqueNegativo){
									if (produtosel.getQTD() <=  0){
										MensagemOK("Qtd em Estoque", "Produto "
												+ "indisponível, quantidade zero ou abaixo de zero no estoque!", 
												R.drawable.atencao);
										return;
									}
									DBAdapterIteComanda dbitens = new DBAdapterIteComanda(getApplicationContext());
									dbitens.open();
									// Consumption is the stored amount for this product and table
									// plus the active, uncancelled items in memory. For example,
									// stock 10, stored 4 and memory 2 give 6 in use, so quantity 5
									// is refused because 10 - 6 - 5 = -1.
									float vqtdconsumindo =	dbitens.buscarQtdComsumida(produtosel.getCodigo(), mesaAtual);
									dbitens.close();
									if (itensComanda.getItensComanda().size() > 0) {
										for (IteComanda itemtot : itensComanda.getItensComanda()) {	
											// Codes are compared as integers, so "007" matches
											// "7"; a code that is not numeric throws and ends the
											// add with the error dialog.
											int pItemCod = Integer.parseInt(itemtot.getCodigoProduto());
											int pProdCod = Integer.parseInt(produtosel.getCodigo().trim());
											if (pItemCod == pProdCod)
												if ((itemtot.getAtivo() == 1) && (itemtot.getCancelado() == 0) ){
													vqtdconsumindo += itemtot.getQTD();
												}
										}
									}
									if (produtosel.getQTD() - vqtdconsumindo <= 0){
										MensagemOK("Qtd em Estoque", "Produto "
												+ "indisponível, todas as quantidades do Produto foram consumidas!"
												+ "\nEm estoque: " + nfvalor.format(produtosel.getQTD()) 
												+ "\nEm consumo: " + nfvalor.format(vqtdconsumindo), 
												R.drawable.atencao);
										return;
									}
									if ((produtosel.getQTD() - vqtdconsumindo) - quant < 0){
										MensagemOK("Qtd em Estoque", "Produto "
												+ "indisponível, Você não possui quantidade suficiente em estoque!"
												+ "\n Em estoque: " + nfvalor.format(produtosel.getQTD()) 
												+ "\n Em consumo: " + nfvalor.format(vqtdconsumindo)
												+ "\n Qtd sendo lançada: " + nfvalor.format(quant), 
												R.drawable.atencao);
										return;
									}
								}
								// A new header starts its totals from this item. An existing one
								// accumulates: at 10%, an item of 28.00 adds 28.00 to the products
								// total and 2.80 to the commission, and the total is recomputed as
								// products plus commission.
								if(comanda == null){
									comanda = new CabComanda();
									comanda.setComandaMesa(mesaAtual);
									comanda.setTotalProdutos(precototalprod);
									comanda.setComissao((percomissao/100)*precototalprod);	
									comanda.setTotal(comanda.getComissao()+precototalprod) ;
									comanda.setUsuario("");  
									if (reserva != null) {
										comanda.setIDReserva(reserva.getID());
									}else {
										comanda.setIDReserva(0);
									}
								}else{
									comanda.setTotalProdutos(comanda.getTotalProdutos()+ precototalprod);
									comanda.setComissao(comanda.getComissao()+ 
											((percomissao/100))*precototalprod);	
									comanda.setTotal(comanda.getTotalProdutos()
											+comanda.getComissao());
								}
								// Waiter, client and occupants are written on every add, so the
								// header always reflects the values this screen received.
								comanda.setGarcomVendedor(nomeGarcom);
								comanda.setCliente(codigoCliente);
								comanda.setNome(nomeCliente);
								comanda.setOcupantes(ocupantes);
								
								DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext());
								dbdispositivos.open();
								ipCaixa = dbdispositivos.buscarIPPcCaixa();
								String sOperador = dbdispositivos.buscarUSUARIO();
								dbdispositivos.close();
								
								// The item number is the larger of the header's last number + 1
								// and the item count + 1. For example, last number 3 with 5 items
								// gives 6, and last number 9 with 5 items gives 10.
								int numItem = comanda.getUltimoItem() + 1;
								if(numItem < itensComanda.getItensComanda().size() + 1)
									numItem = itensComanda.getItensComanda().size() + 1;
								comanda.setUltimoItem(numItem);
								
								// The item stores the unit price, the line total with extras, the
								// commission value and percent, the extras text, the extras value,
								// the operator read from the device table, and the note.
								IteComanda item = 
										new IteComanda(mesaAtual, numItem, 
												produtosel.getCodigo(), 
												produtosel.getDescricao(), 
												produtosel.getUND(), produtosel.getGrupo(),
												quant,produtosel.getPrecoVenda(),
												precototalprod,0,null,null,0,
												nomeGarcom,null, null, 0,
												((percomissao/100))*precototalprod,
												(float)percomissao,
												strAdicionais,
												0,0,1, valoradicionais, 0, sOperador, strObs ) ;
		
								Log.w("addItem", "Comissao " + item.getGarcomVendedor());
								Log.w("addItem", "Comissao " + item.getComissao());
	
								// The item is appended to the list the activity received, and
								// onBackPressed below hands that list back to PedidoMesa.
								itensComanda.getItensComanda().add(item);
								Toast.makeText(AdicionarProduto_SelProduto.this, "Produto adicionado com Sucesso!", Toast.LENGTH_LONG).show();
		
								// After a successful add, the selections are cleared, the groups
								// tab is reset, and the screen closes, so each visit adds one
								// item.
								gruposel = null;
								produtosel = null;
		
								adicionaisSel.clear();
		
								AbreGrupo();
								dialog.dismiss();
								onBackPressed();
							}finally {
								percomissao = percomissaoComanda;	
							}
						}
					}
				}catch(Exception e){
					new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
					.setMessage("Erro ao incluir Produto!\n"+ e.getMessage())
					.setCancelable(false)
					.setIcon(R.drawable.atencao)
					.setTitle("ATENÇÃO")
					.setNeutralButton("OK", null).create().show();
				}
			}});
		
		// Closing the dialog drops the product and the ticked extras; valoradicionais is reset the
		// next time a product is opened.
		ImageButton bt_add_sair = (ImageButton) dialog.findViewById(R.id.AddProd_btncancelar);
		bt_add_sair.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				produtosel = null;
				adicionaisSel.clear();
			}});
		
		dialog.show();
	}
	
	/**
	 * The refresh button drops the selections, goes back to the root groups with an empty product
	 * list, and clears the search text.
	 */
	OnClickListener onClickAtualizar = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				gruposel = null;
				produtosel = null;

				AbreGrupo() ;
				
				txt_pesquisa.setText("");

			}catch(Exception e){
				new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
				.setMessage("Erro na Aplicação!")
				.setCancelable(false)
				.setIcon(R.drawable.erro)
				.setTitle("ERRO")
				.setNeutralButton("OK", null).create().show();
			}
		}
	};

	/**
	 * The position indexes gruposAtuais, the same list the adapter was built from, so both must
	 * always be replaced together.
	 */
	OnItemClickListener onGrupoClick_List = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long index){
			try{
				gruposel = gruposAtuais.get(position);
				AbreGrupo();
			}catch(Exception e){
				new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
				.setMessage("Erro na Aplicação!")
				.setCancelable(false)
				.setIcon(R.drawable.erro)
				.setTitle("ERRO")
				.setNeutralButton("OK", null).create().show();
			}
		}
	};
	
	/**
	 * The position indexes favoritos, the list the favourites adapter shows.
	 */
	OnItemClickListener onFavoritoClick_List = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long index){
			try{
				favoritosel = favoritos.get(position);
				AbreFavorito() ;
			}catch(Exception e){
				new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
				.setMessage("Erro na Aplicação!")
				.setCancelable(false)
				.setIcon(R.drawable.erro)
				.setTitle("ERRO")
				.setNeutralButton("OK", null).create().show();
			}
		}
	};
	
	/**
	 * Works on whichever list last filled lvprodutos, be it a group, a search or a favourite.
	 */
	OnItemClickListener onProdutoClick_List = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long index){
			try{
				produtosel = produtos.get(position);
				if (produtosel != null) {
					IncluirProduto();
				}
			}catch(Exception e){
				Log.e("onProdutoClick_List", "Erro ao clicar no produto: " + e.getMessage());
				new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
				.setMessage("Erro na Aplicação!")
				.setCancelable(false)
				.setIcon(R.drawable.erro)
				.setTitle("ERRO")
				.setNeutralButton("OK", null).create().show();
			}
		}
	};

	/**
	 * Opens the extras dialog only when the product has extras. OK writes the names and the value
	 * back, while Cancel restores the selection saved on opening.
	 */
	OnClickListener onClickAdicionais = new OnClickListener(){
		@Override
		public void onClick(View v) {
			try{
				if (adicionais.size() > 0) {
					// A copy of the selection made before any change, so Cancel can undo ticks
					// made inside the dialog.
					final List<CMDAdicional> adicionaisSelBackup = new ArrayList<CMDAdicional>();
					adicionaisSelBackup.addAll(adicionaisSel);
					
					final Dialog dialog = new Dialog(AdicionarProduto_SelProduto.this);
					dialog.setContentView(R.layout.popup_adicionais);
					dialog.setTitle("Adicionais");
					
					txt_valorAdicionais = (EditText) dialog.findViewById(R.id.adicionais_valor);
					// Starts from the value last confirmed with OK, not from the sum of the ticked
					// items.
					txt_valorAdicionais.setText(nfvalor.format(valoradicionais));
					txt_PesquisaAdicionais = (EditText) dialog.findViewById(R.id.adicionais_edPesquisa);
					txt_PesquisaAdicionais.setText("");
					
					lvAdicionais = (ListView) dialog.findViewById(R.id.adicionais_lvAdicionais);
					lvSelecionados = (ListView) dialog.findViewById(R.id.adicionais_lvselecionados);
					
					adicionais_progressBar1 = (ProgressBar) dialog.findViewById(R.id.adicionais_progressBar1);
					adicionais_progressBar1.setVisibility(ProgressBar.INVISIBLE);
					
					ListarAdicionais(true);

					// Every keystroke rebuilds both lists with the new filter.
					txt_PesquisaAdicionais.addTextChangedListener(new TextWatcher(){
						@Override
						public void afterTextChanged(Editable s) {}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							ListarAdicionais(true);				
						}
					});
					
					ImageButton btOK = (ImageButton) dialog.findViewById(R.id.adicionais_btnOk);
					btOK.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							
							String strAdicionais = "";
							
							// Joins the names as "-A\n-B": each name gets a leading dash, and a
							// line break is added between names but not after the last one.
							Iterator<CMDAdicional> itr = adicionaisSel.iterator();
							while (itr.hasNext()) {
								CMDAdicional adic = itr.next();
								if (itr.hasNext()) {
									strAdicionais += "-" + adic.getNome() + "\n"; 
								}else {
									strAdicionais += "-" + adic.getNome(); 
								}
							}
							txt_adicionais.setText(strAdicionais);
							
    						// Converts the pt-BR text back to a number: "1.234,50" becomes
    						// "1234.50". Empty text, or a lone separator with no digits, counts
    						// as 0. A value above 9999 clears the field and keeps the dialog open.
    						String strValorAdici = txt_valorAdicionais.getText().toString().replace(".", "").replace(",", ".");
    						if (strValorAdici.equals("")) strValorAdici = "0" ;
    						try { valoradicionais = Double.parseDouble(strValorAdici); } catch (NumberFormatException e) { valoradicionais = 0; }
    						if (valoradicionais > 9999){
    							Toast.makeText(AdicionarProduto_SelProduto.this, "Valor dos adicionais esta muito alto!", Toast.LENGTH_LONG).show();
    							txt_valorAdicionais.setText("");
    						}else {
    							dialog.dismiss();
    						}
						}
					});

					ImageButton btCancelar = (ImageButton) dialog.findViewById(R.id.adicionais_btnCancelar);
					btCancelar.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Restores the copy taken when the dialog opened. valoradicionais is
							// not touched, so it keeps the last value confirmed with OK.
							adicionaisSel = adicionaisSelBackup;
							
							String strAdicionais = "";
							
							Iterator<CMDAdicional> itr = adicionaisSel.iterator();
							while (itr.hasNext()) {
								CMDAdicional adic = itr.next();
								if (itr.hasNext()) {
									strAdicionais += "-" + adic.getNome() + "\n"; 
								}else {
									strAdicionais += "-" + adic.getNome(); 
								}
							}
							txt_adicionais.setText(strAdicionais);
							
							dialog.dismiss();
						}
					});

					ImageButton btfechaPesq = (ImageButton) dialog.findViewById(R.id.adicionais_BtnFecharPesq);
					btfechaPesq.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							LimparPesqAdicionais();
							ListarAdicionais(true);
							EsconderTeclado(txt_PesquisaAdicionais);
						}
					});
					
					dialog.show();
				}else {
					MensagemOK("Adicionais", "Não foi encontrado adicional cadastrado!", R.drawable.atencao);
				}
			}catch(Exception e){
				Log.e("Adicionais", "Erro " + e.getMessage());
				MensagemOK("Adicionais", "Erro na Aplicação!", R.drawable.erro);
			}
		}
	};
	
	public void EsconderTeclado(EditText campo) {
		InputMethodManager imm = (InputMethodManager)
		getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(campo.getWindowToken(), 0);
	}
	
	/**
	 * Fills the extras list with the items whose upper-cased name contains the upper-cased search,
	 * and always refreshes the list of ticked items. The static views must have been bound by
	 * onClickAdicionais before any call.
	 */
	public static void ListarAdicionais(boolean bmontarlista){
		adicionais_progressBar1.setVisibility(ProgressBar.VISIBLE);
		if (bmontarlista) {
			List<CMDAdicional> lista_selecionados = new ArrayList<CMDAdicional>();
			List<CMDAdicional> lista_geral = new ArrayList<CMDAdicional>();

			String spesq = txt_PesquisaAdicionais.getText().toString();
			spesq = spesq.toUpperCase();
			
			lista_geral.clear();
			lista_selecionados.clear();
			
			// Idd is the 1-based position in adicionais, not in the filtered list;
			// SelecionarAdicionais counts the same way to find the item again.
			int i = 0;
			for (CMDAdicional item : adicionais ) { 
				boolean bAdicionar = false;
				i++;
				int ipos = adicionaisSel.indexOf(item);
				if (ipos >= 0) {
					item.setIdd(i);
					lista_selecionados.add(item) ;
				}
				if (spesq != ""){
					String nomeadicional = item.getNome().toUpperCase();
					if (nomeadicional.contains(spesq)) {
						bAdicionar = true;
					}
				}else
					bAdicionar = true ;
				if (bAdicionar) {
					item.setIdd(i);
					lista_geral.add(item);
				}
			}

			// The general adapter gets the filtered list, and the selected adapter gets
			// adicionaisSel itself, in tick order.
			Adicionais_ListAdapter adapterGeral = new Adicionais_ListAdapter(appcontext, lista_geral, adicionais, false);
			lvAdicionais.setAdapter(adapterGeral);
		}
		Adicionais_ListAdapter adapterSelecionados = new Adicionais_ListAdapter(appcontext, adicionaisSel, adicionais, true);
		lvSelecionados.setAdapter(adapterSelecionados);
		adicionais_progressBar1.setVisibility(ProgressBar.INVISIBLE);
	}
	
	/**
	 * Ticks or unticks the extra whose position in adicionais is idd, then recomputes the sum and
	 * refreshes the lists. A tick appends the item, and an untick removes its first equal entry
	 * from adicionaisSel.
	 */
	public static void SelecionarAdicionais(int idd, boolean checked, int posit){
		int i = 0;
		for (CMDAdicional item : adicionais) { 
			i++;
			if (idd == i) {
				if (checked) {
					adicionaisSel.add(item);
				}else {
					adicionaisSel.remove(item);
				}
				break;
			}
		}
		// Calcula o valor total dos adicionais
		double ValorTempAdicionais = 0 ;
		for (CMDAdicional itemTot : adicionaisSel ) {
			ValorTempAdicionais += itemTot.getValor();
		}
	    DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("pt", "BR"));
	    NumberFormat nformat = new DecimalFormat("#,##0.00", dfs);
	    txt_valorAdicionais.setText(nformat.format(ValorTempAdicionais));
	    
	    // The rebuild resets the list scroll, so the clicked position is selected again to keep it
	    // in view.
	    ListarAdicionais(true);
	    lvAdicionais.setSelection(posit);
		}
	
	/**
	 * Emptying the text also fires the watcher, which rebuilds the lists.
	 */
	public static void LimparPesqAdicionais(){
		txt_PesquisaAdicionais.setText("");
	}

	/*
	 * #################################################################################################
	 * Configura o menu
	 * (X)Cancelar
	 * #################################################################################################
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    
		// Adds the single cancel entry to the options menu.
		super.onCreateOptionsMenu(menu);    
		menu.add(Menu.NONE, CANCELAR_ID, Menu.NONE," (X) Cancelar");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {    
		switch (item.getItemId()){    
		// Cancel goes back with the header and item list saved in onCreate, so the order is sent
		// back as it was received. Any exception is ignored and the event falls through to the
		// superclass.
		case CANCELAR_ID:    	
			try {
				Intent i = new Intent(AdicionarProduto_SelProduto.this,PedidoMesa.class);

				Bundle b = new Bundle();
				b.putBoolean("DEMO", Demonstracao);
				b.putString("MESA", mesaAtual);
				b.putSerializable("COMANDA", comandaBackup);
				b.putSerializable("ITENSCOMANDA", itensComandaBackup);
				b.putSerializable("GARCOM", garcomSel);
				b.putSerializable("RESERVA", reserva);
				b.putSerializable("ITENSCOMANDATRANSFERIDOS", itensComandaTransferidos);
				i.putExtras(b);
				
				finish();
				startActivity(i);
				return true;    
			} catch (Exception e) {}    
		}    
		return super.onMenuItemSelected(featureId, item);    
	}
	/*
	 * #################################################################################################
	 * Botão VOLTAR
	 * #################################################################################################
	 */
	@Override
	public void onBackPressed() {
		try{
			// Goes back with the current header and item list, including any item just added. Any
			// exception is ignored, and the activity then stays open.
			Intent i = new Intent(AdicionarProduto_SelProduto.this,PedidoMesa.class);

			Bundle b = new Bundle();
			b.putBoolean("DEMO", Demonstracao);	
			b.putString("MESA", mesaAtual);
			b.putSerializable("COMANDA", comanda);
			b.putSerializable("ITENSCOMANDA", itensComanda);
			b.putSerializable("GARCOM", garcomSel);
			b.putSerializable("RESERVA", reserva);
			b.putSerializable("ITENSCOMANDATRANSFERIDOS", itensComandaTransferidos);
			i.putExtras(b);
			
			// finish comes before startActivity, so this screen does not stay below PedidoMesa.
			finish();
			startActivity(i);
		}catch(Exception e){}
	}

	/*
	 * #################################################################################################
	 * Exibe a mensagem de atenção
	 * #################################################################################################
	 */
	public void MensagemOK(String sTitulo, String sMensagem, int icone){
		// Shows a blocking alert with a single OK button that only closes it; every validation
		// message and error message goes through here.
		try {
		new AlertDialog.Builder(AdicionarProduto_SelProduto.this)
		.setMessage(sMensagem)
		.setCancelable(false)
		.setIcon(icone)
		.setTitle(sTitulo)
		.setNeutralButton("OK", null).create().show();
		}catch (Exception e){
			Log.e("MensagemOK", e.getMessage());
		}
	}

	/*
	 * #################################################################################################
	 * Objeto responsavel por enviar a solicitação de dados dos produto para o servidor TCP
	 * #################################################################################################
	 */
	private class ConnectionProduto extends AsyncTask<Void, Void, Void>{
		/**
		 * Fixed TCP port of the cashier PC; the address comes from ipCaixa.
		 */
		private int porta = 45317 ;
		/**
		 * Outcome read in onPostExecute: 0 success, 1 empty reply, 2 failure while storing the
		 * reply, 3 failure to connect or to exchange the data.
		 */
		int codigoerro = 0;
		// The product this refresh is for, taken when the task is made: the user may cancel or pick
		// another one while it runs.
		Produto selecionado = produtosel;
		
		public ConnectionProduto(){}        
		protected void onPreExecute(Void result) {}

		@Override
		protected Void doInBackground(Void... params) {
			Socket s = null;
			try {
				s = new Socket(ipCaixa, porta);  

				// The request is a list of the integer 7 and the product code, written as one
				// serialized object.
				List solicitacaoaenviar = new ArrayList();
				solicitacaoaenviar.add(new Integer(7));	
				solicitacaoaenviar.add(selecionado.getCodigo());
				
				ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
				oo.writeObject(solicitacaoaenviar);

				// Every class in the reply is checked by ObjectInputStreamCaixa before it is
				// loaded. A refused name throws InvalidClassException, which the outer catch turns
				// into codigoerro 3. Proxy classes are always refused.
				ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
				List<List> dadosrecebidos = (List<List>) ois.readObject();
				if (dadosrecebidos != null) {
					try {
					
					// The reply is expected as a list whose first entry is a product list and
					// whose second is an item list; any other shape throws and sets code 2.
					List<Produto> produto = dadosrecebidos.get(0);		
					List<IteComanda> itecomanda = dadosrecebidos.get(1);
									
					DBAdapterProdutos dbProd = new DBAdapterProdutos(getApplicationContext());
					dbProd.open();
					dbProd.atualizarProduto(produto);
					dbProd.close();

					// The first received product replaces the selected one, so later reads of
					// produtosel see the server's data; a product picked since then stays.
					if (produtosel == selecionado) produtosel = produto.get(0);
					
					// Atualiza os itens da comanda
					DBAdapterIteComanda dbitecomandas = new DBAdapterIteComanda(getApplicationContext()) ;
					dbitecomandas.open();
					dbitecomandas.excluirIteComandas();
					dbitecomandas.cadastrarItensComanda(itecomanda);
					dbitecomandas.close();	
					
					codigoerro = 0;
					} catch (Exception e) {
						codigoerro = 2;
						Log.e("LOG ERRO","erro " + e.getMessage());
					}
				}
				else
					codigoerro = 1;

				oo.close();
				ois.close();
				s.close();
			} catch (Exception e) {
				codigoerro = 3;	
			} finally {
				// Closing the socket closes its streams too, also when the request failed halfway
				try { if (s != null) s.close(); } catch (IOException e) {}
			}
			return null;  
		}
		@Override
		protected void onPostExecute(Void result) {
			if (codigoerro != 0) {
				if (codigoerro == 1) {
					MensagemOK("Sincronizar Dados", "Nenhum dado recebido, tente novamente!", R.drawable.atencao);
				}
				else if (codigoerro == 2) {
					MensagemOK("Sincronizar Dados", "Erro ao cadastrar os dados recebidos!", R.drawable.atencao);
				}
				else if (codigoerro == 3) {
					MensagemOK("Sincronizar Dados", "Destino " + ipCaixa + " não encontrado, tente novamente!", R.drawable.atencao);				
				}
			}

		}
	}
}
