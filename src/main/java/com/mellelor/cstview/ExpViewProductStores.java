/*
 * Builds one signed numeric field per store from UtilsNetwork.getStores() and ties each field to a
 * map keyed by store id that the subclass supplies. fill() rebuilds the fields from values(),
 * apply() collects the non-empty fields into a new map for setValues, and join() writes the
 * summary in the same sorted store order.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellelor.cstobj.CstObjStore;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A number per store (the stores of UtilsNetwork, by name); an empty field leaves the store out. */
abstract class ExpViewProductStores extends ExpView {
    /**
     * Assigned in addFields, which runs from the superclass constructor, so it has no initializer.
     */
    private LinearLayout rows;
    /**
     * Maps each store id to its field; rebuilt on every fill and read by apply.
     */
    private final Map<String, EditText> fields = new HashMap<>();

    ExpViewProductStores(Context context, AttributeSet attrs) { super(context, attrs); }

    protected abstract Map<String, Double> values();

    protected abstract void setValues(HashMap<String, Double> values);

    @Override
    protected void addFields(LinearLayout editor) {
        rows = new LinearLayout(getContext());
        rows.setOrientation(VERTICAL);
        editor.addView(rows);
    }

    @Override
    protected void fill() {
        // Clearing first drops stores that were removed since the last fill.
        rows.removeAllViews();
        fields.clear();
        ArrayList<CstObjStore> stores = new ArrayList<>(UtilsNetwork.getStores().values());
        // Sorts by CstObjStore's natural order; join sorts the same way, so the fields and the
        // summary lines line up.
        Collections.sort(stores);
        Map<String, Double> v = values();
        for (CstObjStore s : stores) {
            EditText et = new EditText(getContext());
            et.setHint(s.getName());
            et.setTag(s.getId());
            et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            // A null map or a store missing from it gives an empty field.
            Double d = v == null ? null : v.get(s.getId());
            et.setText(d == null ? "" : plain(d));
            rows.addView(et);
            fields.put(s.getId(), et);
        }
    }

    @Override
    protected void apply() {
        HashMap<String, Double> v = new HashMap<>();
        for (Map.Entry<String, EditText> f : fields.entrySet()) {
            // An empty field leaves the store out of the map; otherwise "-3,5" stores -3.5 and
            // "abc" stores 0.
            if (!text(f.getValue()).isEmpty()) v.put(f.getKey(), num(f.getValue(), 0));
        }
        // Replaces the whole map, so values for stores that have no field are not kept.
        setValues(v);
    }

    protected String join(int title, boolean money) {
        StringBuilder sb = new StringBuilder(label(title));
        Map<String, Double> v = values();
        ArrayList<CstObjStore> stores = new ArrayList<>(UtilsNetwork.getStores().values());
        Collections.sort(stores);
        for (CstObjStore s : stores) {
            Double d = v == null ? null : v.get(s.getId());
            // Stores missing from the map are skipped, and map entries whose ids match no current
            // store never appear.
            if (d != null) sb.append('\n').append(s.getName()).append(": ").append(money
                    ? UtilsConverter.formatMoney(d) : UtilsConverter.formatNumber(d, 3, null));
        }
        return sb.toString();
    }
}
