/*
 * Renders a list of Grupo entries as rows that show getDescricaoSimples(), using the same
 * category-row layout as the Favorito list. addItem appends to the caller's own list and calls
 * notifyDataSetChanged, so getCount picks up the new size. getView binds each position by reusing
 * a recycled row's ViewHolder from its tag, or by inflating and tagging a fresh row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.Grupo;

import daldenex.gfood.R;

import java.util.List;

public class Grupos_ListAdapter extends BaseAdapter {

	private List<Grupo> listItens;

	Context context;

	private LayoutInflater inflater;

	public Grupos_ListAdapter(Context context, List<Grupo> plistItens) {
		listItens = plistItens;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final Grupo item) {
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
		Grupo itemVO = listItens.get(position);

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adicionarprodutoselproduto_listacategorias_row, null);
			holder = new ViewHolder();

			holder.tvgrupo = (TextView) convertView.findViewById(R.id.adicionarprodutoselproduto_tvNomeGrupo);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		
		// The text is set on every call, including recycled rows, so no text from a previous
		// position is left behind.
		holder.tvgrupo.setText(itemVO.getDescricaoSimples());

		return convertView;
	}

	static class ViewHolder {
		public TextView tvgrupo;

	}

}
