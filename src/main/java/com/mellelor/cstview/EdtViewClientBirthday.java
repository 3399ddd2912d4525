/*
 * Client birthday row that keeps the birthday as epoch seconds, writes it into the held client,
 * and shows either a prompt or the formatted date in the title. setBirthdayDateRange limits a date
 * picker to the range from a hundred years ago up to now.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjClient;
import com.mellelor.utils.UtilsConverter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import ua.com.eva_integrator.app.R;

public class EdtViewClientBirthday extends EdtViewClient {
    /**
     * Birthday in seconds since the epoch, or null when unset; updateView multiplies it by 1000
     * before formatting.
     */
    private Long date;

    //Constructor
    public EdtViewClientBirthday(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    private void updateView(){
        contentContainer.removeAllViews();
        contentContainer.setVisibility(GONE);

        Context ctx = getContext();
        // No birthday gives the inactive tint and the edit prompt in the faded text colour.
        if(date == null){
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorUnactive));
            if(titleView != null){
                titleView.setText(R.string.dtl_birthday_edit);
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clBlackTrans_12));
            }
        }else{
            if(icon != null) icon.setColorFilter(ContextCompat.getColor(ctx, R.color.clIndicatorActiveBlue));
            if(titleView != null){
                // Seconds become milliseconds for formatDate, so 86400 becomes 86400000.
                titleView.setText(App.getInstance().getString(R.string.dtl_birthday_on)+" "+ UtilsConverter.formatDate(1, date*1000));
                titleView.setTextColor(ContextCompat.getColor(ctx, R.color.clTextSecondaryDark));
            }
        }
    }

    public Long getDate() {
        return date;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A client set before inflation is applied again now that the icon and title exist.
        if(client != null){
            //set client
            setClient(client);
        }
    }

    //Set date as birthday.
    public void setDate(Long date) {
        this.date = date;
        // Keeps the held client's birthday in step with the shown date.
        if(client != null) client.setBirthday(date);
        updateView();
    }

    @Override
    public void setClient(CstObjClient client) {
        //set client
        this.client = new CstObjClient(client);
        setDate(this.client.getBirthday());
        //update
        updateView();
    }

    public static void setBirthdayDateRange(DatePickerDialog pickerDialog){
        final Calendar startDate = Calendar.getInstance();
        final Calendar endDate = Calendar.getInstance();
        // The minimum is the current moment minus 100 years and the maximum is now, so future
        // dates can't be picked.
        startDate.add(Calendar.YEAR, -100);
        pickerDialog.setMinDate(startDate);
        pickerDialog.setMaxDate(endDate);
    }
}
