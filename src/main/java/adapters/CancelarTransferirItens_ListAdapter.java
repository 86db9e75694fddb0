package adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import classes.IteComanda;

import daldenex.gfood.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists order items with an editable quantity field for each one.
 */
public class CancelarTransferirItens_ListAdapter extends BaseAdapter{

	private List<IteComanda> listItens;
	private LayoutInflater inflater;
	Context context;
	DecimalFormatSymbols dfs=new DecimalFormatSymbols(new Locale("pt","BR"));    
	/**
	 * "#.##" drops trailing zeros and rounds to two decimals with a comma, so 2.0 shows "2" and
	 * 1.5 shows "1,5".
	 */
	NumberFormat nfquant=new DecimalFormat("#.##",dfs);
	/**
	 * The quantity each row shows, by position, once set: rows are recycled as the list scrolls,
	 * so what the user typed is kept here and not in the row.
	 */
	private Map<Integer, String> quantidades=new HashMap<Integer, String>();

	public CancelarTransferirItens_ListAdapter( Context context, List<IteComanda> plistItens) {		
		listItens = plistItens;
		this.context=context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	public void addItem( IteComanda item) {
		listItens.add(item);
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
	/**
	 * The quantity of the item at this position: what the user typed in its row, or else its
	 * stored quantity.
	 */
	public String getQuantidade(int position) {
		String quant=quantidades.get(position);
		return quant!=null ? quant : nfquant.format(listItens.get(position).getQTD());
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		final IteComanda itemVO = listItens.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_cancelartransferiritem_row, null);
			holder = new ViewHolder();		   
			holder.tvdescproduto = (TextView) convertView.findViewById(R.id.popupcancelartransferiritem_tvProduto);
			holder.etquantproduto = (EditText) convertView.findViewById(R.id.popupcancelartransferiritem_etQuant);
			final ViewHolder novo = holder;
			holder.etquantproduto.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					quantidades.put(novo.posicao, s.toString());
				}
			});
			convertView.setTag(holder);
		}else{
			// view já foi criada, recuperar os dados
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvdescproduto.setText(itemVO.getDescricaoProduto());
		// A row bound again, e.g. after scrolling, shows what the user typed for its item.
		holder.posicao = position;
		holder.etquantproduto.setText(getQuantidade(position));
		// The id is ITEM + 3000, so item 5 gets id 3005. Any lookup by id must add the same
		// offset.
		holder.etquantproduto.setId(itemVO.getItem()+3000);// id de 3000
		return convertView;
	}

	static class ViewHolder {
		public EditText etquantproduto;		
		public TextView tvdescproduto;
		public int posicao;

	}
}
