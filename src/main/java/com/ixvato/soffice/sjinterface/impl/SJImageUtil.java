package com.ixvato.soffice.sjinterface.impl;

/**
 * The image helper handed to the native engine with SJBeginNative. There is one per process, like
 * the SOInterface that hands it over.
 */
public class SJImageUtil {

	private static final SJImageUtil uniqueInstance = new SJImageUtil();

	private SJImageUtil() {
	}

	public static SJImageUtil getSJImageUtil() {
		return uniqueInstance;
	}
}
