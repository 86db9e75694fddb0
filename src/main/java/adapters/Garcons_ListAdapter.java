/*
 * Binds a list of Garcom entries to single-line rows that show getNome(). The list passed in is
 * stored as the same reference, so addItem also changes the caller's list before notifying the
 * view. getView inflates a row only when no recycled view is offered; otherwise it takes the
 * cached TextView from the view's tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import classes.Garcom;

import daldenex.gfood.R;

import java.util.List;

public class Garcons_ListAdapter extends BaseAdapter {

	private List<Garcom> listItens;

	Context context;

	private LayoutInflater inflater;

	public Garcons_ListAdapter(Context context, List<Garcom> plistItens) {
		listItens = plistItens;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	public void addItem(final Garcom item) {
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
		Garcom itemVO = listItens.get(position);

		ViewHolder holder;

		// Inflating with a null parent means the row's root layout params from the XML are not
		// resolved against the list.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.selecionargarcom_listagarcons_row, null);
			holder = new ViewHolder();

			holder.tvnomegarcom = (TextView) convertView
					.findViewById(R.id.selecionargarcom_tvNomeGarcom);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.tvnomegarcom.setText(itemVO.getNome());
		
		
		
		return convertView;
	}

	static class ViewHolder {
		public TextView tvnomegarcom;
	}

}
