/*
 * Lists the items of an order as rows with a selectable CheckBox, quantity, unit price, total and
 * a status line, and reports selection changes to PedidoMesa.GerenciaSelecaoProdutos. Three
 * parallel lists are indexed by position: the items, a caller-supplied list of CheckBox objects
 * whose ids identify the rows, and itemChecked, which keeps each row's checked state because row
 * views are recycled. The row count comes from the CheckBox list, so addItem grows all three lists
 * together. Cancelled items are shown in red and cannot stay selected.
 */
package adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import classes.IteComanda;

import daldenex.gfood.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import views.PedidoMesa;

public class ProdutosPedido_ListAdapter extends BaseAdapter {

	private List<IteComanda> listItens;

	private List<CheckBox> listCheckboxes;

	/**
	 * Holds one flag per position and is the only record of selection; getView copies it back onto
	 * whichever CheckBox view shows that row.
	 */
	private List<Boolean> itemChecked = new ArrayList<Boolean>();

	Context context;

	private LayoutInflater inflater;

	DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("pt", "BR"));

	/**
	 * With pt-BR symbols, a quantity of 2.5 prints as 2,5 and 3.0 prints as 3; a value of 1234.5
	 * prints as 1.234,50.
	 */
	NumberFormat nfquant = new DecimalFormat("#.##", dfs);

	NumberFormat nfvalor = new DecimalFormat("#,##0.00", dfs);

	@SuppressWarnings("static-access")
	public ProdutosPedido_ListAdapter(Context context,
			List<IteComanda> plistItens, List<CheckBox> plistCheckboxes) {
		listItens = plistItens;
		listCheckboxes = plistCheckboxes;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < this.getCount(); i++) {
			itemChecked.add(i, false); // initializes all items value with
										// false
		}
	}

	public void addItem(final IteComanda item, final CheckBox check) {
		listItens.add(item);
		listCheckboxes.add(check);
		itemChecked.add(false);

		notifyDataSetChanged();
	}

	/**
	 * The count follows the CheckBox list, not listItens. getView indexes both lists and
	 * itemChecked by the same position, so all three must stay the same length.
	 */
	public int getCount() {
		return listCheckboxes.size();
	}

	public Object getItem(int position) {
		return listCheckboxes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		final IteComanda itemVO = listItens.get(position);

		final CheckBox itemcheck = listCheckboxes.get(position);

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate( R.layout.pedido_listaprodutos_row, null);

			holder = new ViewHolder();

			holder.checkproduto = (CheckBox) convertView .findViewById(R.id.pedidoRow_checkProduto);

			holder.tvquant = (TextView) convertView .findViewById(R.id.pedidoRow_tvquant);

			holder.tvprecoun = (TextView) convertView .findViewById(R.id.pedidoRow_tvvalorun);

			holder.tvvalortotal = (TextView) convertView .findViewById(R.id.pedidoRow_tvvalortotal);

			holder.tvstatus = (TextView) convertView .findViewById(R.id.pedidoRow_tvstatus);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		holder.checkproduto.setText(" " + itemVO.getDescricaoProduto());
		
		holder.checkproduto.setTextColor(context.getResources().getColor(R.color.white));

		// The row's CheckBox takes the id of the caller's CheckBox at this position, and the click
		// handler later matches that id against each item's getItem().
		holder.checkproduto.setId(itemcheck.getId());

		holder.tvquant.setText(nfquant.format(itemVO.getQTD()));

		holder.tvquant.setTextColor(context.getResources().getColor(
				R.color.white));

		holder.tvprecoun.setText(nfvalor.format(itemVO.getValorUnita()));

		holder.tvprecoun.setTextColor(context.getResources().getColor(
				R.color.white));

		holder.tvvalortotal.setText(nfvalor.format(itemVO.getValorTotal()));

		holder.tvvalortotal.setTextColor(context.getResources().getColor(
				R.color.white));
		
		holder.tvstatus.setText("");

		holder.tvstatus.setTextColor(context.getResources().getColor(
				R.color.white));


		// The status text is built in steps: a non-empty getAdicionais starts it with Adicionais,
		// a transfer appends the origin table, and cancellation then replaces everything with
		// Cancelado. That last step also stops the Adicionais dialog below from opening for that
		// row.
		if (itemVO.getAdicionais() != null && itemVO.getAdicionais().length() > 0) {
			holder.tvstatus.setText("Adicionais\n");
			
			holder.tvstatus.setTextColor(context.getResources().getColor(
					R.color.yellow));
		}

		if (itemVO.getTransferido() == 1) {
			holder.tvstatus.setText(holder.tvstatus.getText() +  "\nTransf: "
					+ itemVO.getMesaOrigem());

			holder.tvstatus.setTextColor(context.getResources().getColor(
					R.color.yellow));
		}

		if (itemVO.getCancelado() == 1) {
			holder.tvstatus.setText("Cancelado");

			holder.checkproduto.setTextColor(context.getResources().getColor(
					R.color.red));

			holder.tvquant.setTextColor(context.getResources().getColor(
					R.color.red));

			holder.tvprecoun.setTextColor(context.getResources().getColor(
					R.color.red));

			holder.tvvalortotal.setTextColor(context.getResources().getColor(
					R.color.red));

			holder.tvstatus.setTextColor(context.getResources().getColor(
					R.color.red));
		}

		final ViewHolder holderFinal = holder;
		
		holder.tvstatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (holderFinal.tvstatus.getText().toString().contains("Adicionais")) {
					AlertDialog alertDialog;
					// Each hyphen starts a new line, so A-B shows as A with -B on the next line.
					alertDialog = new AlertDialog.Builder(v.getContext())
							.setMessage(itemVO.getAdicionais().replace("-", "\n-"))
							.setCancelable(false)
							.setIcon(R.drawable.ic_action_about)
							.setTitle("Adicionais")
							.setNeutralButton("OK", null).create();
					alertDialog.show();
				}
			}
		});

		// Clearing any change listener before setChecked stops the restored state from firing a
		// callback; selection changes are handled through the click listener only.
		holder.checkproduto.setOnCheckedChangeListener(null);
		holder.checkproduto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox c = (CheckBox) v;
				if (c.isChecked()) {

					boolean valido = true;
					// Scans all items for the one whose getItem() equals the box id. If that item
					// is cancelled, the tick is undone, its flag is set to false, and PedidoMesa
					// is not told.
					for (IteComanda item : listItens) {
						if (c.getId() == item.getItem()) {
							if (item.getCancelado() == 1) {
								c.setChecked(false);
								itemChecked.set(position, false);
								valido = false;

							}
						}
					}

					if (valido) {
						itemChecked.set(position, true);
						PedidoMesa.GerenciaSelecaoProdutos(c.getId(), true);
					}

				} else if (!c.isChecked()) {
					itemChecked.set(position, false);
					PedidoMesa.GerenciaSelecaoProdutos(c.getId(), false);
				}
			}
		});

		// Restores this position's saved state onto a CheckBox that may have last shown a
		// different row.
		holder.checkproduto.setChecked(itemChecked.get(position));

		return convertView;
	}

	static class ViewHolder {
		public CheckBox checkproduto;
		public TextView tvquant;
		public TextView tvprecoun;
		public TextView tvvalortotal;
		public TextView tvstatus;
	}

}
