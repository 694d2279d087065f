/*
 * Subclass of SOfficeView that adds no behavior; each constructor chains down to the
 * three-argument one, using null attributes and style 0.
 */
package com.ixvato.soffice;

import android.content.Context;
import android.util.AttributeSet;

public class SOfficeViewExt extends SOfficeView {

	public SOfficeViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SOfficeViewExt(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	public SOfficeViewExt(Context context) {
		this(context,null);
	}
}
