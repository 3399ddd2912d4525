/*
 * Shows a document's product list in a RecyclerView, with group rows and swipeable product rows,
 * and reports taps, long taps and swipe actions to two caller listeners. onCreateViewHolder picks
 * a layout from the number getItemViewType gives. onBindViewHolder resets the holder, binds the
 * product, then applies either the multi-id selection set or the single highlighted id. Swiping a
 * product row open makes it the pending product. Opening or tapping a different row then calls
 * deleteSelectedProduct, which flags the pending product deleted, saves it with UpdateProductJob
 * and removes it from the list. The recyclerView field is set on attach and cleared on detach, and
 * most notifications check it; the items list is the caller's own list and is changed in place by
 * removal and sorting.
 */
package com.mellelor.adapters;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mellelor.interfaces.IntrOnRecyclerItemLongClickListener;
import com.mellelor.jobs.UpdateProductJob;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsStatic;
import com.mellelor.utils.UtilsTimeProvider;
import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ua.com.eva_integrator.app.R;

public class AdapterProductListSwipe extends RecyclerView.Adapter {
    public static final String TAG = "AdapterProductListSwipe";

    /**
     * Passed to getBalance and getDocPrice when a product row is bound, so quantities and prices
     * are the ones for this document.
     */
    CstObjDoc document;
    /**
     * Held by reference from the constructor, so deleteProduct and sortItems change the caller's
     * list; each element is cast to CstObjProduct when read.
     */
    List items;
    RecyclerView recyclerView;
    /**
     * Receives (view or null, code, product). The codes sent here are 1 for a tap, 0 for closing
     * the pending row or tapping a group's action icon, and -1 for a swipe opening or a deletion.
     */
    final IntrOnRecyclerItemClickListener clickListener;
    final IntrOnRecyclerItemLongClickListener longClickListener;
    /**
     * Product whose row is swiped open and waiting. It is set in onOpen and cleared in onClose and
     * deleteProduct; opening or tapping a row with a different code deletes it first.
     */
    CstObjProduct selectedProduct = null;
    /**
     * Last group whose action icon was tapped, assigned in the same expression that notifies the
     * click listener.
     */
    CstObjProduct clickedGroupProduct = null;
    InternalClickListener internalClickListener;
    InternalLongClickListener internalLongClickListener;
    /**
     * True from onStartOpen until onOpen or onClose. While it is true, taps and long taps are
     * ignored, and onOpen acts only if it is still true, so each opening is handled once.
     */
    boolean isSwipeOpen = false;
    boolean isTouchLocked = false;
    /**
     * Holds the single highlighted product id, used when selection mode is off. selectedCodes is used
     * (ids too) when it is on.
     */
    String selectedCode = "";
    /**
     * Chooses between the id set with a mark view (true) and the single id with a highlighted
     * background (false), both in binding and in setSelected.
     */
    boolean isSelectionMode = false;
    /**
     * When false, the swipe panel shows the denied label, and deleteProduct only drops the pending
     * product without removing the row.
     */
    boolean isActionEnabled = true;
    /**
     * Product ids (getId) marked in selection mode, filled by addSelectedCode or copied in by
     * setSelectedCodes.
     */
    HashSet selectedCodes = new HashSet();
    /**
     * Row view last highlighted in single mode, kept so a tap can reset its background directly
     * without a rebind.
     */
    View selectedView;

    public AdapterProductListSwipe(ArrayList items, IntrOnRecyclerItemClickListener clickListener, IntrOnRecyclerItemLongClickListener longClickListener, CstObjDoc document) {
        // Delegates with actions enabled, so swiped rows can be deleted.
        this(items, clickListener, longClickListener, document, true);
    }

    public AdapterProductListSwipe(ArrayList items, IntrOnRecyclerItemClickListener clickListener, IntrOnRecyclerItemLongClickListener longClickListener, CstObjDoc document, boolean isActionEnabled) {
        this.items = items;
        this.clickListener = clickListener;
        this.internalClickListener = new InternalClickListener();
        this.longClickListener = longClickListener;
        this.internalLongClickListener = new InternalLongClickListener();
        this.document = document;
        this.isActionEnabled = isActionEnabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Groups get view type 1 and every other product type gets 2; onCreateViewHolder and
        // onBindViewHolder switch on the same two numbers.
        CstObjProduct product = this.getProduct(position);
        switch (product.getProductType().getValue()) {
            case GROUP:
                return 1;
            default:
                return 2;
        }
    }

