/*
 * Runs the login-and-sync screen. It checks the chosen user's password against the local Usuarios
 * table. If the password matches, a background task opens a socket to the cashier PC and asks for
 * a sync. Each table it receives then replaces the matching local table, and on success the app
 * moves to SelecionarGarcom. Background steps report progress by posting Message objects to a
 * Handler made in onCreate, which updateUI applies on the UI thread. In demo mode the login and
 * sync are skipped and SelecionarGarcom opens at once.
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
import adapters.DBAdapterGarcons;
import adapters.DBAdapterGrupos;
import adapters.DBAdapterProdutos;
import adapters.DBAdapterUsuarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import classes.CabComanda;
import classes.ObjectInputStreamCaixa;
import classes.Usuario;

import daldenex.gfood.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Sincronizacao extends Activity {

	/**
	 * The running sync task. It stays null until a login succeeds, which is why the cancel paths
	 * either check for null or swallow the exception.
	 */
	ConnectionSocket socket;
	/**
	 * Cashier PC address, read from the Dispositivos table in onCreate. In demo mode it is never
	 * loaded and stays empty.
	 */
	String ipCaixa = "";
	
	//Elementos Tela
	ProgressBar progressBar;
	TextView lbl_info;
	AutoCompleteTextView cboUsuario;
	TextView lbl_senha; EditText txt_senha; ImageButton btcancelar; ImageButton btconectar; ImageButton btFechar;
	
	/**
	 * Any exception during setup is caught here and shown in a dialog whose OK button closes the
	 * activity. That includes an intent with no extras, since getExtras would then return null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sincronizacao);
	
			Bundle extras = getIntent().getExtras();
			Demonstracao = extras.getBoolean("DEMO", false);
			
			progressBar = (ProgressBar) findViewById(R.id.sinc_progressBar);
			lbl_info = (TextView) findViewById(R.id.sinc_info);
			cboUsuario = (AutoCompleteTextView) findViewById(R.id.sinc_txt_usuario);
			lbl_senha = (TextView) findViewById(R.id.sinc_lblSenha);
			txt_senha = (EditText) findViewById(R.id.sinc_txt_senha);
			btcancelar = (ImageButton) findViewById(R.id.sinc_btcancelar);
			btcancelar.setOnClickListener(onClickCancelarSincronizacao);
			btconectar = (ImageButton) findViewById(R.id.sinc_btoK);
			btconectar.setOnClickListener(onClickConectar);
			btFechar = (ImageButton) findViewById(R.id.sinc_Fechar);
			btFechar.setOnClickListener(onClickFechar);
			
			// Enter on the password field submits the form. Returning false lets the key event
			// keep its normal handling.
			txt_senha.setOnKeyListener(new EditText.OnKeyListener() {        
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			              ValidarUsuario();
			        }
			        return false;
			    }
			});
			
			// A no-argument Handler binds to the thread that creates it, which is the UI thread
			// here. This lets the background task's Mensagem calls update views safely.
			handler = new Handler(){
			    @Override
			    public void handleMessage(Message msg){
			        updateUI(msg);
			    }
			};
			
			// This must run after the handler is assigned, because MostrarCampos(true) posts its
			// status text through Mensagem, which uses the handler.
			MostrarCampos(true);
			
			if(!Demonstracao){
				DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext()); //abrir o BD Dispositivos
				dbdispositivos.open();
				// Loads the last user who logged in, so the form can open with that name filled in
				// and focus on the password.
				ipCaixa = dbdispositivos.buscarIPPcCaixa();
				String sUser = dbdispositivos.buscarUSUARIO();
				dbdispositivos.close();
				
				DBAdapterUsuarios dbusuarios = new DBAdapterUsuarios(getApplicationContext());
				dbusuarios.open();
				List<Usuario> usuarios = dbusuarios.buscarUsuarios(); 
				dbusuarios.close();
				// Copies the user names into an array for the autocomplete adapter. For example, 3
				// stored users give an array of length 3, filled in the order buscarUsuarios
				// returns them.
				String[] vetorUsuarios = new String[usuarios.size()];
				int i=0;
				for (Usuario u : usuarios) { 
					vetorUsuarios[i] = u.getNome();
					i++;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, vetorUsuarios);
				cboUsuario.setAdapter(adapter);
				
				if(sUser != null && !sUser.equals("")){
					cboUsuario.setText(sUser);
					txt_senha.requestFocus();
				}
				
				cboUsuario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						txt_senha.requestFocus();
					}
				});
			}else{
				// Demo mode goes straight to SelecionarGarcom, and Entrar finishes this screen.
				Entrar();
			}
		}catch(Exception e){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Erro interno; " + e.getMessage() + "!").setCancelable(false).setIcon(R.drawable.erro).setTitle("ERRO").setNeutralButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {finish();}});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Switches between the login form (true) and the busy state (false). The busy state hides
	 * every input, shows the spinner and closes the soft keyboard. btconectar's visibility is read
	 * elsewhere to tell the two states apart.
	 */
	public void MostrarCampos(boolean bMostar){
		if(bMostar){
			cboUsuario.setVisibility(View.VISIBLE);
			lbl_senha.setVisibility(View.VISIBLE);
			txt_senha.setVisibility(View.VISIBLE);
			btconectar.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			Mensagem("Informe seu Usuário");
		}else{
			cboUsuario.setVisibility(View.INVISIBLE);
			lbl_senha.setVisibility(View.INVISIBLE);
			txt_senha.setVisibility(View.INVISIBLE);
			btconectar.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_senha.getWindowToken(), 0);
		}
	}
	
	private Handler handler;
    private ProgressDialog mprogressDialog;
    
    /**
     * Dispatches on msg.what. Code 1 sets the status label from obj. Code 2 shows a toast and
     * finishes the activity. Code 11 opens a horizontal progress dialog with obj as its text and
     * arg1 as its maximum. Code 12 advances it by one. Code 13 dismisses it if it is showing. Code
     * 12 expects a dialog already created by an earlier 11.
     */
    private void updateUI(Message msg) {
    	if (msg.what == 1) {//atualizar msg status
    		String texto = (String) msg.obj;
        	lbl_info.setText(texto);
    	}else if(msg.what == 2){//finalizar processo de atualização
    		Toast.makeText(Sincronizacao.this, "Fim Processo", Toast.LENGTH_LONG).show();
    		finish();
    	}
    	
    	if (msg.what == 11) {
    		String texto = (String) msg.obj;
    		mprogressDialog = new ProgressDialog(Sincronizacao.this);
    		mprogressDialog.setCancelable(false);
            mprogressDialog.setMessage(texto);
            mprogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mprogressDialog.setProgress(0);
            // For example, arg1 = 250 lets the bar fill after 250 code-12 messages.
            int maxBarraProgress = msg.arg1;
            mprogressDialog.setMax(maxBarraProgress);
            mprogressDialog.show();
        }
        
        if(msg.what == 12) {
        	mprogressDialog.incrementProgressBy(1);
        }
        
        if(msg.what == 13) {
        	if(mprogressDialog != null && mprogressDialog.isShowing()){
              mprogressDialog.dismiss();
        	}
        }
    }
	
    /**
     * Can be called from any thread, because the text only reaches lbl_info through the handler
     * (code 1).
     */
    public void Mensagem(String vMsg){
		Message msg = new Message();
        msg.what = 1;
        msg.obj = vMsg;
        handler.sendMessage(msg);
	}
	
	/**
	 * Cancelling first means a sync in progress is stopped. When no task exists yet, the call's
	 * exception is ignored.
	 */
	View.OnClickListener onClickCancelarSincronizacao = new View.OnClickListener() {
		public void onClick(View v) {
			try{ 
				socket.cancel(true); }catch(Exception e){};
					
			try{
				// A visible connect button means the login form is showing, so cancelling goes
				// back to App_Mobile. Otherwise a sync is running, and the form is restored so the
				// user can retry.
				if(btconectar.getVisibility()==View.VISIBLE | Demonstracao){
					Sair();
				}else{ MostrarCampos(true);}
			}catch(Exception e){};
		}
	};
	
	View.OnClickListener onClickConectar = new View.OnClickListener() {
		public void onClick(View v) {
			ValidarUsuario();
		}
	};
	
	boolean Demonstracao;
	View.OnClickListener onClickFechar = new View.OnClickListener() {
		public void onClick(View v) {
			FecharSistema();
		}
	};
	
    /**
     * Opens the waiter selection screen and passes the demo flag on. Calling finish first removes
     * this screen from the back stack, and startActivity still runs afterwards.
     */
    public void Entrar(){
        Intent i = new Intent(this, SelecionarGarcom.class);
        Bundle b = new Bundle();
        b.putBoolean("DEMO", Demonstracao);
        i.putExtras(b);
        finish();
        startActivity(i);
    }
    
    /**
     * Goes back to App_Mobile with VOLTOU set, passing the demo flag along.
     */
    public void Sair(){
    	Intent i = new Intent(this, App_Mobile.class);
        Bundle b = new Bundle();
        b.putBoolean("DEMO", Demonstracao);
        b.putBoolean("VOLTOU", true);
        i.putExtras(b);
        finish();
        startActivity(i);
    }
	
	/**
	 * Asks for confirmation before closing. Only "Sim" finishes the activity, and "Não" just
	 * dismisses the dialog.
	 */
	public void FecharSistema(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_senha.getWindowToken(), 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja sair?").setCancelable(false).setIcon(R.drawable.atencao).setTitle("ATENÇÃO!").setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		Sincronizacao.this.finish();}}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {dialog.cancel();}});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Blank user or blank password each stop with a toast. Next the user is looked up by name and
	 * the typed password is compared with the stored one. Only a match saves the user name as the
	 * last user (read back in onCreate), switches to the busy state and starts a new
	 * ConnectionSocket. Any exception is swallowed and leaves the screen as it is.
	 */
	public void ValidarUsuario(){
		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_senha.getWindowToken(), 0);
			String sUsuario = cboUsuario.getText().toString();
			if(sUsuario.equals("")){
			 	Toast.makeText(Sincronizacao.this, "Informe seu usuário!", Toast.LENGTH_SHORT).show();
			}else{
				String sSenha = txt_senha.getText().toString();
				if(sSenha.equals("")){
					Toast.makeText(Sincronizacao.this, "Informe a senha!", Toast.LENGTH_SHORT).show();
				}else{
					
					DBAdapterUsuarios dbUsuarios = new DBAdapterUsuarios(getApplicationContext());//abrir o BD Usuarios
					dbUsuarios.open();//Abrir conexão com banco de dados
					Usuario usuario = dbUsuarios.buscarUsuario(sUsuario);
					dbUsuarios.close();//Fechar conexão com banco de dados
					
					if(usuario!=null){
						String uSenha = usuario.getSenha();
						// Comparison is exact and case-sensitive, so "abc" does not match "ABC".
						if(!sSenha.equals(uSenha)){
							Toast.makeText(Sincronizacao.this, "Senha incorreta!", Toast.LENGTH_SHORT).show();
						}else{
							DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext());
							dbdispositivos.open();
							dbdispositivos.atualizarUSUARIO(sUsuario);
							dbdispositivos.close();
							MostrarCampos(false);
							socket = new ConnectionSocket();
							socket.execute();
						}
					}else{
						Toast.makeText(Sincronizacao.this, "Usuário não encontrado!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}catch(Exception e){};
	}
	
	/**
	 * Runs the sync off the UI thread. codigoerro records the outcome for onPostExecute: 0 is
	 * success, 1 is an empty reply, 2 is a failure while saving and 3 is a connection or stream
	 * failure. sErro keeps the exception message for the log.
	 */
	private class ConnectionSocket extends AsyncTask<Void, Void, Void>{
		String sErro;
    	private int porta = 45317;
		int codigoerro = 0;//erro ou sucesso

	    @Override
	    protected Void doInBackground(Void... params) {
	    	Socket s = null;
	    	try{	
	    		Mensagem("Conectando com \nIP: " + ipCaixa);
	    		// Blocks until the connection is made or fails. A failure jumps to the outer catch
	    		// with code 3.
	    		s = new Socket(ipCaixa, porta);//conecta ao servidor
	    	 
	    		//envia solicitação de sincronização
	    		List solicitacaoaenviar = new ArrayList();
	    		// The request is a list holding the single Integer 1. The reply must be a list of
	    		// lists, read by position.
	    		solicitacaoaenviar.add(new Integer(1));
	    		ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
	    		oo.writeObject(solicitacaoaenviar);
	    		
	    		//recebe retorno
	    		ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());
	    		List dadosrecebidos = (List) ois.readObject();
	    		if (dadosrecebidos != null) {
	    			Mensagem("Recebido informação");
	    			try{
	    				// Reads positions 0 to 7, 9 and 10. A shorter reply throws here and is
	    				// reported as code 2 before any table is touched.
	    				List configuracoes = (List) dadosrecebidos.get(0);
	    				List reservas = (List) dadosrecebidos.get(1);
	    				List adicionais = (List) dadosrecebidos.get(2);
		    			List garcons = (List) dadosrecebidos.get(3);
		    			List clientes = (List) dadosrecebidos.get(4);
		    			List grupos = (List) dadosrecebidos.get(5);
		    			List produtos = (List) dadosrecebidos.get(6);
		    			List comandas = (List<CabComanda>) dadosrecebidos.get(7);
		    			List favoritos = (List) dadosrecebidos.get(9);
		    			List favitens = (List) dadosrecebidos.get(10);
	    			
		    			Mensagem("Configurações...");
		    			// Each table is emptied and then refilled, in this fixed order. If a step
		    			// throws, the tables already done keep the new data and the later ones
		    			// keep the old data.
		    			DBAdapterCMDConfiguracoes dbconf = new DBAdapterCMDConfiguracoes(getApplicationContext());
		    			dbconf.open();
		    			dbconf.excluirConfiguracoes();
		    			dbconf.cadastrarConfiguracoes(configuracoes);
		    			dbconf.close();
		    			
		    			Mensagem("Reservas...");
		    			DBAdapterCMDReservas dbreservas = new DBAdapterCMDReservas(getApplicationContext());
		    			dbreservas.open();
		    			dbreservas.excluirReservas();
		    			dbreservas.cadastrarReservas(reservas);
		    			dbreservas.close();
		    			
		    			Mensagem("Adicionais...");
		    			DBAdapterCMDAdicionais dbadicionais = new DBAdapterCMDAdicionais(getApplicationContext());
		    			dbadicionais.open();
		    			dbadicionais.excluirAdicionais();
		    			dbadicionais.cadastrarAdicionais(adicionais);
		    			dbadicionais.close();
		    			
		    			Mensagem("Garçons...");
		    			DBAdapterGarcons dbgarcons = new DBAdapterGarcons(getApplicationContext());
		    			dbgarcons.open();
		    			dbgarcons.excluirGarcons();
		    			dbgarcons.cadastrarGarcons(garcons);
		    			dbgarcons.close();
		    			
	    				Mensagem("Clientes...");
	    				DBAdapterClientes dbclientes = new DBAdapterClientes(getApplicationContext());
	    				dbclientes.open();
	    				dbclientes.excluirClientes();
						// The activity's handler is passed in, so any messages the adapter posts
						// to it are processed by updateUI.
						dbclientes.cadastrarClientes(clientes, handler);
						dbclientes.close();
						
						Mensagem("Grupos...");
		    			DBAdapterGrupos dbgrupos = new DBAdapterGrupos(getApplicationContext());
		    			dbgrupos.open();
		    			dbgrupos.excluirGrupos();
		    			dbgrupos.cadastrarGrupos(grupos, handler);
		    			dbgrupos.close();
		    			
		    			Mensagem("Produtos...");
		    			DBAdapterProdutos dbprodutos = new DBAdapterProdutos(getApplicationContext());
		    			dbprodutos.open();
		    			dbprodutos.excluirProdutos();
		    			dbprodutos.cadastrarProdutos(produtos, handler);
		    			dbprodutos.close();
		    			
		    			Mensagem("Comandas...");
		    			DBAdapterCabComanda dbcomandas = new DBAdapterCabComanda(getApplicationContext());
		    			dbcomandas.open();
		    			dbcomandas.excluirComandas();
		    			dbcomandas.cadastrarComandas(comandas);
		    			dbcomandas.close();
		    			
		    			Mensagem("Favoritos...");
		    			DBAdapterFavoritos dbfav = new DBAdapterFavoritos(getApplicationContext());
		    			dbfav.open();
		    			dbfav.excluir();
		    			dbfav.cadastrar(favoritos);
		    			dbfav.close();
		    			
		    			Mensagem("Fav.Itens...");
		    			DBAdapterFavItens dbfavitens = new DBAdapterFavItens(getApplicationContext());
		    			dbfavitens.open();
		    			dbfavitens.excluir();
		    			dbfavitens.cadastrar(favitens);
		    			dbfavitens.close();
		    			
		    			Mensagem("Iniciando Sistema...");
		    			// Setting 0 here marks a completed sync. Any earlier failure would already
		    			// have left this block through the catch.
		    			codigoerro = 0; //sucesso
	    			}catch(Exception e){
	    				codigoerro = 2;//erro ao cadastrar no bd
	    				sErro = e.getMessage();
	    			}
	    		}else{codigoerro = 1;};//erro ao receber
	    		
	    		// Runs for both success and code 1. Exceptions from the writes or reads skip these
	    		// lines and land in the outer catch as code 3.
	    		oo.close();
	    		ois.close();
	    		s.close();
	    	}catch(Exception e){
	    		codigoerro = 3;
	    		sErro = e.getMessage();
	    	}finally{
	    		// Closing the socket closes its streams too, also when the request failed halfway
	    		try{ if(s != null) s.close(); }catch(IOException e){}
	    	};
		    return null;
	    }
	    protected void onPreExecute(Void result) {};
	    
	    @Override
	    protected void onPostExecute(Void result) {
	    	if(codigoerro==0){ Entrar();
	    	}else{
	    		if(codigoerro==1){
				Log.e("POS EXECUÇÃO", "ERRO: " + codigoerro + " não recebeu retorno!");
				AlertDialog.Builder builder = new AlertDialog.Builder(Sincronizacao.this);
				builder.setMessage("Nenhum dado recebido, tente novamente!").setCancelable(false).setIcon(R.drawable.erro).setTitle("ERRO").setNeutralButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {finish();}});
				AlertDialog alerta = builder.create();
				alerta.show();
				return;}
				
				if(codigoerro==2){
				Log.e("POS EXECUÇÃO", "ERRO: " + codigoerro + " ao cadastrar dados:\n" + sErro);
				AlertDialog.Builder builder = new AlertDialog.Builder(Sincronizacao.this);
				builder.setMessage("Erro ao cadastrar os dados recebidos!").setCancelable(false).setIcon(R.drawable.erro).setTitle("ERRO").setNeutralButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {finish();}});
				AlertDialog alerta = builder.create();
				alerta.show();
				return;}
				
				if(codigoerro==3){
				Log.e("POS EXECUÇÃO", "ERRO: " + codigoerro + " ao conectar server:\n" + sErro);
				AlertDialog.Builder builder = new AlertDialog.Builder(Sincronizacao.this);
				builder.setMessage("Destino " + ipCaixa + " não encontrado, tente novamente!").setCancelable(false).setIcon(R.drawable.atencao).setTitle("ATENÇÃO").setNeutralButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {MostrarCampos(true);}});
				AlertDialog alerta = builder.create();
				alerta.show();
				}
		    }
	    }
		
	}
	
	/**
	 * Cancels a sync that has not finished, so onPostExecute will not run for it, and then closes
	 * the screen. Any exception here is ignored.
	 */
	@Override
    public void onBackPressed(){
		try{
			if(socket != null && socket.getStatus() != AsyncTask.Status.FINISHED){ socket.cancel(true); }
			finish();
		}catch(Exception e){}
    }

}
