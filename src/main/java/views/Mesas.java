/*
 * Shows the tables as a grid whose cells carry a status computed from the current reservations and
 * order headers, and lets the user open one table to go on to PedidoMesa. The lists arrive either
 * in the starting intent (FLAG 1) or from ConnectionSocket. In demo mode that task reads the local
 * database. Otherwise it sends a serialized request to ipCaixa and mirrors the reply into local
 * tables. The field acaoSocket picks what the task does (1 full product sync, 2 table refresh, 3
 * open table) and is reset to 0 only at the end of onPostExecute, which keeps the one-minute timer
 * from starting a refresh while a task is pending. The background thread writes reservas,
 * comandas, comandaRecebida and itensComandaRecebidos, and onPostExecute reads them on the UI
 * thread to redraw the grid or leave for PedidoMesa.
 */
package views;

import adapters.DBAdapterCMDAdicionais;
import adapters.DBAdapterCMDConfiguracoes;
import adapters.DBAdapterCMDReservas;
import adapters.DBAdapterCabComanda;
import adapters.DBAdapterClientes;
import adapters.DBAdapterDispositivos;
import adapters.DBAdapterFavItens;
import adapters.DBAdapterFavoritos;
import adapters.DBAdapterGrupos;
import adapters.DBAdapterIteComanda;
import adapters.DBAdapterProdutos;
import adapters.Mesas_GridAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import classes.CMDAdicional;
import classes.CMDReserva;
import classes.CabComanda;
import classes.Cliente;
import classes.Favorito;
import classes.FavoritoItem;
import classes.Garcom;
import classes.Grupo;
import classes.IteComanda;
import classes.ListaComandas;
import classes.ListaItensComanda;
import classes.ListaReservas;
import classes.ObjectInputStreamCaixa;
import classes.Produto;

import daldenex.gfood.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Mesas extends Activity {

	// VARIAVEIS LOCAIS
	boolean Demonstracao;
	/**
	 * Grid cells map one-to-one to the rows of statusMesas; it is disabled while a table is being
	 * opened and enabled again in onPostExecute.
	 */
	GridView gvmesas;
	/**
	 * Quick entry for a table number; hidden until the open-table button is first pressed, and
	 * Enter in it opens the typed table.
	 */
	EditText edRapido;

	TextView tvMesas, tvLivres, tvOcupadas, tvReservadas, tvTitulo;
	ImageView btVoltar, btrefresh, btabremesa, btInfo;
	/**
	 * Wait popup for refresh and open-table requests; each request replaces the field with a new
	 * one, and onPostExecute dismisses whichever is current.
	 */
	Dialog popupCarregando;

	/**
	 * Menu.FIRST is a compile-time constant, so these three IDs are constants too and can serve as
	 * case labels in onMenuItemSelected.
	 */
	private final int ALTERAR_GARCOM_ID = Menu.FIRST;
	private final int ALTERAR_USUARIO_ID = ALTERAR_GARCOM_ID + 1;
	private final int ATUALIZAR_PRODUTOS_ID = ALTERAR_USUARIO_ID + 1;

	// VARIAVEIS SOCKET / CONEXAO
	private Handler handler;
	/**
	 * Only the most recently started task is kept here, so the back and cancel paths can cancel
	 * only that one.
	 */
	ConnectionSocket socket;
	/**
	 * ipCaixa and sUsuario are read from the device table in onCreate; sGarcom stays empty when no
	 * GARCOM extra was passed.
	 */
	String ipCaixa = "", sGarcom = "", sUsuario;
	Garcom garcomSel;
	/**
	 * Valid table numbers are 1..totalMesas; AbreMesa rejects anything outside that range.
	 */
	int totalMesas = 0; // Total de mesas cadastradas no caixa central
	/**
	 * Action for the next ConnectionSocket: 1 full sync, 2 table refresh, 3 open table; 0 means
	 * none pending, and RemindTask only triggers a refresh at 0.
	 */
	int acaoSocket;
	/**
	 * Filled by the open-table action and handed to PedidoMesa under ITENSCOMANDA.
	 */
	ListaItensComanda itensComandaRecebidos;
	CabComanda comandaRecebida; // Comanda recebida pelo Socket
	int mesaSel = 0; // Mesa Selecionada
	Timer timer; // Timer para atualizar informaçoes das mesas automaticamente

	List<CMDReserva> reservas; // Lista de reservas recebidas do socket
	List<CabComanda> comandas; // Lista de comandas recebidas do socket
	
	/**
	 * Each row holds [table number, status code]: 1 free, 6 reserved, 9 blocked, and any other
	 * value is the header's StatusID.
	 */
	Integer[][] statusMesas; // Mapa de Mesas
	/**
	 * Shared by the wait messages 2/3 and the progress-bar messages 11–13 handled in updateUI.
	 */
	private ProgressDialog mprogressDialog;

//***************************************
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the timer thread keeps posting refresh messages to the handler of a
		// destroyed activity.
		if (timer != null)
			timer.cancel();
	}
