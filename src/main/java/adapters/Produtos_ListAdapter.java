/*
 * Lists Produto entries as rows with the product description and a price formatted with Brazilian
 * separators. addItem appends to the caller's own list and refreshes the view. getView reuses a
 * recycled row's ViewHolder, or inflates and tags a new row, before binding.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.Produto;

import daldenex.gfood.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class Produtos_ListAdapter extends BaseAdapter {

	DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("pt", "BR"));

	/**
	 * The pattern #,##0.00 with pt-BR symbols turns 1234.5 into 1.234,50 and 0 into 0,00.
	 */
	NumberFormat nfvalor = new DecimalFormat("#,##0.00", dfs);
	private List<Produto> listItens;

	Context context;

	private LayoutInflater inflater;

	public Produtos_ListAdapter(Context context, List<Produto> plistItens) {
		listItens = plistItens;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final Produto item) {
		listItens.add(item);
		notifyDataSetChanged();
	}

	public int getCount() {
		return listItens.size();
	}

	public Object getItem(int position) {
		return listItens.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Any exception while binding is logged as a warning under ERRO, and the view is returned
		// in whatever state it had reached.
		try {
			Produto itemVO = listItens.get(position);

			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adicionarprodutoselproduto_listaprodutos_row, null);
				holder = new ViewHolder();

				holder.tvnomeproduto = (TextView) convertView.findViewById(R.id.adicionarprodutoselproduto_tvNome);
				holder.tvprecoproduto = (TextView) convertView.findViewById(R.id.adicionarprodutoselproduto_tvPreco);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.tvnomeproduto.setText(itemVO.getDescricao());

			// Zero still shows a price, R$ 0,00; only a negative price is shown as a dash.
			if (itemVO.getPrecoVenda() >= 0) {
				holder.tvprecoproduto.setText("R$ " + nfvalor.format(itemVO.getPrecoVenda()));
			} else {
				holder.tvprecoproduto.setText("-  ");
			}
			
			}catch(Exception e){Log.w("ERRO", e.getMessage());}
		return convertView;

	}

	static class ViewHolder {
		public TextView tvnomeproduto;
		public TextView tvprecoproduto;

	}

}
