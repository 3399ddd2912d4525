/*
 * Binds a product list whose product rows can be swiped open to enter a quantity, extending
 * AdapterProductListSwipe with its own product layout and holder. View type 1 rows are groups
 * bound by the parent's group holder, and type 2 rows use ViewHolderProduct, which resets and
 * rebinds names, codes, price, stock, indicator icons and an asynchronously loaded picture.
 * Opening a row's swipe hands the product to the swipe listener, reads the quantity back through
 * qtyByProduct and closes the row again. Closing refreshes the shown count, turns on selection
 * mode and adds or removes the product id in selectedCodes. The swipe callbacks and binding share
 * the parent's fields, such as isSwipeOpen, isTouchLocked, selectedProduct, selectedCodes and
 * selectedCode.
 */
package com.mellelor.adapters;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.interfaces.IntrOnRecyclerItemClickListener;
import com.mellelor.interfaces.IntrOnRecyclerItemCountListener;
import com.mellelor.interfaces.IntrOnRecyclerItemLongClickListener;
import com.mellelor.interfaces.IntrOnRecyclerItemSwipeListener;
import com.mellelor.interfaces.IntrQtyByProduct;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsStatic;
import com.mellelor.utils.UtilsTimeProvider;
import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.util.ArrayList;

import ua.com.eva_integrator.app.R;

public class AdapterProductListSwipeAdd extends AdapterProductListSwipe {
	/**
	 * Source of the per-product quantity shown on the swipe panel; when null, binding leaves the
	 * count text as reset left it and the swipe callbacks show 0.
	 */
	private IntrQtyByProduct qtyByProduct;
	final IntrOnRecyclerItemCountListener countListener;
	/**
	 * Called from onOpen with the product of the opened row; may be null, in which case opening
	 * only closes the row again.
	 */
	final IntrOnRecyclerItemSwipeListener swipeListener;


	public AdapterProductListSwipeAdd(IntrQtyByProduct qtyByProduct, ArrayList items, IntrOnRecyclerItemClickListener clickListener, IntrOnRecyclerItemLongClickListener selectionLongClickListener, CstObjDoc currentDoc, IntrOnRecyclerItemCountListener countListener, IntrOnRecyclerItemSwipeListener swipeListener) {
		// The parent keeps items, the click listeners and currentDoc, which bind later reads as
		// document for balance and price.
		super(items, clickListener, selectionLongClickListener, currentDoc);

		this.qtyByProduct = qtyByProduct;
		this.countListener = countListener;
		this.swipeListener = swipeListener;
	}


	/**
	 * Adds nothing to the parent's deletion; it only delegates.
	 */
	@Override
		public void deleteSelectedProduct() {
			super.deleteSelectedProduct();
		}


	@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// The view type decides which holder class the cast below expects, so it must match
			// what onCreateViewHolder built for the same type.
			int viewType = getItemViewType(position);