//***************************************
	public void onCreate(Bundle savedInstanceState)
	{
		// Any failure while building the screen, missing extras included, ends in an error dialog
		// whose button returns to SelecionarGarcom.
		try {
			// The no-title feature has to be requested before setContentView, so this call must
			// come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mesas);

			Demonstracao = this.getIntent().getExtras().getBoolean("DEMO", false);
			garcomSel = (Garcom) getIntent().getExtras().getSerializable("GARCOM");
			// getInt returns 0 when FLAG is absent, which takes the synchronizing branch below.
			Integer flag = getIntent().getExtras().getInt("FLAG");
			if (garcomSel != null)
				sGarcom = garcomSel.getNome();

			tvTitulo = (TextView) findViewById(R.id.mesas_tvTitulo);
			tvTitulo.setText("Montando Mesas");

			btrefresh = (ImageView) findViewById(R.id.mesas_btnAtualizar);
			btrefresh.setOnClickListener(onClickRefresh);

			btVoltar = (ImageView) findViewById(R.id.mesas_btcancelar);
			btVoltar.setOnClickListener(onClickVoltar);

			btabremesa = (ImageView) findViewById(R.id.mesas_btnAbreMesa);
			btabremesa.setOnClickListener(onClickAbreMesa);

			btInfo = (ImageView) findViewById(R.id.mesas_btnInfo);
			btInfo.setOnClickListener(onClickInfo);

			edRapido = (EditText) findViewById(R.id.mesas_edRapido);
			edRapido.setText("");
			edRapido.setVisibility(View.INVISIBLE);
			// Only the key-down of Enter is consumed; other keys return false so the field still
			// receives the typed digits.
			edRapido.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean consumido = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {
						if (edRapido.getText().toString().equals("")) {
							Toast.makeText(Mesas.this, "Informe um numero de mesa!",
									Toast.LENGTH_SHORT).show();
						} else {
							Integer VarMesa;
							try {
								VarMesa = new Integer(edRapido.getText()
										.toString());
							} catch (NumberFormatException e) {
								// A number too long to read is no table either
								Toast.makeText(Mesas.this, "Não foi encontrado mesa " + edRapido.getText(),
										Toast.LENGTH_SHORT).show();
								return true;
							}
							mesaSel = VarMesa;
							// Abre a mesa
							AbreMesa();
						}
						consumido = true;
					}
					return consumido;
				}
			});

			gvmesas = (GridView) findViewById(R.id.home_gvMesas);

			tvLivres = (TextView) findViewById(R.id.mesas_tvLivres);
			tvLivres.setText("0");
			tvLivres.setOnClickListener(onClickSolivres);

			tvOcupadas = (TextView) findViewById(R.id.mesas_tvOcupadas);
			tvOcupadas.setText("0");
			tvOcupadas.setOnClickListener(onClickSoOcupadas);

			tvReservadas = (TextView) findViewById(R.id.mesas_tvReservadas);
			tvReservadas.setText("0");
			tvReservadas.setOnClickListener(onClickSoReservadas);

			// Created on the UI thread, so messages posted from ConnectionSocket's background
			// thread and from the timer thread are handled there.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					updateUI(msg);
				}
			};

			// Carregando informaçoes locais
			DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(
					getApplicationContext());
			// The device and configuration tables are read once here; a changed table count is
			// only picked up when the screen is created again.
			dbdispositivos.open();
			ipCaixa = dbdispositivos.buscarIPPcCaixa();
			sUsuario = dbdispositivos.buscarUSUARIO();
			dbdispositivos.close();
			DBAdapterCMDConfiguracoes dbconf = new DBAdapterCMDConfiguracoes(
					getApplicationContext());
			dbconf.open();
			totalMesas = dbconf.buscarConfiguracoes().getControleQTD();
			dbconf.close();

			timer = new Timer();
			// First run after one minute, then every minute; RemindTask decides whether a refresh
			// actually starts.
			timer.schedule(new RemindTask(), 60 * 1000, 60 * 1000);

			// With FLAG 1 the caller already passed the lists, so the grid is drawn without a
			// request.
			if (flag == 1)
			{
				reservas = ((ListaReservas) getIntent().getExtras()
						.getSerializable("RESERVAS")).getReservas();
				comandas = ((ListaComandas) getIntent().getExtras()
						.getSerializable("COMANDAS")).getComandas();
				atualizarMesas();
			}
			else
			{
				popupCarregando = new Dialog(this);
				popupCarregando.setContentView(R.layout.popup_carregando);
				popupCarregando.setTitle("Sincronizando...");
				popupCarregando.show();
				// Refresh action; onPostExecute draws the grid once the lists are loaded.
				acaoSocket = 2;
				socket = new ConnectionSocket();
				socket.execute();
			}
		} catch (Exception ex) {
			Log.e("PONTEIRO", "Erro no Creat()\nErro: " + ex.getMessage());
			new AlertDialog.Builder(this)
					.setMessage("Erro na Aplicação!")
					.setCancelable(false)
					.setIcon(R.drawable.erro)
					.setTitle("ERRO")
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancelling a task that is still running keeps its
									// onPostExecute from running against this finishing activity.
									if (socket != null
											&& socket.getStatus() != Status.FINISHED)
										socket.cancel(true);
									// Volta tela
									VoltaTelaGarcom();
								}
							}).create().show();
		}
	}

//***************************************
	OnClickListener onClickRefresh = new OnClickListener() {
		public void onClick(View v) {
			BotaoRefresh();
		}
	};
