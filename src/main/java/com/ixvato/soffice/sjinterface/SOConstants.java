/*
 * Maps file extensions and MIME types onto the document categories that the package handles.
 * getExtensionFromMimeType turns a MIME type into one of the extension constants, and getDocType
 * sorts an extension into a DOCTYPE. isPortraitDoc reports whether an extension belongs to the
 * word-processing, PDF, HWP or text group. Every comparison ignores case, and null input gives
 * null, false or UNKNOWN_TYPE rather than an exception.
 */
package com.ixvato.soffice.sjinterface;

public final class SOConstants {
	
	/**
	 * Each extension constant includes its leading dot, so callers must pass ".docx" and not
	 * "docx"; without the dot, getDocType returns UNKNOWN_TYPE and isPortraitDoc returns false.
	 */
	static final String EXT_DOC  = ".doc";
	static final String EXT_DOT  = ".dot";
	static final String EXT_DOCX = ".docx";
	static final String EXT_DOTX = ".dotx";
	static final String EXT_RTF  = ".rtf";
	static final String EXT_PPT  = ".ppt";
	static final String EXT_PPTX = ".pptx";
	static final String EXT_POT  = ".pot";
	static final String EXT_POTX = ".potx";
	static final String EXT_PPS  = ".pps";
	static final String EXT_PPSX = ".ppsx";
	static final String EXT_XLS  = ".xls";
	static final String EXT_XLT  = ".xlt";
	static final String EXT_XLSX = ".xlsx";
	static final String EXT_XLTX = ".xltx";
	static final String EXT_CSV  = ".csv";
	static final String EXT_PDF  = ".pdf";
	static final String EXT_HWP  = ".hwp";
	static final String EXT_TXT  = ".txt";
	static final String EXT_XML  = ".xml";
	static final String EXT_ASC  = ".asc";

	/**
	 * These are the categories returned by getDocType, where template extensions and CSV fall into
	 * the same category as their base format.
	 */
	public enum DOCTYPE {
		DOCUMENT_TYPE, // doc, docx, dot, dotx, rtf
		WORKSHEET_TYPE, // xls, xlt, xlsx, xltx, csv
		PRESENTATION_TYPE, // ppt, pptx, pot, potx, pps, ppsx
		HWP_TYPE,
		PDF_TYPE,
		TEXT_TYPE,
		UNKNOWN_TYPE;
		
		/**
		 * Returns true only for the document, worksheet and presentation categories; HWP, PDF,
		 * text and unknown all give false.
		 */
		public boolean isMSDocType() {
			if (this == DOCUMENT_TYPE ||
					this == WORKSHEET_TYPE ||
					this == PRESENTATION_TYPE)
				return true;
			return false;
		}
	};
	
	/**
	 * Compares the whole MIME string, ignoring case, against fixed types from top to bottom and
	 * returns the first matching extension. A string with parameters, such as "text/plain;
	 * charset=utf-8", therefore matches nothing and gives null. Template types map to the base
	 * extension, so the wordprocessingml template gives ".docx" and not ".dotx".
	 */
	public static String getExtensionFromMimeType(String strMimeType) {
		if (strMimeType == null) {
			return null;
		}
		
		if (strMimeType.compareToIgnoreCase("application/msword") == 0 ||
				strMimeType.compareToIgnoreCase("application/vnd.ms-word") == 0) {
			return EXT_DOC;
		}

		if (strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document") == 0 ||
				strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template") == 0) {
			return EXT_DOCX;
		}

		if (strMimeType.compareToIgnoreCase("text/rtf") == 0 ||
				strMimeType.compareToIgnoreCase("application/rtf") == 0) {
			return EXT_RTF;
		}
		
		// This check runs first, so "application/vnd.ms-powerpoint" yields ".ppt".
		if (strMimeType.compareToIgnoreCase("application/vnd.ms-powerpoint") == 0) {
			return EXT_PPT;
		}
		
		if (strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation") == 0 ||
				strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template") == 0) {
			return EXT_PPTX;
		}
		
		if (strMimeType.compareToIgnoreCase("application/vnd.ms-powerpoint") == 0) {
			return EXT_PPS;
		}
		
		if (strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow") == 0) {
			return EXT_PPSX;
		}
		
		if (strMimeType.compareToIgnoreCase("application/vnd.ms-excel") == 0) {
			return EXT_XLS;
		}

		if (strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") == 0 ||
				strMimeType.compareToIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template") == 0) {
			return EXT_XLSX;
		}
		
		if (strMimeType.compareToIgnoreCase("text/comma-separated-values") == 0 ||
				strMimeType.compareToIgnoreCase("text/csv") == 0) {
			return EXT_CSV;
		}

		if (strMimeType.compareToIgnoreCase("application/pdf") == 0) {

			return EXT_PDF;
		}

		// Three spellings of the HWP type are accepted, and all of them give ".hwp".
		if (strMimeType.compareToIgnoreCase("application/hwp") == 0 ||
				strMimeType.compareToIgnoreCase("application/x-hwp") == 0 ||
				strMimeType.compareToIgnoreCase("application/haansofthwp") == 0) {
			return EXT_HWP;
		}
		
		if (strMimeType.compareToIgnoreCase("text/plain") == 0) {
			return EXT_TXT;
		}
		
		// Any type not listed above yields null, so callers need their own fallback.
		return null;
	}
	
