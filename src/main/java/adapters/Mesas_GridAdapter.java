/*
 * Draws a grid of table cells from an Integer array whose rows hold a table number at index 0 and
 * a status code at index 1. getCount is the number of rows in that array. getView shows the number
 * and picks a background drawable from the status, and hides the cell when the number is null. The
 * array is kept as the same reference the caller passed.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldenex.gfood.R;

public class Mesas_GridAdapter extends BaseAdapter {

	private Integer[][] statusMesas;

	Context context;

	private LayoutInflater inflater;

	public Mesas_GridAdapter(Context context, Integer[][] pstatusMesas) {

		statusMesas = pstatusMesas;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(Integer[][] item) {

		notifyDataSetChanged();
	}

	public int getCount() {
		return statusMesas.length;
	}

	public Object getItem(int position) {
		// Returns the whole two-element row, not just the table number.
		return statusMesas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Integer mesa = statusMesas[position][0];
		Integer status = statusMesas[position][1];

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_listamesas_cel, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.mesa_llMesa);
			holder.tvmesa = (TextView) convertView.findViewById(R.id.mesa_tvMesa);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null table number marks an empty slot. The cell is made INVISIBLE instead of being
		// removed, so it still takes its place in the grid.
		if (mesa != null) {
			// a recycled cell may have been hidden for an empty slot
			convertView.setVisibility(View.VISIBLE);
			holder.tvmesa.setText(mesa + "");

			// Codes 4, 7 and 8 all use the mesa_cheia background. A code outside 1 to 9 sets no
			// background, so the cell keeps whatever the layout or a recycled cell already had.
			if (status == 1) {
				holder.layout.setBackgroundResource(R.drawable.mesa_livre);
				
			} 
			else if (status == 2) {
				holder.layout.setBackgroundResource(R.drawable.mesa_ocupada);
			
			} 
			else if (status == 3) {
				holder.layout.setBackgroundResource(R.drawable.mesa_atendendo);
			
			} 
			else if (status == 4) {
				holder.layout.setBackgroundResource(R.drawable.mesa_cheia);
			
			} 
			else if (status == 5) {
				holder.layout.setBackgroundResource(R.drawable.mesa_naoconsumo);
			
			} 
			else if (status == 6) {
				holder.layout.setBackgroundResource(R.drawable.mesa_reservada);
			
			} 
			else if (status == 7) {
				holder.layout.setBackgroundResource(R.drawable.mesa_cheia);
				}
			else if (status == 8) {
				holder.layout.setBackgroundResource(R.drawable.mesa_cheia);
			} 
			else if (status == 9) {
				holder.layout.setBackgroundResource(R.drawable.mesa_bloq);
			}

		}
	
		else
			convertView.setVisibility(View.INVISIBLE);


		return convertView;
	}
	

	static class ViewHolder {
		public LinearLayout layout;
		public TextView tvmesa;
	}

}
