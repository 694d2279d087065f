/*
 * Accepts an edit to a numeric field only if the whole resulting text parses as an int within the
 * two bounds given at construction, which may come in either order. Otherwise it returns "" to
 * drop the incoming text, and it calls the listener when the source is not equal to "".
 */
package com.ixvato.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeInputFilter implements InputFilter {
    public interface NumberRangeListener {
        public void OnNumberRangeIncorrected();
    }

    protected NumberRangeListener mListener;
    protected int mMin;
    protected int mMax;
    
    public NumberRangeInputFilter(int min, int max, NumberRangeListener l) {
        mMin = min;
        mMax = max;
        
        mListener = l;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Tests the text as it reads after the edit. Non-numeric or int-overflowing
            // text goes to the reject path.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            // With range 1..12 and the field holding "1", typing "5" makes 15, which is rejected,
            // while typing "2" makes 12, which is accepted with null. A deletion has an empty
            // source, so returning "" still lets the delete take effect even when the remaining
            // text fails to parse.
            if (isInRange(mMin, mMax, input)) {
                return null;
            }
        } catch (NumberFormatException nfe) { }
        
        if ((mListener != null) && source.equals("") == false) {
            mListener.OnNumberRangeIncorrected();
        }
        return "";
    }

    /**
     * Bounds are inclusive and may come in either order, so (12, 1) behaves like (1, 12); when the
     * bounds are equal, only that one value passes.
     */
    private boolean isInRange(int min, int max, int input) {
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }
}
