/*
 * DatePickerDialog with two constructors that pass every argument straight to the superclass.
 */
package com.ixtelin.online.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 自定义的DatePickerDialog,不随 onStop而消失
 */
public class DatePickerDialogNoStop extends DatePickerDialog {

    public DatePickerDialogNoStop(Context context, int theme, OnDateSetListener callBack,
            int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);
    }

    public DatePickerDialogNoStop(Context context, OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) { 
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    /**
     * The empty body does not call super.onStop, so the base dialog's stop handling never runs.
     */
    @Override
    protected void onStop() {
    }
}
