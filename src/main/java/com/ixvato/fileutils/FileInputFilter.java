/*
 * Supplies two Android InputFilters for a file-name text field, read through getFilters. The first
 * drops reserved characters and cuts input at a line break. The second truncates text longer than
 * the remaining room. Both read m_nMaxLength on every call, so setMaxLength affects later edits.
 * Both report problems through the optional listener.
 */
package com.ixvato.fileutils;

import android.text.InputFilter;
import android.text.Spanned;

public class FileInputFilter
{

	public interface InputFailedListener
	{
		public void OnInvalidChar(FileIO.FileError eFileError);
	}

	public final static int MAX_FILENAME_LENGTH = 60;
	public final static String ReservedChars = "|\\?*<\":>/";

	public FileInputFilter(InputFailedListener oListener)
	{
		mListener = oListener;
		// Under the InputFilter contract, returning null keeps the typed text unchanged, and
		// returning a sequence replaces it.
		m_filters[0] = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend)
			{
				// Room left after the replaced span is removed. With limit 60, 58 characters
				// present and 3 being replaced: 60 - 55 = 5.
				int nRemainLength = m_nMaxLength - (dest.length() - (dend - dstart));
				if (nRemainLength < 0)
				{
					return null;
				}
				String strPassValue = new String();
				if (end - start > 0)
				{
					for (int nIdx = 0; nIdx < end - start; nIdx++)
					{
						if (isValidChar(source.charAt(nIdx)) == true)
						{
							// With 5 characters of room, the sixth valid character raises the
							// length error and only the five kept ones go in.
							if (strPassValue.length() < nRemainLength)
							{
								strPassValue += source.charAt(nIdx);
							}
							else
							{
								if (mListener != null)
								{
									mListener.OnInvalidChar(FileIO.FileError.FAIL_INVALID_FILELENGTH);
								}
								return strPassValue;
							}
						}
						// A line break ends the input: the break and everything after it are
						// dropped.
						if (isCarriageReturn(source.charAt(nIdx)) == true)
						{
							return strPassValue;
						}
					}
					// A mismatch means characters were removed, which is reported as an invalid
					// file name.
					if (strPassValue.equals(source.toString()) == false)
					{
						if (mListener != null)
						{
							mListener.OnInvalidChar(FileIO.FileError.FAIL_INVALID_FILENAME);
						}
						return strPassValue;
					}
				}
				return null;
			}

		};

		// Cuts oversized input to the room left: with room 5, pasting "abcdefgh" inserts "abcde".
		m_filters[1] = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend)
			{
				int nRemainLength = m_nMaxLength - (dest.length() - (dend - dstart));
				if (nRemainLength < 0)
				{
					return null;
				}
				if (source.length() > nRemainLength)
				{
					if (mListener != null)
					{
						mListener.OnInvalidChar(FileIO.FileError.FAIL_INVALID_FILELENGTH);
					}
					return source.subSequence(0, nRemainLength);
				}
				return null;
			}
		};
	}

	/**
	 * Field initializers run before the constructor body, so m_filters already exists when the
	 * constructor fills it.
	 */
	private InputFilter[] m_filters = new InputFilter[2];
	private InputFailedListener mListener;
	private int m_nMaxLength = MAX_FILENAME_LENGTH;

	public InputFilter[] getFilters()
	{
		return m_filters;
	}

	/**
	 * No check is made here; a value below the current text length makes nRemainLength negative,
	 * and both filters then accept input as is.
	 */
	public void setMaxLength(int nMaxLength)
	{
		m_nMaxLength = nMaxLength;
	}

	public int getMaxLength()
	{
		return m_nMaxLength;
	}

	private boolean isValidChar(char cValue)
	{
		int len = ReservedChars.length();
		for (int i = 0; i < len; i++)
		{
			if (cValue == ReservedChars.charAt(i))
			{
				return false;
			}
		}
		return true;
	}

	private boolean isCarriageReturn(char cValue)
	{
		if (cValue == '\n' || cValue == '\r')
		{
			return true;
		}
		return false;
	}

}
