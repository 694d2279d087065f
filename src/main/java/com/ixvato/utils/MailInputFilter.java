/*
 * Supplies a pair of Android input filters for an email field. The first keeps only ASCII letters,
 * digits, '.', '@', '-' and '_', and stops once the kept text fills the room left. The second
 * truncates input that exceeds that room. Both compute the room as the 128-character limit minus
 * the text that stays after the edit, and they report through the listener which rule fired.
 * Callers attach the array from getFilters to a text field.
 */
package com.ixvato.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class MailInputFilter {

    public interface InputFailedListener {
        void OnInvalidChar(EmailInputError error);
    }

    public enum EmailInputError
    {
        MAX_LENGTH_OVER,
        INVALID_CHAR
    }
    
    public static final int EMAIL_MAX_LENGTH = 128;

    /**
     * Filled once in the constructor and returned as-is by getFilters, so every caller shares this
     * same array.
     */
    private InputFilter[] filters = new InputFilter[2];
    private int m_MaxLength = EMAIL_MAX_LENGTH;
    private InputFailedListener mListener;
    
    public MailInputFilter(InputFailedListener l) {
        mListener = l;
        
        filters[0] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int nRest = m_MaxLength - (dest.length() - (dend - dstart));
                if (nRest < 0) {
                    return null;
                }

                String newFilteredSequence = new String();
                if (end-start > 0) {
                    // Walks the incoming range and keeps only valid characters. Once nRest of them
                    // are kept, the next valid one reports MAX_LENGTH_OVER and returns what was
                    // kept. For example, with nRest 2 the input "ab!c" keeps 'a' and 'b', drops
                    // '!', and on 'c' returns "ab".
                    for (int nIdx = 0; nIdx < (end-start); nIdx++) {
                        if (isValidChar(source.charAt(start + nIdx))) {
                            if (newFilteredSequence.length() >= nRest) {
                                if (mListener != null) {
                                    mListener.OnInvalidChar(EmailInputError.MAX_LENGTH_OVER);
                                }
                                return newFilteredSequence;         
                            }
                            newFilteredSequence += source.charAt(start + nIdx);
                        }
                    }
                
                    // Reached when everything fit. If any character was dropped, the kept text
                    // differs from the source range, so INVALID_CHAR is reported and the cleaned
                    // text replaces the input; "a b" becomes "ab". Otherwise null accepts the
                    // input as typed.
                    if (newFilteredSequence.equals(source.subSequence(start, end).toString()) == false) {
                        if (mListener != null) {
                            mListener.OnInvalidChar(EmailInputError.INVALID_CHAR);
                        }
                        return newFilteredSequence;
                    }
                }
                
                return null;
            }

            private boolean isValidChar(char ch) {
                return (((ch >= '0') && (ch <= '9')) || ((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A')
                        && (ch <= 'Z')) || (ch == '.') || (ch == '@') || (ch == '-') || (ch == '_'));
            }
        };
        // Keeps only the first nRest characters of the incoming range and reports MAX_LENGTH_OVER;
        // with nRest 3, an incoming "hello" becomes "hel".
        filters[1] = new InputFilter() {
            
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence filterSequence = null;
                int nRest = m_MaxLength - (dest.length() - (dend - dstart));

                if (nRest >= 0 && end - start > nRest) {
                    if (mListener != null) {
                        mListener.OnInvalidChar(EmailInputError.MAX_LENGTH_OVER);
                    }
                    filterSequence = source.subSequence(start, start + nRest);
                }
                return filterSequence;
            }
        };
    }

    public InputFilter[] getFilters() {
        return filters;
    }
}
