/*
 * Screen that lets the user pick a waiter from the local database and opens Mesas with that
 * choice, or with no waiter. The waiter list is read once in onCreate and backs both the list
 * adapter and the item click handler. Back returns to App_Mobile in demo mode and to Sincronizacao
 * otherwise, while the close button asks before finishing.
 */
package views;

import adapters.DBAdapterGarcons;
import adapters.Garcons_ListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import classes.Garcom;

import daldenex.gfood.R;

import java.util.List;

public class SelecionarGarcom extends Activity {
	 
	/**
	 * Null means no waiter and is sent unchanged in the GARCOM extra.
	 */
	Garcom garcomsel = null;
	ImageView btCancelar, btSemGarcom, btFechar;
	ListView lvgarcons;
	List<Garcom> garcons;
	boolean Demonstracao, bvolta;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
		requestWindowFeature(Window.FEATURE_NO_TITLE);	    		   
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.selecionargarcom);
	    
	    //verifica se foi chamado de uma outra activity
        Demonstracao = this.getIntent().getExtras().getBoolean("DEMO", false);
        bvolta = this.getIntent().getExtras().getBoolean("VOLTA", false);

        
        btCancelar = (ImageView) findViewById(R.id.gar_btcancelar);
        btCancelar.setOnClickListener(onClickCancelar);
        
        btSemGarcom = (ImageView) findViewById(R.id.gar_semGarcom);
        btSemGarcom.setOnClickListener(onClickSemGarcom);
        
        btFechar = (ImageButton) findViewById(R.id.gar_Fechar);
        btFechar.setOnClickListener(onClickFechar);
		
        lvgarcons = (ListView) findViewById(R.id.gar_lvGarcons);
		 DBAdapterGarcons dbgarcons = new DBAdapterGarcons(getApplicationContext());
		 dbgarcons.open();
		 garcons = dbgarcons.buscarGarcons();			
		 dbgarcons.close();
		 
		 Garcons_ListAdapter adapter = new Garcons_ListAdapter(this, garcons);
		 lvgarcons.setAdapter(adapter);
		 lvgarcons.setOnItemClickListener(onItemClick_List);
		 
		 // With no waiters, the screen skips itself and opens Mesas with no waiter, unless it was
		 // reached with VOLTA set.
		 if ((garcons.size() <= 0) && (!bvolta))
			{
				garcomsel = null;
				Entrar();
			}
		}
		catch (Exception e) {
			// Any failure during setup ends here, including a null waiter list, and OK finishes
			// the activity.
			new AlertDialog.Builder(this)
			.setMessage("Erro interno; " + e.getMessage() + "!").setCancelable(
					false).setIcon(R.drawable.erro).setTitle("ERRO")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							}).create().show();
		}
	}	
	
	AdapterView.OnItemClickListener onItemClick_List = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long index) {
			
			// The position indexes garcons directly, relying on the adapter showing that same list
			// in the same order.
			garcomsel = garcons.get(position);
			
			if (garcomsel != null)
				Entrar();
		}
		
	};	
	OnClickListener onClickSemGarcom = new OnClickListener() {
		public void onClick(View v) {
			
			garcomsel = null;				
			Entrar();
			
		}
	};		
	OnClickListener onClickCancelar = new OnClickListener() {
		public void onClick(View v) {
			onBackPressed();	
		}
	};
	OnClickListener onClickFechar = new OnClickListener() {
		public void onClick(View v) {
			FecharSistema();			
		}
	};
	
	@Override
	public void onBackPressed(){
		try{
			Sair();
			
		} catch (Exception e) {
			
		}
	}
	
	public void Entrar() { 				
		Intent i = new Intent(SelecionarGarcom.this, Mesas.class);				
		Bundle b = new Bundle();
		b.putSerializable("GARCOM", garcomsel);
		b.putBoolean("DEMO", Demonstracao);	
		
		i.putExtras(b);
		// Finishing before starting keeps this screen out of the back stack.
		finish();
		startActivity(i);						
	}
	
	public void Sair() { 
		Intent i;
		// App_Mobile gets no VOLTOU extra here, so its onCreate calls ConectaServer right away
		// with the stored IP.
		if (Demonstracao) 
		{
			i = new Intent(SelecionarGarcom.this, App_Mobile.class);		
		} else
		{
			i = new Intent(SelecionarGarcom.this, Sincronizacao.class);
		}
		Bundle b = new Bundle();
		b.putBoolean("DEMO", Demonstracao);	
		
		i.putExtras(b);
		finish();
		startActivity(i);						
	}
	/**
	 * Asks for confirmation and, on "Sim", finishes only this activity.
	 */
	public void FecharSistema(){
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
	
}