	/**
	 * Template, presentation and spreadsheet extensions give false; for example, ".DOCX" gives
	 * true, but ".dotx" gives false.
	 */
	public static boolean isPortraitDoc(String ext) {
		if (ext == null) {
			return false;
		}
		
		if (EXT_DOC.compareToIgnoreCase(ext) == 0 ||
				EXT_DOCX.compareToIgnoreCase(ext) == 0 ||
				EXT_RTF.compareToIgnoreCase(ext) == 0 ||
				EXT_PDF.compareToIgnoreCase(ext) == 0 ||
				EXT_HWP.compareToIgnoreCase(ext) == 0 ||
				EXT_TXT.compareToIgnoreCase(ext) == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Groups are tested in this order: document, presentation, worksheet, PDF, HWP, text. No
	 * extension appears in more than one group, so the order never changes the result; for
	 * example, ".PPSX" fails the first group and returns PRESENTATION_TYPE from the second.
	 */
	public static DOCTYPE getDocType(String ext) {
		
		if (ext == null) {
			return DOCTYPE.UNKNOWN_TYPE;
		}
		
		if (EXT_DOC.compareToIgnoreCase(ext) == 0 ||	
				EXT_DOCX.compareToIgnoreCase(ext) == 0 ||	
				EXT_DOT.compareToIgnoreCase(ext) == 0 ||	
				EXT_DOTX.compareToIgnoreCase(ext) == 0 ||	
				EXT_RTF.compareToIgnoreCase(ext) == 0) {
			return DOCTYPE.DOCUMENT_TYPE;
		}

		if (EXT_PPT.compareToIgnoreCase(ext) == 0 ||	
				EXT_PPTX.compareToIgnoreCase(ext) == 0 ||	
				EXT_POT.compareToIgnoreCase(ext) == 0 ||	
				EXT_POTX.compareToIgnoreCase(ext) == 0 ||	
				EXT_PPS.compareToIgnoreCase(ext) == 0 ||	
				EXT_PPSX.compareToIgnoreCase(ext) == 0) {
			return DOCTYPE.PRESENTATION_TYPE;
		}

		if (EXT_XLS.compareToIgnoreCase(ext) == 0 ||	
				EXT_XLSX.compareToIgnoreCase(ext) == 0 ||	
				EXT_XLT.compareToIgnoreCase(ext) == 0 ||	
				EXT_XLTX.compareToIgnoreCase(ext) == 0 ||
				EXT_CSV.compareToIgnoreCase(ext) == 0) {
			return DOCTYPE.WORKSHEET_TYPE;
		}

		if (EXT_PDF.compareToIgnoreCase(ext) == 0) {
			return DOCTYPE.PDF_TYPE;
		}
		
		if (EXT_HWP.compareToIgnoreCase(ext) == 0) {
			return DOCTYPE.HWP_TYPE;			
		}

		if (EXT_TXT.compareToIgnoreCase(ext) == 0) {
			return DOCTYPE.TEXT_TYPE;
		}
		
		// This is also reached for ".xml" and ".asc", which have constants but belong to no group.
		return DOCTYPE.UNKNOWN_TYPE;
	}
	
}
