package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Edit text of the card's sheets whose hint keeps the current value. */
public class HintExtendedEditText extends AppCompatEditText {
    public HintExtendedEditText(Context context, AttributeSet attrs) { super(context, attrs); }
}