    public void addSelectedCode(String code) {
        // Does not refresh any row; the mark appears once the row is next bound.
        this.selectedCodes.add(code);
    }

    public CstObjProduct getProduct(int index) {
        // Any index outside the list gives null, including the -1 that getChildAdapterPosition
        // returns for a view with no adapter position; the click listeners drop such events on
        // this null.
        if (index >= 0 && index < this.items.size()) {
            return (CstObjProduct) this.items.get(index);
        }

        return null;
    }

    // ******************************************
    // FUNCTION: M É T H O D S
    // ******************************************

    public boolean isSelectionMode() {
        return this.isSelectionMode;
    }

    public CstObjProduct getClickedGroupProduct() {
        return this.clickedGroupProduct;
    }

    public boolean hasSelectedProduct() {
        return this.selectedProduct != null;
    }

    public void deleteProduct(int pos) {
        // Positions outside the list do nothing, so deleteSelectedProduct with no pending product
        // (indexOf gives -1) has no effect.
        if (pos >= 0 && pos < this.items.size()) {
            // With actions disabled the pending product is forgotten but the row stays in the
            // list.
            if (!this.isActionEnabled) {
                this.selectedProduct = null;
                return;
            }

            Log.v(TAG, "DELETE product start");
            ((CstObjProduct) this.items.get(pos)).setDeleted(true);
            // The deleted flag is set before the job is created, so the job is built with the
            // flagged product.
            new UpdateProductJob(App.getInstance(), (CstObjProduct) this.items.get(pos)).execute();
            Log.v(TAG, "DELETE product fin");

            // Copied before removal so the listener still receives the product, with code -1,
            // after it has left the list.
            CstObjProduct product = new CstObjProduct((CstObjProduct) this.items.get(pos));
            this.items.remove(pos);
            this.notifyItemRemoved(pos);
            // Cleared after removal so a later open, close or tap does not try to delete a product
            // that is no longer listed.
            this.selectedProduct = null;
            if (this.recyclerView != null && this.clickListener != null) {
                this.clickListener.onItemClick(null, -1, product);
            }
        }
    }

    public void deleteSelectedProduct() {
        // Finds the pending product again by equality in the current list, so its position is
        // correct even after sorting or earlier removals moved it.
        this.deleteProduct(this.items.indexOf(this.selectedProduct));
    }

    // ******************************************
    // FUNCTION: O V E R R I D E D   M E T H O D S
    // ******************************************

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Lets the listeners map a clicked view to its adapter position and lets closeSwipe walk
        // the rows; the notifications that check this field stay silent until the adapter is
        // attached.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UtilsLog.log(TAG, "onBindViewHolder>>" + position);

        // The type decides which holder class the holder is cast to, matching the class
        // onCreateViewHolder built for that same type.
        int type = this.getItemViewType(position);
        CstObjProduct product;
        switch (type) {
            case 1:
                ViewHolderGroup groupHolder = (ViewHolderGroup) holder;
                // The holder is reset first so text and colours from the product it showed before
                // recycling cannot remain.
                product = (CstObjProduct) this.items.get(position);

                // INIT
                groupHolder.reset();

                // BIND
                groupHolder.bind(product);

                // SELECTION
                if (this.isSelectionMode) {
                    // Groups follow only the id set; outside selection mode they ignore
                    // selectedCode and keep the base background from reset.
                    groupHolder.setSelected(this.selectedCodes.contains(product.getId()));
                }
                break;
            case 2:
                final ViewHolderProduct productHolder = (ViewHolderProduct) holder;
                product = (CstObjProduct) this.items.get(position);

                // INIT
                productHolder.reset();
                // The show mode and drag edge are set on every bind, while the swipe listener
                // below is guarded so a recycled holder does not collect duplicate listeners.
                productHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                productHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, productHolder.swipeLayout.findViewById(R.id.ll_bottom_left));
                // The listener is added once per holder. It reads productHolder.product when the
                // event fires, so it acts on the product bound at that moment.
                if (!productHolder.swipeListened) {
                    productHolder.swipeListened = true;
                    productHolder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout swipeLayout) {
                            isSwipeOpen = true;
                        }

