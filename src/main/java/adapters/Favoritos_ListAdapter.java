/*
 * Shows a list of Favorito entries as rows that carry only each entry's name, using the same
 * category-row layout and name TextView as the Grupo list. The adapter keeps the caller's list
 * itself, so addItem appends to that same list and triggers a redraw. getView either inflates a
 * new row and caches its TextView in a ViewHolder tag, or reuses the holder cached on a recycled
 * row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.Favorito;

import daldenex.gfood.R;

import java.util.List;

public class Favoritos_ListAdapter extends BaseAdapter {

	private List<Favorito> listItens;

	Context context;

	private LayoutInflater inflater;

	@SuppressWarnings("static-access")
	public Favoritos_ListAdapter(Context context, List<Favorito> plistItens) {
		listItens = plistItens;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final Favorito item) {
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
		// The id is simply the row's position, not anything stored in the Favorito, so it moves if
		// the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Favorito itemVO = listItens.get(position);

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.adicionarprodutoselproduto_listacategorias_row,
					null);
			holder = new ViewHolder();

			holder.tvgrupo = (TextView) convertView
					.findViewById(R.id.adicionarprodutoselproduto_tvNomeGrupo);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		holder.tvgrupo.setText(itemVO.getNome());

		return convertView;
	}

	static class ViewHolder {
		public TextView tvgrupo;

	}

}
