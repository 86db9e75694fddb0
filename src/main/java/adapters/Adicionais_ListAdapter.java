package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import classes.CMDAdicional;

import daldenex.gfood.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import views.AdicionarProduto_SelProduto;

/**
 * Lists add-ons as checkable rows. Each tick is reported to
 * AdicionarProduto_SelProduto.SelecionarAdicionais with the checkbox id and the row position.
 */
public class Adicionais_ListAdapter extends BaseAdapter{
    private List<CMDAdicional> listItens;
    private List<CMDAdicional> listaCompleta; 
    private LayoutInflater inflater;
    /**
     * Holds one check flag per position of listItens, filled in the constructor and by addItem.
     * getView reads it by position, so it must be at least as long as listItens.
     */
    private List<Boolean> itemChecked=new ArrayList<Boolean>();
    Context context;
    DecimalFormatSymbols dfs=new DecimalFormatSymbols(new Locale("pt","BR"));    
    /**
     * With pt-BR symbols, 1234.5 is formatted as "1.234,50".
     */
    NumberFormat nfvalor=new DecimalFormat("#,##0.00",dfs);
    public Adicionais_ListAdapter(Context context, List<CMDAdicional> plistItens,List<CMDAdicional> plistTodos,boolean bMarcados) {		
       listItens = plistItens;
       listaCompleta=plistTodos;
       this.context=context;
       inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
       // Every row starts checked or unchecked according to bMarcados.
       for(int i=0;i<getCount();i++) itemChecked.add(i,bMarcados);
    }  
    public void addItem(CMDAdicional item,CheckBox check) {
 	   listItens.add(item);
 	   itemChecked.add(check != null && check.isChecked());
 	   notifyDataSetChanged();       
    }


    @Override
    public int getCount() {
	   return listItens.size();	
    }
 
    @Override
    public Object getItem(int position) {
	  return listItens.get(position);
    }
    
    @Override
    public long getItemId(int position) {
	  return position;
    }
     
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
	   final ViewHolder holder;
	   final CMDAdicional itemVO = listItens.get(position);       
	   
	   if (convertView == null) {
		   convertView = inflater.inflate(R.layout.adicional_lista_row, null);
		   holder = new ViewHolder();		   
		   holder.check = (CheckBox) convertView.findViewById(R.id.adicionalRow_check);
		   holder.tvvalor=(TextView)convertView.findViewById(R.id.adicionalRow_tvvalortotal);
		   
		   convertView.setTag(holder);
	   }
	   else{
		   // view já foi criada, recuperar os dados
		   holder = (ViewHolder) convertView.getTag();
	   }	  
  	    holder.check.setText(" "+itemVO.getNome());
  	    holder.check.setTextColor(context.getResources().getColor(R.color.white));
    	// The view id carries itemVO.getIdd(). The click handler reads it back as a 1-based
    	// position in listaCompleta.
    	holder.check.setId(itemVO.getIdd());
    
    		
    	holder.tvvalor.setText(nfvalor.format(itemVO.getValor()));
    	holder.tvvalor.setTextColor(context.getResources().getColor(R.color.white));
  

    	// Clears any checked-change listener left on a recycled row, so setChecked below cannot
    	// fire one from an earlier binding.
    	holder.check.setOnCheckedChangeListener(null);

    	    // onClick fires only on taps, not on setChecked, so restoring the state below does not
    	    // report a selection again.
    	    holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					int indice=0;
					CheckBox c=(CheckBox)v;
					// procura o adicional pela posição (id do checkbox) na lista completa
				    for(CMDAdicional adicional : listaCompleta ) {
				    	indice++;
				    	// indice counts 1, 2, 3… over listaCompleta, so id 3 matches its third element.
				    	// An id of 0 or above the list size matches nothing, and the tap is not
				    	// recorded.
				    	if(c.getId()==indice) {
				    		Log.w("Adicionais_ListAdapter","Clico");
					        itemChecked.set(position,c.isChecked());
				    		AdicionarProduto_SelProduto.SelecionarAdicionais(c.getId(),c.isChecked(),position);
				    		
				    		break;
				    	}
				    }
				}});
    	 // A recycled row keeps the previous row's check, so the stored flag is reapplied on every
    	 // bind.
    	 holder.check.setChecked(itemChecked.get(position));    	
    	
    	// alterar a cor do campo...
    	if( holder.check.isChecked()) {
    		holder.check.setTextColor(context.getResources().getColor(R.color.green));
    		holder.tvvalor.setTextColor(context.getResources().getColor(R.color.green));
    	}  
	   return convertView;
    }
 
    static class ViewHolder {
	  public TextView tvvalor;
	  public CheckBox check;
    }
}