//***************************************
	public void BotaoRefresh() {
		// Stays disabled until onPostExecute, so a second refresh cannot be started while one is
		// running.
		btrefresh.setEnabled(false);
		popupCarregando = new Dialog(this);
		popupCarregando.setContentView(R.layout.popup_carregando);
		popupCarregando.setTitle("Sincronizando...");
		popupCarregando.show();
		acaoSocket = 2;
		socket = new ConnectionSocket();
		socket.execute();
	}

//***************************************
	OnClickListener onClickAbreMesa = new OnClickListener() {
		public void onClick(View v) {
			// The first press only reveals the field; because the field is still empty then, the
			// toast below asks for a number.
			if (edRapido.getVisibility() == View.INVISIBLE) {
				edRapido.setVisibility(View.VISIBLE);
				edRapido.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInputFromInputMethod(edRapido.getWindowToken(), 0);
			}
			if (edRapido.getText().toString().equals("")) {
				Toast.makeText(Mesas.this, "Informe um numero de mesa!",
						Toast.LENGTH_SHORT).show();
				edRapido.setText("");
			} else {
				Integer VarMesa;
				try {
					VarMesa = new Integer(edRapido.getText().toString());
				} catch (NumberFormatException e) {
					// A number too long to read is no table either
					Toast.makeText(Mesas.this, "Não foi encontrado mesa " + edRapido.getText(),
							Toast.LENGTH_SHORT).show();
					return;
				}
				mesaSel = VarMesa;
				AbreMesa();
			}
		}
	};

//***************************************
	OnItemClickListener onItemClick_List = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Disabled until onPostExecute re-enables it, so repeated taps cannot start several
			// open-table tasks.
			gvmesas.setEnabled(false);
			// Reading the number from statusMesas keeps taps correct on filtered grids too, where
			// position 0 may be, for example, table 12.
			mesaSel = statusMesas[position][0];
			AbreMesa();
		}
	}; // FIM onItemClick_List

//***************************************
	void AbreMesa() {

		// 0 is the initial value and is ignored without a message; with totalMesas 30, inputs such
		// as 31 or -2 get the toast below and no request is sent.
		if (mesaSel != 0) {
			// Verifica se a mesa informada é inválida ou não
			if (mesaSel > totalMesas || mesaSel < 1) {
				Toast.makeText(this,
						"Não foi encontrado mesa "
								+ String.valueOf(mesaSel),
						Toast.LENGTH_SHORT).show();

			} else {
				// enviar mensagem ao caixa para buscar informaçoes da mesa
				popupCarregando = new Dialog(this);
				popupCarregando.setContentView(R.layout.popup_carregando);
				popupCarregando.setTitle("Abrindo mesa "
						+ String.valueOf(mesaSel));
				popupCarregando.show();
				// Open-table action; onPostExecute decides from the reply whether PedidoMesa
				// starts.
				acaoSocket = 3;
				socket = new ConnectionSocket();
				socket.execute();
			}
		}
	}

//***************************************
	class RemindTask extends TimerTask {
		/**
		 * Runs on the timer thread; posting message 45 moves the refresh onto the UI thread, and
		 * this happens only while no task is pending (acaoSocket 0).
		 */
		public void run() {
			if (acaoSocket == 0) {
				Message msg = new Message();
				msg.what = 45;
				msg.obj = "";
				handler.sendMessage(msg);
			}
		}
	}

//***************************************
	void atualizarMesas()
	{
		try {
			tvTitulo.setText("Mapa de Mesas");
			// Rebuilt from scratch each time, with one row per table in number order, so grid
			// position p is table p+1.
			statusMesas = new Integer[totalMesas][2];
			for (int i = 1; i <= totalMesas; i++)
			{
				statusMesas[i - 1][0] = i; // Numero da Mesa
				// Status 1 (free) unless a reservation or a header says otherwise.
				int flag = 1;
				// A reservation wins over any order header for the same table, because the header
				// loop only runs while flag is still 1.
				for (CMDReserva reserva : reservas) {
					if (reserva.getMesa() == i) {
						flag = 6;
						break;
					}
				}
				if (flag == 1) {
					for (CabComanda comanda : comandas) {
						// parseInt accepts leading zeros, so a header table of "007" matches table
						// 7; a non-numeric value throws and lands in the error dialog below.
						if (Integer.parseInt(comanda.getComandaMesa()) == i) {
							// A blocked header shows as 9 whatever its own StatusID is.
							if (comanda.getBloqueada() == 1)
								flag = 9;
							else
								flag = comanda.getStatusID();
							break;
						}
					}
				}
				statusMesas[i - 1][1] = flag; // StatusID da Mesa
			}
			// Mostra no GridView as mesas
			Mesas_GridAdapter adapter = new Mesas_GridAdapter(this, statusMesas);
			gvmesas.setAdapter(adapter);
			gvmesas.setOnItemClickListener(onItemClick_List);

			// Atualizando informaçoes no cabecario
			tvLivres.setText(String.valueOf(totalMesas
					- (reservas.size() + comandas.size())));
			// The free count above is derived, not counted: 20 tables with 3 reservations and 5
			// headers show 12 free.
			tvOcupadas.setText(String.valueOf(comandas.size()));
			tvReservadas.setText(String.valueOf(reservas.size()));
		} catch (Exception e1) {
			// Any failure here, for example null lists, leaves the old grid and offers only a
			// return to SelecionarGarcom.
			new AlertDialog.Builder(this)
					.setMessage("Erro na Aplicação ao atualizar Mesas!")
					.setCancelable(false)
					.setIcon(R.drawable.erro)
					.setTitle("ERRO")
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (socket != null
											&& socket.getStatus() != Status.FINISHED)
										socket.cancel(true);
									// Volta tela
									VoltaTelaGarcom();
								}
							}).create().show();
		}
	}

