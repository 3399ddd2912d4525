/*
 * Shows and edits one product card: every field row is handed the working product, and when a row
 * reports a save, the edited fields are copied back into that product and an UpdateProductJob
 * sends it. The product is taken from saved state or the arguments and drawn by refreshViews; for
 * non-kits it is then replaced by the copy loaded from the server. Choices made in other
 * activities come back through onActivityResult by request code, while bottom sheets and dialogs
 * cover taxes, discount, marking, description, SNO and photos. Up to four photos live as local
 * files in photoFiles; refreshPhotos draws them, uploads a changed one and passes pendingArgs to
 * the action listener. Stock edits are compared with initialStoreQtys to build one change document
 * per store.
 */
package com.mellelor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mellelor.App;
import com.mellelor.activity.ActBarcode;
import com.mellelor.activity.ActBase;
import com.mellelor.activity.ActCategory;
import com.mellelor.activity.ActFullPhoto;
import com.mellelor.activity.ActHmsBCIntoPref;
import com.mellelor.activity.ActListFrame;
import com.mellelor.activity.ActListGroup;
import com.mellelor.activity.ActSelect;
import com.mellelor.activity.ActSelectCountry;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjDoc;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToDoc;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.cstobj.CstObjStore;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.cstobjv4.V4Parent;
import com.mellelor.cstview.EdtViewCreateProductStock;
import com.mellelor.cstview.EdtViewProductCategory;
import com.mellelor.cstview.EdtViewProductCountry;
import com.mellelor.cstview.EdtViewProductDescription;
import com.mellelor.cstview.EdtViewProductDiscount;
import com.mellelor.cstview.EdtViewProductEnterpriceUkr;
import com.mellelor.cstview.EdtViewProductExcisable;
import com.mellelor.cstview.EdtViewProductExpiration;
import com.mellelor.cstview.EdtViewProductGroup;
import com.mellelor.cstview.EdtViewProductMarkingType;
import com.mellelor.cstview.EdtViewProductMarkingTypeKz;
import com.mellelor.cstview.EdtViewProductMarkingTypeUa;
import com.mellelor.cstview.EdtViewProductMarkingTypeUkr;
import com.mellelor.cstview.EdtViewProductPriceStores;
import com.mellelor.cstview.EdtViewProductSNO;
import com.mellelor.cstview.EdtViewProductSupplier;
import com.mellelor.cstview.ExpView;
import com.mellelor.cstview.ExpViewProductMinqty;
import com.mellelor.cstview.ExpViewProductName;
import com.mellelor.cstview.ExpViewProductPrice;
import com.mellelor.cstview.ExpViewProductPriceStores;
import com.mellelor.cstview.ExpViewProductShowroom;
import com.mellelor.cstview.ExpViewProductStock;
import com.mellelor.cstview.ExpViewProductUnit;
import com.mellelor.cstview.ExtViewProductConsist;
import com.mellelor.cstview.ExtViewProductProperty;
import com.mellelor.cstview.HintExtendedEditText;
import com.mellelor.cstview.StaticViewProductContain;
import com.mellelor.dialogs.BSInnerMarkingType;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.interfaces.IntrSavedListener;
import com.mellelor.interfaces.IntrSoftKeyboardListener;
import com.mellelor.jobs.SaveDocsListJob;
import com.mellelor.jobs.SaveProductJob;
import com.mellelor.jobs.UpdateProductJob;
import com.mellelor.lib.LibCons;
import com.mellelor.lib.LibErrors;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeDoc;
import com.mellelor.types.TypeSelect;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsPermissionChecker;
import com.mellelor.utils.UtilsStatic;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.eva_integrator.app.R;

/**
 * Acts as the click listener of the four photo slots, and is registered through
 * setOnSoftKeyboardListener on each expanding row.
 */
public class FrgDetailProductDetail extends FrgDialogListener implements View.OnClickListener, IntrSoftKeyboardListener {

    /**
     * Serves both as the log tag and as the tag passed with the product request in
     * loadProductFromServer.
     */
    public static final String TAG = "FrgDetailProductDetail";


    //data
    private CstObjProduct product;

    private LinkedHashMap cachedMap;

    /**
     * When true, every row is put into blocked mode through setBlockedSwitched, the photo block is
     * hidden and kit items can't be opened for quantity editing. It is read from ARG.show_only and
     * written back with the instance state.
     */
    private boolean showOnly = false;

    /**
     * The expanding row whose edit is open. A row starting an edit collapses the row held here
     * first, and onEditFinished sets this back to null, so opening a row collapses the one opened
     * before it.
     */
    private ExpView focusedView;

    /**
     * Row views looked up in initViews; any of them may be null if the layout lacks the id, which
     * is why most uses check for null first.
     */
    private ExpViewProductName nameView;
    private EdtViewProductGroup groupView;
    private ExpViewProductPrice priceView;
    private ExpViewProductPriceStores priceStoresView;
    private EdtViewProductDiscount discountView;

    private EdtViewProductSNO snoView;
    private EdtViewProductExcisable excisableView;
    private EdtViewProductMarkingType markingTypeView;
    private EdtViewProductMarkingTypeKz markingTypeKzView;
    private EdtViewProductMarkingTypeUa markingTypeUaView;
    private EdtViewProductMarkingTypeUkr markingTypeUkrView;
    private EdtViewProductEnterpriceUkr enterpriseUkrView;

    private ExpViewProductShowroom showroomView;
    private EdtViewProductExpiration expirationView;
    private ExpViewProductMinqty minqtyView;
    private EdtViewProductDescription descriptionView;
    private ExpViewProductUnit unitView;
    private EdtViewProductSupplier supplierView;
    private ExpViewProductStock stockView;

    private ExtViewProductConsist consistView;
    private ExtViewProductProperty propertyView;
    private EdtViewProductCategory categoryView;
    private EdtViewProductCountry countryView;
    private StaticViewProductContain containView;

    /**
     * Photo slot, 0 to 3, that the current camera, library, view or clear action applies to; -1
     * means none. It is set in onClick, kept across recreation under ARG.number and reset to -1
     * once a result or a clear has been handled.
     */
    private int selectedPhotoIndex = -1;

    /**
     * Local image files in slot order. They are restored from saved paths, filled by downloaded
     * thumbnails, and replaced or extended by camera and library picks.
     */
    private ArrayList photoFiles;

    private ImageView photoView1;
    private ImageView photoView2;
    private ImageView photoView3;
    private ImageView photoView4;

    /**
     * File the camera app writes into through a content URI. Its path is saved with the instance
     * state, so a result arriving after the fragment is recreated can still be read in case 105.
     */
    private File tempPhotoFile;

    /**
     * Collects photo flags (ARG.number, ARG.photo_is_update, ARG.photo_delete) between a change
     * and the next refreshPhotos call. That call adds the file lists and the product, posts the
     * bundle under code 129 and starts a fresh one.
     */
    private Bundle pendingArgs = new Bundle();

    /**
     * Taxes offered in the tax sheet, parsed from UtilsStatic.getTaxesJson with hidden entries
     * left out. OK in that sheet rebuilds the product's tax list only from these.
     */
    private ArrayList taxes;

    /**
     * Only assigned when the display_learn sheet is built; onPhotoSheetClick reads it for the
     * sw_disable and ll_disable rows of that sheet.
     */
    SwitchCompat disableSwitch;

    /**
     * Per-store quantities, keyed by store id, as they were before the latest stock save. The
     * stock row's save compares the new quantities with these to decide which stores get a change
     * document.
     */
    private Map<String, Double> initialStoreQtys;

    /**
     * Builds the fragment with the product and the read-only flag in its arguments; onCreateView
     * works on a new CstObjProduct built from the stored one.
     */
    public static FrgDetailProductDetail newInstance(CstObjProduct product,
                                                     boolean showOnly){

        UtilsLog.trace();

        FrgDetailProductDetail f = new FrgDetailProductDetail();

        Bundle args = new Bundle();

        args.putSerializable("ARG.data", product);
        // Stored as a boxed Boolean through putSerializable; Bundle.getBoolean in onCreateView
        // reads it back because the stored value is a Boolean.
        args.putSerializable("ARG.show_only", showOnly);

        f.setArguments(args);

        return f;
    }

    // обработчик ответа для выбора даты годности
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

            // The picked year, month and day are combined with the current hour, minute and
            // second. monthOfYear is zero-based like Calendar's own month field, so it is passed
            // straight through.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.set(year, monthOfYear, dayOfMonth,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

            // The view formats the date, and the product then takes its expiration date from the
            // view, so both hold the same formatted value before the job sends the product.
            expirationView.setDate(UtilsConverter.formatDate(calendar.getTimeInMillis()));

