/*
 * Builds the result holders that accompany each finished action, routes finished actions to a
 * timer listener or an action listener, and lists the system font files in priority order when
 * constructed. createSsnActionDelegate chooses a result subclass from the type code, and the
 * caller fills in its fields before passing the action to actionDelegate. actionDelegate sends
 * timer requests to the timer listener and every other type to the action listener, so both
 * listeners are shared state set through their setters. The constructor runs the font scan once
 * and keeps the ordered paths in mSystemFontPaths.
 */
package com.ixvato.soffice.sjinterface.impl;

import android.graphics.Bitmap;

import com.ixvato.soffice.option.SOOption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p> SJDelegate 클래스는 네이티브라이브러리에서 동작한 결과를 받기위한 구조체 /
 * SsnActionDelegate 구조체와 콜백함수를 받는 JNI 함수의 내부로직 / 비동기처리를 원하는 동작에 대한
 * 타이머 동작 JNI 함수의 내부로직으로 구성되어있다.</p>
 */
public class SJDelegate {

    /**
     * One finished action. nType holds an eActionDelegateType code, and for DONE_REQUEST_TIMER a
     * nonzero nSubType means the timer is enabled. pRetData stays null for types that have no
     * result class.
     */
    public class SsnActionDelegate {
        public int nType;    //eActionDelegateType
        public int nSubType;
        public int nAction;
        public SsnReturnBase pRetData;
    }

    /**
     * Empty common base so pRetData can hold any result; receivers must pick the subclass to cast
     * to from nType.
     */
    public abstract class SsnReturnBase {
    }

    public class SsnDoneAnnotationControl extends SsnReturnBase {
        public int mCmd = 0;

        public SsnDoneAnnotationControl(int nCmd) {
            mCmd = nCmd;
        }
    }

    public class SsnDoneAnnotationSaveData extends SsnReturnBase {
        public byte[] pData = null;
        public int nDataSize = 0;

        /**
         * The buffer is allocated only for a positive size, and nDataSize keeps the given value
         * either way: nSize 0 or -1 leaves pData null while nDataSize becomes 0 or -1.
         */
        public SsnDoneAnnotationSaveData(int nSize) {
            if (nSize > 0) {
                pData = new byte[nSize];
            }
            nDataSize = nSize;

        }
    }

    public class SsnDoneAnnotationStatus extends SsnReturnBase {
        public int nObjCount;
        public int nType;
        public SOObjectInfo[] pObjInfo;
        public int nID;
        public String szText;
        public int nStatus;

        /**
         * All nCount SOObjectInfo entries are created up front so callers can fill their fields in
         * place. A count of 0 gives an empty array, and a negative count throws
         * NegativeArraySizeException.
         */
        public SsnDoneAnnotationStatus(int nCount) {
            nObjCount = nCount;
            pObjInfo = new SOObjectInfo[nObjCount];
            for (int nIndex = 0; nIndex < pObjInfo.length; nIndex++) {
                pObjInfo[nIndex] = new SOObjectInfo();
            }
        }

        public class SOObjectInfo {
            public int id;
            public int left;
            public int top;
            public int clipLeft;
            public int clipTop;
        }
    }

    public class SsnDoneAnnotationType extends SsnReturnBase {
        public int eSOAnnotationType;
    }

    public class SsnDoneChangeScreen extends SsnReturnBase {
        public int nWidth;
        public int nHeight;
    }

    public class SsnDoneComment extends SsnReturnBase {
        public String strComment;
        public int bottom = 0;
        public int right = 0;
        public int top = 0;
        public int left = 0;
    }

    public class SsnDoneDrawBitmap extends SsnReturnBase {
        public int nWidth;
        public int nHeight;
        public int nRetVal;
        public int nReserved;
        public Bitmap pImagebuffer;