//***************************************
	OnClickListener onClickInfo = new OnClickListener()
	{
		public void onClick(View v) {
			// Counters are copied from the header views, so the dialog shows the values from the
			// last redraw instead of recounting.
			final Dialog dialog = new Dialog(Mesas.this);
			dialog.setContentView(R.layout.popup_infomesa);
			dialog.setTitle("Informações das Mesas");

			TextView tv_Qtd = (TextView) dialog
					.findViewById(R.id.infoMesa_qtdMesas);
			TextView tv_Qtdlivres = (TextView) dialog
					.findViewById(R.id.infoMesa_qtdLivres);
			TextView tv_QtdOcup = (TextView) dialog
					.findViewById(R.id.infoMesa_qtdOcupadas);
			TextView tv_QtdReser = (TextView) dialog
					.findViewById(R.id.infoMesa_qtdReservadas);
			TextView tv_Garcom = (TextView) dialog
					.findViewById(R.id.infoMesa_Gracom);
			TextView tv_Usuario = (TextView) dialog
					.findViewById(R.id.infoMesa_Usuario);
			tv_Qtd.setText(totalMesas+"");
			tv_Qtdlivres.setText(tvLivres.getText());
			tv_QtdOcup.setText(tvOcupadas.getText());
			tv_QtdReser.setText(tvReservadas.getText());
			tv_Garcom.setText(sGarcom);
			tv_Usuario.setText(sUsuario);

			Button bt_Fechar = (Button) dialog
					.findViewById(R.id.infoMesa_btfechar);

			bt_Fechar.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

//***************************************
	OnClickListener onClickSolivres = new OnClickListener() {
		public void onClick(View v) {
			// The argument is the status code to filter by, matching the values stored in
			// statusMesas.
			CarregaMesas(1);
		}
	};

//***************************************
	OnClickListener onClickSoOcupadas = new OnClickListener() {
		public void onClick(View v) {
			CarregaMesas(2);
		}
	};

//***************************************
	OnClickListener onClickSoReservadas = new OnClickListener() {
		public void onClick(View v) {
			CarregaMesas(6);
		}
	};

//***************************************
	void CarregaMesas(int tipo) {
		try {
			String titulo = "";
			int mtotal = 1;
			if (tipo == 1) {
				titulo = "Mesas Livres";
				mtotal = Integer.valueOf(tvLivres.getText().toString());
			}
			if (tipo == 2) {
				titulo = "Mesas Ocupadas";
				mtotal = Integer.valueOf(tvOcupadas.getText().toString());
			}
			if (tipo == 6) {
				titulo = "Mesas Reservadas";
				mtotal = Integer.valueOf(tvReservadas.getText().toString());
			}
			// The header counter decides whether to filter at all; a count of 0 only shows a toast
			// and keeps the current grid.
			if (mtotal > 0) {
				Toast.makeText(this,
						"Mostrando " + String.valueOf(mtotal) + " " + titulo,
						Toast.LENGTH_SHORT).show();
				tvTitulo.setText(titulo);

				// Room for every table; the counters above can differ from the tables' flags
				statusMesas = new Integer[totalMesas][2];
				int pos = 0;
				// Same status rules as atualizarMesas, so a table's flag here matches its cell in
				// the full map.
				for (int i = 1; i <= totalMesas; i++)
				{
					int flag = 1;
					for (CMDReserva reserva : reservas) {
						if (reserva.getMesa() == i) {
							flag = 6;
							break;
						}
					}
					if (flag == 1) {
						for (CabComanda comanda : comandas) {
							if (Integer.parseInt(comanda.getComandaMesa()) == i) {
								if (comanda.getBloqueada() ==1)
								{
									flag = 9;
								}
								else
								{
									flag = comanda.getStatusID();									
								}
								break;
							}
						}
					}
					// Occupied (tipo 2) also takes statuses 3, 4, 5, 7, 8 and blocked 9, while
					// free and reserved need an exact match; for example, flags 1, 4, 6 for tables
					// 1–3 under tipo 2 give one row, table 2.
					if (tipo == flag
							|| (tipo == 2 && (flag == 3 || flag == 4 || flag == 5 || flag == 7 || flag == 8 || flag == 9))) {
						statusMesas[pos][0] = i; // Numero da Mesa
						statusMesas[pos][1] = flag;
						pos++;
					}
				}
				// Trims the unused rows so the grid shows exactly pos cells and grid positions
				// still index statusMesas.
				statusMesas = Arrays.copyOf(statusMesas, pos);
				Mesas_GridAdapter adapter = new Mesas_GridAdapter(this,
						statusMesas);
				gvmesas.setAdapter(adapter);
				gvmesas.setOnItemClickListener(onItemClick_List);

			} else {
				Toast.makeText(this, "Não existem " + titulo, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e1) {
			new AlertDialog.Builder(this)
					.setMessage("Erro na Aplicação ao carregar Mesas!")
					.setCancelable(false)
					.setIcon(R.drawable.erro)
					.setTitle("ERRO")
					.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (socket != null
											&& socket.getStatus() != Status.FINISHED)
										socket.cancel(true);
									// Volta tela
									VoltaTelaGarcom();
								}
							}).create().show();
		}
	}

//***************************************
	OnClickListener onClickVoltar = new OnClickListener() {
		public void onClick(View v) {
			try {
				// The pending task is cancelled first so its onPostExecute does not run after this
				// activity finishes.
				if (socket != null
						&& socket.getStatus() != Status.FINISHED)
					socket.cancel(true);
				VoltaTelaGarcom();
			} catch (Exception e) {
			}
		}
	};

//***************************************
	@Override
	public void onBackPressed() {
		try {
			if (socket != null && socket.getStatus() != Status.FINISHED)
				socket.cancel(true);
			VoltaTelaGarcom();
		} catch (Exception e) {
		}
	}

//***************************************
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ALTERAR_GARCOM_ID, 0, " Alterar Garçon: " + sGarcom);
		// In demo mode only the waiter change is offered.
		if(!Demonstracao)
		{
			menu.add(0, ALTERAR_USUARIO_ID, 1, " Alterar Usuário: "+sUsuario);
			menu.add(0, ATUALIZAR_PRODUTOS_ID, 2, " Atualizar Produtos");			
		}
		return true;
	}