                        @Override
                        public void onStartClose(SwipeLayout swipeLayout) {

                        }

                        @Override
                        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

                        }

                        @Override
                        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
                        }

                        @Override
                        public void onOpen(SwipeLayout swipeLayout) {
                            // Runs only after onStartOpen set the flag, and clears it so taps work
                            // again. Example: row A is open and pending when row B opens; A's code
                            // differs, so A is deleted and reported with -1, then B becomes
                            // pending and is reported with -1.
                            if (!isSwipeOpen) return;
                            isSwipeOpen = false;
                            productHolder.actionIcon.setVisibility(View.GONE);
                            productHolder.actionDescText.setVisibility(View.VISIBLE);
                            productHolder.actionCancelText.setVisibility(View.VISIBLE);

                            // CHECK SELECTED
                            if (selectedProduct != null && !selectedProduct.getCode().equals(productHolder.product.getCode()))
                                deleteSelectedProduct();
                            selectedProduct = productHolder.product;

                            // NOTIFY
                            if (recyclerView != null && clickListener != null)
                                clickListener.onItemClick(null, -1, selectedProduct);
                        }

                        @Override
                        public void onClose(SwipeLayout swipeLayout) {
                            // Restores the icon-only panel. If the closed row is the pending one,
                            // code 0 is sent and the product is kept in the list. If a different
                            // product is pending, that product is deleted. In both cases nothing
                            // is pending afterwards.
                            productHolder.actionIcon.setVisibility(View.VISIBLE);
                            productHolder.actionDescText.setVisibility(View.GONE);
                            productHolder.actionCancelText.setVisibility(View.GONE);

                            // CHECK SELECTED
                            if (selectedProduct != null && selectedProduct.getCode().equals(productHolder.product.getCode()))
                                if (recyclerView != null && clickListener != null)
                                    clickListener.onItemClick(null, 0, selectedProduct);
                            if (selectedProduct != null && !selectedProduct.getCode().equals(productHolder.product.getCode()))
                                deleteSelectedProduct();
                            selectedProduct = null;

                            // Reset here too so taps are not left blocked when a swipe starts
                            // opening and then closes without onOpen.
                            isSwipeOpen = false;
                        }
                    });
                }
                // Replaced on each bind. Tapping the revealed panel closes the row, which runs
                // onClose above with this row's product.
                productHolder.bottomLeftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        productHolder.swipeLayout.close();
                    }
                });

                // BIND
                productHolder.bind(product);

                // SELECTION
                if (this.isSelectionMode) {
                    // In single mode the highlight comes from selectedCode, and the matching row
                    // becomes selectedView so a later tap can clear it.
                    productHolder.setSelected(this.selectedCodes.contains(product.getId()));
                } else if (productHolder.setSelected(this.selectedCode.equals(product.getId())))
                    this.selectedView = productHolder.itemView;
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every row of both types shares one click and one long-click listener instance, which
        // look up the row's position when the event fires, so recycled views need no new
        // listeners. Types other than 1 or 2 return null, but getItemViewType produces only those
        // two.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_el_group, parent, false);
                view.setOnClickListener(this.internalClickListener);
                view.setOnLongClickListener(this.internalLongClickListener);
                return new ViewHolderGroup(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_el_product, parent, false);
                view.setOnClickListener(this.internalClickListener);
                view.setOnLongClickListener(this.internalLongClickListener);
                return new ViewHolderProduct(view);
        }

        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared so the listeners and closeSwipe stop using a view that no longer shows this
        // adapter.
        this.recyclerView = null;
    }

    public void removeSelectedCode(String code) {
        this.selectedCodes.remove(code);
    }

    // ******************************************
    // FUNCTION: S E T T E R S
    // ******************************************

    public void setSelectionMode(boolean isSelected) {
        // Only changes the flag; rows already on screen keep their look until they are rebound.
        this.isSelectionMode = isSelected;
    }

    public void setSelectedCodes(HashSet codes) {
        // A null set is ignored and leaves the mode as it was; otherwise selection mode is
        // switched on.
        if (codes != null) {
            this.isSelectionMode = true;
            this.selectedCodes.clear();

            // The elements are copied into the adapter's own set, so later changes to the given
            // set do not affect it; the full refresh then redraws every row's mark.
            Iterator iterator = codes.iterator();
            while (iterator.hasNext()) this.selectedCodes.add(iterator.next());

            this.notifyDataSetChanged();
        }
    }

    public void setSelectedCode(String code) {
        // A full refresh lets the old row lose the highlight and the new row gain it when each is
        // rebound.
        this.selectedCode = code;
        this.notifyDataSetChanged();
    }

    public void sortItems(Comparator comparator) {
        // Sorts the shared list in place and redraws every row, since any position may have moved.
        Collections.sort(this.items, comparator);
        this.notifyDataSetChanged();
    }

    ///  I N N E R   C L A S S E S
    protected class ViewHolderGroup extends RecyclerView.ViewHolder {
        /**
         * The group holder shows a name and a fixed icon, plus either a mark view or a highlighted
         * top background.
         */
        View topLayout;
        View selectView;
        TextView nameText;
        ImageView iconView;
        ImageView actionView;

        CstObjProduct product = null;

        public ViewHolderGroup(View view) {
            super(view);
            this.topLayout = view.findViewById(R.id.ll_top);
            this.selectView = view.findViewById(R.id.v_select);
            this.nameText = view.findViewById(R.id.tv_name);
            this.iconView = view.findViewById(R.id.iv_icon);
            this.actionView = view.findViewById(R.id.iv_action);
            this.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's product field when the icon is tapped, so it reports the
                    // group bound at that moment and stores it in clickedGroupProduct. Unlike row
                    // taps, this path does not check whether the adapter is attached.
                    AdapterProductListSwipe adapter = getAdapter();
                    if (adapter.clickListener != null)
                        adapter.clickListener.onItemClick(null, 0, adapter.clickedGroupProduct = product);
                }
            });
        }

        /**
         * Only the name is written; reset has already restored the default icon and the base
         * background.
         */
        public void bind(CstObjProduct product) {
            // INIT PRODUCT
            this.product = product;

            // ATTRIBUTES
            this.nameText.setText(this.product.getName());
        }

        public void reset() {
            // INIT PRODUCT
            this.product = null;

            // ATTRIBUTES
            this.topLayout.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));
            this.selectView.setVisibility(View.GONE);
            this.nameText.setText(null);
            // default icon
            this.iconView.setImageResource(R.drawable.goods_group2);
        }

        /**
         * In selection mode the mark view is shown or hidden; otherwise the top background
         * switches between the select and base colours. It returns its argument so the caller can
         * test the result in the same expression.
         */
        public boolean setSelected(boolean isSelected) {
            Log.v(AdapterProductListSwipe.TAG, "Set SELECTED>>" + isSelected);
            if (AdapterProductListSwipe.this.isSelectionMode) {
                this.selectView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            } else {
                this.topLayout.setBackgroundColor(
                        isSelected ?
                                ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightSelect) :
                                ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));
            }
            return isSelected;
        }

        final AdapterProductListSwipe getAdapter() {
            // Gives the anonymous listener in the constructor access to the enclosing adapter's
            // fields.
            return AdapterProductListSwipe.this;
        }
    }

    private class ViewHolderProduct extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;

        View selectView;
        LinearLayout topLayout;

        TextView nameText;
        TextView barcodeText;
        TextView skuText;
        TextView priceText;
        TextView qtyText;
        ImageView circleIcon;
        ImageView discountIcon;
        ImageView expIcon;
        ImageView balanceIcon;
        ImageView typeIcon;

        RelativeLayout bottomLeftLayout;
        TextView actionDescText;
        TextView actionCancelText;
        ImageView actionIcon;

        CstObjProduct product = null;
        /**
         * True once the swipe listener has been added to this holder's layout in onBindViewHolder.
         */
        boolean swipeListened;

        public ViewHolderProduct(View view) {
            super(view);
            this.swipeLayout = view.findViewById(R.id.swipe_side_layout);

            this.selectView = view.findViewById(R.id.v_select);
            this.topLayout = view.findViewById(R.id.ll_top);

            this.nameText = view.findViewById(R.id.tv_name);
            this.barcodeText = view.findViewById(R.id.tv_bc);
            this.skuText = view.findViewById(R.id.tv_sku);
            this.priceText = view.findViewById(R.id.tv_price);
            this.qtyText = view.findViewById(R.id.tv_qty);
            this.circleIcon = view.findViewById(R.id.iv_icon_circle);
            this.discountIcon = view.findViewById(R.id.iv_discount);
            this.expIcon = view.findViewById(R.id.iv_exp);
            this.balanceIcon = view.findViewById(R.id.iv_balance);
            this.typeIcon = view.findViewById(R.id.iv_type);

            this.bottomLeftLayout = view.findViewById(R.id.ll_bottom_left);
            this.actionDescText = view.findViewById(R.id.tv_action_description);
            this.actionCancelText = view.findViewById(R.id.tv_action_cancel);
            this.actionIcon = view.findViewById(R.id.iv_action);
        }

        private void loadImage(String imgPath, final int fallbackId, final int elementPosition) {
            // The fallback picture shows at once and stays if the path is empty or the download or
            // decode fails.
            this.circleIcon.setImageResource(fallbackId);
            if (!TextUtils.isEmpty(imgPath)) {
                final int size = App.getRes().getDimensionPixelSize(R.dimen.list_product_pic_size);
                UtilsHttpHelper.downloadImage(imgPath, size, size,
                        new UtilsHttpHelper.ResponseImage() {
                            @Override
                            public void onSuccess(final File image) {
                                // The holder may have been recycled to another row before the
                                // download ends. Example: bound at position 5, then scrolled and
                                // rebound at 12; getAdapterPosition() is now 12, not 5, so the
                                // image is dropped instead of shown on the wrong product.
                                if (getAdapterPosition() != elementPosition) return;
                                Bitmap imgBmp = UtilsStatic.decodeBitmap(image.getPath(), size, size);
                                // A file that cannot be decoded at the requested size falls back
                                // to the type's default picture.
                                if (imgBmp == null)
                                    circleIcon.setImageResource(fallbackId);
                                else
                                    circleIcon.setImageBitmap(imgBmp);
                            }

                            @Override
                            public void onError(String message) {
                                if (getAdapterPosition() == elementPosition)
                                    circleIcon.setImageResource(fallbackId);
                            }
                        });
            }
        }

        public void bind(CstObjProduct product) {
            // INIT PRODUCT
            this.product = product;
            // Types other than inventory, service and set keep the inactive colour, and their type
            // icon, quantity and picture stay as reset left them.
            int colorId = R.color.clIndicatorUnactive;

            // ATTRIBUTES
            switch (this.product.getProductType().getValue()) {
                case INVENTORY:
                    // default icon
                    this.typeIcon.setImageResource(R.drawable.goods_inventory);
                    colorId = R.color.clIndicatorProduct;
                    // bottom part
                    this.qtyText.setText(UtilsConverter.formatNumber(
                            this.product.getBalance(document), 3, this.product.getUnit()));
                    // top left part
                    this.loadImage(
                            this.product.getPhotoUrl(0),
                            R.drawable.ic_goods_inventory_square,
                            getAdapterPosition()
                    );
                    break;
                case SERVICE:
                    // default icon
                    this.typeIcon.setImageResource(R.drawable.goods_service);
                    colorId = R.color.clIndicatorService;
                    // bottom part
                    this.qtyText.setText(R.string.smb_infinity);
                    // top left part
                    this.loadImage(
                            this.product.getPhotoUrl(0),
                            R.drawable.ic_goods_service_square,
                            getAdapterPosition()
                    );
                    break;
                case SET:
                    // default icon
                    this.typeIcon.setImageResource(R.drawable.goods_set);
                    // For sets, a negative balance for this document shows the infinity sign, and
                    // zero or more is formatted like inventory. Example: a balance of -1 shows
                    // infinity; 4 shows the formatted number with its unit.
                    colorId = R.color.clIndicatorSet;
                    // bottom part
                    this.qtyText.setText(this.product.getBalance(document) < 0 ?
                            App.getRes().getString(R.string.smb_infinity) :
                            UtilsConverter.formatNumber(
                                    this.product.getBalance(document), 3, this.product.getUnit()));
                    // top left part
                    this.loadImage(
                            this.product.getPhotoUrl(0),
                            R.drawable.ic_goods_set_square,
                            getAdapterPosition()
                    );
                    break;
                default:
                    break;
            }

            // default icon color
            this.typeIcon.setColorFilter(ContextCompat.getColor(App.getInstance(), colorId));

            // top part
            this.nameText.setText(this.product.getName());
            // An empty barcode or SKU shows the field's label in the inactive colour instead of a
            // value.
            this.barcodeText.setText(this.product.getBarcode().isEmpty() ?
                    App.getRes().getString(R.string.dtl_barcode) : this.product.getBarcode());
            this.barcodeText.setTextColor(this.product.getBarcode().isEmpty()
                    ? ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
                    : ContextCompat.getColor(App.getInstance(), R.color.clTextSecondaryDark));
            this.skuText.setText(this.product.getSku().isEmpty() ? App.getRes().
                    getString(R.string.dtl_article) : this.product.getSku());
            this.skuText.setTextColor(this.product.getSku().isEmpty()
                    ? ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
                    : ContextCompat.getColor(App.getInstance(), R.color.clTextSecondaryDark));
            this.priceText.setText(
                    UtilsConverter.formatDecimal(this.product.getDocPrice(document), 2)
            );

            // Any non-zero discount, positive or negative, lights the icon blue.
            if (this.product.getDiscount() == 0)
                this.discountIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
                );
            else
                this.discountIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveBlue)
                );

            // No expiry date gives grey. A date earlier than UtilsTimeProvider.now() gives red. A
            // date equal to or later than now gives green.
            if (this.product.getExpirationDate() == null)
                this.expIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
                );
            else if (this.product.getExpirationDate() < UtilsTimeProvider.now())
                this.expIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveRed)
                );
            else this.expIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveGreen)
                );

            // A negative minimum gives a grey full icon whatever the balance. Otherwise a balance
            // at or below the minimum gives a red empty icon; with a minimum of 5, a balance of 5
            // is red and 6 is green.
            if (this.product.getMinQty() < 0) {
                this.balanceIcon.setImageResource(R.drawable.goods_qty_full);
                this.balanceIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
                );
            } else if (this.product.getBalance() <= this.product.getMinQty()) {
                this.balanceIcon.setImageResource(R.drawable.goods_qty_empty);
                this.balanceIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveRed)
                );
            } else {
                this.balanceIcon.setImageResource(R.drawable.goods_qty_full);
                this.balanceIcon.setColorFilter(
                        ContextCompat.getColor(App.getInstance(), R.color.clIndicatorActiveGreen)
                );
            }

            // RETAIL operations
            this.actionIcon.setVisibility(View.VISIBLE);
            // The panel is drawn in its closed look on every bind, because a recycled holder may
            // have been open.
            this.actionDescText.setVisibility(View.GONE);
            this.actionCancelText.setVisibility(View.GONE);

            // The panel's colour and text follow the same flag deleteProduct checks, so the user
            // sees whether the swipe will remove anything.
            if (AdapterProductListSwipe.this.isActionEnabled) {
                this.bottomLeftLayout.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBaseDark));
                this.actionDescText.setText(R.string.title_send_recycle);
            } else {
                this.bottomLeftLayout.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBaseAccent));
                this.actionDescText.setText(R.string.lbl_operation_deny);
            }

            // Checked last so it overrides any quantity written by the type switch with a dash,
            // and hides the balance icon.
            if (!UtilsStatic.hasAccess("catalog=>fields=>stock")) {
                this.qtyText.setText(R.string.smb_em_dash);
                this.balanceIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Clears every field bind writes, so a field that bind leaves alone, such as the quantity
         * for an unknown type, shows nothing from the previous product.
         */
        public void reset() {
            // INIT PRODUCT
            this.product = null;

            // ATTRIBUTES
            this.selectView.setVisibility(View.GONE);
            this.topLayout.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));

            this.nameText.setText(null);
            this.barcodeText.setText(null);
            this.skuText.setText(null);
            this.priceText.setText(null);
            this.qtyText.setText(null);

            // default icons
            this.circleIcon.setImageResource(R.drawable.ic_goods_inventory_square);
            this.discountIcon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
            );
            this.expIcon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
            );
            this.balanceIcon.setColorFilter(
                    ContextCompat.getColor(App.getInstance(), R.color.clIndicatorUnactive)
            );

            this.actionIcon.setVisibility(View.VISIBLE);
            this.actionDescText.setVisibility(View.GONE);
            this.actionCancelText.setVisibility(View.GONE);
        }

        /**
         * Same two-way look as the group holder: a mark in selection mode, a background colour
         * otherwise.
         */
        public boolean setSelected(boolean isSelected) {
            if (AdapterProductListSwipe.this.isSelectionMode) {
                this.selectView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            } else {
                this.topLayout.setBackgroundColor(
                        isSelected ?
                                ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightSelect) :
                                ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));
            }
            return isSelected;
        }
    }

    ///  L I S T E N E R    C L A S S E S
    private class InternalClickListener implements View.OnClickListener {
        /**
         * Maps the tapped view to its position and ignores the tap while a swipe is opening or
         * when no product sits there. It reports code 1, records the id and, in single mode,
         * repaints the old and new ll_top views directly. Last, a pending product with a different
         * code is deleted, so tapping another row carries out the open removal; tapping the
         * pending row itself keeps it.
         */
        @Override
        public void onClick(View view) {
            if (AdapterProductListSwipe.this.recyclerView != null && AdapterProductListSwipe.this.clickListener != null) {
                int selectedPosition = AdapterProductListSwipe.this.recyclerView.getChildAdapterPosition(view);

                CstObjProduct product = getProduct(selectedPosition);
                if (AdapterProductListSwipe.this.isSwipeOpen || AdapterProductListSwipe.this.isTouchLocked || product == null)
                    return;

                // NOTIFY
                AdapterProductListSwipe.this.clickListener.onItemClick(view, 1, product);

                // Stored so that any later rebind draws the same highlight that is painted
                // directly below.
                AdapterProductListSwipe.this.selectedCode = product.getId();
                // UPDATE UI
                if (AdapterProductListSwipe.this.isSelectionMode) {
                    // LEAVE AS IS
                } else {
                    // DESELECT OLD VIEW
                    if (AdapterProductListSwipe.this.selectedView != null) {
                        View viewInside = AdapterProductListSwipe.this.selectedView.findViewById(R.id.ll_top);
                        if (viewInside != null)
                            viewInside.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));
                    }
                    // SELECT NEW VIEW
                    AdapterProductListSwipe.this.selectedView = view;
                    View viewInside = view.findViewById(R.id.ll_top);
                    if (viewInside != null)
                        viewInside.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightSelect));
                }

                // CHECK SELECTED
                if (selectedProduct != null && !selectedProduct.getCode().equals(product.getCode()))
                    deleteSelectedProduct();
            }
        }
    }

    private class InternalLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // Uses the same position lookup and guards as a tap. It passes the real position,
            // returns true so the press is consumed, and returns false when detached, without a
            // listener, or ignored.
            if (AdapterProductListSwipe.this.recyclerView != null && AdapterProductListSwipe.this.longClickListener != null) {
                int selectedPosition = AdapterProductListSwipe.this.recyclerView.getChildAdapterPosition(view);

                CstObjProduct product = getProduct(selectedPosition);
                if (AdapterProductListSwipe.this.isSwipeOpen || AdapterProductListSwipe.this.isTouchLocked || product == null)
                    return false;

                // NOTIFY
                AdapterProductListSwipe.this.longClickListener.onItemLongClick(view, selectedPosition, product);

                // Unlike a tap, a long press updates the highlight but never deletes a pending
                // product.
                AdapterProductListSwipe.this.selectedCode = product.getId();
                // UPDATE UI
                if (AdapterProductListSwipe.this.isSelectionMode) {
                    // LEAVE AS IS
                } else {
                    // DESELECT OLD VIEW
                    if (AdapterProductListSwipe.this.selectedView != null) {
                        View viewInside = AdapterProductListSwipe.this.selectedView.findViewById(R.id.ll_top);
                        if (viewInside != null)
                            viewInside.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightBase));
                    }
                    // SELECT NEW VIEW
                    AdapterProductListSwipe.this.selectedView = view;
                    View viewInside = view.findViewById(R.id.ll_top);
                    if (viewInside != null)
                        viewInside.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.clBackgroundLightSelect));
                }

                return true;
            } else
                return false;
        }
    }

    /** Closes every open row on screen (a pending send-to-recycle is then carried out or cancelled as on close). */
    public void closeSwipe() {
        // The loop condition also checks recyclerView, so a detached adapter closes nothing; only
        // rows currently laid out are visited.
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++) {
            SwipeLayout layout = recyclerView.getChildAt(i).findViewById(R.id.swipe_side_layout);
            if (layout != null) layout.close();
        }
    }
}