            product.setExpirationDate(expirationView.getDate());
            new UpdateProductJob(getActivity(), product).start();
        }
    };

    /**
     * Pushes the working product into each row that exists. It is called once the views are built,
     * and again whenever loadProductFromServer replaces the product.
     */
    private void refreshViews(){

        // Any group id with no entry in UtilsNetwork.getProductGroups() is replaced by "0" before
        // the rows are filled, so the group row only ever sees a known group or "0".
        if(UtilsNetwork.getProductGroups().get(product.getGroupId()) == null){
            product.setGroupId("0");
        }

        if(nameView != null){
            nameView.setProduct(product);
        }
        if(groupView != null){
            groupView.setProduct(product);
        }
        if(priceView != null){
            priceView.setProduct(product);
        }
        if(priceStoresView != null){
            priceStoresView.setProduct(product);
        }
        if(discountView != null){
            discountView.setProduct(product);
        }
        if(snoView != null) {
            snoView.setProduct(product);
        }
        if(excisableView != null) {
            excisableView.setProduct(product);
        }
        if(markingTypeView != null){
            markingTypeView.setProduct(product);
        }
        if(markingTypeKzView != null){
            markingTypeKzView.setProduct(product);
        }
        if(markingTypeUaView != null){
            markingTypeUaView.setProduct(product);
        }
        if(markingTypeUkrView != null){
            markingTypeUkrView.setProduct(product);
        }
        if(enterpriseUkrView != null){
            enterpriseUkrView.setProduct(product);
        }
        if(showroomView != null){
            showroomView.setProduct(product);
        }
        if(expirationView != null){
            expirationView.setProduct(product);
        }
        if(minqtyView != null){
            minqtyView.setProduct(product);
        }
        if(descriptionView != null){
            descriptionView.setProduct(product);
        }
        if(unitView != null){
            unitView.setProduct(product);
        }
        if(supplierView != null){
            supplierView.setProduct(product);
        }
        if(stockView != null){
            stockView.setProduct(product);
        }
        if(consistView != null){
            consistView.setProduct(product);
        }
        if(propertyView != null){
            propertyView.setProduct(product);
        }
        if(categoryView != null){
            categoryView.setProduct(product);
        }
        if(countryView != null){
            countryView.setProduct(product);
        }
        if(containView != null){
            containView.setProduct(product);
        }
    }

    /**
     * Nothing is done when the dialog closes; only hiding it clears the keyboard.
     */
    @Override
    public void onDialogClosed() {

    }

    /**
     * скрываем клавиатуру
     */
    @Override
    public void onDialogHidden() {
        // Closes the soft keyboard when the dialog is hidden, so it doesn't stay over the screen
        // underneath.
        hideKeyboard();
    }

    public void hideKeyboard(){
        // The window token comes from the view holding focus; with no focused view there is no
        // token to pass, and the keyboard is left as it is.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Handles results of the activities this fragment starts, chosen by the request code given
        // at start: 106 categories, 147 country, 105 camera, 110 photo library, 144 group, 116 kit
        // contents, 140 supplier.
        super.onActivityResult(requestCode, resultCode, intent);

        Log.v(TAG, "onActivityResult requestCode>>" + String.valueOf(requestCode));
        Log.v(TAG, "onActivityResult resultCode>>" + String.valueOf(resultCode));
        Log.v(TAG, "onActivityResult intent>>" + String.valueOf(intent));

        switch(requestCode){
            case 106:
                if(resultCode == Activity.RESULT_OK){
                    // The category screen returns a map from category id to a flag; a flag of 1
                    // marks a category as chosen.
                    Map<String, Integer> hmNewData =  (Map<String, Integer>)intent.getSerializableExtra("ARG.category");

                    // Starts from the product's current categories in a TreeSet, so the merged ids
                    // come out sorted and without duplicates.
                    TreeSet<String> tsNewData = new TreeSet<String>(product.getCategories());

                    for (Map.Entry entry: hmNewData.entrySet()){

                        if((Integer)entry.getValue() == 1){
                            tsNewData.add((String)entry.getKey());
                        }
                    }

                    /**
                     * обходим список групп, если группа
                     * существует в изначальном списке, то добавляем ее новый список
                     */
                    ArrayList<String>  newList = new ArrayList<String>();

                    // Keeps only ids the returned map still contains. Trace: the product has a and
                    // b, and the result is {a:0, c:1}. The set becomes a, b, c, and the filter
                    // leaves a and c, so b is dropped while a, already present, stays even with
                    // flag 0.
                    for (String categoryId : tsNewData){
                        if(hmNewData.containsKey(categoryId)){
                            newList.add(categoryId);
                        }
                    }

                    product.setCategories(newList);
                    /**
                     * обновляем вью для категорий
                     */
                    categoryView.setProduct(product);

                    /**
                     * сохраняем товар
                     */
                    new UpdateProductJob(getActivity(), product).start();
                }
                break;

            case 147:

                if(resultCode == Activity.RESULT_OK && intent != null){
                    // The country screen returns a map with "name" and "value" keys; the product
                    // stores only the name.
                    HashMap country = (HashMap)intent.getSerializableExtra("ARG.data");

                    String countryName = (String) country.get("name");
                    String countryCode = (String) country.get("value");

                    /**
                     * назначаем новую
                     */
                    product.setCountry(countryName);

                    /**
                     * обновляем вью
                     */
                    countryView.setProduct(product);

                    /**
                     * сохраняем товар
                     */
                    new UpdateProductJob(getActivity(), product).start();
                }

                break;

                case 105:

                    if(resultCode == Activity.RESULT_OK){

                        // Camera result: the file of the chosen slot is deleted first. A slot
                        // beyond the list, or index -1, makes get throw IndexOutOfBoundsException,
                        // which is swallowed, so there is simply nothing to delete.
                        File file = null;
                        try {
                            file = (File) photoFiles.get(selectedPhotoIndex);
                        }catch(IndexOutOfBoundsException ex){
                        }
                        if(file != null){

                            if(file.exists()){
                                if(!file.delete()){
                                    UtilsLog.warn(TAG, "Файл не удалился: " + file.getAbsolutePath());
                                }
                            }
                        }

                        try{
                            // The camera output in tempPhotoFile is decoded and written to a fresh
                            // TempPhoto file in the temp dir, so the slot gets its own file apart
                            // from the one the camera wrote.
                            Bitmap bmp = UtilsStatic.decodeBitmap(tempPhotoFile.getPath(), true);
                            file = File.createTempFile("TempPhoto", null, UtilsHttpHelper.getTempDir());
                            UtilsStatic.saveBitmap(bmp, file);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                        if(file != null){

                            if(file.exists() && file.canWrite()){

                                /**
                                 * сохраняем выбранный файл локально
                                 */
                                if(selectedPhotoIndex < photoFiles.size()){
                                    // An index below the list size replaces that slot; otherwise
                                    // the file is appended. refreshPhotos shows an empty slot only
                                    // after a filled one, so the chosen index is normally no
                                    // larger than the list size and the append lands at that
                                    // index.
                                    photoFiles.set(selectedPhotoIndex, file);
                                }else{
                                    photoFiles.add(file);
                                }

                                /**
                                 * добавляем индекс фото и признак обновления
                                 */
                                pendingArgs.putInt("ARG.number", selectedPhotoIndex);
                                // These flags travel in pendingArgs to the listener when
                                // refreshPhotos posts code 129 just below.
                                pendingArgs.putBoolean("ARG.photo_is_update", true);

                                // upload is true, so refreshPhotos also starts a SaveProductJob
                                // for this slot's file.
                                refreshPhotos(selectedPhotoIndex, true);
                            }
                        }
                        // Reset whether or not a file was stored, so a later result can't reuse
                        // the slot.
                        selectedPhotoIndex = -1;
                    }

                    break;

            case 110:

                    if(resultCode == Activity.RESULT_OK && intent != null){

                        File file = null;
                        try {
                            // Library result: as with the camera, the chosen slot's old file is
                            // deleted first when the slot exists.
                            file = (File) photoFiles.get(selectedPhotoIndex);
                        }catch(IndexOutOfBoundsException ex){
                        }
                        if(file != null){

                            if(file.exists()){
                                if(!file.delete()){
                                    UtilsLog.warn(TAG, "Файл не удалился: " + file.getAbsolutePath());
                                }
                            }
                        }

                        // A single pick arrives as the intent's data, and several picks arrive as
                        // ClipData; each of the two is handled when present.
                        Uri selectedImage = intent.getData();

                        if(selectedImage != null){
                            addPhotoFromUri(selectedImage);
                        }

                        ClipData clipData = intent.getClipData();
                        if(clipData != null){
                            // Each clip item goes into the current slot, then the slot moves up by
                            // one. Trace: starting at slot 2 with three images, slots 2 and 3 are
                            // filled and the third image only shows the max-pictures snackbar.
                            // Each added image triggers its own upload through addPhotoFromUri.
                            for(int i=0; i<clipData.getItemCount(); ++i){

                                if(selectedPhotoIndex < 4){
                                    addPhotoFromUri(clipData.getItemAt(i).getUri());
                                    selectedPhotoIndex++;
                                }else{

                                    LibErrors.showSnackbar(R.string.er_product_max_pictures_count, getView());
                                }
                            }
                        }

                        // Reset once all picks are placed.
                        selectedPhotoIndex = -1;
                    }

                    break;

            case 144:

                if(resultCode == Activity.RESULT_OK){

                    String     id_group  = intent.getStringExtra("ARG.id_group");

                    // A null group id is stored as "". Note that refreshViews later turns any
                    // group id unknown to UtilsNetwork.getProductGroups() into "0".
                    if(id_group == null){
                        id_group = "";
                    }
                    /**
                     * устанавливаем новую
                     */
                    product.setGroupId(id_group);

                    /**
                     * обновляем вью
                     */
                     if(groupView != null){
                         groupView.setProduct(product);
                     }

                    // The new group is saved even when groupView is absent.
                    new UpdateProductJob(getActivity(), product).start();
                }

                break;

            case 116:

                if(resultCode == Activity.RESULT_OK){

                    // The kit screen returns the whole chosen selection keyed by id; a null map
                    // leaves the kit untouched.
                    HashMap<String, TypeSelect> selected = (HashMap<String, TypeSelect>)intent.getSerializableExtra("ARG.contain");

                    if(selected != null){

                        // A kit (SET) may not end up empty. An empty selection shows a warning
                        // dialog, redraws the contents row from the unchanged product and returns
                        // without saving.
                        if(product.getProductType().getValue() == Enums.Products.SET)
                        {
                            if(selected.isEmpty()){

                                Bundle args = new Bundle();
                                args.putString("ARG.title", getString(R.string.title_dlg_warning));
                                args.putString("ARG.message", getString(R.string.er_kit_container_empty_not_save));

                                this.showDialog(R.id.dlg_alert, args);

                                if(containView != null){
                                    containView.setProduct(product);
                                }
                                return;
                            }
                        }

                        // Copy of the kit before it is cleared; UpdateProductJob receives it
                        // alongside the new contents.
                        HashMap hmForUpdate = new HashMap(product.getKitItems());

                        product.getKitItems().clear();

                        // Only entries of type PRODUCT_KIT are taken; each is stored under its id
                        // as a new CstObjProductToKit built from the selected item.
                        for (TypeSelect item : selected.values()) {

                            if(item.getValue() == Enums.Selects.PRODUCT_KIT){
                                product.getKitItems().put(((CstObjProductToKit)item.getData()).getId() , new CstObjProductToKit(((CstObjProductToKit)item.getData())));
                            }
                        }

                        if(containView != null){
                            containView.setProduct(product);
                        }
                        /**
                         * обновляем на сервере
                         * готовим данные о составе
                         */
                        JSONObject joProductJson = new JSONObject();

                        // Builds the body sent for the kit: the product name and a "container"
                        // array holding each kit item's toJson. A JSONException is only printed,
                        // and the partly filled object is still passed on.
                        try {

                            joProductJson.put("name", product.getName());

                            JSONArray joContains = new JSONArray();

                            for (CstObjProductToKit contain : (Collection<CstObjProductToKit>) product.getKitItems().values()) {

                                joContains.put(contain.toJson());
                            }

                            joProductJson.put("container", joContains);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        new UpdateProductJob(getActivity(), product, hmForUpdate, joProductJson).start();
                    }
                }

                break;

            case 140:

                if(resultCode == Activity.RESULT_OK && intent != null){

                    // A missing supplier becomes an empty CstObjCntr, so the product takes that
                    // object's id and the row is redrawn from it.
                    CstObjCntr         supplier        = (CstObjCntr)(intent.getSerializableExtra("ARG.select"));
                    if(supplier == null){
                        supplier = new CstObjCntr();
                    }
                    /**
                     * назначаем новую
                     */
                    product.setSupplierId(supplier.getId());

                    /**
                     * обновляем вью
                     */
                     if(supplierView != null){
                         supplierView.setSupplier(supplier);
                         supplierView.setProduct(product);
                     }

                    /**
                     * сохраняем товар
                     */
                    new UpdateProductJob(getActivity(), product).start();
                }

                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        UtilsLog.trace();
    }

    @Override
    public void onClick(View v) {

        // Maps the tapped photo view to its slot index; any other view sets -1 and leaves at once.
        switch(v.getId()){

            case R.id.iv_addPhoto1:
                selectedPhotoIndex = 0;
                break;
            case R.id.iv_addPhoto2:
                selectedPhotoIndex = 1;
                break;
            case R.id.iv_addPhoto3:
                selectedPhotoIndex = 2;
                break;
            case R.id.iv_addPhoto4:
                selectedPhotoIndex = 3;
                break;

            default:
                selectedPhotoIndex = -1;
                break;
        }

        if(selectedPhotoIndex < 0){
            return;
        }
        // Nothing more happens without an action listener: the slot index is then set, but no
        // sheet opens.
        if(actionListener != null){
            Bundle args = new Bundle();
            args.putInt("ARG.number", selectedPhotoIndex);
            // The listener learns the slot through code 136 before the sheet opens.
            actionListener.onActionWithData(136, args);

            // The view's tag is true when the slot shows a photo (set in refreshPhotos), which
            // opens the sheet with view, replace and clear. An empty slot opens the add-only
            // sheet.
            showBottomSheet((Boolean)v.getTag() ? R.id.ll_bs_photo_product_view : R.id.ll_bs_photo_product_add_only);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Requests the options menu before the base class runs its own setup.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        cachedMap = UtilsStatic.getCacheMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        UtilsLog.trace();
        View v = inflater.inflate(R.layout.frg_detail_product_detail, container, false);

        // A fresh list on every view creation; it is filled below from saved paths, and later by
        // the thumbnail chain.
        photoFiles = new ArrayList();

        /**
         * восстанавливаем сохранённое состояние или берём аргументы
         */
        Bundle args = savedInstanceState;

        // Saved state wins over the arguments because it holds the product as edited, the open
        // slot and the photo paths; the arguments only hold the product as it was at opening.
        if(args == null){
            args = this.getArguments();
        }

        if(args != null){

            // The fragment edits a new CstObjProduct built from the stored one, not the stored
            // object itself.
            product  = new CstObjProduct((CstObjProduct)args.getSerializable("ARG.data"));
            showOnly       = args.getBoolean("ARG.show_only", false);

            selectedPhotoIndex    = args.getInt("ARG.number", -1);

            // Reads ARG.file_path0 to ARG.file_path3, skipping empty or missing entries, so saved
            // paths 0 and 2 become list positions 0 and 1.
            for(int i = 0; i < 4; i++){

                String pathFile = args.getString("ARG.file_path" + i, "");

                if(!TextUtils.isEmpty(pathFile)){
                    photoFiles.add(new File(pathFile));
                }
            }

            // Restores the camera target, so a camera result delivered after recreation still
            // finds its file.
            String tempPhotoPath= args.getString("ARG.file_temp_path", "");
            if(!TextUtils.isEmpty(tempPhotoPath)){
                tempPhotoFile = new File(tempPhotoPath);
            }
        }

        // The baseline for stock diffs. With no stock map it starts empty, so every nonzero
        // quantity saved later counts as newly added.
        if(product.getStoreQtys() != null){

            initialStoreQtys = new HashMap<String, Double>(product.getStoreQtys());
        }else {
            initialStoreQtys = new HashMap<String, Double>();
        }

        initViews(v);
        // initViews sets listeners and visibility from the product read above, then refreshViews
        // fills every row.
        refreshViews();

        // Kits are shown as loaded; other products are reloaded from the server, which replaces
        // the product and redraws the rows.
        if(!product.isKit()){
            //загружаем с сервера данные по данному товару
            loadProductFromServer();
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scanner leaves its barcode in preferences under "scan_bc", the key startBarcodeScan
        // passes as ARG.data. The barcode is put into the name row and the key is cleared, so it
        // is applied only once.
        SharedPreferences  prefs          = App.getPrefs();

        if (prefs != null) {

            String               keyObject = "scan_bc";
            String scannedBarcode  =  prefs.getString(keyObject, "");

            if(!scannedBarcode.isEmpty()){
                if(nameView != null){
                    nameView.setTvBC(scannedBarcode);
                }

                prefs.edit().putString(keyObject,  "").apply();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Writes the same keys onCreateView reads back, so recreation restores the product, the
        // read-only flag, the open slot and the photo files.
        outState.putSerializable("ARG.data", product);
        outState.putBoolean("ARG.show_only", showOnly);
        outState.putInt("ARG.number", selectedPhotoIndex);

        // The temp camera path is saved only if the file is still on disk.
        if(tempPhotoFile != null){
            if(tempPhotoFile.exists()){
                outState.putString("ARG.file_temp_path", tempPhotoFile.getPath());
            }
        }

        // index follows list position even for skipped files, so an unreadable file leaves a gap
        // in the keys, which onCreateView then closes.
        int index = 0;
        for(File f : (ArrayList<File>)photoFiles){

            if(f != null){
                if(f.exists() && f.canRead()){
                    outState.putString("ARG.file_path" + index, f.getPath());
                }
            }
            index++;
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * init views
     * @param v
     */
    protected void initViews(View v){

        // Collects the non-hidden taxes for the tax sheet; a JSONException is printed, and the
        // list keeps whatever was added before it.
        try {

            taxes = new ArrayList<V4Parent>();

            JSONArray taxesJa = new JSONArray(UtilsStatic.getTaxesJson());
            for (int i = 0; i < taxesJa.length(); i++) {

                V4Parent parent = V4ItemTax.FACTORY.fromJson(taxesJa.optJSONObject(i));
                // Hidden taxes never enter this list. Because the tax sheet's OK rebuilds product
                // taxes only from it, a hidden tax already on the product is dropped on OK.
                if(parent.isHidden()){
                    continue;
                }
                taxes.add(parent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nameView  = (ExpViewProductName)v.findViewById(R.id.ev_name);

        if(nameView != null){

            // showOnly is passed to each row to block editing through setBlockedSwitched; the same
            // call repeats for every row below.
            nameView.setBlockedSwitched(showOnly);

            nameView.setOnSavedListener(new IntrSavedListener() {
                @Override
                public void onSaved() {

                    // The row edits its own product object. Only name, barcode, SKU and code are
                    // copied into the working product; then the row is reset to it and the product
                    // is sent.
                    product.setName(nameView.getProduct().getName());
                    product.setBarcode(nameView.getProduct().getBarcode());
                    product.setSku(nameView.getProduct().getSku());
                    product.setCode(nameView.getProduct().getCode());

                    nameView.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                }

                @Override
                public void onEditStarted(){

                    // The same for every expanding row: a new edit collapses the row edited
                    // before, and this row becomes focusedView until onEditFinished.
                    if(focusedView != null){
                        focusedView.collapse(true);
                    }
                    focusedView = nameView;
                }

                @Override
                public void onEditFinished() {
                    focusedView = null;
                }
            });

            nameView.setOnSoftKeyboardListener(this);

            nameView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                    if(id == R.id.exp_et_bc){
                        // The barcode button of the name row starts the camera permission check
                        // that leads to the scanner.
                        requestScanPermission();
                    }
                }
                @Override
                public void onViewClick() {

                }
            });
        }

        groupView  = (EdtViewProductGroup)v.findViewById(R.id.ev_group);
        if(groupView != null){

            groupView.setBlockedSwitched(showOnly);

            groupView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + String.valueOf(id));
                }

                @Override
                public void onViewClick() {

                    // Opens the group list for this product id with its current group; the choice
                    // returns under 144.
                    Intent   intent   = new Intent(getActivity(), ActListGroup.class);

                    ArrayList<String>     ids      = new ArrayList<String>(Arrays.asList(product.getId()));
                    intent.putStringArrayListExtra("ARG.id", ids);
                    intent.putExtra("ARG.id_group", groupView.getProduct().getGroupId());

                    startActivityForResult(intent, 144);
                }
            });
        }
        priceView  = (ExpViewProductPrice)v.findViewById(R.id.ev_price);
        if(priceView != null){

            priceView.setBlockedSwitched(showOnly);

            priceView.setOnSavedListener(new IntrSavedListener() {
                @Override
                public void onSaved() {

                    // Copies price, cost price, free price, the tax-free flag and taxes from the
                    // row, then resets the row to the product and saves.
                    product.setPrice(priceView.getProduct().getPrice());
                    product.setCostPrice(priceView.getProduct().getCostPrice());
                    product.setFreePrice(priceView.getProduct().getFreePrice());

                    product.setTaxFree(priceView.getProduct().isTaxFree());
                    product.setTaxes(priceView.getProduct().getTaxes());

                    priceView.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                }

                @Override
                public void onEditStarted(){

                    if(focusedView != null){
                        focusedView.collapse(true);
                    }
                    focusedView = priceView;
                }

                @Override
                public void onEditFinished() {
                    focusedView = null;
                }
            });

            priceView.setOnSoftKeyboardListener(this);

            priceView.setOnButtonVatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The VAT button opens the tax sheet, whose OK writes taxes into the product
                    // and priceView.
                    showBottomSheet(R.id.ll_bs_taxes_list);
                }
            });
        }
        priceStoresView  = (ExpViewProductPriceStores)v.findViewById(R.id.ev_price_stores);
        if(priceStoresView != null){

            priceStoresView.setBlockedSwitched(showOnly);

            priceStoresView.setOnSavedListener(new IntrSavedListener() {
                @Override
                public void onSaved() {

                    // Only the per-store prices are taken from this row.
                    product.setStorePrices(priceStoresView.getProduct().getStorePrices());

                    priceStoresView.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                }

                @Override
                public void onEditStarted(){

                    if(focusedView != null){
                        focusedView.collapse(true);
                    }
                    focusedView = priceStoresView;
                }

                @Override
                public void onEditFinished() {
                    focusedView = null;
                }
            });

            priceStoresView.setOnSoftKeyboardListener(this);
        }
        discountView = (EdtViewProductDiscount)v.findViewById(R.id.ev_discount);
        if(discountView != null){

            discountView.setBlockedSwitched(showOnly);

            discountView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    // The discount row opens the percent sheet, which saves through onDiscountSave
                    // or the keyboard action.
                    showBottomSheet(R.id.ll_bs_product_discount_percent);
                }
            });
        }
        snoView = (EdtViewProductSNO)v.findViewById(R.id.ev_sno);
        if(snoView != null) {

            // Shown only when the country preference is "country_RU"; otherwise its visibility
            // stays as the layout sets it. The marking and enterprise rows below follow the same
            // rule for their own country.
            if (App.getPref("country").equals("country_RU")) {
                snoView.setVisibility(View.VISIBLE);
            }
            snoView.setBlockedSwitched(showOnly);

            snoView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    showBottomSheet(R.id.ll_bs_product_sno);

                }
            });
        }

        excisableView = (EdtViewProductExcisable)v.findViewById(R.id.ev_excisable);
        if(excisableView != null) {

            // Visible only for goods, and only when the country preference is "country_RU"; the
            // second check overrides the first.
            excisableView.setVisibility(product.isGoods() ? View.VISIBLE : View.GONE);

            if (!App.getPref("country").equals("country_RU")) {
                excisableView.setVisibility(View.GONE);
            }

            excisableView.setBlockedSwitched(showOnly);

            excisableView.setOnButtonClickListener(new IntrButtonClickListener() {

                @Override
                public void onButtonClick(int id) {

                    // Flips the product's flag, shows the new state and saves at once, with no
                    // separate confirm step.
                    product.setExcisable(!product.isExcisable());
                    excisableView.setExcisable(product.isExcisable());

                    new UpdateProductJob(getActivity(), product).start();
                }
                @Override
                public void onViewClick() {

                    excisableView.toggle();
                }
            });
        }

        markingTypeView = (EdtViewProductMarkingType)v.findViewById(R.id.ev_marking_type);
        if(markingTypeView != null) {

            if (App.getPref("country").equals("country_RU")) {
                markingTypeView.setVisibility(View.VISIBLE);
            }

            markingTypeView.setBlockedSwitched(showOnly);

            markingTypeView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    Bundle args = new Bundle();

                    // The dialog gets the current value as choosen_text and the array resource to
                    // choose from; onMarkingTypeResult writes the answer back.
                    args.putString("choosen_text", markingTypeView.getProduct().getMarkingType());
                    args.putInt("array_content", R.array.arr_marking_type_ru);
                    openMarkingTypeDialog(R.id.dlg_bs_marking_type, args);
                }
            });
        }

        markingTypeKzView = (EdtViewProductMarkingTypeKz)v.findViewById(R.id.ev_marking_type_kz);
        if(markingTypeKzView != null) {

            if (App.getPref("country").equals("country_KZ")) {
                markingTypeKzView.setVisibility(View.VISIBLE);
            }

            markingTypeKzView.setBlockedSwitched(showOnly);

            markingTypeKzView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {
                    Bundle args = new Bundle();

                    // The same dialog as the RU row, fed the KZ value and the KZ array.
                    args.putString("choosen_text", markingTypeKzView.getProduct().getMarkingTypeKz());
                    args.putInt("array_content", R.array.arr_marking_type_kz);
                    openMarkingTypeDialog(R.id.dlg_bs_marking_type, args);
                }
            });
        }

        markingTypeUaView = (EdtViewProductMarkingTypeUa)v.findViewById(R.id.ev_marking_type_ua);
        if(markingTypeUaView != null) {

            if (App.getPref("country").equals("country_UA")) {
                markingTypeUaView.setVisibility(View.VISIBLE);
            }

            markingTypeUaView.setBlockedSwitched(showOnly);

            markingTypeUaView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {
                    Bundle args = new Bundle();

                    // The same dialog again, fed the UA value and the UA array.
                    args.putString("choosen_text", markingTypeUaView.getProduct().getMarkingTypeUa());
                    args.putInt("array_content", R.array.arr_marking_type_ua);
                    openMarkingTypeDialog(R.id.dlg_bs_marking_type, args);
                }
            });
        }

        markingTypeUkrView = (EdtViewProductMarkingTypeUkr)v.findViewById(R.id.ev_marking_type_ukr);
        if(markingTypeUkrView != null) {

            // Shown for "country_UA" together with the UA picker row and the enterprise row; this
            // field is edited as free text in a sheet.
            if (App.getPref("country").equals("country_UA")) {
                markingTypeUkrView.setVisibility(View.VISIBLE);
            }

            markingTypeUkrView.setBlockedSwitched(showOnly);

            markingTypeUkrView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    showBottomSheet(R.id.ll_bs_product_marking_type_ukr);

                }
            });
        }

        enterpriseUkrView = (EdtViewProductEnterpriceUkr)v.findViewById(R.id.ev_ua_enterprise_id);
        if(enterpriseUkrView != null) {

            if (App.getPref("country").equals("country_UA")) {
                enterpriseUkrView.setVisibility(View.VISIBLE);
            }

            enterpriseUkrView.setBlockedSwitched(showOnly);

            enterpriseUkrView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    // Opens the sheet where the enterprise id is typed as a number.
                    showBottomSheet(R.id.ll_bs_product_ua_enterprise_id);

                }
            });
        }

        showroomView  = (ExpViewProductShowroom)v.findViewById(R.id.ev_showroom);
        if(showroomView != null){
            // The showroom row is always hidden here, though refreshViews still gives it the
            // product.
            showroomView.setVisibility(View.GONE);
        }
        expirationView  = (EdtViewProductExpiration)v.findViewById(R.id.ev_expiration);
        if(expirationView != null){

            expirationView.setBlockedSwitched(showOnly);

            // Kits (SET) have no expiration date row.
            if(product.getProductType().getValue() == Enums.Products.SET){
                expirationView.setVisibility(View.GONE);
            }
            expirationView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    // The picker opens on today's date, whatever date is already set.
                    Calendar calendar = Calendar.getInstance();

                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );

                    dpd.setOkText(R.string.lbl_setup);
                    dpd.setOkColor(ContextCompat.getColor(App.getInstance(), R.color.clBaseAccent));

                    // The cancel button carries the lbl_clear text. Cancelling clears the date and
                    // saves the product, so this is how an expiration date is removed.
                    dpd.setCancelText(R.string.lbl_clear);
                    dpd.setCancelColor(ContextCompat.getColor(App.getInstance(), R.color.clBaseAccent));

                    dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            expirationView.setDate(null);
                            product.setExpirationDate(expirationView.getDate());
                            new UpdateProductJob(getActivity(), product).start();
                        }
                    });

                    // Shown on the activity's fragment manager with an empty tag.
                    dpd.show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }

        minqtyView  = (ExpViewProductMinqty)v.findViewById(R.id.ev_minqty);
        if(minqtyView != null){

            minqtyView.setBlockedSwitched(showOnly);

            // Services have no minimum quantity row.
            if(product.getProductType().getValue() == Enums.Products.SERVICE){
                minqtyView.setVisibility(View.GONE);
            }
            minqtyView.setOnSavedListener(new IntrSavedListener() {
                @Override
                public void onSaved() {

                    product.setMinQty(minqtyView.getProduct().getMinQty());

                    minqtyView.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                }

                @Override
                public void onEditStarted(){

                    if(focusedView != null){
                        focusedView.collapse(true);
                    }
                    focusedView = minqtyView;
                }

                @Override
                public void onEditFinished() {
                    focusedView = null;
                }
            });
            minqtyView.setOnSoftKeyboardListener(this);
        }
        descriptionView  = (EdtViewProductDescription)v.findViewById(R.id.ev_desc);
        if(descriptionView != null){

            descriptionView.setBlockedSwitched(showOnly);

            descriptionView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    showBottomSheet(R.id.ll_bs_product_desc);
                }
            });
        }

        unitView  = (ExpViewProductUnit)v.findViewById(R.id.ev_unit);
        if(unitView != null){

            unitView.setBlockedSwitched(showOnly);

            unitView.setOnSavedListener(new IntrSavedListener() {
                @Override
                public void onSaved() {

                    // Unit, weight flag and unit factor come from the row; a product that is not
                    // sold by weight also loses its scale code.
                    product.setUnit(unitView.getProduct().getUnit());

                    product.setWeight(unitView.getProduct().isWeight());

                    if(!product.isWeight()){
                        product.setScaleCode("");
                    }

                    product.setUnitFactor(unitView.getProduct().getUnitFactor());

                    unitView.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                }

                @Override
                public void onEditStarted(){

                    if(focusedView != null){
                        focusedView.collapse(true);
                    }
                    focusedView = unitView;
                }

                @Override
                public void onEditFinished() {
                    focusedView = null;
                }
            });

            unitView.setOnSoftKeyboardListener(this);
        }

        supplierView  = (EdtViewProductSupplier)v.findViewById(R.id.ev_supplier);
        if(supplierView != null){

            // The supplier row is visible only for INVENTORY products.
            supplierView.setVisibility((product.getProductType().getValue() == Enums.Products.INVENTORY)?View.VISIBLE:View.GONE);

            supplierView.setBlockedSwitched(showOnly);

            supplierView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + String.valueOf(id));
                }

                @Override
                public void onViewClick() {

                    Intent        intent        = new Intent(getActivity(), ActSelect.class);

                    // Opens the selection screen with ARG.mask set to 1; the chosen CstObjCntr
                    // returns under 140.
                    intent.putExtra("ARG.mask", 1);
                    startActivityForResult(intent, 140);
                }
            });
        }

        stockView  = (ExpViewProductStock)v.findViewById(R.id.ev_stock);
        if(stockView != null){

            stockView.setBlockedSwitched(showOnly);

            // Without the "catalog=>fields=>stock" access right, the stock row is hidden.
            if(!UtilsStatic.hasAccess("catalog=>fields=>stock")){
                stockView.setVisibility(View.GONE);
            }

            // For non-goods, a kit keeps the row but read-only, while any other product hides it.
            if(!product.isGoods()) {

                if(product.isKit()){
                    stockView.setBlockedSwitched(true);
                }else {
                    stockView.setVisibility(View.GONE);
                }
            }

            stockView.setOnSavedListener(new IntrSavedListener() {
                @Override
                public void onSaved() {

                    // recalcStock runs after the new per-store map is in place on the product.
                    product.setStoreQtys(stockView.getProduct().getStoreQtys());
                    product.recalcStock();

                    stockView.setProduct(product);

                    //новые остатки по магазинам
                    Map<String, Double> currentStores = product.getStoreQtys();

                    //создаем документ на расходовании/оприходовании
                    // Создаем список документов
                    ArrayList<CstObjDoc> docs = new ArrayList<CstObjDoc>();

                    // Only stores known to UtilsNetwork.getStores() are compared; quantities under
                    // other store ids make no document.
                    Iterator<CstObjStore> storeValueItr = UtilsNetwork.getStores().values().iterator();
                    while (storeValueItr.hasNext()) {
                        CstObjStore storeItem = storeValueItr.next();

                        boolean isAdd              = false;
                        Double currentValue   = 0.0d;
                        Double initialValue   = 0.0d;

                        // Trace with baseline {s1: 5} and new {s1: 8, s2: 2, s3: 0}. s1 changed,
                        // so its document moves 3; s2 is new and nonzero, so it moves 2; s3 is new
                        // but zero and is skipped.
                        if(currentStores.get(storeItem.getId()) != null && initialStoreQtys.get(storeItem.getId()) != null){
                            //обновили
                            if(currentStores.get(storeItem.getId()).doubleValue() != initialStoreQtys.get(storeItem.getId()).doubleValue()){
                                //а значения изменились
                                currentValue = currentStores.get(storeItem.getId());
                                initialValue = initialStoreQtys.get(storeItem.getId());

                                isAdd = true;
                            }
                        }else{
                            //добавили
                            if(currentStores.get(storeItem.getId()) != null && initialStoreQtys.get(storeItem.getId()) == null){

                                currentValue = currentStores.get(storeItem.getId());
                                isAdd = currentValue == 0 ? false : true;
                            }
                        }

                        //добавлено или обновлено?
                        if(isAdd){

                            // One CHANGE document per store, holding a single row for this
                            // product.
                            CstObjDoc doc = new CstObjDoc(new TypeDoc(Enums.Docs.CHANGE));

                            doc.setStore(storeItem);

                            CstObjProductToDoc row = new CstObjProductToDoc(product);

                            // The row's quantity is the difference from the baseline, which may be
                            // negative, at price 0; the document's total quantity is the same
                            // difference.
                            row.setQty(currentValue - initialValue);
                            row.setPrice(0.0);

                            doc.getRows().add(row);

                            doc.setTotalQty((currentValue - initialValue));

                            docs.add(doc);
                        }

                    }

                    // All documents are saved in one job; the list is empty when no store changed.
                    new SaveDocsListJob(getActivity(), docs).start();

                    //храним старые значения
                    initialStoreQtys = product.getStoreQtys();

                }

                @Override
                public void onEditStarted(){

                    if(focusedView != null){
                        focusedView.collapse(true);
                    }
                    focusedView = stockView;
                }

                @Override
                public void onEditFinished() {
                    focusedView = null;
                }
            });
            stockView.setOnSoftKeyboardListener(this);
        }

        // The composition and property rows get no listeners; they are only filled by
        // refreshViews.
        consistView     = (ExtViewProductConsist)v.findViewById(R.id.ev_consist);
        propertyView    = (ExtViewProductProperty)v.findViewById(R.id.ev_property);
        categoryView    = (EdtViewProductCategory)v.findViewById(R.id.ev_category);

        if(categoryView != null){

            categoryView.setBlockedSwitched(showOnly);

            categoryView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                }

                @Override
                public void onViewClick() {

                    Intent         intent            = new Intent(getActivity(), ActCategory.class);

                    // The category screen receives a one-element list that holds the product's
                    // category list; the answer returns under 106.
                    ArrayList categoryLists = new ArrayList();

                    categoryLists.add(product.getCategories());

                    intent.putExtra("ARG.category", categoryLists);

                    startActivityForResult(intent, 106);
                }
            });
        }

        countryView     = (EdtViewProductCountry)v.findViewById(R.id.ev_country);

        if(countryView != null){

            countryView.setBlockedSwitched(showOnly);

            // Country is hidden for GROUP and SET products.
            countryView.setVisibility((product.getProductType().getValue() != Enums.Products.GROUP) && (product.getProductType().getValue() != Enums.Products.SET)?View.VISIBLE:View.GONE);

            countryView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {

                    UtilsLog.debug(TAG, "onBtnClick() id>>" + String.valueOf(id));
                }

                @Override
                public void onViewClick() {

                    Intent intent = new Intent(getActivity(), ActSelectCountry.class);
                    intent.putExtra("ARG.local", true);

                    startActivityForResult(intent, 147);
                }
            });
        }

        containView = (StaticViewProductContain)v.findViewById(R.id.ev_contain);

        if(containView != null){

            containView.setVisibility(product.isKit() ? View.VISIBLE : View.GONE);

            containView.setBlockedSwitched(showOnly);

            containView.setOnButtonClickListener(new IntrButtonClickListener() {
                @Override
                public void onButtonClick(int id) {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + String.valueOf(id));

                    // Only the add button opens the kit picker. The current kit items go in as
                    // PRODUCT_KIT selections keyed by id through LibCons.DATA_TRANSFER's shared
                    // bundle, and the new selection returns in the intent under 116.
                    if(id == R.id.btn_add){

                        Intent   intent   = new Intent(getActivity(), ActListFrame.class);

                        intent.putExtra("ARG.config", 2);
                        intent.putExtra("ARG.product", product);

                        HashMap<String, TypeSelect> hm = new HashMap<String, TypeSelect>();

                        Iterator ittr = containView.getProduct().getKitItems().values().iterator();

                        while(ittr.hasNext()){

                            CstObjProductToKit contain = (CstObjProductToKit)ittr.next();

                            hm.put(contain.getId(), new TypeSelect(Enums.Selects.PRODUCT_KIT, contain));
                        }

                        LibCons.DATA_TRANSFER.bundle.putSerializable("ARG.contain", hm);

                        startActivityForResult(intent, 116);
                    }
                }
                @Override
                public void onViewClick() {

                    UtilsLog.debug(TAG, "onBtnClick()");
                }
            });

            // Tapping a kit item opens its quantity dialog unless the card is read-only.
            containView.setOnProductClickListener(id -> showEditQtyDialog(id));
        }

        photoView1 = v.findViewById(R.id.iv_addPhoto1);
        photoView2 = v.findViewById(R.id.iv_addPhoto2);
        photoView3 = v.findViewById(R.id.iv_addPhoto3);
        photoView4 = v.findViewById(R.id.iv_addPhoto4);

        if(photoView1 != null){

            // Read-only mode hides the whole photo block; this check sits inside the first slot's
            // null check.
            if(showOnly){
                v.findViewById(R.id.ev_photo).setVisibility(View.GONE);
            }

            // A false tag marks the slot as empty until refreshPhotos finds a readable file for
            // it.
            photoView1.setTag(false);
            photoView1.setOnClickListener(this);
        }

        if(photoView2 != null){

            photoView2.setTag(false);
            photoView2.setOnClickListener(this);
        }

        if(photoView3 != null){

            photoView3.setTag(false);
            photoView3.setOnClickListener(this);
        }

        if(photoView4 != null){

            photoView4.setTag(false);
            photoView4.setOnClickListener(this);
        }

        // Slots are drawn first from whatever is in photoFiles. The thumbnail chain then puts the
        // server images into their slots and draws again when it ends.
        refreshPhotos(0, false);

        loadPhotoThumbnails(0);
        // A product without an id is being created, so the creation rows take the place of the
        // stock and store-price rows.
        if (product.getId().isEmpty()) initCreateRows(v);
    }

    private void requestScanPermission(){

        // The permission checker lives on ActBase; on any other activity nothing happens.
        ActBase activity = (getActivity() instanceof ActBase ? (ActBase)getActivity() : null);

        if(activity == null){
            return;
        }

        if(UtilsStatic.hasCamera()){

            // A new checker is set on the activity for each request, replacing any checker left by
            // an earlier request.
            activity.permissionChecker = UtilsPermissionChecker.create(activity);

            activity
                    .permissionChecker
                    .setOnGranted(request_code -> startBarcodeScan(request_code));

            activity
                    .permissionChecker
                    .setOnDenied(() -> onScanPermissionDenied());

            // Asks for the camera under request 114. When access is granted, startBarcodeScan gets
            // the request code from the checker; a denial does nothing.
            activity.permissionChecker.request(114, new String[]{ Manifest.permission.CAMERA });

        }else{

            /**
             * не может найти аппаратно камеру, выкидываем соответствующее сообщение
             */
            LibErrors.showSnackbar(R.string.toast_not_found_camera_hardware_scan, nameView);
        }
    }

    private void startBarcodeScan(int request_code){

        // GMS builds use ActBarcode, but only when Play Services report SUCCESS; other builds use
        // ActHmsBCIntoPref. Both get "scan_bc" as ARG.data, the key onResume later reads from
        // preferences.
        if(UtilsStatic.isGmsBuild()){

            GoogleApiAvailability api     = GoogleApiAvailability.getInstance();

            if(api.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS){

                Intent  intent  = new Intent(getActivity(), ActBarcode.class);
                intent.putExtra("ARG.data", "scan_bc");
                ActivityCompat.startActivityForResult(getActivity(), intent, request_code, null);

            } else{
                LibErrors.showSnackbar(R.string.toast_not_found_google_services, nameView);
            }

        }else{

            Intent  intent  = new Intent(getActivity(), ActHmsBCIntoPref.class);
            intent.putExtra("ARG.data", "scan_bc");
            ActivityCompat.startActivityForResult(getActivity(), intent, request_code, null);
        }
    }

    /**
     * Redraws the four slots from photoFiles and, if upload is true, starts a SaveProductJob for
     * slot i. Then, with a listener set, it posts code 129 with readable file paths, downloaded
     * URLs, the product and any pending flags.
     */
    private void refreshPhotos(int i, boolean upload){

        if(photoView1 != null){

            // Slot n shows a picture when the list has an entry at n and the file can be read; the
            // picture is decoded at the button's size, shown without a filter and tagged true.
            if(photoFiles.size() > 0){
                photoView1.setVisibility(View.VISIBLE);
                File file = (File)photoFiles.get(0);

                if(file != null){

                    if(file.exists() && file.canRead()){

                        int  pw = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                        int  ph = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);

                        Bitmap bmp       = UtilsStatic.decodeSampledBitmap(file.getPath(), pw, ph);

                        photoView1.setImageBitmap(bmp);
                        photoView1.setColorFilter(null);
                        photoView1.setTag(true);
                    }
                }

            }else {
                // An empty first slot shows the add placeholder with a translucent filter and tag
                // false; its visibility is left unchanged.
                photoView1.setImageResource(R.mipmap.add_photo);
                photoView1.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clWhiteTrans_38));
                photoView1.setTag(false);
            }
        }

        if(photoView2 != null){

            if(photoFiles.size() > 1){
                photoView2.setVisibility(View.VISIBLE);
                File file = (File)photoFiles.get(1);

                if(file != null){

                    if(file.exists() && file.canRead()){

                        int  pw = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                        int  ph = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);

                        Bitmap bmp       = UtilsStatic.decodeSampledBitmap(file.getPath(), pw, ph);

                        photoView2.setImageBitmap(bmp);
                        photoView2.setColorFilter(null);
                        photoView2.setTag(true);
                    }
                }
            }else {
                photoView2.setImageResource(R.mipmap.add_photo);
                photoView2.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clWhiteTrans_38));
                photoView2.setTag(false);

                // An empty slot is visible only when the slot before it holds a photo. Trace with
                // two files: slots 1 and 2 show pictures, slot 3 shows the add placeholder and
                // slot 4 is hidden.
                photoView2.setVisibility(photoView1 == null ? View.GONE : (Boolean)photoView1.getTag() ? View.VISIBLE : View.GONE);
            }
        }

        if(photoView3 != null){

            if(photoFiles.size() > 2){
                photoView3.setVisibility(View.VISIBLE);
                File file = (File)photoFiles.get(2);

                if(file != null){

                    if(file.exists() && file.canRead()){

                        int  pw = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                        int  ph = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);

                        Bitmap bmp       = UtilsStatic.decodeSampledBitmap(file.getPath(), pw, ph);

                        photoView3.setImageBitmap(bmp);
                        photoView3.setColorFilter(null);
                        photoView3.setTag(true);
                    }
                }
            }else {
                photoView3.setImageResource(R.mipmap.add_photo);
                photoView3.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clWhiteTrans_38));
                photoView3.setTag(false);

                photoView3.setVisibility(photoView2 == null ? View.GONE : (Boolean)photoView2.getTag() ? View.VISIBLE : View.GONE);
            }
        }

        if(photoView4 != null){

            if(photoFiles.size() > 3){
                photoView4.setVisibility(View.VISIBLE);
                File file = (File)photoFiles.get(3);

                if(file != null){

                    if(file.exists() && file.canRead()){

                        int  pw = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                        int  ph = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);

                        Bitmap bmp       = UtilsStatic.decodeSampledBitmap(file.getPath(), pw, ph);

                        photoView4.setImageBitmap(bmp);
                        photoView4.setColorFilter(null);
                        photoView4.setTag(true);
                    }
                }
            }else {
                photoView4.setImageResource(R.mipmap.add_photo);
                photoView4.setColorFilter(ContextCompat.getColor(App.getInstance(), R.color.clWhiteTrans_38));
                photoView4.setTag(false);

                photoView4.setVisibility(photoView3 == null ? View.GONE : (Boolean)photoView3.getTag() ? View.VISIBLE : View.GONE);
            }
        }

        //загружаем новое фото на сервер
        if(upload){
            try {

                // Only the file at index i is uploaded, with i as its number; an index outside the
                // list is ignored through the caught exception.
                new SaveProductJob(getContext(), product, (File) photoFiles.get(i), i).start();

            } catch (IndexOutOfBoundsException e) {
            }
        }

        if(actionListener != null){
            // Only files that exist and can be read are listed, so there may be fewer paths than
            // list entries.
            ArrayList<String> filePaths  = new ArrayList<String>();
            for(File f : (ArrayList<File>)photoFiles){

                if(f != null){
                    if(f.exists() && f.canRead()){

                        filePaths.add(f.getPath());
                    }
                }
            }
            pendingArgs.putStringArrayList("ARG.file_path", filePaths);

            //скачанные фото
            ArrayList<String> downloadedUrls  = new ArrayList<String>();
            // The downloaded-URL list is filled only when upload is true. In that case
            // the entry of the replaced photo is "" and every other entry is its server URL.
            // Otherwise the list is sent empty.
            for(int index=0; index < product.getPhotos().size(); index++){

                if(upload){
                    //сбрасываем ссылку для обновлённого фото
                    if(index == i){
                        downloadedUrls.add("");
                    }else{
                        downloadedUrls.add(product.getPhotoUrl(index));
                    }
                }
            }

            pendingArgs.putStringArrayList("ARG.list_downloaded", downloadedUrls);
            pendingArgs.putSerializable("ARG.product", product);

            //передаём данные слушателю
            actionListener.onActionWithData(129, pendingArgs);

            // A fresh bundle, so the flags just sent are not repeated. Without a listener the
            // bundle is kept, and its flags go out with the next call that has one.
            pendingArgs = new Bundle();
        }
    }
    /**
     * Denied camera access for scanning is ignored.
     */
    private static void onScanPermissionDenied(){
    }
    private void showEditQtyDialog(String id){

        UtilsLog.debug(TAG, "onBtnClick() id>>" + id);

        Serializable itemProduct;

        // Only ids present in the kit open the dialog, and never in read-only mode; the dialog
        // gets the kit item itself.
        if(product.getKitItems().containsKey(id)){

            if(!showOnly){
                itemProduct = (Serializable) product.getKitItems().get(id);
                Bundle args = new Bundle();
                args.putSerializable("ARG.product", itemProduct);
                showDialog(R.id.dlg_edit_qty, args);
            }
        }
    }

    private void showBottomSheet(int sheet_id){
        Activity activity = getActivity();

        if (activity != null) {
            // One dialog per call. ocl routes clicks in the sheet to onPhotoSheetClick, which
            // handles the SNO, photo and learning rows and dismisses the sheet for the rest.
            final BottomSheetDialog sheetDialog = new BottomSheetDialog(getContext(), R.style.BSDialogStyle);
            final View.OnClickListener ocl = (v) -> onPhotoSheetClick(sheetDialog, v);
            View bottomSheetLayout = null;

            LayoutInflater layoutInflater = activity.getLayoutInflater();

            switch (sheet_id) {
                case R.id.ll_bs_taxes_list:

                    // Working set of selected tax codes, seeded from the product; the product
                    // changes only when OK is pressed.
                    final HashSet taxCodes = new HashSet<>();
                    for (V4ItemTax item : (ArrayList<V4ItemTax>) product.getTaxes()) {
                        taxCodes.add(item.getCode());
                    }

                    bottomSheetLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_taxes_list, null, false);

                    TextView infoTv = bottomSheetLayout.findViewById(R.id.tv_info);
                    if (infoTv != null) {
                        infoTv.setText(R.string.dtl_taxes_info_goods);

                        Drawable drawable = UtilsStatic.getDrawable(App.getInstance(), R.drawable.choose_icon_info);
                        infoTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }

                    final LinearLayout container = bottomSheetLayout.findViewById(R.id.ll_list);

                    final ArrayList<CheckedTextView> items = new ArrayList<>();

                    final View taxFreeRow = getLayoutInflater().inflate(R.layout.cst_elem_switcher, container, false);
                    final SwitchCompat taxFreeSw = (SwitchCompat) taxFreeRow.findViewById(R.id.sw_tax_free);

                    taxFreeSw.setChecked(product.isTaxFree());

                    // Tapping the row flips the switch, which runs the listener below.
                    taxFreeRow.setOnClickListener((v) -> {

                        taxFreeSw.setChecked(!taxFreeSw.isChecked());
                    });

                    taxFreeSw.setOnCheckedChangeListener((check_box, is_checked) -> {

                        // Turning tax-free on clears the selected codes, unchecks every tax and
                        // disables them all. Turning it off only re-enables them and leaves their
                        // checks as they are.
                        if(is_checked){
                            taxCodes.clear();
                        }

                        /**
                         * когда свитчер включен блокируем все остальные налоги из списка
                         */
                        for(CheckedTextView item : items){

                            if(is_checked){
                                item.setChecked(false);
                            }
                            item.setEnabled(!is_checked);
                        }
                    });

                    container.addView(taxFreeRow);

                    /*
                     * подготавливаем вью для того, чтобы отображать список
                     */
                    for (V4ItemTax item : (ArrayList<V4ItemTax>)taxes) {

                        // One checkable row per offered tax, in the order of the taxes list; each
                        // row toggles its own check and its code in taxCodes.
                        final View row = getLayoutInflater().inflate(R.layout.cst_list_item_multi_select, container, false);

                        final CheckedTextView tv_name = (CheckedTextView) row.findViewById(R.id.tv_name);
                        items.add(tv_name);

                        // Rows start disabled when the product is tax-free.
                        tv_name.setEnabled(!product.isTaxFree());

                        tv_name.setOnClickListener((v) -> {

                            if (taxCodes.contains(item.getCode())) {

                                tv_name.setChecked(false);

                                taxCodes.remove(item.getCode());
                            } else {

                                tv_name.setChecked(true);

                                taxCodes.add(item.getCode());
                            }
                        });

                        // The label is the tax name and its rate formatted with two decimals and a
                        // percent sign.
                        tv_name.setText(item.getName() + " / " + UtilsConverter.formatNumber(item.getRate(), 2, "%"));

                        if (taxCodes.contains(item.getCode())) {
                            tv_name.setChecked(true);
                        }

                        container.addView(row);
                    }

                    bottomSheetLayout.findViewById(R.id.btn_ok).setOnClickListener((v) -> {

                        // OK rebuilds the product's taxes from the offered list in that list's
                        // order, keeping the codes still in taxCodes, and stores the switch as the
                        // tax-free flag.
                        product.getTaxes().clear();
                        product.setTaxFree(taxFreeSw.isChecked());

                        for (V4ItemTax item : (ArrayList<V4ItemTax>)taxes) {

                            if (taxCodes.contains(item.getCode())) {
                                product.getTaxes().add(item);
                            }
                        }

                        priceView.setProduct(product);
                        // Passing the OK view to ocl reaches onPhotoSheetClick, where btn_ok
                        // matches no case, so the sheet is only dismissed.
                        ocl.onClick(v);
                    });

                    break;

                case R.id.ll_bs_product_discount_percent:

                    bottomSheetLayout = getLayoutInflater().inflate(R.layout.bottom_sheet_product_discount_percent, null, false);

                    // The field starts with the row's current discount, also set as its hint,
                    // formatted with two decimals.
                    final HintExtendedEditText etDiscount = (HintExtendedEditText) bottomSheetLayout.findViewById(R.id.et_discount_percent);

                    if(etDiscount != null){
                        etDiscount.setText(UtilsConverter.formatDouble(discountView.getProduct().getDiscount(), 2));
                        etDiscount.setHint(UtilsConverter.formatDouble(discountView.getProduct().getDiscount(), 2));
                        etDiscount.setOnEditorActionListener((v, actionId, event) -> onDiscountEditorAction(etDiscount, ocl, v, actionId, event));
                    }

                    View btnChoose = bottomSheetLayout.findViewById(R.id.btn_ok);
                    btnChoose.setOnClickListener((v) -> onDiscountSave(etDiscount, ocl, v));

                    View.OnClickListener presetListener = (v) -> setDiscountFromButton(etDiscount, v);

                    /**
                     * находим все кнопки скидок
                     */
                    List<Button> buttons = new ArrayList<Button>();

                    // Five preset buttons start hidden; the loop below shows one button per entry
                    // of the "discounts" preference.
                    Button btnDefault1 = bottomSheetLayout.findViewById(R.id.btn_dis_default1);

                    if (btnDefault1 != null) {
                        btnDefault1.setVisibility(View.GONE);
                        btnDefault1.setOnClickListener(presetListener);
                        buttons.add(btnDefault1);
                    }

                    Button btnDefault2 = bottomSheetLayout.findViewById(R.id.btn_dis_default2);

                    if (btnDefault2 != null) {
                        btnDefault2.setVisibility(View.GONE);
                        btnDefault2.setOnClickListener(presetListener);
                        buttons.add(btnDefault2);
                    }

                    Button btnDefault3 = bottomSheetLayout.findViewById(R.id.btn_dis_default3);

                    if (btnDefault3 != null) {
                        btnDefault3.setVisibility(View.GONE);
                        btnDefault3.setOnClickListener(presetListener);
                        buttons.add(btnDefault3);
                    }

                    Button btnDefault4 = bottomSheetLayout.findViewById(R.id.btn_dis_default4);

                    if (btnDefault4 != null) {
                        btnDefault4.setVisibility(View.GONE);
                        btnDefault4.setOnClickListener(presetListener);
                        buttons.add(btnDefault4);
                    }

                    Button btnDefault5 = bottomSheetLayout.findViewById(R.id.btn_dis_default5);

                    if (btnDefault5 != null) {
                        btnDefault5.setVisibility(View.GONE);
                        btnDefault5.setOnClickListener(presetListener);
                        buttons.add(btnDefault5);
                    }

                    String discountsStr = App.getPref("discounts");

                    // An empty or missing preference leaves all presets hidden; JSON that doesn't
                    // parse is printed and has the same result.
                    if(!TextUtils.isEmpty(discountsStr)) {

                        try {
                            JSONArray   discounts = new JSONArray(discountsStr);

                            // Trace: a preference of [5, 10] shows buttons 1 and 2, tagged 5.0 and
                            // 10.0. Buttons 3 to 5 stay hidden, and entries past the fifth are
                            // ignored.
                            for (int i = 0, j = discounts.length(), n = buttons.size(); i < j; ++i) {

                                if (i < n) {

                                    Button btnDiscount = buttons.get(i);
                                    btnDiscount.setVisibility(View.VISIBLE);
                                    // optDouble gives 0.0 for an entry that is not a number; the
                                    // Double tag is what setDiscountFromButton reads.
                                    btnDiscount.setTag(discounts.optDouble(i, 0.0d));
                                    btnDiscount.setText(UtilsConverter.formatNumber(discounts.optDouble(i, 0.0d), 2, "%"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case R.id.ll_bs_product_marking_type_ukr:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_product_marking_type_ukr, null, false);

                    final AppCompatEditText etMarkingUkr = (AppCompatEditText) bottomSheetLayout.findViewById(R.id.et_marking);
                    // The Ukrainian marking is free text, saved on OK or on the keyboard's next or
                    // done action.
                    etMarkingUkr.setText(product.getMarkingTypeUkr());
                    etMarkingUkr.setOnEditorActionListener((v, actionId, event) -> onMarkingUkrEditorAction(etMarkingUkr, sheetDialog, v, actionId, event));

                    View btnChooseMarking = bottomSheetLayout.findViewById(R.id.btn_ok);
                    btnChooseMarking.setOnClickListener((v) -> onMarkingUkrSave(etMarkingUkr, sheetDialog, v));

                    break;

                case R.id.ll_bs_product_ua_enterprise_id:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_product_ua_enterprise_id, null, false);

                    final AppCompatEditText etEnterpriseId = (AppCompatEditText) bottomSheetLayout.findViewById(R.id.et_enterprise_id);
                    // 0 means no enterprise id and is shown as an empty field.
                    if (product.getEnterpriseId() != 0L) {
                        etEnterpriseId.setText(String.valueOf(product.getEnterpriseId()));
                    }
                    etEnterpriseId.setOnEditorActionListener((v, actionId, event) -> onEnterpriseIdEditorAction(etEnterpriseId, sheetDialog, v, actionId, event));

                    View btnChooseEnterprise = bottomSheetLayout.findViewById(R.id.btn_ok);
                    btnChooseEnterprise.setOnClickListener((v) -> onEnterpriseIdSave(etEnterpriseId, sheetDialog, v));

                    break;
                case R.id.ll_bs_product_desc:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_product_desc, null, false);

                    final AppCompatEditText etDesc = (AppCompatEditText) bottomSheetLayout.findViewById(R.id.et_desc);
                    // The description sheet saves only through OK.
                    etDesc.setText(product.getDescription());

                    View btnChooseDesc = bottomSheetLayout.findViewById(R.id.btn_ok);
                    btnChooseDesc.setOnClickListener((v) -> onDescriptionSave(etDesc, sheetDialog, v));

                    break;

                case R.id.ll_bs_product_sno:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_product_sno, null, false);

                    // Each of the six rows is handled in onPhotoSheetClick, which sets the
                    // matching SNO code and saves.
                    bottomSheetLayout.findViewById(R.id.ll_bs_sno_not).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bs_sno_01).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bs_sno_02).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bs_sno_03).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bs_sno_04).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bs_sno_05).setOnClickListener(ocl);

                    break;
                case R.id.ll_bs_display_learn:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_display_learn, null, false);

                    bottomSheetLayout.findViewById(R.id.ll_disable).setOnClickListener(ocl);

                    // Assigned here so onPhotoSheetClick can flip it; it always starts unchecked,
                    // whatever the stored preference.
                    disableSwitch = bottomSheetLayout.findViewById(R.id.sw_disable);
                    disableSwitch.setChecked(false);
                    disableSwitch.setOnClickListener(ocl);
                    break;
                case R.id.ll_bs_photo_product_view:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_photo_product_view, null, false);

                    // The full sheet for a filled slot: view, new photo, library and clear.
                    bottomSheetLayout.findViewById(R.id.ll_bsView).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bsPhoto).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bsLibrary).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bsClear).setOnClickListener(ocl);

                    break;
                case R.id.ll_bs_photo_product_add_only:

                    bottomSheetLayout = layoutInflater.inflate(R.layout.bottom_sheet_photo_product_add_only, null, false);

                    // The sheet for an empty slot offers only the camera and the library.
                    bottomSheetLayout.findViewById(R.id.ll_bsPhoto).setOnClickListener(ocl);
                    bottomSheetLayout.findViewById(R.id.ll_bsLibrary).setOnClickListener(ocl);

                    break;

            }

            // An id with no case leaves the layout null, and nothing is shown.
            if (bottomSheetLayout != null) {

                sheetDialog.setContentView(bottomSheetLayout);
                // Hideable, with a peek height equal to the screen height, so the sheet opens at
                // its full height.
                BottomSheetBehavior.from((View) bottomSheetLayout.getParent()).setHideable(true);
                BottomSheetBehavior.from((View) bottomSheetLayout.getParent()).setPeekHeight(App.getDisplayMetrics().heightPixels);
                // On tablets, onBottomSheetShow narrows the window to its content width once the
                // sheet is shown.
                sheetDialog.setOnShowListener((dialog) -> onBottomSheetShow(sheetDialog, dialog));
                // The container behind the layout is made transparent, so only the layout's own
                // background shows.
                sheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                sheetDialog.show();
            }
        }
    }

    public void openMarkingTypeDialog(int dialogId, Bundle args) {

        // A null args gets an empty bundle; dialog_id is added in both cases.
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("dialog_id", dialogId);

        String tag = String.valueOf(dialogId);

        DialogFragment df = null;

        // Only dlg_bs_marking_type is known here; any other id throws a RuntimeException.
        switch (dialogId) {

            case R.id.dlg_bs_marking_type:
                df = BSInnerMarkingType.newInstance(args, (resultCode, bundle) -> onMarkingTypeResult(resultCode, bundle));
                break;

            default:
                throw new RuntimeException("Был вызван метод openDialog, но id диалога (" + dialogId + ") не был обработан в switch.");
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();

        // The id doubles as the fragment tag, so a dialog already shown under that tag isn't
        // opened a second time.
        if (fm.findFragmentByTag(tag) == null) {
            df.show(fm, tag);
        }
    }
    private static void onBottomSheetShow(BottomSheetDialog dialog, DialogInterface d) {
        // Phones keep the default layout; tablets get content width and full height.
        if (App.isTablet()) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    private void onMarkingTypeResult(int resultCode, Bundle bundle) {

        // The choice goes to the field of the current country preference: RU sets the marking
        // type, KZ the KZ one and UA the UA one. Any other country, or a result other than OK,
        // changes nothing.
        if (resultCode == Activity.RESULT_OK) {

            if (App.getPref("country").equals("country_RU")) {
                product.setMarkingType(bundle.getString("choosen_text", ""));
                markingTypeView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();
            }

            if (App.getPref("country").equals("country_KZ")) {
                product.setMarkingTypeKz(bundle.getString("choosen_text", ""));
                markingTypeKzView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();
            }

            if (App.getPref("country").equals("country_UA")) {
                product.setMarkingTypeUa(bundle.getString("choosen_text", ""));
                markingTypeUaView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();
            }
         }
    }

    private void onPhotoSheetClick(BottomSheetDialog sheetDialog, View view) {
        // A null view gives id 0, which matches no case and only dismisses the sheet.
        int id = view != null ? view.getId() : 0;
        switch (id) {
            case R.id.ll_bs_sno_not:

                // SNO rows set "" for none or the tapped row's code, redraw the row and save.
                product.setSno("");
                snoView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();

                break;
            case R.id.ll_bs_sno_01:

                product.setSno("01");
                snoView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();

                break;

            case R.id.ll_bs_sno_02:

                product.setSno("02");
                snoView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();

                break;

            case R.id.ll_bs_sno_03:

                product.setSno("03");
                snoView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();

                break;

            case R.id.ll_bs_sno_04:

                product.setSno("04");
                snoView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();

                break;

            case R.id.ll_bs_sno_05:

                product.setSno("05");
                snoView.setProduct(product);
                new UpdateProductJob(getActivity(), product).start();

                break;

            case R.id.ll_bsPhoto:
                try {

                    // createTempFile creates the file on disk, so the exists check passes unless
                    // creation failed; the file's content URI goes to the permission step and then
                    // to the camera.
                    tempPhotoFile = File.createTempFile("TempPhoto", null, UtilsHttpHelper.getTempDir());

                    if(tempPhotoFile != null){

                        if(tempPhotoFile.exists()){

                            Uri cameraFileUri;
                            cameraFileUri = UtilsStatic.getFileUri(getActivity(), tempPhotoFile);
                            takePhotoWithPermission(cameraFileUri);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_bsLibrary:

                // Opens the system picker; the result comes back under 110.
                openPhotoLibrary();

                break;
            case R.id.ll_bsView:

                // The full-photo screen gets the slot's server URL and the product name, plus the
                // local path when the slot has a readable file.
                Intent         intent           = new Intent(getActivity(), ActFullPhoto.class);

                //ссылка на скачанный файл на сайте
                intent.putExtra("ARG.list_downloaded", product.getPhotoUrl(selectedPhotoIndex));
                intent.putExtra("ARG.name", product.getName());

                if(selectedPhotoIndex < photoFiles.size()){

                    File file = (File)photoFiles.get(selectedPhotoIndex);

                    if(file != null){
                        if(file.exists() && file.canRead()){

                            //текущая ссылка на временный файл
                            intent.putExtra("ARG.file_path", file.getPath());
                        }
                    }
                }

                ContextCompat.startActivity(getActivity(), intent, null);

                break;
            case R.id.ll_bsClear:

                // Clear deletes the slot's file and removes it from the list, removes the matching
                // server photo entry from the product, and saves the product; an out-of-range
                // index is ignored at each step.
                File file = null;
                try {
                    file = (File) photoFiles.get(selectedPhotoIndex);
                } catch (IndexOutOfBoundsException ex) {
                }
                if (file != null) {

                    if (file.exists()) {
                        if (!file.delete()) {
                            UtilsLog.warn(TAG, "Файл не удалился: " + file.getAbsolutePath());
                        }
                    }
                }

                try {
                    // selectedPhotoIndex is an int, so this removes by position and later photos
                    // shift down: clearing slot 1 of f0, f1, f2 leaves f0, f2.
                    photoFiles.remove(selectedPhotoIndex);
                } catch (IndexOutOfBoundsException ex) {
                }

                try {
                    product.getPhotos().remove(selectedPhotoIndex);
                } catch (IndexOutOfBoundsException ex) {
                }

                new UpdateProductJob(getActivity(), product).start();

                // A new bundle carries only the delete flag and the slot, which refreshPhotos
                // posts at once.
                pendingArgs = new Bundle();

                pendingArgs.putBoolean("ARG.photo_delete", true);
                pendingArgs.putInt("ARG.number", selectedPhotoIndex);

                refreshPhotos(0, false);

                selectedPhotoIndex = -1;

                break;

            case R.id.sw_disable:
                // A tap on the switch itself has already toggled it, so this flip undoes that, and
                // the row handling below then runs as for a row tap.
                disableSwitch.setChecked(!disableSwitch.isChecked());
                // без break: далее общая обработка строки

            case R.id.ll_disable:
                // The switch is flipped, and the preference gets the state from before the flip,
                // the opposite of what the switch now shows. Trace: switch off, tap, switch on,
                // preference false.
                final boolean checked = disableSwitch.isChecked();
                disableSwitch.setChecked(!checked);

                App.getPrefs().edit().putBoolean("screen_learning_list_product", checked).apply();
                // Returns so the learning sheet stays open; every other case goes on to the
                // dismiss below.
                return;
        }

        sheetDialog.dismiss();
    }

    private boolean onDiscountEditorAction(HintExtendedEditText ev, View.OnClickListener ocl, TextView textView, int actionId, KeyEvent event) {

        // Only next and done save; other editor actions return false and are left to the field.
        if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {

            // The text goes through discountView first and the product takes the row's value, so
            // both agree; 0.0 is the fallback given to parseDouble.
            discountView.setDiscount(UtilsStatic.parseDouble(String.valueOf(ev.getText()), 0.0d));
            product.setDiscount(discountView.getProduct().getDiscount());

            new UpdateProductJob(getActivity(), product).start();
            // ocl with the text view dismisses the sheet, since the field's id matches no case.
            ocl.onClick(textView);
            return true;
        }
        return false;
    }

    private void onDiscountSave(HintExtendedEditText ev, View.OnClickListener ocl, View view) {

        discountView.setDiscount(UtilsStatic.parseDouble(String.valueOf(ev.getText()), 0.0d));
        product.setDiscount(discountView.getProduct().getDiscount());

        new UpdateProductJob(getActivity(), product).start();
        ocl.onClick(view);
    }

    private static void setDiscountFromButton(HintExtendedEditText ev, View v) {
        // The tag was stored as a Double in showBottomSheet; the value is shown with two decimals
        // and selected, so typing replaces it.
        ev.setText(UtilsConverter.formatDouble((double) v.getTag(), 2));
        ev.selectAll();
    }

    private boolean onMarkingUkrEditorAction(AppCompatEditText et, BottomSheetDialog sheetDialog, TextView textView, int actionId, KeyEvent event) {

        // Keyboard path of the Ukrainian marking sheet: next or done saves the text and closes the
        // sheet, just as its OK button does.
        if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {

            product.setMarkingTypeUkr(et.getText().toString());
            markingTypeUkrView.setProduct(product);
            new UpdateProductJob(getActivity(), product).start();

            sheetDialog.dismiss();
            return true;
        }
        return false;
    }

    private void onMarkingUkrSave(AppCompatEditText et, BottomSheetDialog sheetDialog, View view) {

        product.setMarkingTypeUkr(et.getText().toString());
        markingTypeUkrView.setProduct(product);
        new UpdateProductJob(getActivity(), product).start();

        sheetDialog.dismiss();
    }

    private boolean onEnterpriseIdEditorAction(AppCompatEditText et, BottomSheetDialog sheetDialog, TextView textView, int actionId, KeyEvent event){

        if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {

            // Empty text stores 0, meaning no enterprise id; otherwise the text is parsed as a
            // long.
            product.setEnterpriseId(TextUtils.isEmpty(et.getText().toString()) ? 0L : Long.parseLong(et.getText().toString()));

            enterpriseUkrView.setProduct(product);
            new UpdateProductJob(getActivity(), product).start();

            sheetDialog.dismiss();
            return true;
        }
        return false;
    }

    private void onEnterpriseIdSave(AppCompatEditText et, BottomSheetDialog sheetDialog, View view){

        product.setEnterpriseId(TextUtils.isEmpty(et.getText().toString()) ? 0L : Long.parseLong(et.getText().toString()));

        enterpriseUkrView.setProduct(product);
        new UpdateProductJob(getActivity(), product).start();

        sheetDialog.dismiss();
    }

    private void onDescriptionSave(AppCompatEditText et, BottomSheetDialog sheetDialog, View v){

        // Any text, empty text included, replaces the description.
        product.setDescription(et.getText().toString());

        descriptionView.setProduct(product);
        new UpdateProductJob(getActivity(), product).start();

        sheetDialog.dismiss();
    }

    private void loadProductFromServer(){

        // Requests this product's id; the callback replaces the working product only when status
        // is true and the data parses.
        UtilsHttpHelper.loadProduct(TAG, product.getId(), new UtilsHttpHelper.ResponseJSON() {

            @Override
            public void onError(String error_text) {

                // Errors are only logged, and the card keeps the product it already shows.
                UtilsLog.log(Log.ERROR, error_text);
            }

            @Override
            public void onResponse(JSONObject jo) {

                UtilsLog.info(TAG, "jo -> " + jo);

                // A response without status true logs its error field, or 0 when there is none.
                if(jo != null && jo.optBoolean("status", false)){

                    JSONObject product_data = jo.optJSONObject("data");

                    if(product_data != null){

                        CstObjProduct updatedProduct = CstObjProduct.fromJson(product_data);

                        if(updatedProduct != null){

                            // The loaded product becomes a new working copy and every view is
                            // redrawn from it; its stock is the baseline of the next stock edit.
                            product = new CstObjProduct(updatedProduct);
                            initialStoreQtys = new HashMap<String, Double>(product.getStoreQtys());

                            // Records this product's id through App.setLastProductId.
                            App.setLastProductId(product.getId());

                            refreshViews();
                        }
                    }
                }else {
                    UtilsLog.log(Log.ERROR, "" + (jo != null ? jo.optInt("error", 0) : 0));
                }
            }
        });
    }

    private void loadPhotoThumbnails(int i){

        // Downloads thumbnails one after another from slot 0. The chain stops at index 4 or at the
        // first slot without a URL, then redraws the slots once. Trace: URLs at 0 and 1 and none
        // at 2 give two downloads, then refreshPhotos.
        if(i < 4 && !TextUtils.isEmpty(product.getPhotoUrl(i))){

            // Thumbnails are requested at 200 by 200 for the photo's picture id.
            UtilsHttpHelper.downloadImage(product.getPhotoUrl(i), 200, 200, new UtilsHttpHelper.ResponseImage(){

                @Override
                public void onError(String error_text) {
                    UtilsLog.error(TAG, error_text);

                    // A failed download is logged, and the chain goes on with the next slot.
                    loadPhotoThumbnails(i + 1);
                }

                @Override
                public void onSuccess(File result_file) {

                    // a slot restored after recreation is replaced, not added a second time
                    if (i < photoFiles.size()) photoFiles.set(i, result_file); else photoFiles.add(result_file);
                    loadPhotoThumbnails(i + 1);
                }
            });

        }else {

            refreshPhotos(0, false);
        }
    }

    private void onCameraDenied() {
    }

    private void openPhotoLibrary(){

        // An openable image picker that allows several images, wrapped in a chooser with the
        // library title.
        Intent  intent  = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        ActivityCompat.startActivityForResult(getActivity(), Intent.createChooser(intent, getString(R.string.bs_act_photo_library)), 110, null);
    }

    private void takePhotoWithPermission(Uri cameraFileUri){

        // Without a URI for the temp file, nothing is started.
        if(cameraFileUri == null){
            return;
        }

        ActBase activity = (getActivity() instanceof ActBase ? (ActBase)getActivity() : null);

        if(activity == null){
            return;
        }

        if(UtilsStatic.hasCamera()){

            activity.permissionChecker = UtilsPermissionChecker.create(activity);

            activity
                    .permissionChecker
                    .setOnGranted(request_code -> launchCamera(cameraFileUri, request_code));

            activity
                    .permissionChecker
                    .setOnDenied(() -> onCameraDenied());

            // Asks for the camera under 105; the granted callback passes its request code to
            // launchCamera, and onActivityResult handles camera results under 105.
            activity.permissionChecker.request(105, new String[]{ Manifest.permission.CAMERA });

        }else{

            /**
             * не может найти аппаратно камеру, выкидываем соответствующее сообщение
             */
            LibErrors.showSnackbar(R.string.toast_not_found_camera_hardware_photo, photoView1);
        }
    }

    private void launchCamera(Uri cameraFileUri, int request_code){

        // The camera app writes into the given URI instead of returning a bitmap.
        Intent  intent  = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);

        List<ResolveInfo> resInfoList = getActivity()
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if(resInfoList != null && !resInfoList.isEmpty()){

            // Each app able to take the photo is granted read and write on the URI, so whichever
            // one runs can write the file.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, cameraFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        // A failure to start, such as having no camera app, is only printed.
        try {
            ActivityCompat.startActivityForResult(getActivity(), intent, request_code, null);

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void addPhotoFromUri(Uri selectedImage){

        // Copies the picked image into a tempImg file, decodes it and writes the bitmap again into
        // a TempPhoto file, which then takes the current slot and is uploaded. An exception is
        // printed.
        File file = null;
        if(selectedImage != null){
            try {

                File pickedCopy = File.createTempFile("tempImg", null, UtilsHttpHelper.getTempDir());
                if(pickedCopy != null){
                    if(pickedCopy.exists() && pickedCopy.canWrite()){

                        InputStream is = getActivity().getContentResolver().openInputStream(selectedImage);

                        UtilsStatic.copyStream(is, new FileOutputStream(pickedCopy));
                    }
                }

                Bitmap bmp = UtilsStatic.decodeBitmap(pickedCopy.getPath(), true);

                file = File.createTempFile("TempPhoto", null, UtilsHttpHelper.getTempDir());

                UtilsStatic.saveBitmap(bmp, file);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(file != null){

            if(file.exists() && file.canWrite()){

                /**
                 * сохраняем выбранный файл локально
                 */
                if(selectedPhotoIndex < photoFiles.size()){
                    // The same placement rule as the camera result: replace within the list,
                    // otherwise append.
                    photoFiles.set(selectedPhotoIndex, file);
                }else{
                    photoFiles.add(file);
                }

                /**
                 * добавляем индекс фото и признак обновления
                 */
                pendingArgs.putInt("ARG.number", selectedPhotoIndex);
                pendingArgs.putBoolean("ARG.photo_is_update", true);

                // Uploads this slot's file and posts the update flags.
                refreshPhotos(selectedPhotoIndex, true);
            }
        }
    }

    public void saveKitContain() {

        if (containView != null) {

            // The kit before the change goes to the job beside the new contents, as in the 116
            // result.
            HashMap hmForUpdate = new HashMap(product.getKitItems());

            // The row gets the product before its data is read back, and the kit is then rebuilt
            // from the row's getHmData entries.
            containView.setProduct(product);

            product.getKitItems().clear();
            for (String item : containView.getHmData().keySet()
                    ) {
                product.getKitItems().put(item, containView.getHmData().get(item));
            }

            // The same body as in the 116 result: the name plus a "container" array of kit items.
            JSONObject joProductJson = new JSONObject();

            try {

                joProductJson.put("name", product.getName());

                JSONArray joContains = new JSONArray();

                for (CstObjProductToKit contain : (Collection<CstObjProductToKit>) product.getKitItems().values()) {
                    joContains.put(contain.toJson());
                }

                joProductJson.put("container", joContains);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            new UpdateProductJob(getActivity(), this.product, hmForUpdate, joProductJson).start();
        }
    }

    /**
     * A new product (no id yet) is given its stock and prices per store by the two creation rows, in place of the
     * card's stock and store-price rows; each edit saves the product, the first save creating it.
     */
    private void initCreateRows(View v) {
        final EdtViewCreateProductStock stockRow = v.findViewById(R.id.ev_create_stock);
        final EdtViewProductPriceStores pricesRow = v.findViewById(R.id.ev_create_price_stores);
        // The card's stock and store-price rows are hidden, and the two creation rows stand in for
        // them.
        if (stockView != null) stockView.setVisibility(View.GONE);
        if (priceStoresView != null) priceStoresView.setVisibility(View.GONE);
        // Stock for goods only; store prices for every type except GROUP.
        stockRow.setVisibility(product.isGoods() ? View.VISIBLE : View.GONE);
        pricesRow.setVisibility(product.getProductType().getValue() != Enums.Products.GROUP ? View.VISIBLE : View.GONE);
        ((TextView) stockRow.findViewById(R.id.tv_title)).setText(R.string.dtl_create_stock);
        ((TextView) pricesRow.findViewById(R.id.tv_title)).setText(R.string.dtl_doc_price_stores);
        stockRow.setProduct(product);
        pricesRow.setProduct(product);
        stockRow.setBlockedSwitched(showOnly);
        pricesRow.setBlockedSwitched(showOnly);
        stockRow.setOnButtonClickListener(new IntrButtonClickListener() {
            @Override
            public void onButtonClick(int id) { }

            @Override
            public void onViewClick() {
                // The dialog starts from the current quantities. OK replaces the whole map with
                // the filled fields, so a store whose field is left blank drops out of the map;
                // then recalcStock runs and the product is saved.
                editPerStore(R.string.dtl_create_stock, product.getStoreQtys(), values -> {
                    product.setStoreQtys(values);
                    product.recalcStock();
                    stockRow.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                });
            }
        });
        pricesRow.setOnButtonClickListener(new IntrButtonClickListener() {
            @Override
            public void onButtonClick(int id) { }

            @Override
            public void onViewClick() {
                // The same for per-store prices, without a recalculation.
                editPerStore(R.string.dtl_doc_price_stores, product.getStorePrices(), values -> {
                    product.setStorePrices(values);
                    pricesRow.setProduct(product);
                    new UpdateProductJob(getActivity(), product).start();
                });
            }
        });
    }

    /** A dialog with a number field per store (by name); OK hands on the filled ones by store id. */
    private void editPerStore(int title, Map<String, Double> values, Consumer<HashMap<String, Double>> onOk) {
        final ArrayList<CstObjStore> stores = new ArrayList<>(UtilsNetwork.getStores().values());
        // Stores are listed in CstObjStore's natural order, and fields are added in that order, so
        // index i of fields belongs to stores.get(i).
        Collections.sort(stores);
        final ArrayList<EditText> fields = new ArrayList<>();
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2.0 that gives 32 px of side padding.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, 0, pad, 0);
        for (CstObjStore store : stores) {
            TextView name = new TextView(requireContext());
            name.setText(store.getName());
            EditText field = new EditText(requireContext());
            // Decimal and signed input, so negative values can be typed.
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
            // A store that has a value gets it formatted with three decimals; the other fields
            // start blank.
            Double value = values == null ? null : values.get(store.getId());
            if (value != null) field.setText(UtilsConverter.formatDouble(value, 3));
            box.addView(name);
            box.addView(field);
            fields.add(field);
        }
        new AlertDialog.Builder(requireContext()).setTitle(title).setView(box)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    HashMap<String, Double> filled = new HashMap<>();
                    for (int i = 0; i < stores.size(); i++) {
                        String text = fields.get(i).getText().toString().trim();
                        // Blank fields are left out of the map; other text is parsed with 0 as the
                        // fallback given to parseDouble.
                        if (!text.isEmpty()) filled.put(stores.get(i).getId(), UtilsStatic.parseDouble(text, 0));
                    }
                    // The callback gets a new map; cancel closes the dialog without calling it.
                    onOk.accept(filled);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