//***************************************
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Items not listed here fall through to the framework's handling.
		boolean res = true;
		switch (item.getItemId()) {
		case ALTERAR_GARCOM_ID:
			VoltaTelaGarcom();
			break;
		case ALTERAR_USUARIO_ID:
			VoltaTelaUsuario();
			break;
		case ATUALIZAR_PRODUTOS_ID:
			AtualizarProdutos();
			break;
			default:
				res = super.onMenuItemSelected(featureId, item);
				break;
		}
		return res;
	}
//**************************************
	public void AtualizarProdutos() {
		// Full sync without the wait popup; its progress dialogs are opened from the background
		// thread through the handler, and the grid is redrawn afterwards because onPostExecute
		// redraws for any action up to 2.
		acaoSocket = 1;
		socket = new ConnectionSocket();
		socket.execute();
	}

//**************************************
	public void VoltaTelaGarcom() {
		// The timer is cancelled before leaving so no refresh is posted to this activity after
		// finish.
		timer.cancel();
		Intent i = new Intent(Mesas.this, SelecionarGarcom.class);
		Bundle b = new Bundle();
		b.putBoolean("DEMO", Demonstracao);
		b.putBoolean("VOLTA", true);
		b.putSerializable("GARCOM", garcomSel);
		i.putExtras(b);
		finish();
		startActivity(i);
	}

//**************************************
	public void VoltaTelaUsuario() {
		timer.cancel();
		// Unlike VoltaTelaGarcom, no GARCOM is passed on to Sincronizacao.
		Intent i = new Intent(Mesas.this, Sincronizacao.class);
		Bundle b = new Bundle();
		b.putBoolean("DEMO", Demonstracao);
		b.putBoolean("VOLTA", true);
		i.putExtras(b);
		finish();
		startActivity(i);
	}

//******************************************
	/** Atualiza a interface com programação paralela
	 * @param msg
	 */
	private void updateUI(Message msg) {
		// Messages 1–3 come from Mensagem, AbreAguardar and FechaAguardar, and 45 comes from
		// RemindTask.
		String texto = (String) msg.obj;

		if (msg.what == 1) {// Msg1 não tem ação na interface
		} else if (msg.what == 2) {// Msg2 serve para abrir a tela mostrando
									// Carregando...
			mprogressDialog = ProgressDialog.show(this, "Aguarde", texto);
		} else if (msg.what == 3) {// Msg3 serve para fechar a tela Carregando
			if (mprogressDialog != null && mprogressDialog.isShowing())
				mprogressDialog.dismiss();
		}
		// Messages 11–13 drive a horizontal progress bar: 11 creates it with arg1 as maximum, 12
		// adds one step, and 13 closes it; a 12 needs an earlier 11 to have created the dialog.
		if (msg.what == 11) {
			mprogressDialog = new ProgressDialog(this);
			mprogressDialog.setCancelable(false);
			mprogressDialog.setMessage(texto);
			mprogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mprogressDialog.setProgress(0);
			mprogressDialog.setMax(msg.arg1);
			mprogressDialog.show();
		}
		if (msg.what == 12) {
			mprogressDialog.incrementProgressBy(1);
		}
		if (msg.what == 13) {
			if (mprogressDialog != null && mprogressDialog.isShowing())
				mprogressDialog.dismiss();
		}
		// Timer refresh; RemindTask has already checked acaoSocket on its own thread before
		// posting.
		if (msg.what == 45) {
			BotaoRefresh();
		}
	}
	
	/**
	 * These helpers can be called from the background thread because each only posts a message,
	 * and the dialog work happens on the handler's UI thread.
	 */
	public void Mensagem(String vMsg) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = vMsg;
		handler.sendMessage(msg);
	}
	
	public void AbreAguardar(String vMsg) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = vMsg;
		handler.sendMessage(msg);
	}

	public void FechaAguardar() {
		Message msg = new Message();
		msg.what = 3;
		msg.obj = "";
		handler.sendMessage(msg);
	}
	
