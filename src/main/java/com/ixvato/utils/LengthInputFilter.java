/*
 * Caps the length of text in an Android input field. Before an edit is applied, it works out how
 * many characters stay after the replaced range is removed, truncates the incoming text to the
 * remaining room, and tells the listener when it cuts anything.
 */
package com.ixvato.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthInputFilter implements InputFilter {

    public interface ExceededCharactersListener {
        void onCharactersExceeded(int MaxLength);
    }
    
    private int mMax;
    private ExceededCharactersListener mListener;
    
    public LengthInputFilter(int max, ExceededCharactersListener l) {
        mMax = max;
        mListener = l;
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filterSequence = null;
        // With max 10, a field holding 8 characters and 2 of them selected for replacement, nRest
        // = 10 - (8 - 2) = 4, so a 6-character paste keeps its first 4. Returning null keeps the
        // input unchanged.
        int nRest = mMax - (dest.length() - (dend - dstart));
        
        if (nRest >= 0 && source.length() > nRest) {
            if (mListener != null) {
                mListener.onCharactersExceeded(mMax);
            }
            filterSequence = source.subSequence(0, nRest);
        }
        return filterSequence;
    }

}