        /**
         * The bitmap is created only when both sizes are nonzero; otherwise, or when memory runs
         * out, pImagebuffer stays null. RGB_565 uses 2 bytes per pixel, so 800x600 needs 960,000
         * bytes. A negative size makes createBitmap throw IllegalArgumentException, which is not
         * caught here.
         */
        SsnDoneDrawBitmap(int nWidth, int nHeight) {
            if (nWidth != 0 && nHeight != 0) {
                try {
                    pImagebuffer = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class SsnDoneGetDocumentInfo extends SsnReturnBase {
        public int nWidth;
        public int nHeight;
        public int nReserved;
        public int nInfoSize;
        public String pDocumentInfo;
        public Bitmap pImagebuffer;

        /**
         * There is no zero check here: createBitmap rejects a zero or negative size with
         * IllegalArgumentException, which the generic catch absorbs, leaving pImagebuffer null.
         */
        SsnDoneGetDocumentInfo(int nWidth, int nHeight) {
            try {
                pImagebuffer = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class SsnDoneHyperlink extends SsnReturnBase {
        public String strHyperlink;
        public String strText;
    }

    public class SsnDoneMovePage extends SsnReturnBase {
        public int nCurrentPage;
        public int nTotalPage;
    }

    public class SsnDonePrintDocument extends SsnReturnBase {
        public int nPageCount;
        public int nImgWidth;
        public int nImgHeight;
        public int nZoomScale;
        public String pImageFile;
    }

    public class SsnDoneSearchWord extends SsnReturnBase {
        public String pSearchText;
        public String[] pSearchResult;
        public int nTotalPage;
        public int nCurrentPage;
        public int nSearchType;
        public int nReplaceAllCnt;
    }

    public class SsnDoneSetBookmark extends SsnReturnBase {
        int nResult;
    }

    /**
     * Type codes compared by createSsnActionDelegate and actionDelegate; the trailing comments
     * list the result fields each type carries.
     */
    public interface eActionDelegateType {
        public final static int DONE_LOAD_ENGINE = 0;
        public final static int DONE_UNLOAD_ENGINE = 1;
        public final static int DONE_OPEN_DOCUMENT = 2;        //pRetData = null
        public final static int DONE_CLOSE_DOCUMENT = 3;        //pRetData = null
        public final static int DONE_MOVE_PAGE = 4;        //pRetData = nCurrentPage(int), nTotalPage(int)
        public final static int DONE_DRAW_BITMAP = 5;        //pRetData = nWidth(int), nHeight(int), nRetVal(int), pImagebuffer(Bitmap)
        public final static int DONE_REQUEST_TIMER = 6;        //pRetData = null
        public final static int DONE_CHANGE_SCREEN = 7;        //pRetData = nWidth(int), nHeight(int)
        public final static int DONE_SEARCH_WORD = 8;        //pRetData = pSearchText(String), pSearchResult(String[]), nTotalPage(int), nCurrentPage(int)
        //nSearchType(int), nReplaceAllCnt(int)
        public final static int DONE_PRINT_DOCUMENT = 9;        //pRetData = nPageCount(int), nImgWidth(int), nImgHeight(int),nZoomScale(int) pImageFile(String)
        public final static int DONE_SET_BOOKMARK = 10;        //pRetData = nResult(int)
        public final static int DONE_ABORT_ACTION = 11;        //pRetData = null
        public final static int DONE_REQUEST_PASSWORD = 12;        //pRetData = null
        public final static int DONE_SAVE_DOCUMENT = 13;        //pRetData = null
        public final static int DONE_PAGETHUMBNAIL = 14;        //pRetData = nWidth(int), nHeight(int), nRetVal(int), pImagebuffer(Bitmap)
        public final static int DONE_GET_DOCUMENT_INFO = 15;        //pRetData = pImagebuffer(Bitmap), nWidth(int), nHeight(int), nInfoSize(int), pDocumentInfo(String)
        public final static int DONE_LOAD_FILE = 16;        //pRetData=na(=null)
        public final static int DONE_INSERT_ANNOTATION = 17;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_DOCUMENT = 18;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_MODE = 19;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_TYPE = 20;        //pRetData=eSOAnnotationType
        public final static int DONE_ANNOTATION_STYLE = 21;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_UNDO = 22;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_REDO = 23;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_SAVE = 24;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_STATUS = 25;        //pRetData= nObjCount(int), nType(int),pObjInfo(SOObjectInfo[]),nID(int), szText(String: Comment text), nStatus (int)
        public final static int DONE_ANNOTATION_CONTROL = 26;        //pRetData=mCmd(int)
        public final static int DONE_ANNOTATION_EXPORT = 27;        //pRetData=na(=null)
        public final static int DONE_ANNOTATION_IMPORT = 28;
        public final static int DONE_ANNOTATION_FREEDRAW = 29;
        public final static int DONE_ANNOTATION_SAVE_DATA = 30;
        public final static int DONE_COMMENT = 31;
        public final static int DONE_HYPERLINK = 32;
        public final static int DONE_MAX = 65535;
    }

    /**
     * Priority name fragments, applied in array order. Each one is matched case-insensitively as a
     * substring of a font file name.
     */
    private String [] standardPriorityfont = {"DroidSansFallBack", "DroidSans"};
    /**
     * Japanese order puts the Japanese Droid font ahead of the two standard fragments.
     */
    private String [] japanesePriorityfont = {"droidsansjapanese","DroidSansFallBack", "DroidSans"};

    /**
     * Absolute font paths, filled once by the constructor: priority matches first, then the
     * remaining files, with ignored names removed.
     */
    private String [] mSystemFontPaths;
    private SJTimerListener mTimerListener;
    private ActionDelegateListener mListener;

    /**
     * Construction reads the font directory, so creating an instance does file I/O.
     */
    SJDelegate() {
        MakeSystemFontFileNames();
    }

    /**
     * nParam1 is the object count for annotation status, the command for annotation control, the
     * byte size for annotation save data, and the width for bitmap types; nParam2 is the height.
     * Codes with an empty case or no case, such as DONE_LOAD_ENGINE, leave pRetData null. Only
     * pRetData is set here; nType, nSubType and nAction remain 0 until the caller assigns them.
     */
    SsnActionDelegate createSsnActionDelegate(int nType, int nParam1, int nParam2, Object pParam3) {
        SsnActionDelegate pAction;
        SsnReturnBase pRetData;

        pAction = new SsnActionDelegate();
        pRetData = null;
        switch (nType) {
            case eActionDelegateType.DONE_ANNOTATION_STATUS:
                pRetData = new SsnDoneAnnotationStatus(nParam1);
                break;
            case eActionDelegateType.DONE_ANNOTATION_MODE:
                break;
            case eActionDelegateType.DONE_ANNOTATION_CONTROL:
                pRetData = new SsnDoneAnnotationControl(nParam1);
                break;
            case eActionDelegateType.DONE_ANNOTATION_DOCUMENT:
                break;
            case eActionDelegateType.DONE_ABORT_ACTION:
                break;
            case eActionDelegateType.DONE_MOVE_PAGE:
                pRetData = new SsnDoneMovePage();
                break;
            case eActionDelegateType.DONE_OPEN_DOCUMENT:
                break;
            case eActionDelegateType.DONE_CLOSE_DOCUMENT:
                break;
            case eActionDelegateType.DONE_DRAW_BITMAP:
                pRetData = new SsnDoneDrawBitmap(nParam1, nParam2);
                break;
            case eActionDelegateType.DONE_REQUEST_TIMER:
                break;
            case eActionDelegateType.DONE_CHANGE_SCREEN:
                pRetData = new SsnDoneChangeScreen();
                break;
            case eActionDelegateType.DONE_SEARCH_WORD:
                pRetData = new SsnDoneSearchWord();
                break;
            case eActionDelegateType.DONE_PRINT_DOCUMENT:
                pRetData = new SsnDonePrintDocument();
                break;
            case eActionDelegateType.DONE_SET_BOOKMARK:
                pRetData = new SsnDoneSetBookmark();
                break;
            case eActionDelegateType.DONE_REQUEST_PASSWORD:
                break;
            case eActionDelegateType.DONE_SAVE_DOCUMENT:
                break;
            // A thumbnail uses the same width, height and bitmap layout as a full page draw.
            case eActionDelegateType.DONE_PAGETHUMBNAIL:
                pRetData = new SsnDoneDrawBitmap(nParam1, nParam2);
                break;
            case eActionDelegateType.DONE_GET_DOCUMENT_INFO:
                pRetData = new SsnDoneGetDocumentInfo(nParam1, nParam2);
                break;
            case eActionDelegateType.DONE_ANNOTATION_STYLE:
                break;
            case eActionDelegateType.DONE_ANNOTATION_TYPE:
                pRetData = new SsnDoneAnnotationType();
                break;
            case eActionDelegateType.DONE_ANNOTATION_UNDO:
            case eActionDelegateType.DONE_ANNOTATION_REDO:
            case eActionDelegateType.DONE_ANNOTATION_SAVE:
                break;
            case eActionDelegateType.DONE_ANNOTATION_EXPORT:
            case eActionDelegateType.DONE_ANNOTATION_IMPORT:
            case eActionDelegateType.DONE_ANNOTATION_FREEDRAW:
                break;

            case eActionDelegateType.DONE_ANNOTATION_SAVE_DATA:
                pRetData = new SsnDoneAnnotationSaveData(nParam1);
                break;
            case eActionDelegateType.DONE_COMMENT:
                pRetData = new SsnDoneComment();
                break;
            case eActionDelegateType.DONE_HYPERLINK:
                pRetData = new SsnDoneHyperlink();
                break;
        }
        pAction.pRetData = pRetData;

        return pAction;
    }

    //======================Timer Interface 정의===============================

    //Native에서의 Timer는 비동기 처리를 위한 코드
    public interface SJTimerListener {
        void OnRequestTimer(final int soHandle, boolean bEnable);
    }

    //======================SJDelegate 콜백 함수===============================
    void actionDelegate(int soHandle, SsnActionDelegate action) {

        // Timer requests go to mTimerListener with no null check, so setSJTimerListener must be
        // called before any DONE_REQUEST_TIMER arrives or this throws NullPointerException. Other
        // types are silently dropped while no action listener is set.
        if (action.nType == eActionDelegateType.DONE_REQUEST_TIMER) {
            mTimerListener.OnRequestTimer(soHandle, action.nSubType != 0);
        } else if (mListener != null) {
            mListener.actionDelegate(soHandle, action);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery of non-timer actions.
     */
    public void setActionDelegate(ActionDelegateListener listener) {
        mListener = listener;
    }

    public interface ActionDelegateListener {
        void actionDelegate(int soHandle, SsnActionDelegate action);
    }


    //======================SJDelegate 비동기 타이머 설정 함수===============================
    public void setSJTimerListener(SJTimerListener listener) {
        // Needed before the first timer request reaches actionDelegate.
        mTimerListener = listener;
    }

    //======================여기서 부터는 추가 기능===============================
    String[] ignoreString = {"times", "androidclock", "clockopia", "bold", "code2000", "italic", "ebook", "iris", "subset", "it", "light", "medium", "helveticaregular", "helveticaul", "Oblique"};
    /**
     * Matched as a name suffix, since the pattern has no trailing ".*"; the unescaped dot matches
     * any character.
     */
    String[] ignoreFontFile = {"DroidSans.ttf"};
    private void MakeSystemFontFileNames() {
        boolean bMatch;

        int fontNameSize, fontCount, i;
        List<String> strFontFileName = new ArrayList<String>();

        // Standard Android system font directory.
        File systemFontPath = new File("/system/fonts/");
        File[] fontFiles = systemFontPath.listFiles();
        // No font folder (a host machine): the list is empty.
        if (fontFiles == null) fontFiles = new File[0];
        fontCount = fontFiles.length;

        //1. Set font priority for search
        List<String> strPriorityFont = new ArrayList<String>();

        if(SOOption.FOR_JAPAN_FONT){
            for (String fontpriority : japanesePriorityfont) {
                strPriorityFont.add(fontpriority);
            }
        }else {
            for (String fontpriority : standardPriorityfont) {
                strPriorityFont.add(fontpriority);
            }
        }

        //2. Add priority font
        for (String strPriorityfont : strPriorityFont) {
            for (File fontfile : fontFiles) {

                String fontName = fontfile.getName().toLowerCase();
                // The outer loop runs over priorities, so all files matching the first fragment
                // come before those matching the second. "DroidSans" also matches
                // "DroidSansFallback.ttf" and "DroidSansMono.ttf".
                if (fontName.matches("(?i).*" + strPriorityfont + ".*")) {
                    if (fontfile.getAbsolutePath() != null) {
                        // Prevents duplicates when one file matches several fragments;
                        // "droidsansfallback.ttf" matches both "DroidSansFallBack" and "DroidSans"
                        // but is added once, at its first and higher-priority position.
                        if (!strFontFileName.contains(fontfile.getAbsolutePath())) {
                            strFontFileName.add(fontfile.getAbsolutePath());
                        }
                    }
                }
            }
        }

        //3. Add remained font
        for (File fontfile : fontFiles) {
            if (fontfile.getAbsolutePath() != null) {
                if (!strFontFileName.contains(fontfile.getAbsolutePath())) {
                    strFontFileName.add(fontfile.getAbsolutePath());
                }
            }
        }

        //4. Remove font contains ignore string
        for (i = 0; i < fontCount; i++) {
            if (strFontFileName.contains(fontFiles[i].getAbsolutePath())) {
                String fontName = fontFiles[i].getName().toLowerCase();
                bMatch = false;

                for (String strIgnore : ignoreString) {
                    if (fontName.matches("(?i).*" + strIgnore + ".*")) {
                        bMatch = true;
                        break;
                    }
                }

                for (String strIgnoreFile : ignoreFontFile) {
                    if (fontName.matches("(?i).*" + strIgnoreFile)) {
                        bMatch = true;
                        break;
                    }
                }

                if (bMatch) {
                    if (fontFiles[i].getAbsolutePath() != null) {
                        // The String argument selects List.remove(Object), which removes by value
                        // rather than by index.
                        strFontFileName.remove(fontFiles[i].getAbsolutePath());
                    }
                }
            }
        }//end of fourth phase

        // Copies the filtered list into a fixed array whose length equals the number of surviving
        // paths.
        fontNameSize = strFontFileName.size();
        mSystemFontPaths = new String[fontNameSize];

        for (i = 0; i < fontNameSize; i++) {
            mSystemFontPaths[i] = strFontFileName.get(i);
        }
    }
}
