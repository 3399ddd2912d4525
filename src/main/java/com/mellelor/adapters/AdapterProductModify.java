/*
 * Shows a list of product modifications, each row giving title, code, barcode, SKU and starting
 * balance. A single InternalClickListener serves every row; it needs the RecyclerView stored in
 * onAttachedToRecyclerView to turn a clicked view into a position and passes the item at that
 * position to clickListener. Without a click listener rows still bind, but the action icon is
 * hidden and clicks do nothing.
 */
package com.mellelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.App;
import com.mellelor.cstobjv4.V4ProductModify;
import com.mellelor.interfaces.IntrOnRecyclerItemClickListener;
import com.mellelor.utils.UtilsConverter;

import java.util.ArrayList;
import java.util.List;

import ua.com.eva_integrator.app.R;

public class AdapterProductModify extends RecyclerView.Adapter {
	List items;
	/**
	 * Set only while attached; the click listener relies on it being non-null.
	 */
	RecyclerView recyclerView;
	final IntrOnRecyclerItemClickListener clickListener;
	/**
	 * One shared instance for all rows, since it finds the row's position at click time rather
	 * than capturing it.
	 */
	InternalClickListener internalClickListener;


	public AdapterProductModify(ArrayList items, IntrOnRecyclerItemClickListener clickListener) {
		this.items = items;
		this.clickListener = clickListener;

		this.internalClickListener = new InternalClickListener();
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Casts without checking, so items must contain only V4ProductModify objects.
	 */
	public V4ProductModify getItem(int position) {
		return (V4ProductModify) items.get(position);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			// Запам'ятати RecyclerView для обробки кліків
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolderModify productHolder = (ViewHolderModify) holder;

		V4ProductModify product = (V4ProductModify)items.get(position);
		productHolder.bind(product);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_el_modify, parent, false);
		productView.setOnClickListener(internalClickListener);

		return new ViewHolderModify(productView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		     // Не залишати посилання на RecyclerView
		super.onDetachedFromRecyclerView(recyclerView);
		// Cleared here so the click listener stops resolving positions once the adapter is
		// detached.
		this.recyclerView = null;
	}


		// Реалізація стандартного слухача
	private class InternalClickListener implements View.OnClickListener {
		@Override
			public void onClick (View clickedView) {
				// Clicks are ignored while detached or when no listener was supplied.
				if ((recyclerView == null) || (clickListener == null)) return;

					// Знайти елемент за позицією
				int itemPosition = recyclerView.getChildAdapterPosition(clickedView);
				// A row being removed or laid out has no position: its click is ignored.
				if (itemPosition == RecyclerView.NO_POSITION) return;
				// The item is taken from the current position, so a row that moved since binding
				// still reports the right product.
				V4ProductModify product = getItem(itemPosition);

					// Передати елемент у слухач
					clickListener.onItemClick (clickedView, 1, product);
			}
	}


		// Класи необхідно робити не статичними, інакше згубиться контекст
	private class ViewHolderModify extends RecyclerView.ViewHolder {
			TextView titleText;
			TextView codeText;
			TextView barcodeText;
			TextView skuText;
			TextView qtyText;

			ImageView actionImage;
			V4ProductModify product = null;

		public ViewHolderModify(View itemView) {
			super(itemView);

			titleText = itemView.findViewById(R.id.tv_title);
			codeText = itemView.findViewById(R.id.tv_code);
			barcodeText = itemView.findViewById(R.id.tv_bc);
			skuText = itemView.findViewById(R.id.tv_sku);
			qtyText = itemView.findViewById(R.id.tv_qty);
			actionImage = itemView.findViewById(R.id.iv_action);
		}

		/**
		 * Every field is shown as a label, a colon and the value, with a dash when the value is
		 * empty, so an empty SKU is shown as its label followed by the dash.
		 */
		public void bind(V4ProductModify productModify) {
			product = productModify;

			titleText.setText(product.getTitle());
			codeText.setText(App.getRes().getString(R.string.dtl_product_code) + ": " + (product.getCode().isEmpty() ? App.getRes().getString(R.string.smb_em_dash) : product.getCode()));
			barcodeText.setText(App.getRes().getString(R.string.dtl_barcode) + ": " + (product.getBarcode().isEmpty() ? App.getRes().getString(R.string.smb_em_dash) : product.getBarcode()));
			skuText.setText(App.getRes().getString(R.string.dtl_article) + ": " + (product.getSku().isEmpty() ? App.getRes().getString(R.string.smb_em_dash) : product.getSku()));
			qtyText.setText(App.getRes().getString(R.string.title_qty_balance_start) + ": " + UtilsConverter.formatNumber(product.getQty(), 3, product.getUnit()));
			// The action icon only appears when a click on the row will do something.
			actionImage.setVisibility(clickListener != null ? View.VISIBLE : View.GONE);
		}
	}
}
