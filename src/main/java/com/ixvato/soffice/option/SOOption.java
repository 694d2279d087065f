/*
 * Holds one public, mutable, static flag that starts out true.
 */
package com.ixvato.soffice.option;

public class SOOption {

	public static boolean FOR_JAPAN_FONT = true;
}
