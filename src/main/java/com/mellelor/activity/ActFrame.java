package com.mellelor.activity;

import android.os.Bundle;

import com.mellelor.cstobj.CstObjOrder;
import com.mellelor.utils.UtilsConverter;

import ua.com.eva_integrator.app.R;

/** Shows one object named by KEY_FRAME; FRAME_ORDER: the money order in "ARG.data". */
public class ActFrame extends ActBase {
    public static final String KEY_FRAME = "com.mellelor.activity.ActFrame.KEY_FRAME";
    public static final String FRAME_ORDER = "com.mellelor.activity.ActFrame.FRAME_ORDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FRAME_ORDER.equals(getIntent().getStringExtra(KEY_FRAME))) {
            CstObjOrder o = (CstObjOrder) getIntent().getSerializableExtra("ARG.data");
            showText(R.string.title_order, o.getName() + " #" + o.getNumber() + "\n" + o.getCounterparty().getName()
                    + "\n" + UtilsConverter.formatDecimal(o.getSum(), 2) + "\n" + o.getComment());
        }
    }
}
