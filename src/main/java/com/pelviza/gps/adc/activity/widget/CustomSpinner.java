/*
 * Pairs a simple string adapter of titles with a parallel int array. setAdapter stores both and
 * selects an index, and getSelectedValue maps the selected position back into that array.
 */
package com.pelviza.gps.adc.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner of titles, each standing for the int value at the same index.
 */
public class CustomSpinner extends AppCompatSpinner {

    private int[] mValues;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * titles and values must have the same length and order, and selectedIndex must be a valid
     * position among the titles.
     */
    public void setAdapter(Context context, String[] titles, int[] values, int selectedIndex) {
        mValues = values;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(selectedIndex);
    }

    public int getSelectedIndex() {
        return getSelectedItemPosition();
    }

    /**
     * Call this only after setAdapter and with an item selected. Before setAdapter mValues is
     * null, and with no selection the position is -1.
     */
    public int getSelectedValue() {
        return mValues[getSelectedItemPosition()];
    }
}
