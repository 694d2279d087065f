/*
 * Lists the supported office and PDF extensions with an icon for each, and builds query filters
 * that pick files of a chosen category by path suffix. The category constants ALL_TYPE to PDF_TYPE
 * select a set of extensions in getValue(String, int), and the same index selects the matching
 * clause in getSelection and the argument array in getSelectionArgs. Those two must be called with
 * the same index so that the number of "?" placeholders equals the number of arguments. Name
 * matching lowercases the input and tests endsWith against the extension.
 */
package com.ixvato.types;

import com.ixvato.ysnote.R;

public enum DocumentType {
    DOC(".doc", R.drawable.ys_icon_doc), 
    DOCX(".docx", R.drawable.ys_icon_docx), 
    PPT(".ppt", R.drawable.ys_icon_ppt), 
    PPTX(".pptx", R.drawable.ys_icon_pptx), 
    XLS(".xls", R.drawable.ys_icon_xls), 
    XLSX(".xlsx", R.drawable.ys_icon_xlsx),
    PDF(".pdf", R.drawable.ys_icon_pdf), 
    HWP(".hwp", R.drawable.ys_icon_hwp);

    /**
     * Category indexes shared by getValue(String, int), getSelection and getSelectionArgs; any
     * other number yields null from all three.
     */
    public static final int ALL_TYPE = 0;
    public static final int DOC_TYPE = 1;
    public static final int XLS_TYPE = 2;
    public static final int PPT_TYPE = 3;
    public static final int HWP_TYPE = 4;
    public static final int PDF_TYPE = 5;
    private String mDocumentType;
    private int mResId;

    DocumentType(String extension, int resId) {
        mDocumentType = extension;
        mResId = resId;
    }

    public String getDocumentType() {
        return mDocumentType;
    }

    public int getResId() {
        return mResId;
    }

    /**
     * HWP and PDF fall through to default and give false.
     */
    public static boolean isOfficeType(DocumentType document) {
        boolean bRet = false;

        switch (document) {
            case DOC:
            case DOCX:
            case XLS:
            case XLSX:
            case PPT:
            case PPTX:
                bRet = true;
                break;
            default:
                break;
        }

        return bRet;
    }

    /**
     * Returns the first constant, in declaration order, whose extension ends the lowercased name,
     * or null if none does. For example "Report.DOCX" gives DOCX, because ".docx" does not end
     * with ".doc" and so DOC cannot match it first.
     */
    public static DocumentType getValue(String type) {
        String strExtension = type.toLowerCase();
        
        for (DocumentType document : DocumentType.values()) {
            if (strExtension.endsWith(document.getDocumentType())) {
                return document;
            }
        }
        
        return null;
    }
    
    /**
     * Limits matching to one category: "a.pdf" gives PDF with PDF_TYPE but null with DOC_TYPE.
     * ALL_TYPE defers to the one-argument form.
     */
    public static DocumentType getValue(String type, int documentIndex) {
        String strExtension = type.toLowerCase();
        
        switch (documentIndex) {
        case ALL_TYPE:
            return getValue(strExtension);

        case DOC_TYPE: {
            if (strExtension.endsWith(DOC.getDocumentType())) {
                return DOC;
            }
            if (strExtension.endsWith(DOCX.getDocumentType())) {
                return DOCX;
            }
            break;
        }
        
        case XLS_TYPE: {
            if (strExtension.endsWith(XLS.getDocumentType())) {
                return XLS;
            }
            if (strExtension.endsWith(XLSX.getDocumentType())) {
                return XLSX;
            }
            break;
        }
        
        case PPT_TYPE: {
            if (strExtension.endsWith(PPT.getDocumentType())) {
                return PPT;
            }
            if (strExtension.endsWith(PPTX.getDocumentType())) {
                return PPTX;
            }
            break;
        }
        
        case HWP_TYPE: {
            if (strExtension.endsWith(HWP.getDocumentType())) {
                return HWP;
            }
            break;
        }
        
        case PDF_TYPE: {
            if (strExtension.endsWith(PDF.getDocumentType())) {
                return PDF;
            }
            break;
        }
        
        default:
            break;
        }
        
        return null;
    }
    
    /**
     * Builds one "_data like ?" term per extension in the category, joined by "or": eight for
     * ALL_TYPE, two for DOC_TYPE, XLS_TYPE and PPT_TYPE, and one for HWP_TYPE and PDF_TYPE.
     */
    public static String getSelection(int documentIndex) {
        String selection = null;
        
        switch (documentIndex) {
        case ALL_TYPE:
            selection = "_data like ? or ";
            selection += "_data like ? or ";
            selection += "_data like ? or ";
            selection += "_data like ? or ";
            selection += "_data like ? or ";
            selection += "_data like ? or ";
            selection += "_data like ? or ";
            selection += "_data like ?";
            break;
        case DOC_TYPE:
        case XLS_TYPE:
        case PPT_TYPE:
            selection = "_data like ? or ";
            selection += "_data like ?";
            break;
        case HWP_TYPE:
        case PDF_TYPE:
            selection = "_data like ?";
            break;
        }

        return selection;
    }
    
    /**
     * Each argument is "%" plus an extension, so LIKE matches any path ending in it. The order and
     * count line up with getSelection for the same index; for example DOC_TYPE gives "%.doc" and
     * "%.docx" for its two placeholders.
     */
    public static String[] getSelectionArgs(int documentIndex) {
        String[] selectionArgs = null;
        
        switch (documentIndex) {
        case ALL_TYPE:
            selectionArgs = new String[] { "%" + DOC.getDocumentType(), "%" + DOCX.getDocumentType(), 
                    "%" + XLS.getDocumentType(), "%" + XLSX.getDocumentType(), 
                    "%" + PPT.getDocumentType(), "%" + PPTX.getDocumentType(), 
                    "%" + HWP.getDocumentType(), "%" + PDF.getDocumentType()};
            break;
        case DOC_TYPE:
            selectionArgs = new String[] { "%" + DOC.getDocumentType(), "%" + DOCX.getDocumentType() };
            break;
        case XLS_TYPE:
            selectionArgs = new String[] { "%" + XLS.getDocumentType(), "%" + XLSX.getDocumentType() };
            break;
        case PPT_TYPE:
            selectionArgs = new String[] { "%" + PPT.getDocumentType(), "%" + PPTX.getDocumentType() };
            break;
        case HWP_TYPE:
            selectionArgs = new String[] { "%" + HWP.getDocumentType() };
            break;
        case PDF_TYPE:
            selectionArgs = new String[] { "%" + PDF.getDocumentType() };
            break;
        }
        
        return selectionArgs;
    }
}