			switch (viewType) {
				case 1: {
						ViewHolderGroup groupHolder = (ViewHolderGroup) holder;

						CstObjProduct product = (CstObjProduct)items.get(position);

						// Holders are recycled, so reset clears the previous product's texts,
						// colours and icon before bind fills in the new one.
						groupHolder.reset();
						groupHolder.bind(product);

						// Outside selection mode group rows keep the look that reset and bind gave
						// them.
						if (isSelectionMode) groupHolder.setSelected(selectedCodes.contains(product.getId()));

						break;
					}
				case 2: {
						ViewHolderProduct productHolder = (ViewHolderProduct) holder;

						CstObjProduct product = (CstObjProduct)items.get(position);

						productHolder.reset();
						productHolder.bind(product);

						// The count is formatted with 2 decimals, so a quantity of 3 is shown as
						// formatNumber(3.0, 2, null) gives it.
						if (qtyByProduct != null) {
							double productQty = qtyByProduct.getQty(product).doubleValue();

							productHolder.bottomCountText.setText(UtilsConverter.formatNumber(productQty, 2, null));
						}


						// The drag edge is set on every bind because the same SwipeLayout is
						// reused across products.
						productHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
						productHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, productHolder.swipeLayout.findViewById(R.id.ll_bottom_left));

						// In selection mode the check is against the set of selected ids;
						// otherwise only the single selectedCode is highlighted.
						if (isSelectionMode) {
							productHolder.updateSelection(selectedCodes.contains(product.getId()));
						} else {
							// updateSelection returns its argument, so the row matching
							// selectedCode also becomes selectedView.
							if (productHolder.updateSelection(selectedCode.equals(product.getId()))) selectedView = productHolder.itemView;
						}

						break;
					}
			}
		}


	@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Any view type other than 1 or 2 falls through to return null.
			switch (viewType) {
				case 1:
					View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_el_group, parent, false);
					groupView.setOnClickListener(internalClickListener);
					return new AdapterProductListSwipe.ViewHolderGroup(groupView);

				case 2:
					// Product rows use their own layout, which holds the swipe panel, count text
					// and increase and decrease buttons looked up by ViewHolderProduct.
					final View productView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_el_product_add, parent, false);
					productView.setOnClickListener(internalClickListener);
					productView.setOnLongClickListener(internalLongClickListener);

					final ViewHolderProduct holder = new ViewHolderProduct(productView);

					// The listener is attached once per holder, at creation, and reads the current
					// adapter position at event time, so it stays correct after the holder is
					// rebound to another product.
					holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
						 
				      @Override
				      public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				      
						  }

				      @Override
				      public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

						  }
				 
				      // Marks that a swipe is in progress as soon as the row starts opening,
				      // before it is fully open.
				      @Override
				      public void onStartOpen(SwipeLayout layout) {
				          isSwipeOpen = true;
						  }
				 
				      @Override
				      public void onStartClose(SwipeLayout layout) {
		      				// This flag is cleared again together with isSwipeOpen in onClose.
		      				isTouchLocked = true;
				      }
				 
				      @Override
				      public void onOpen(final SwipeLayout layout) {
		      				isSwipeOpen = true;

						          // Викликати свою кастомну функцію, якщо таковий є. Спроба передати товар по конкретній позиції адаптера
						      if (swipeListener != null) {
						      	// The position can be NO_POSITION while the row is being removed
						      	// or laid out, and then no product is passed on.
						      	int position = holder.getAdapterPosition();
						      	if (position != RecyclerView.NO_POSITION) {
						      		CstObjProduct product = (CstObjProduct)items.get(position);

						      		// The listener runs first, so the count read back just below
						      		// reflects what it stored.
						      		// direction 1: opened to add (the fragment takes a positive direction as "open the item")
						      		swipeListener.onItemSwipe(holder.itemView, 1, product);

													  // Оновити кількість, отриману через qtyByProduct
								      double productQty = 0.0d;
								      // Read after the listener has run, so the count shows the
								      // quantity stored for this product; without qtyByProduct it
								      // shows 0.
								      if (qtyByProduct != null) productQty = qtyByProduct.getQty(product).doubleValue();
								      holder.bottomCountText.setText(UtilsConverter.formatNumber(productQty, 2, null));
						      	}
						      }

						      // Closing right after opening makes each open a single add gesture
						      // rather than a panel left open.
						      if (layout != null) layout.close();
						      else holder.swipeLayout.close();

						      }
				 

				      @Override
				      public void onClose(SwipeLayout layout) {
		      					// Скинути стан свайпу і вибраний товар
				          selectedProduct = null;
				      		// Both flags are cleared here, ending the state set by onStartOpen and
				      		// onStartClose.
				      		isSwipeOpen = false;
				      		isTouchLocked = false;
				      
						      		// Перевірити позицію елемента в адаптері
						      	int position = holder.getAdapterPosition();
						      	// Guards against a position that no longer fits items, e.g. after
						      	// the list shrank while the row was closing.
						      	if ((position == RecyclerView.NO_POSITION) || (position < 0) || (position >= items.size())) return;

						      CstObjProduct product = (CstObjProduct)items.get(position);

						      double productQty = 0.0d;
						      // The quantity is re-read on close so the count text matches what
						      // the listener stored during onOpen.
						      if (qtyByProduct != null) productQty = qtyByProduct.getQty(product);

						      holder.bottomCountText.setText(UtilsConverter.formatNumber(productQty, 2, null));

						      	// Увімкнути режим вибору і оновити вибрані коди
						      isSelectionMode = true;

						      // Any completed close switches the whole list into selection mode. A
						      // non-zero quantity, negatives included, adds the code and zero
						      // removes it, so selectedCodes follows the rows that have a quantity
						      // entered.
						      if (productQty != 0.0d) selectedCodes.add(product.getId());
						      	else selectedCodes.remove(product.getId());

						      // Rebinding this row applies the selection marker through
						      // updateSelection now that selection mode is on.
						      notifyItemChanged(position);
						      }
						});

				    // Натискання на ліву панель закриває свайп
					holder.bottomLeftLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
									// Tapping the revealed left panel closes the swipe, which
									// leads on to the same onClose handling.
									holder.swipeLayout.close();
							}
					});

					return holder;
			}
			// Reached only for an unknown view type.
			return null;
		}


		// Конкретно для цієї адаптера кастомний ViewHolderProduct
		private class ViewHolderProduct extends RecyclerView.ViewHolder {
			SwipeLayout swipeLayout;
			View selectView;
			LinearLayout topLayout;
			TextView nameText;
			TextView barcodeText;
			TextView skuText;
			TextView priceText;
			TextView qtyText;

			ImageView iconImage;
			ImageView discountImage;
			ImageView expiryImage;
			ImageView balanceImage;
			ImageView typeImage;

			RelativeLayout bottomLeftLayout;
			TextView bottomCountText;
			ImageButton increaseButton;
			ImageButton decreaseButton;

			CstObjProduct product = null;


		/**
		 * Looks each view up once so that reset and bind, run on every rebind, work on stored
		 * references.
		 */
		public ViewHolderProduct(View itemView) {
			super(itemView);

			swipeLayout = itemView.findViewById(R.id.swipe_side_layout);
			selectView = itemView.findViewById(R.id.v_select);
			topLayout = itemView.findViewById(R.id.ll_top);
			nameText = itemView.findViewById(R.id.tv_name);
			barcodeText = itemView.findViewById(R.id.tv_bc);
			skuText = itemView.findViewById(R.id.tv_sku);
			priceText = itemView.findViewById(R.id.tv_price);
			qtyText = itemView.findViewById(R.id.tv_qty);
			iconImage = itemView.findViewById(R.id.iv_icon_circle);
			discountImage = itemView.findViewById(R.id.iv_discount);
			expiryImage = itemView.findViewById(R.id.iv_exp);
			balanceImage = itemView.findViewById(R.id.iv_balance);
			typeImage = itemView.findViewById(R.id.iv_type);

			bottomLeftLayout = itemView.findViewById(R.id.ll_bottom_left);
			bottomCountText = itemView.findViewById(R.id.tv_bottomCount);
			increaseButton = itemView.findViewById(R.id.btn_bottomIncrease);
			decreaseButton = itemView.findViewById(R.id.btn_bottomDecrease);
		}

		/**
		 * boundPosition is the adapter position at bind time. A result that arrives after the holder moved to
		 * another position is dropped, so a late image never lands on the wrong row.
		 */
		private void loadImage(String picMD5, final int placeholder, final int boundPosition) {

			// The placeholder goes in first so a recycled row never keeps the previous product's
			// picture while a download is pending, and it stays when there is no picture id.
			iconImage.setImageResource(placeholder);
			
			if (!TextUtils.isEmpty(picMD5)) {
				// The picture is requested and decoded at the list's icon size so the bitmap is
				// not larger than the square it fills.
				final int size = App.getRes().getDimensionPixelSize(R.dimen.list_product_pic_size);
				UtilsHttpHelper.downloadImage(picMD5, size, size, new UtilsHttpHelper.ResponseImage() {
					@Override
					public void onSuccess(final File pic) {
							// Установити картинку із привязкою до позиції в списку
						if (getAdapterPosition() != boundPosition) return;

							// Намагатись завантажити картинку і встановити її на рядок товару
						final String filePath = pic.getPath();
							// Декодувати картинку до потрібного розміру
						Bitmap icon = UtilsStatic.decodeBitmap (filePath, size, size);

						// A file that cannot be decoded leaves the same placeholder as a failed
						// download.
						if (icon == null) {
							// Картинку не вдалось декодувати, лишити стандартну іконку
							iconImage.setImageResource(placeholder);
						} else {
							iconImage.setImageBitmap(icon);
						}
					}

					@Override
					public void onError(String msg) {
							// Поставити стандартну іконку і лишитись із нею
						if (getAdapterPosition() != boundPosition) return;

						iconImage.setImageResource(placeholder);
					}
				});
			}
		}

		/**
		 * Restores every view that bind may change to its neutral state, except the type icon,
		 * which bind sets per product type.
		 */
		public void reset() {
			product = null;

			selectView.setVisibility(View.GONE);
			topLayout.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));

			nameText.setText(null);
			barcodeText.setText(null);
			skuText.setText(null);
			priceText.setText(null);

			qtyText.setText(null);
			iconImage.setImageResource(R.drawable.ic_goods_inventory_square);
			discountImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
			expiryImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
			balanceImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
		}

		/**
		 * Must follow reset, since several branches below only set a view in some cases and rely
		 * on reset for the rest.
		 */
		public void bind(CstObjProduct product) {
			this.product = product;

			int indicatorColor = ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive);
			// Each product type picks its own icon, indicator colour, quantity text and
			// placeholder picture; any other type leaves those as reset left them.
			switch (this.product.getProductType().getValue()) {
				case INVENTORY:
					typeImage.setImageResource(R.drawable.goods_inventory);
					indicatorColor = ContextCompat.getColor(App.getInstance(), R.color.clIndicatorProduct);
					qtyText.setText(UtilsConverter.formatNumber(this.product.getBalance(document).doubleValue(), 3, this.product.getUnit()));
					loadImage(this.product.getPhotoUrl(0), R.drawable.ic_goods_inventory_square, getAdapterPosition());
					break;
				case SERVICE:
					typeImage.setImageResource(R.drawable.goods_service);
					indicatorColor = ContextCompat.getColor(App.getInstance(), R.color.clIndicatorService);
					qtyText.setText(R.string.smb_infinity);
					loadImage(this.product.getPhotoUrl(0), R.drawable.ic_goods_service_square, getAdapterPosition());
					break;
				case SET:
					typeImage.setImageResource(R.drawable.goods_set);
					indicatorColor = ContextCompat.getColor(App.getInstance(), R.color.clIndicatorSet);
					// A set with a negative balance shows the infinity symbol instead of a number,
					// so balance -1 is shown as infinite while balance 4 is formatted with 3
					// decimals and the unit.
					qtyText.setText(this.product.getBalance(document).doubleValue() < 0.0 ? App.getRes().getString(R.string.smb_infinity) : UtilsConverter.formatNumber(this.product.getBalance(document).doubleValue(), 3, this.product.getUnit()));
					loadImage(this.product.getPhotoUrl(0), R.drawable.ic_goods_set_square, getAdapterPosition());
					break;
				default:
					break;
			}
			// The type icon is tinted with the colour chosen above, or the inactive colour for an
			// unknown type.
			typeImage.setColorFilter(indicatorColor);

			nameText.setText (this.product.getName());
			// An empty barcode shows the field's label in the inactive colour as a hint; a filled
			// one is shown in the secondary text colour. The SKU below follows the same rule.
			barcodeText.setText (this.product.getBarcode().isEmpty() ? App.getRes().getString(R.string.dtl_barcode) : this.product.getBarcode());
			barcodeText.setTextColor(this.product.getBarcode().isEmpty() ? ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive) : ContextCompat.getColor(App.getInstance(), R.color.clTextSecondaryDark));
			skuText.setText (this.product.getSku().isEmpty() ? App.getRes().getString(R.string.dtl_article) : this.product.getSku());
			skuText.setTextColor(this.product.getSku().isEmpty() ? ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive) : ContextCompat.getColor(App.getInstance(), R.color.clTextSecondaryDark));
			priceText.setText (UtilsConverter.formatDecimal(this.product.getDocPrice(document).doubleValue(), 2));

			// Only a discount of exactly zero counts as none; any other value, negatives included,
			// lights the blue indicator.
			if (this.product.getDiscount().doubleValue() == 0.0d) {
				discountImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
			} else {
				discountImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue));
			}

			// A missing expiry date is greyed out, a date before now is red and any later date is
			// green.
			if (this.product.getExpirationDate() == null) {
				expiryImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
			} else if (this.product.getExpirationDate() < UtilsTimeProvider.now()) {
				expiryImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveRed));
			} else {
				expiryImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveGreen));
			}

			// A negative minimum shows the full icon greyed out; otherwise a balance at or below
			// the minimum, e.g. balance 2 with minimum 2, shows the empty icon in red.
			if (this.product.getMinQty() < 0) {
				balanceImage.setImageResource(R.drawable.goods_qty_full);
				balanceImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive));
			} else if (this.product.getBalance() <= this.product.getMinQty()) {
				balanceImage.setImageResource(R.drawable.goods_qty_empty);
				balanceImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveRed));
			} else {
				balanceImage.setImageResource(R.drawable.goods_qty_full);
				balanceImage.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveGreen));
			}

				// Перевірка наявності прапорця, що відповідає за видимість залишків
			if (!UtilsStatic.hasAccess("catalog=>fields=>stock")) {
				// This runs last so it overrides whatever quantity text the type branch set above
				// when the user lacks stock access.
				qtyText.setText(R.string.smb_em_dash);
				balanceImage.setVisibility(View.GONE);
			}
		}

		/**
		 * In selection mode the row shows or hides the marker view; otherwise the whole top area
		 * changes background.
		 */
		public boolean updateSelection(boolean isSelected) {
			if (isSelectionMode) {
				selectView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
			} else {
				topLayout.setBackgroundColor(isSelected ? ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightSelect) : ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));
			}
			return isSelected;
		}
	}
}