//******************************************
	private class ConnectionSocket extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Fixed port on ipCaixa used by every request.
		 */
		private int porta = 45317;
		/**
		 * Result read by onPostExecute: 0 success, 1 empty reply, 2 reply could not be unpacked or
		 * stored, 3 connection or other failure.
		 */
		int codigoerro =0;

		public ConnectionSocket() {
		}

		protected Void doInBackground(Void... params)
		{
			String strMesaSel;
			Socket s = null;
			try
			{
				// Pads the table number to three digits for local lookups: 7 becomes 007, 42
				// becomes 042, and 150 stays 150.
				if (mesaSel < 10)
					strMesaSel = "00" + mesaSel;
				else if (mesaSel < 100)
					strMesaSel = "0" + mesaSel;
				else
					strMesaSel = mesaSel + "";

				// Demo mode never opens a socket; action 2 reloads the lists from the local
				// tables, and any other action loads the selected table's header and items.
				if (Demonstracao) {
					try {
						if (acaoSocket == 2) {
							// ACAO = ATUALIZAR MESAS
							DBAdapterCMDReservas dbReservas = new DBAdapterCMDReservas(Mesas.this.getApplicationContext());
							dbReservas.open();
							reservas = dbReservas.buscarReservas();
							dbReservas.close();

							DBAdapterCabComanda dbCabComanda = new DBAdapterCabComanda(Mesas.this.getApplicationContext());
							dbCabComanda.open();
							comandas = dbCabComanda.buscarComandas();
							dbCabComanda.close();
							codigoerro =0;
						} else {
							// ABRE MESA

							DBAdapterCabComanda dbCabComanda = new DBAdapterCabComanda(Mesas.this.getApplicationContext());
							dbCabComanda.open();
							comandaRecebida = dbCabComanda.buscarComandaDetMesa(strMesaSel);
							dbCabComanda.close();

							DBAdapterIteComanda dbITEComanda = new DBAdapterIteComanda(Mesas.this.getApplicationContext());
							dbITEComanda.open();
							itensComandaRecebidos = new ListaItensComanda(dbITEComanda.buscarItensComanda(strMesaSel));
							dbITEComanda.close();
						}
					} catch (Exception e) {
						codigoerro = 2;
					}
				} else {
					// inicializando o socket
					s = new Socket(ipCaixa, porta);
					if (acaoSocket == 2) {
						// ACAO = ATUALIZAR MESAS
						List solicitacaoaenviar = new ArrayList();
						solicitacaoaenviar.add(new Integer(2));
						ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
						oo.writeObject(solicitacaoaenviar);
						// Building the ObjectOutputStream first sends its stream header; building
						// the input stream first would block reading the peer's header, which the
						// peer may only send after reading this side's.
						ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
						// Reply layout for refresh: index 0 reservations, 1 headers, 2 items.
						List dadosrecebidos = (List) ois.readObject();
						if (dadosrecebidos != null) {
							try {
								List<CMDReserva> reservasRec = (List<CMDReserva>) dadosrecebidos.get(0);
								List<CabComanda> comandasRec = (List<CabComanda>) dadosrecebidos.get(1);
								List<IteComanda> itecomanda = (List<IteComanda>) dadosrecebidos.get(2);

								// Each local table is emptied and refilled from the reply, and the
								// fields change only after all three stores succeed, so a failure
								// keeps the previous lists in memory.
								DBAdapterCMDReservas dbreservas = new DBAdapterCMDReservas(Mesas.this.getApplicationContext());
								dbreservas.open();
								dbreservas.excluirReservas();
								dbreservas.cadastrarReservas(reservasRec);
								dbreservas.close();

								DBAdapterCabComanda dbcomandas = new DBAdapterCabComanda(Mesas.this.getApplicationContext());
								dbcomandas.open();
								dbcomandas.excluirComandas();
								dbcomandas.cadastrarComandas(comandasRec);
								dbcomandas.close();

								DBAdapterIteComanda dbitecomandas = new DBAdapterIteComanda(Mesas.this.getApplicationContext());
								dbitecomandas.open();
								dbitecomandas.excluirIteComandas();
								dbitecomandas.cadastrarItensComanda(itecomanda);
								dbitecomandas.close();

								reservas = reservasRec;
								comandas = comandasRec;
								codigoerro =0;
							} catch (Exception e) {
								codigoerro = 2;
							}
						} else {
							// A null reply leaves the lists untouched.
							codigoerro =1;
						}
						oo.close();
						ois.close();
					} else if (acaoSocket == 3) {
						List solicitacaoaenviar = new ArrayList();
						solicitacaoaenviar.add(new Integer(3));
						// The open-table request carries the table number as its second element.
						solicitacaoaenviar.add(new Integer(mesaSel));
						ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
						oo.writeObject(solicitacaoaenviar);
						ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
						List dadosrecebidos = (List) ois.readObject();
						if (dadosrecebidos != null) {
							// This line is outside the inner try, so an empty or malformed header
							// list throws to the outer catch and reports code 3, not 2.
							comandaRecebida = (CabComanda) ((List) dadosrecebidos.get(0)).get(0);
							try {
								// Reply layout: 0 a list holding the header, 1 items, 2
								// reservations, 3 additions; reservations and additions replace
								// the local copies.
								itensComandaRecebidos = new ListaItensComanda((List<IteComanda>) dadosrecebidos.get(1));
								List<CMDReserva> reservasRec = (List<CMDReserva>) dadosrecebidos.get(2);
								DBAdapterCMDReservas dbreservas = new DBAdapterCMDReservas(Mesas.this.getApplicationContext());
								dbreservas.open();
								dbreservas.excluirReservas();
								dbreservas.cadastrarReservas(reservasRec);
								dbreservas.close();
								reservas = reservasRec;
								List<CMDAdicional> adicionais = (List<CMDAdicional>) dadosrecebidos.get(3);
								DBAdapterCMDAdicionais dbadicionais = new DBAdapterCMDAdicionais(Mesas.this.getApplicationContext());
								dbadicionais.open();
								dbadicionais.excluirAdicionais();
								dbadicionais.cadastrarAdicionais(adicionais);
								dbadicionais.close();
								codigoerro =0;
							} catch (Exception e) {
								codigoerro = 2;
							}
						} else {
							codigoerro =1;
						}
						oo.close();
						ois.close();
					} else if (acaoSocket == 1) {
						// ***SOCKET INICIANDO
						AbreAguardar("Solicitando dados...");
						List solicitacaoaenviar = new ArrayList();
						solicitacaoaenviar.add(new Integer(1));
						ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
						oo.writeObject(solicitacaoaenviar);
						ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
						List dadosrecebidos = (List) ois.readObject();
						FechaAguardar();
						if (dadosrecebidos != null) {
							AbreAguardar("Dados Recebidos");
							try {
								// Reply layout: 1 reservations, 4 clients, 5 groups, 6 products, 7
								// headers, 8 items, 9 favourites, 10 favourite items; indexes 0, 2
								// and 3 are not read here.
								List<Cliente> clientes = (List<Cliente>) dadosrecebidos.get(4);
								List<Grupo> grupos = (List<Grupo>) dadosrecebidos.get(5);
								List<Produto> produtos = (List<Produto>) dadosrecebidos.get(6);
								// Unlike refresh, the fields are replaced before storing, so a
								// later failure leaves them holding the new lists.
								comandas = (List<CabComanda>) dadosrecebidos.get(7);
								reservas = (List<CMDReserva>) dadosrecebidos.get(1);
								List<IteComanda> itecomanda = (List<IteComanda>) dadosrecebidos.get(8);
								List<Favorito> favoritos = (List<Favorito>) dadosrecebidos.get(9);
								List<FavoritoItem> favitens = (List<FavoritoItem>) dadosrecebidos.get(10);
								FechaAguardar();

								AbreAguardar(" Carregando Reservas...");
								DBAdapterCMDReservas dbreservas = new DBAdapterCMDReservas(Mesas.this.getApplicationContext());
								dbreservas.open();
								dbreservas.excluirReservas();
								dbreservas.cadastrarReservas(reservas);
								dbreservas.close();
								FechaAguardar();

								AbreAguardar(" Carregando Comandas...");
								DBAdapterCabComanda dbcomandas = new DBAdapterCabComanda(Mesas.this.getApplicationContext());
								dbcomandas.open();
								dbcomandas.excluirComandas();
								dbcomandas.cadastrarComandas(comandas);
								dbcomandas.close();
								FechaAguardar();

								AbreAguardar(" Carregando Itens Comandas...");
								DBAdapterIteComanda dbitecomandas = new DBAdapterIteComanda(Mesas.this.getApplicationContext());
								dbitecomandas.open();
								dbitecomandas.excluirIteComandas();
								dbitecomandas.cadastrarItensComanda(itecomanda);
								dbitecomandas.close();
								FechaAguardar();

								Mensagem("Clientes...");
								DBAdapterClientes dbclientes = new DBAdapterClientes(Mesas.this.getApplicationContext());
								dbclientes.open();
								dbclientes.excluirClientes();
								// The handler is passed to the client, group and product adapters
								// so they can post to updateUI while they store.
								dbclientes.cadastrarClientes(clientes, handler);
								dbclientes.close();
								Mensagem("Grupos...");
								DBAdapterGrupos dbgrupos = new DBAdapterGrupos(Mesas.this.getApplicationContext());
								dbgrupos.open();
								dbgrupos.excluirGrupos();
								dbgrupos.cadastrarGrupos(grupos, handler);
								dbgrupos.close();
								Mensagem("Produtos...");
								DBAdapterProdutos dbprodutos = new DBAdapterProdutos(Mesas.this.getApplicationContext());
								dbprodutos.open();
								dbprodutos.excluirProdutos();
								dbprodutos.cadastrarProdutos(produtos, handler);
								dbprodutos.close();
								Mensagem("Favoritos...");
								DBAdapterFavoritos dbfav = new DBAdapterFavoritos(Mesas.this.getApplicationContext());
								dbfav.open();
								dbfav.excluir();
								dbfav.cadastrar(favoritos);
								dbfav.close();
								Mensagem("Fav.Itens...");
								DBAdapterFavItens dbfavitens = new DBAdapterFavItens(Mesas.this.getApplicationContext());
								dbfavitens.open();
								dbfavitens.excluir();
								dbfavitens.cadastrar(favitens);
								dbfavitens.close();
								codigoerro =0;
							} catch (Exception e) {
								Log.e("ConnectionSocket", "erro aqui " + e.getMessage());
								codigoerro = 2;
							}
							// Closes the last stage's dialog, also when a stage failed partway.
							FechaAguardar();
						} else {
							codigoerro =1;
						}
						oo.close();
						ois.close();
					} // Fim if(Acao socket)
						// *** SOCKET FINALIZANDO
					s.close();
				}							
			} catch (Exception ex) {
				// An EOFException has no message, and Android's Log refuses a null one
				Log.e("Mesas.ConnectionSocket", "" + ex.getMessage());
				codigoerro = 3;
				// The product update's wait dialog closes also when its request fails
				FechaAguardar();
			} finally {
				// Closing the socket closes its streams too, also when the request failed halfway
				try {
					if (s != null)
						s.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

		protected void onPreExecute(Void result)
		{
		}

		/**
		 * Runs on the UI thread after doInBackground; the controls disabled by the callers are
		 * enabled again whatever the result.
		 */
		protected void onPostExecute(Void result)
		{
			gvmesas.setEnabled(true);
			btrefresh.setEnabled(true);
			if (popupCarregando != null && popupCarregando.isShowing())
				popupCarregando.dismiss();

			if(codigoerro==0)
			{
				// Actions 1 and 2 both end in a full redraw of the map.
				if (acaoSocket <=2)
				{
					atualizarMesas();
				}
				else if (acaoSocket == 3)
				{
					CMDReserva reservaMesa = null;
					Boolean bReservado = false;
					Boolean bBloqueada = false;
					Boolean bEmUso=false;
					String sBloqMotivo="";

					// No header means the table has no order; a reservation for that table is then
					// marked finished and handed to PedidoMesa.
					if (comandaRecebida == null) {

						for (CMDReserva r : reservas) {
							if (r.getMesa() == mesaSel) {
								reservaMesa = r;
								reservaMesa.setFinalizado(1);
								// Only in demo mode is the reservation also removed from the local
								// store below.
								if (Demonstracao)
									bReservado = true;
								break;
							}
						}
						if (bReservado) {
							DBAdapterCMDReservas dbswReservas = new DBAdapterCMDReservas(getApplicationContext());
							dbswReservas.open();
							dbswReservas.excluirReservas();
							// Only this table's reservation ends; the others are stored again
							reservas.remove(reservaMesa);
							dbswReservas.cadastrarReservas(reservas);
							// Recustruindo
							reservas = dbswReservas.buscarReservas();
							dbswReservas.close();
						}
					} else {
						// Opening is refused when the header is blocked (its reason is shown) or
						// when its StatusID is 3, reported as in use on another terminal.
						bBloqueada = (comandaRecebida.getBloqueada() == 1);
							sBloqMotivo= comandaRecebida.getBloqMotivo();
						bEmUso = comandaRecebida.getStatusID() == 3;
					}
					if (bBloqueada) {
						new AlertDialog.Builder(Mesas.this)
								.setMessage("Mesa Bloqueada!\n"+sBloqMotivo)
								.setCancelable(false)
								.setIcon(R.drawable.atencao)
								.setTitle("Aviso")
								.setNeutralButton("OK", null)
								.create().show();
					} else if (bEmUso) {
						new AlertDialog.Builder(Mesas.this)
								.setMessage("Esta mesa está em uso ("+ comandaRecebida.getStatus() +") por outro terminal ("+ comandaRecebida.getUsuario() +") neste momento!")
								.setCancelable(false)
								.setIcon(R.drawable.atencao)
								.setTitle("Aviso")
								.setNeutralButton("OK", null)
								.create().show();
					} else {
						String strMesa;
						// Same three-digit padding as in doInBackground.
						if (mesaSel < 10)
							strMesa = "00" + mesaSel;
						else if (mesaSel < 100)
							strMesa = "0" + mesaSel;
						else
							strMesa = mesaSel + "";
						// *Ativa sessao
						timer.cancel();
						Intent i = new Intent(Mesas.this, PedidoMesa.class);
						Bundle b = new Bundle();
						b.putBoolean("DEMO", Demonstracao);
						b.putString("MESA", strMesa);
						b.putSerializable("COMANDA", comandaRecebida);
						b.putSerializable("ITENSCOMANDA",
								itensComandaRecebidos);
						b.putSerializable("GARCOM", garcomSel);
						b.putSerializable("RESERVA", reservaMesa);
						// An empty transfer list is passed so PedidoMesa always receives this
						// extra.
						b.putSerializable("ITENSCOMANDATRANSFERIDOS",	new ListaItensComanda(new ArrayList()));
						i.putExtras(b);
						finish();
						startActivity(i);
					}
				}
			}
			else if(codigoerro==1)
			{
				new AlertDialog.Builder(Mesas.this)
				.setMessage("Nenhum dado recebido, tente novamente!")
				.setCancelable(false)
				.setIcon(R.drawable.erro)
				.setTitle("ERRO")
				.setNeutralButton("OK", null).create()
				.show();
			}
			else if(codigoerro==2)
			{
				new AlertDialog.Builder(Mesas.this)
				.setMessage("Erro ao receber os dados!")
				.setCancelable(false)
				.setIcon(R.drawable.erro)
				.setTitle("ERRO")
				.setNeutralButton("OK", null).create()
				.show();				
			}
			else if(codigoerro==3)
			{
				// Erro ao socket
				new AlertDialog.Builder(Mesas.this)
						.setMessage("Sincronização com Servidor falhou!")
						.setCancelable(false)
						.setIcon(R.drawable.erro)
						.setTitle("ERRO")
						.setNeutralButton("OK", null).create()
						.show();
			}
			// Reset last, so the timer can start the next refresh only after this result has been
			// handled.
			acaoSocket = 0;
		}

	}

}// Fim classe principal
