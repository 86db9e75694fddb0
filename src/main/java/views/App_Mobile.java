/*
 * Start screen that takes the server IP, stores it and downloads configuration, users and user
 * permissions over a socket before opening Sincronizacao. ConectaServer checks the typed text:
 * "demo" leads to a prompt that fills a demo database, and a valid IP is saved and handed to
 * ConnectionSocket to run in the background. The background task replaces three local tables with
 * the received lists only when the server's version string matches VERSAO, and onPostExecute turns
 * its error code into a dialog. Label and wait-dialog changes go through Mensagem, AbreAguardar
 * and FechaAguardar, which post messages to the handler so the background thread can drive the UI.
 */
package views;

import adapters.DBAdapter;
import adapters.DBAdapterCMDConfiguracoes;
import adapters.DBAdapterDEMO;
import adapters.DBAdapterDispositivos;
import adapters.DBAdapterUser_Acesso;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import classes.CMDConfig;
import classes.ObjectInputStreamCaixa;
import classes.User_Acesso;
import classes.Usuario;
import classes.ValidaIP;

import daldenex.gfood.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class App_Mobile extends Activity {	
    
	/**
	 * Created in onCreate on the main thread, so messages posted from ConnectionSocket's
	 * background thread are handled by updateUI on the UI thread.
	 */
	private Handler handler;
	
	/**
	 * Stays null until the first connection attempt starts; the catch in onBackPressed also covers
	 * calling cancel while it is still null.
	 */
	ConnectionSocket socket;	
	TextView lbl_Info;
	ImageView btn_ok, btsair;
	EditText txt_IP;
	/**
	 * True only after the demo database was filled; Entrar passes it on as the DEMO extra.
	 */
	boolean Demonstracao;
	/**
	 * Loaded from the stored device data on start and set to the typed IP just before each
	 * connection; ConnectionSocket uses it as the host and in its error message.
	 */
	String ipCaixa = "";
	/**
	 * Taken from the VOLTOU extra; when true, onCreate does not start a connection by itself.
	 */
	boolean bVoltou;
	
	
	private static final int SAIR_ID = Menu.FIRST;
	/**
	 * Replaced by each code-2 message, so a dismiss only reaches the dialog opened last.
	 */
	private ProgressDialog mprogressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		// Must come before setContentView, because Android rejects window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	       
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
       
        txt_IP = (EditText) findViewById(R.id.main_idIP);
        lbl_Info = (TextView) findViewById(R.id.main_lbl_info);
       
        btn_ok = (ImageView) findViewById(R.id.main_btoK);
        btn_ok.setOnClickListener(onClickOK);
        btsair = (ImageView)findViewById(R.id.main_btcancelar);
        btsair.setOnClickListener(onClickSair);
        
        //verifica se foi chamado de uma outra activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bVoltou = extras.getBoolean("VOLTOU", false);
        }        
                
        txt_IP.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {				        
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && 
						(keyCode == KeyEvent.KEYCODE_ENTER)){
					ConectaServer();
				}
				// Returning false leaves the key event unconsumed, so the field's default handling
				// still runs after ConectaServer.
				return false;
			}			
        });

        
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateUI(msg);
			}	
		};
				
        //cria o banco
		AbreAguardar("Conectando banco de dados");
		
        DBAdapter db = new DBAdapter(getApplicationContext());
        db.open();
        db.close(); 
        
        DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext());
        dbdispositivos.open();
        // The stored IP prefills the field, so the automatic ConectaServer call below uses it
        // without any typing.
        ipCaixa = dbdispositivos.buscarIPPcCaixa();
        dbdispositivos.close();        
        
        txt_IP.setText(ipCaixa);
        // Also queues the dismiss for the wait dialog opened above; the handler processes these
        // messages in order after onCreate returns.
        MostrarCampos(true);
       
        // Without the VOLTOU flag the screen connects at once with the prefilled IP; an empty
        // stored IP only produces the "Informe o IP!" toast.
        if (!bVoltou)
        	ConectaServer();
	}
	
	OnClickListener onClickOK = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ConectaServer();
		}
	};
	
	OnClickListener onClickSair = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * true restores the input state and closes the wait dialog; false hides the field, disables OK
	 * and hides the soft keyboard while work runs.
	 */
	public void MostrarCampos(boolean bMostar)
	{
		if (bMostar)
		{			
			txt_IP.setVisibility(View.VISIBLE);			
			btn_ok.setEnabled(true);
			Mensagem("Informe o Ip do Servidor:");
			
			try{
				FechaAguardar();
			}
			catch (Exception e) {				
			}
			
		
		} else
		{			
			txt_IP.setVisibility(View.INVISIBLE);			
			btn_ok.setEnabled(false);
									
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
	        imm.hideSoftInputFromWindow(txt_IP.getWindowToken(), 0);
		}
	}

	/**
	 * Clears the demo flag before asking, so declining leaves the screen in normal connection
	 * mode.
	 */
	public void MontarDemo()
	{
		Demonstracao = false;
		MostrarCampos(false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja iniciar em modo demonstração?")
			.setCancelable(false)		
			.setIcon(R.drawable.atencao)
			.setTitle("ATENÇÃO!")
			.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					IniciarDemo();					
				}
			})
			.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// Shows whatever text the label holds at this moment, then clears the field so
					// a real IP can be typed.
					Toast.makeText(App_Mobile.this, lbl_Info.getText(), Toast.LENGTH_SHORT).show();
					txt_IP.setText("");
					MostrarCampos(true);					
				}
			});
				
			AlertDialog alert = builder.create();	
			alert.show();		
	}
	
	/**
	 * Popular's result must be exactly "OK" to continue to Entrar; any other text is appended to
	 * the error dialog, and that dialog's OK closes the activity.
	 */
	public void IniciarDemo()
	{
		AbreAguardar("Criando base de dados demonstração");
		
		Demonstracao = true;
		
		DBAdapterDEMO BancoDemo = new DBAdapterDEMO(getApplicationContext());
        BancoDemo.open();
        String criado = BancoDemo.Popular();
        BancoDemo.close();
        
        if ("OK".equals(criado)){
        	Entrar();
        } else {
        	
        	FechaAguardar();
        	
        	new AlertDialog.Builder(this)
			.setMessage("Erro interno ao montar o banco de dados demo!\n" + criado)
			.setCancelable(false)
			.setIcon(R.drawable.erro)
			.setTitle("ERRO")
			.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							finish();	
						}
					}).create().show();
        }        
	}
	
	/**
	 * Example: "Demo" is lowercased to "demo" and goes to the demo prompt without IP validation;
	 * an empty field only shows a toast and restores the inputs.
	 */
	public void ConectaServer(){

		String IP = txt_IP.getText().toString().toLowerCase();
		
		if (IP.equals("")){
			
			Toast.makeText(App_Mobile.this, "Informe o IP!", Toast.LENGTH_SHORT).show();			
			MostrarCampos(true);			
		} else {
			// Inputs are hidden before branching; the invalid-IP and failed-store branches call
			// MostrarCampos(true) to bring them back.
			MostrarCampos(false);
			if (IP.equals("demo")){
				MontarDemo();
			} else {				
				try {
					ValidaIP validaIP = new ValidaIP();
					if (!validaIP.validarIP(IP, 4)) 
					{
						Toast.makeText(App_Mobile.this, "Informe um IP válido!", Toast.LENGTH_SHORT).show();
						MostrarCampos(true);						
					} else {					
						
						AbreAguardar("Gravando IP");						
						
						DBAdapterDispositivos dbdispositivos = new DBAdapterDispositivos(getApplicationContext());
				        dbdispositivos.open();

				        // The connection starts only after the IP is stored; when atualizarIP
				        // reports failure, the inputs return and nothing is sent.
				        if (dbdispositivos.atualizarIP(IP))
				        {
				        	dbdispositivos.close();
				        	// The fields stay hidden while the request runs; onPostExecute shows them again
				        	FechaAguardar();
				        	// Set before execute so that doInBackground and the "not found" dialog
				        	// both use this IP.
				        	ipCaixa = IP;
				        	// A new task is built each time, since an AsyncTask instance can be
				        	// executed only once.
				        	socket = new ConnectionSocket();
				        	socket.execute();
				        } else {
				        	
				        	MostrarCampos(true);
				        	dbdispositivos.close();
				        }					
						
					}
				} catch (Exception e) {
				}
				
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);		
		menu.add(0, SAIR_ID, 0, "Sair");
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch (item.getItemId()){
		case SAIR_ID:
			// Closes at once, without the confirmation that the back key asks for.
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public void onBackPressed(){
		try {
			// Stops a running download before asking whether to quit.
			socket.cancel(true);
		} catch (Exception e) {
			
		}
		
		FecharSistema();			
	}
		
	public void Entrar() { 
		// The true call queues the wait-dialog dismiss; the false call then hides the inputs while
		// the next screen opens.
		MostrarCampos(true);
		MostrarCampos(false);
		Mensagem("Abrindo Sistema...");		
		
		Intent i = new Intent(App_Mobile.this, Sincronizacao.class);				
		Bundle b = new Bundle();
		b.putBoolean("DEMO", Demonstracao);		
		i.putExtras(b);				
		// Finishing removes this screen from the back stack, so back from Sincronizacao does not
		// return here.
		finish();				
		startActivity(i);						
	}

	public void FecharSistema(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
        imm.hideSoftInputFromWindow(txt_IP.getWindowToken(), 0);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			
	    builder.setMessage("Deseja sair?")
	    .setCancelable(false)		
		.setIcon(R.drawable.atencao)
		.setTitle("ATENÇÃO!")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();		
			}
		})
		.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
			}
		});
			
		AlertDialog alert = builder.create();	
		alert.show();		
		
	}
	
	  /**
	   * Runs the network exchange off the UI thread and reports the outcome through codigoerro: 0
	   * success, 1 null reply, 2 short reply or storage failure, 3 connection or stream failure,
	   * 10 version mismatch with mensagemErro filled in.
	   */
	  private class ConnectionSocket extends AsyncTask<Void, Void, Void> {

	    	/**
	    	 * TCP port combined with ipCaixa to open the connection.
	    	 */
	    	private int porta = 45317;    	
	    	/**
	    	 * Must equal the server's version string exactly, as compared with equals, or nothing
	    	 * is stored.
	    	 */
	    	private String VERSAO = "1.0.0.15";
	    	int codigoerro = 0;
	    	String mensagemErro = "";
	    	public ConnectionSocket(){
	    		super();
	    	}    	    	

			@Override
			protected Void doInBackground(Void... params) {
				Socket s = null;
				try {
					// Works from this background thread because it only posts a message to the
					// handler.
					AbreAguardar("Comunicando com " + ipCaixa);
					
					s = new Socket(ipCaixa, porta);				
				
					List<Integer> solicitacaoaenviar = new ArrayList<Integer>();
					// The request is a one-element list holding the code 5, sent with Java object
					// serialization.
					solicitacaoaenviar.add(new Integer(5));
					
					// The output stream is created and written first: ObjectInputStream's
					// constructor blocks until it reads the peer's stream header, so this order
					// sends the request before this side starts waiting.
					ObjectOutputStream oo = new ObjectOutputStream(s.getOutputStream());
					oo.writeObject(solicitacaoaenviar);
			
					ObjectInputStream ois = new ObjectInputStreamCaixa(s.getInputStream());	
									
					// Expected layout: index 0 configurations, 1 users, 2 user permissions, 3 a
					// list whose first element is the server version. A reply with fewer than
					// three lists ends in code 2, and a missing or non-string version ends in code
					// 10.
					List<List> dadosrecebidos = (List<List>) ois.readObject();
				
					if ( dadosrecebidos != null){						 
						Mensagem("Recebido informação");
						
						try{
								codigoerro = 0;
							
								List<CMDConfig> configuracoes = (List<CMDConfig>) dadosrecebidos.get(0);
								List<Usuario> usuarios = (List<Usuario>) dadosrecebidos.get(1);
								List<User_Acesso> user_acesso = (List<User_Acesso>) dadosrecebidos.get(2);
							
							try {
								String versaoString = (String) dadosrecebidos.get(3).get(0);
								
								if (!versaoString.equals(VERSAO)) {
									
									mensagemErro= "A versão do aplicativo é incompativel com o servidor! "
										+ "Versao APP "+ VERSAO + 
										" Versao Servidor " + versaoString;
									codigoerro = 10;
								}
							} catch (Exception e) {
								mensagemErro= "A versão do aplicativo é incompativel com o servidor!";
								codigoerro = 10;
							}
							
							// A server of another version keeps the stored data as it is
							if (codigoerro == 0) {
							Mensagem("Configurações...");
							//atualiza dados recebidos
							DBAdapterCMDConfiguracoes dbconf = new DBAdapterCMDConfiguracoes(
									getApplicationContext());
							dbconf.open();
						    // Each table is emptied and then refilled, so the stored rows match
						    // exactly what the server sent.
						    dbconf.excluirConfiguracoes();	     
						    dbconf.cadastrarConfiguracoes(configuracoes);						   
						    dbconf.close(); 
						   
						    Mensagem("Usuários...");
						    DBAdapterUsuarios dbusuarios = new DBAdapterUsuarios(
						    		getApplicationContext());
						    dbusuarios.open();
						    dbusuarios.excluirUsuarios();	     
						    dbusuarios.cadastrarUsuarios(usuarios);						   
						    dbusuarios.close();						   						  
											
							Mensagem("Permissão dos Usuários...");
							DBAdapterUser_Acesso dbuser_acesso = new DBAdapterUser_Acesso(
									getApplicationContext());							
							dbuser_acesso.open();
							dbuser_acesso.excluir_todos();							
							dbuser_acesso.cadastrar(user_acesso);							
							dbuser_acesso.close();
							
							Mensagem("Iniciando Sistema...");						   
							}
						}catch (Exception e){
							 // Reached by a short reply list or a failure while storing; any table
							 // replaced before the failure keeps its new rows.
							 codigoerro = 2;
						}
		
					} else {
						codigoerro = 1;
					}
					
					oo.close();
					ois.close();
					s.close();
				
				} catch (Exception e) {
				   // Covers failures to connect, write the request, or read and deserialize the
				   // reply.
				   codigoerro = 3;
				} finally {
					// Closing the socket closes its streams too, also when the request failed halfway
					try { if (s != null) s.close(); } catch (IOException e) {}
				}
			return null;				    	
			}

			protected void onPreExecute(Void result) {
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread, and only code 0 opens the next screen. Codes 1, 2 and 10
				// restore the inputs right away, while code 3 restores them only when its dialog's
				// OK is pressed.
				if (codigoerro == 0) {
					Entrar();
				} else if (codigoerro == 10) {
					new AlertDialog.Builder(App_Mobile.this)
					.setMessage(mensagemErro)
					.setCancelable(false)
					.setIcon(R.drawable.erro)
					.setTitle("ERRO")
					.setNeutralButton("OK", null).create().show();
					MostrarCampos(true);				
				} else if (codigoerro == 1) {
					new AlertDialog.Builder(App_Mobile.this)
					.setMessage("Nenhum dado recebido, tente novamente!")
					.setCancelable(false)
					.setIcon(R.drawable.erro)
					.setTitle("ERRO")
					.setNeutralButton("OK", null).create().show();
					MostrarCampos(true);				
				} else if (codigoerro == 2) {
					new AlertDialog.Builder(App_Mobile.this)
					.setMessage("Erro ao cadastrar os dados recebidos!").setCancelable(
							false).setIcon(R.drawable.erro).setTitle("ERRO")
							.setNeutralButton("OK", null).create().show();
					MostrarCampos(true);				
				} else if (codigoerro == 3) {
					new AlertDialog.Builder(App_Mobile.this)
					.setMessage("Destino " + ipCaixa + " não encontrado, tente novamente!")
					.setCancelable(false).setIcon(R.drawable.atencao)
					.setTitle("ATENÇÃO").setNeutralButton(
							"OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MostrarCampos(true);										
								}
							}).create().show();
				}
			}		
	    }	
	  
	  
	/**
	 * Dispatches on msg.what: 1 sets the label, 2 opens an indeterminate cancelable wait dialog, 3
	 * and 13 dismiss the current dialog, 11 opens a horizontal bar with arg1 as its maximum, and
	 * 12 advances that bar by one.
	 */
	private void updateUI(Message msg){
		String texto = (String) msg.obj;
		
		if (msg.what==1){
			lbl_Info.setText(texto);
		}
		
		if (msg.what==2){
			mprogressDialog = ProgressDialog.show(this, "Aguarde", texto, true, true);			
		}		
		
		if (msg.what==3){
			if (mprogressDialog != null && mprogressDialog.isShowing()){
				mprogressDialog.dismiss();
			}
		}
		
		if (msg.what == 11){							
			mprogressDialog = new ProgressDialog(this);
		    mprogressDialog.setCancelable(false);
		    mprogressDialog.setMessage(texto);
		    mprogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mprogressDialog.setProgress(0);
		    mprogressDialog.setMax(msg.arg1);
		    mprogressDialog.show();
		}	
		
		if (msg.what == 12){				
			// Requires mprogressDialog to have been set by an earlier message.
			mprogressDialog.incrementProgressBy(1);
		}
		
		if (msg.what == 13){			
			if (mprogressDialog != null && mprogressDialog.isShowing()){
				mprogressDialog.dismiss();
			}
		}					
	}
	
	/**
	 * Each helper builds a fresh Message, so any thread may call it, and the handler applies the
	 * messages in the order they were sent.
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
}
