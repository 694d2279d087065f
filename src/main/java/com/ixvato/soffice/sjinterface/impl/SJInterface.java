/*
 * Java side of a bridge to a native document engine whose library, "soffice", is loaded once when
 * the class is first initialized. Groups of int constants name message codes, modes, flags and
 * result codes. The SSN classes are request objects: each constructor stamps its message code into
 * nType and stores the parameters it is given. SJDoAction(SSNBaseAction) forwards that code and
 * the object to the native SJDoAction. The constructor creates an SJDelegate and registers this
 * instance as its action listener. SOConfigInfo is a Parcelable snapshot of 15 int settings that
 * can be copied, cloned or parcelled.
 */
package com.ixvato.soffice.sjinterface.impl;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Abstract, so only subclasses are instantiated. The constructor passes this instance to its own
 * SJDelegate as the ActionDelegateListener.
 */
public abstract class SJInterface implements SJDelegate.ActionDelegateListener{
    static {
        System.loadLibrary("soffice");
    }

    /**
     * These limits are static but not final, so they are not compile-time constants, any code can
     * reassign them, and every reader sees the current value.
     */
    public static int SO_MAX_PATH = 1024;
    public static int SO_SEARCH_LENGTH= 128;
    public static int SO_PASSWORD_LENGTH= 255;

    /**
     * Only SO_INIT_ERR_NONE is positive. Failures are negative, starting at -256 and counting
     * down, and SO_INIT_ERR_MAX (65535) lies outside both ranges.
     */
    public interface eSOInitErrorType
    {
        int SO_INIT_ERR_NONE                     = 1;
        int SO_INIT_ERR_DONOT_INITIALIZE         = -256;
        int SO_INIT_ERR_ISNOT_OPERATED           = -257;
        int SO_INIT_ERR_SUSPEND                  = -258;
        int SO_INIT_ERR_INVALID_ACTION           = -259;
        int SO_INIT_ERR_NOTPUT_INQUEUE           = -261;
        int SO_INIT_ERR_ETC                      = -262;
        int SO_INIT_ERR_UNKNOWN_TYPE             = -263;
        int SO_INIT_ERR_ZIP_TYPE                 = -264;
        int SO_INIT_ERR_MAX                      = 65535;
    }


    /**
     * 1 means success, 0 is an internal error and negative values are failures. The codes 16, 32
     * and 48 are also positive, so a check like result < 0 groups them with success, while result
     * == SO_ERR_PROCESS_SUCCESS does not. For example, 32 passes the first test and fails the
     * second.
     */
    public interface eSOErrorType
    {
        int SO_ERR_INTERNAL                             = 0;
        int SO_ERR_PROCESS_SUCCESS                      = 1;

        int SO_ERR_MEMORY                                = -1;
        int SO_ERR_UNSUPPORTED_VERSION                   = -2;
        int SO_ERR_UNSUPPORTED_TYPE                      = -3;
        int SO_ERR_CORRUPT_FILE                          = -4;
        int SO_ERR_PASSWORD_DOC                          = -5;
        int SO_ERR_LONG_TIME                             = -6;
        int SO_ERR_DOC_EDIT_PROTECT                      = -7;
        int SO_ERR_INITIALIZE_FONT                       = -8;
        int SO_ERR_INITIALIZE_MEMORY                     = -9;


        int SO_ERR_FILE_CREATE                           = -16;
        int SO_ERR_FILE_WRITE                            = -17;
        int SO_ERR_FILE_STORAGE                          = -18;
        int SO_ERR_FILE_NOT_MODEFIED                     = -19;


        int SO_ERR_INVALID_FORMULA                       = -20;
        int SO_ERR_MISS_OBJECT                           = -21;
        int SO_ERR_PASSWORD_DIFF                         = -22;

        int SO_ERR_NOT_PAGE_PDF_EXPORT                   = -23;
        int SO_ERR_ADD_FAIL_PDF_EXPORT                   = -24;

        int SO_ERR_UNSUPPORTED_ENCRYPTION_TYPE           = -25;

        int SO_ERR_PAGE_TRUNCATED                        = 16;
        int SO_ERR_DOCUMENT_TRUNCATED                    = 32;

        int SO_ERR_REPAIRED_PAGE                         = 48;

        int SO_ERR_MAX                                   = 65535;
    }

    /**
     * These codes are the nType of every SSNBaseAction. They run consecutively from 0 to 38.
     * Because SSNBaseAction implements this interface, its subclasses use the names without
     * qualification. A new code must not reuse an existing value, or two requests become
     * indistinguishable to SJDoAction.
     */
    public interface eSODoActionType
    {
        int MSG_LOAD_ENGINE                              = 0;
        int MSG_UNLOAD_ENGINE                            = 1;
        int MSG_OPEN_DOCUMENT                            = 2;
        int MSG_CLOSE_DOCUMENT                           = 3;
        int MSG_MOVE_PAGE                                = 4;
        int MSG_SET_ZOOM                                 = 5;
        int MSG_SET_SCROLL                               = 6;
        int MSG_SET_BOOKMARK                             = 7;
        int MSG_PRINT_DOCUMENT                           = 8;
        int MSG_CHANGE_SCREEN                            = 9;
        int MSG_SEARCH_WORD                              = 10;
        int MSG_SEARCH_END                               = 11;
        int MSG_TIMER                                    = 12;
        int MSG_THREAD_ACTION                            = 13;
        int MSG_REDRAW_SCREEN                            = 14;
        int MSG_PAGETHUMBNAIL                            = 15;
        int MSG_FLICK_ACTION                             = 16;
        int MSG_INPUT_ACTION                             = 17;
        int MSG_GET_CONFIG                               = 18;
        int MSG_GET_SCREENPOS                            = 19;
        int MSG_SET_CONTEXT                              = 20;
        int MSG_SAVE_DOCUMENT                            = 21;
        int MSG_GET_POSITION_INFO                        = 22;
        int MSG_GET_DOCUMENT_INFO                        = 23;
        int MSG_LOAD_FILE                                = 24;
        int MSG_INSERT_ANNOTATION                        = 25;
        int MSG_ANNOTATION_DOCUMENT                      = 26;
        int MSG_GET_SHEETNAME_LIST                       = 27;
        int MSG_ANNOTATION_MODE                          = 28;
        int MSG_ANNOTATION_TYPE                          = 29;
        int MSG_ANNOTATION_STYLE                         = 30;
        int MSG_ANNOTATION_UNDO                          = 31;
        int MSG_ANNOTATION_REDO                          = 32;
        int MSG_ANNOTATION_SAVE                          = 33;
        int MSG_ANNOTATION_STATUS                        = 34;
        int MSG_ANNOTATION_CONTROL                       = 35;
        int MSG_ANNOTATION_EXPORT                        = 36;
        int MSG_ANNOTATION_IMPORT                        = 37;
        int MSG_ANNOTATION_FREEDRAW                      = 38;

        int MSG_MAX                                      = 65535;
    }

    /**
     * The zoom, scroll, rotate, move-page and bookmark mode groups each occupy a separate block of
     * 16 values: 0x1000 (4096) for move-page, 0x1010 for zoom, 0x1020 for scroll, 0x1030 for
     * rotate and 0x1040 for bookmark. A code from one group therefore never equals a code from
     * another. A new mode must stay inside its group's block.
     */
    public interface eSOSetZoomMode
    {
        int _SETZOOM                                     = 4112;
        int _ZOOMIN                                      = 4113;
        int _ZOOMOUT                                     = 4114;
        int _FITTOWIDTH                                  = 4115;
        int _FITTOHEIGHT                                 = 4116;
        int _FITTOORIGIN                                 = 4117;
        int _FITTOWHOLEPAGE                              = 4118;
    }

    public interface eSOSetScrollMode
    {
        int _SCROLL                                      = 4128;
        int _SCROLLUP                                    = 4129;
        int _SCROLLDOWN                                  = 4130;
        int _SCROLLLEFT                                  = 4131;
        int _SCROLLRIGHT                                 = 4132;
    }

    public interface eSOSetRotateMode
    {
        int _ROTATE                                      = 4144;
        int _ROTATECW                                    = 4145;
        int _ROTATECCW                                   = 4146;
    }

    /**
     * A default int 0 matches none of these values. SSNMovePage leaves nMode at 0 unless the
     * caller assigns one.
     */
    public interface eSOMovePageMode
    {
        int _SETPAGE                                     = 4096;
        int _FIRSTPAGE                                   = 4097;
        int _PREVPAGE                                    = 4098;
        int _NEXTPAGE                                    = 4099;
        int _LASTPAGE                                    = 4100;
    }

    public interface eSOSetBookmarkMode
    {
        int _USEBOOKMARK                                  = 4160;
        int _SETBOOKMARK                                  = 4161;
        int _APPLYBOOKMARK                                = 4162;
        int _REMOVEBOOKMARK                               = 4163;
    }

    /**
     * SSNThreadAction's constructor takes one of these three values as its mode.
     */
    public interface eSOControlMode
    {
        int _SUSPEND                                      = 0;
        int _RESUME                                       = 1;
        int _CANCEL                                       = 2;
    }


    public interface eSOFontType
    {
        int FONTTYPE_FILE                                 = 0;
        int FONTTYPE_MEMORY                               = 1;
    }

    /**
     * Bit flags that can be combined with OR. For example, _FATT_HIDDEN | _FATT_READONLY = 0x05,
     * and testing (attr & _FATT_DIR) != 0 finds directories. As a Java int literal, 0xFFFFFFFF is
     * -1, with all 32 bits set.
     */
    public interface eSO_FILE_ATTRIBUTE
    {
        int _FATT_NORMAL                                  = 0;
        int _FATT_HIDDEN                                  = 0x01;
        int _FATT_DIR                                     = 0x02;
        int _FATT_READONLY                                = 0x04;
        int _FATT_SYSTEM                                  = 0x08;

        int _FATT_FILEATTRIBUTE_MAX                       = 0xFFFFFFFF;
    }

    /**
     * SSNSetContext's constructor takes one of these four values as its mode.
     */
    public interface     eSOSetContextMode
    {
        int _CREATEOFFICECONTEXT                          = 0;
        int _DELETEOFFICECONTEXT                          = 1;
        int _SETOFFICECONTEXT                             = 2;
        int _GETOFFICECONTEXT                             = 3;
    }

    /**
     * Values 0 to 3 are plain states. The rest sit in bands at 0x10, 0x20, 0x30, 0x40 and 0x50,
     * and every value in the group is distinct.
     */
    public interface eSOSearchType
    {
        int FAIL_SEARCH                                   = 0;
        int MOVE_SEARCH                                   = 1;
        int NO_SEARCH                                     = 2;
        int PROGRESS_SEARCH                               = 3;
        int END_SEARCH                                    = 0x10;
        int CANCEL_SEARCH                                 = 0x11;
        int NEXTPAGE_SEARCH                               = 0x20;
        int LAST_SEARCH                                   = 0x30;
        int REPLACEALL_SEARCH                             = 0x31;
        int NOPREV_SEARCH                                 = 0x32;
        int REPLACE_SEARCH                                = 0x33;
        int REPLACEALL_EXCEED_LIMIT                       = 0x50;

        int SEND_SEARCH_RESULT                            = 0x40;
    }

    public interface eSOReplaceType
    {
        int NO_REPLACE                                    = 0;
        int ONE_REPLACE                                   = 1;
        int ALL_REPLACE                                   = 2;
    }

    /**
     * The codes are not contiguous: 10, 12 to 16 and 30 are unused, and DOC_EXT_MAX is 255. A new
     * type needs a value that is not already taken.
     */
    public interface eSODocExtensionType
    {
        int DOC_EXT_PPT                           = 1;
        int DOC_EXT_DOC                           = 2;
        int DOC_EXT_HWP                           = 3;
        int DOC_EXT_XLS                           = 4;
        int DOC_EXT_PDF                           = 5;
        int DOC_EXT_HTM                           = 6;
        int DOC_EXT_HTML                          = 7;
        int DOC_EXT_MHT                           = 8;
        int DOC_EXT_MHTML                         = 9;
        int DOC_EXT_TXT                           = 11;
        int DOC_EXT_DOCX                          = 17;
        int DOC_EXT_PPTX                          = 18;
        int DOC_EXT_XLSX                          = 19;
        int DOC_EXT_JPG                           = 20;
        int DOC_EXT_JPEG                          = 21;
        int DOC_EXT_BMP                           = 22;
        int DOC_EXT_GIF                           = 23;
        int DOC_EXT_PNG                           = 24;
        int DOC_EXT_TIF                           = 25;
        int DOC_EXT_TIFF                          = 26;
        int DOC_EXT_WMF                           = 27;
        int DOC_EXT_EMF                           = 28;
        int DOC_EXT_WBMP                          = 29;
        int DOC_EXT_WMZ                           = 31;
        int DOC_EXT_EMZ                           = 32;
        int DOC_EXT_ZIP                           = 33;
        int DOC_EXT_RAW                           = 34;
        int DOC_EXT_RTF                           = 35;

        int     DOC_EXT_MAX                 = 255;
    }

    /**
     * Four fit modes numbered from 1. MAX_SCREEN (255) lies outside that range.
     */
    public interface eSOScreenType
    {
        int FIT_ON_WIDTH                          = 1;
        int FIT_ON_HEIGHT                         = 2;
        int FIT_ON_ORIGINAL                       = 3;
        int FIT_ON_SCREEN                         = 4;

        int MAX_SCREEN                            = 255;
    }

    /**
     * _LOCALE_CANADIAN_FRENCH (33) appears out of numeric order in the source. The values 0 to 57
     * are each used exactly once, so the next free value is 58.
     */
    public interface     eSO_LOCALE_TYPE
    {
        int _LOCALE_UK_ENGLISH                   = 0;
        int _LOCALE_KOREAN                       = 1;
        int _LOCALE_BULGARIAN                    = 2;
        int _LOCALE_CROATIAN                     = 3;
        int _LOCALE_CZECH                        = 4;
        int _LOCALE_DANISH                       = 5;
        int _LOCALE_DUTCH                        = 6;
        int _LOCALE_FINNISH                      = 7;
        int _LOCALE_FRENCH                       = 8;
        int _LOCALE_GERMAN                       = 9;
        int _LOCALE_GREEK                        = 10;
        int _LOCALE_HUNGARIAN                    = 11;
        int _LOCALE_ICELANDIC                    = 12;
        int _LOCALE_ITALIAN                      = 13;
        int _LOCALE_MACEDONIAN_FYROM             = 14;
        int _LOCALE_NORWEGIAN                    = 15;
        int _LOCALE_POLISH                       = 16;
        int _LOCALE_PORTUGUESE                   = 17;
        int _LOCALE_ROMANIAN                     = 18;
        int _LOCALE_SERBIAN                      = 19;
        int _LOCALE_SLOVAK                       = 20;
        int _LOCALE_SLOVENIAN                    = 21;
        int _LOCALE_SPANISH                      = 22;
        int _LOCALE_SWEDISH                      = 23;
        int _LOCALE_TURKISH                      = 24;
        int _LOCALE_RUSSIAN                      = 25;
        int _LOCALE_ARABIC                       = 26;
        int _LOCALE_HEBREW                       = 27;
        int _LOCALE_S_CHINESE                    = 28;
        int _LOCALE_T_CHINESE_TW                 = 29;
        int _LOCALE_T_CHINESE_HK                 = 30;
        int _LOCALE_BRAZILIAN_PORTUGUESE         = 31;
        int _LOCALE_SPANISH_MEXICO               = 32;
        int _LOCALE_US_ENGLISH                   = 34;
        int _LOCALE_DUTCH_BELGIUM                = 35;
        int _LOCALE_ENGLISH_AUSTRAILIA           = 36;
        int _LOCALE_ENGLISH_CANADA               = 37;
        int _LOCALE_ENGLISH_IRELAND              = 38;
        int _LOCALE_FRENCH_SWITZERLAND           = 39;
        int _LOCALE_FRENCH_BELGIUM               = 40;
        int _LOCALE_GERMAN_SWITZERLAND           = 41;
        int _LOCALE_CANADIAN_FRENCH              = 33;
        int _LOCALE_ITALIAN_SWITZERLAND          = 42;
        int _LOCALE_RUSSIAN_ISRAEL               = 43;
        int _LOCALE_JAPANESE                     = 44;
        int _LOCALE_KAZAKHSTAN                   = 45;
        int _LOCALE_LITHUANIAN                   = 46;
        int _LOCALE_LATVIAN                      = 47;
        int _LOCALE_ESTONIAN                     = 48;
        int _LOCALE_VIETNAMES                    = 49;
        int _LOCALE_HEBREW2                      = 50;
        int _LOCALE_THAI                         = 51;
        int _LOCALE_INDONESIA                    = 52;
        int _LOCALE_MALAY                        = 53;
        int _LOCALE_FARSI                        = 54;
        int _LOCALE_UKRAINIAN                    = 55;
        int _LOCALE_SPANISH_SA                   = 56;
        int _LOCALE_URDU                         = 57;
    }

    /**
     * One bit per command, so commands can be combined. For example, ANNOTATION_CTRL_INSERT |
     * ANNOTATION_CTRL_TEXT = 0x05. SSNAnnotationControl stores the value it is given as nCmd.
     */
    public interface eSOAnnotationControl
    {
        int         ANNOTATION_CTRL_INSERT                          = 0x01;
        int         ANNOTATION_CTRL_MOVE                            = 0x02;
        int         ANNOTATION_CTRL_TEXT                            = 0x04;
        int         ANNOTATION_CTRL_DELETE                          = 0x08;
        int         ANNOTATION_CTRL_PLAY                            = 0x10;
    }

    /**
     * Status bits can be set together. For example, MODIFIED | SELECTED = 0x09, and (status &
     * ANNOTATION_STATUS_UNDO) != 0 tests one bit. NONE (0) means no bit is set.
     */
    public interface eSOAnnotationStatus
    {
        int         ANNOTATION_STATUS_NONE                          = 0x00;
        int         ANNOTATION_STATUS_MODIFIED                      = 0x01;
        int         ANNOTATION_STATUS_UNDO                          = 0x02;
        int         ANNOTATION_STATUS_REDO                          = 0x04;
        int         ANNOTATION_STATUS_SELECTED                      = 0x08;
        int         ANNOTATION_STATUS_CLICKED                       = 0x10;
        int         ANNOTATION_STATUS_MOVING                        = 0x20;
    }

    /**
     * Plain sequential values rather than bit flags, so they must not be ORed together.
     * SSNAnnotationType carries one of them.
     */
    public interface eSOAnnotationType
    {
        int         ANNOTATION_TYPE_NONE                            = 0;
        int         ANNOTATION_TYPE_MEMO                            = 1;
        int         ANNOTATION_TYPE_SCRIBBLE                        = 2;
        int         ANNOTATION_TYPE_ERASER                          = 3;
    }

    public interface eSOAnnotationPlay
    {
        int         ANNOTATION_STOP                                 = 0x00;
        int         ANNOTATION_PLAY                                 = 0x01;
    }

    /**
     * Plain values from 0 to 6.
     */
    public interface eSOPrintPaperSize
    {
        int 	_PRINT_CURRENT				= 0;
        int	    _PRINT_A4_72				= 1;
        int     _PRINT_A4_100				= 2;
        int     _PRINT_A4_150				= 3;
        int     _PRINT_A4_200				= 4;
        int	    _PRINT_A4_300				= 5;
        int     _PRINT_A4_600				= 6;
    }

    /**
     * SSNSetZoom's constructor takes one of these values as its third argument.
     */
    public interface eSOReleaseKeyMode
    {
        int	_ONLY_PRESS_KEY				= 0;
        int	_PRESS_KEY					= 1;
        int	_RELEASE_KEY				= 2;
    }

    /**
     * SSNInputAction's constructor takes one of these values as its mode.
     */
    public interface eSOInputAction
    {
        int         _INPUT_ACTION_DOWN                              = 0;
        int         _INPUT_ACTION_MOVE                              = 1;
        int         _INPUT_ACTION_UP                                = 2;
        int         _INPUT_ACTION_DBLCLK                            = 3;
        int         _INPUT_ACTION_LONGPRESS                         = 4;
        int         _INPUT_ACTION_CANCEL                            = 5;
    }

    public interface eSOPrintCalcMode
    {
        int		    CALC_SEPERATE_PRINT		= 0x100;
    }

    public interface eSOPrintMarginMode
    {
        int     PRINT_USE_MARGIN						= 0x10;
    }

    public interface eSOPrintPageDirection
    {
        int     PRINT_AUTO_ROTATE						= 0x100;
    }

    /**
     * Plain values from 0 to 2.
     */
    public interface eSOPrintOutputType
    {
        int 	PRINT_JPG_IMG				= 0;
        int 	PRINT_BMP_PTR				= 1;
        int 	PRINT_PNG_IMG				= 2;
    }

    /**
     * A static nested class, so unlike the inner classes below it can be created without an
     * SJInterface instance. Every field is an int, including the ones prefixed with b, so each one
     * is written and read with a single writeInt or readInt call.
     */
    public static class SOConfigInfo implements Parcelable
    {

        public int nCurPage;
        public int nTotalPages;
        public int bBGLoad;
        public int nZoomRatio;

        public int    nZoomInfo;
        public int    nScrollInfo;
        public int    nRotateAngle;
        public int    nMinZoom;
        public int    nMaxZoom;
        public int    nFitToWidthZoomValue;
        public int    nFitToHeightZoomValue;
        public int    nDocExtType;
        public int    nOnlyOnePage;
        public int				bShowAnnot;
        public int     bLandScape;

        /**
         * Leaves all 15 fields at 0. createSOConfigInfo returns an object built this way.
         */
        public SOConfigInfo(){

        }

        /**
         * Copies each of the 15 fields, and a null src throws NullPointerException. A new field
         * must also be copied here, or copies and clones will hold 0 for it.
         */
        public SOConfigInfo(SOConfigInfo src) {
            nCurPage = src.nCurPage;
            nTotalPages = src.nTotalPages;
            bBGLoad = src.bBGLoad;
            nZoomRatio = src.nZoomRatio;
            nZoomInfo = src.nZoomInfo;
            nScrollInfo = src.nScrollInfo;
            nRotateAngle = src.nRotateAngle;
            nMinZoom = src.nMinZoom;
            nMaxZoom = src.nMaxZoom;
            nFitToWidthZoomValue = src.nFitToWidthZoomValue;
            nFitToHeightZoomValue = src.nFitToHeightZoomValue;
            nDocExtType = src.nDocExtType;
            nOnlyOnePage = src.nOnlyOnePage;
            bShowAnnot = src.bShowAnnot;
            bLandScape = src.bLandScape;
        }

        // Field order must match writeToParcel.
        protected SOConfigInfo(Parcel in) {

            nCurPage = in.readInt();
            nTotalPages = in.readInt();
            bBGLoad = in.readInt();
            nZoomRatio = in.readInt();
            nZoomInfo = in.readInt();
            nScrollInfo = in.readInt();
            nRotateAngle = in.readInt();
            nMinZoom = in.readInt();
            nMaxZoom = in.readInt();
            nFitToWidthZoomValue = in.readInt();
            nFitToHeightZoomValue = in.readInt();
            nDocExtType = in.readInt();
            nOnlyOnePage = in.readInt();
            bShowAnnot = in.readInt();
            bLandScape = in.readInt();
        }

        /**
         * Builds the copy through the copy constructor rather than Object.clone. The class
         * therefore needs no Cloneable, CloneNotSupportedException never arises, and the return
         * type narrows to SOConfigInfo.
         */
        @Override
        public SOConfigInfo clone (){

            return new SOConfigInfo(this);
        }

        /**
         * 0 because the parcel holds only ints and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the 15 fields in a fixed order that the Parcel constructor reads back. A Parcel
         * carries no field names, so reordering or inserting a field here without the same change
         * there shifts every later value. For example, swapping the writes of nMinZoom and
         * nMaxZoom swaps the two on read. The flags argument is ignored.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeInt(nCurPage);
            dest.writeInt(nTotalPages);
            dest.writeInt(bBGLoad);
            dest.writeInt(nZoomRatio);
            dest.writeInt(nZoomInfo);
            dest.writeInt(nScrollInfo);
            dest.writeInt(nRotateAngle);
            dest.writeInt(nMinZoom);
            dest.writeInt(nMaxZoom);
            dest.writeInt(nFitToWidthZoomValue);
            dest.writeInt(nFitToHeightZoomValue);
            dest.writeInt(nDocExtType);
            dest.writeInt(nOnlyOnePage);
            dest.writeInt(bShowAnnot);
            dest.writeInt(bLandScape);
        }

        /**
         * Android finds this public static field by name to rebuild objects from a Parcel.
         * newArray returns an array whose slots are all null.
         */
        public static final Parcelable.Creator<SOConfigInfo> CREATOR
                = new Parcelable.Creator<SOConfigInfo>() {
            public SOConfigInfo createFromParcel(Parcel in) {
                return new SOConfigInfo(in);
            }

            public SOConfigInfo[] newArray(int size) {
                return new SOConfigInfo[size];
            }
        };
    }


    /**
     * An inner, non-static class, so each instance holds a reference to an enclosing SJInterface
     * and can only be created through one, as SSNGetScreenPos does. All eight fields start at 0.
     */
    public class SOScreenInfo
    {
        public int    nX;
        public int    nY;
        public int    nWidth;
        public int    nHeight;
        public int    nMapX;
        public int    nMapY;
        public int    nMapWidth;
        public int    nMapHeight;

        public SOScreenInfo(){

        }
    }

    /**
     * Holds four int edges, and is an inner class like SOScreenInfo. It is separate from
     * android.graphics.Rect, which SSNAnnotationControl uses.
     */
    public class SOIRect
    {
        public int left,top,right,bottom;
    }

    /**
     * Assigned once in the constructor and never reassigned here. It is protected, and its type
     * matches the first parameter of SJBeginNative.
     */
    protected SJDelegate mDelegate;

    /**
     * Every SSN class is inner, so code outside SJInterface creates one as instance.new
     * SSNAnnotationSave(...). This constructor sets nType to MSG_ANNOTATION_SAVE (33) and stores
     * both arguments as given.
     */
    public class SSNAnnotationSave extends SSNBaseAction {

        public String szFilePath;
        public int nModifier;
        public SSNAnnotationSave(String szFilePath, int nModifier){
            this.nType = eSODoActionType.MSG_ANNOTATION_SAVE;
            this.szFilePath = szFilePath;
            this.nModifier = nModifier;
        }
    }

    /**
     * nType defaults to 0, which equals MSG_LOAD_ENGINE. A subclass constructor that does not
     * assign nType is therefore routed as a load-engine request by SJDoAction(SSNBaseAction).
     */
    public class SSNBaseAction implements eSODoActionType {
        public int nType;
    }

    /**
     * nBits is always set to 16 whatever the arguments are. Width, height and dpi are stored
     * unchecked.
     */
    public class SSNLoadEngine extends SSNBaseAction {

        public int nBits;
        public int nWidth;
        public int nHeight;
        public int nDpi;
        public SSNLoadEngine(int w, int h, int dpi){
            this.nType = MSG_LOAD_ENGINE;
            this.nBits = 16;
            this.nWidth = w;
            this.nHeight = h;
            this.nDpi = dpi;
        }
    }

    public class SSNThreadAction extends SSNBaseAction {

        public int nMode;
        /**
         * No range check is made, so any int is stored as nMode. The expected values are those of
         * eSOControlMode.
         */
        public SSNThreadAction(int eSOControlMode){
            this.nType = MSG_THREAD_ACTION;
            this.nMode = eSOControlMode;
        }
    }

    public class SSNUnloadEngine extends SSNBaseAction {

        public int nMode;
        /**
         * nMode is always 1 for this request.
         */
        public SSNUnloadEngine(){
            this.nType = MSG_UNLOAD_ENGINE;
            this.nMode = 1;
        }
    }

    /**
     * The constructor fills the path, buffer, size, screen dimensions and landscape value.
     * szPassword stays null, and nCodePage and nMaxPagesToCache stay 0 until the caller assigns
     * them.
     */
    public class SSNOpenDocument extends SSNBaseAction {

        public String szFilePath;
        public String szPassword;
        public byte[] pBuffer;
        public int nBufferSize;
        public int nCodePage;
        public int nScreenWidth;
        public int nScreenHeight;
        public int bLandScape;
        public int nMaxPagesToCache;

        /**
         * nBufSize is stored separately and not checked against pBuf.length. pBuf is kept by
         * reference, so later writes to that array are visible through this action.
         */
        public SSNOpenDocument(String filePath, byte[] pBuf, int nBufSize, int w, int h, int a_bLandScape){
            this.nType = MSG_OPEN_DOCUMENT;
            this.szFilePath = filePath;
            this.pBuffer = pBuf;
            this.nBufferSize = nBufSize;
            this.nScreenWidth = w;
            this.nScreenHeight = h;
            this.bLandScape = a_bLandScape;
        }
    }

    public class SSNCloseDocument extends SSNBaseAction {

        public int bSavePrevDoc;
        /**
         * bSavePrevDoc stays 0 unless it is set after construction.
         */
        public SSNCloseDocument(){
            this.nType = MSG_CLOSE_DOCUMENT;
        }
    }

    public class SSNMovePage extends SSNBaseAction {

        public int nMode;
        public int nPage;
        /**
         * Only the page number is set. nMode stays 0, which is none of the eSOMovePageMode values
         * (4096 to 4100).
         */
        public SSNMovePage(int a_nPage){
            this.nType = MSG_MOVE_PAGE;
            this.nPage = a_nPage;
        }
    }

    /**
     * bHaveZoomCenter, the zoom center, bStepByStep and nSx, nSy, nEx and nEy all stay 0 until the
     * caller sets them after construction.
     */
    public class SSNSetZoom extends SSNBaseAction {

        public int nMode;
        public int nScale;
        public int nReleaseKeyMode;
        public int nZoomCenterX;
        public int nZoomCenterY;
        public int bStepByStep;
        public int bHaveZoomCenter;
        public int nSx;
        public int nSy;
        public int nEx;
        public int nEy;

        /**
         * The mode and release-key values are stored without validation. They are expected to come
         * from eSOSetZoomMode and eSOReleaseKeyMode.
         */
        public SSNSetZoom(int eSOSetZoomMode, int a_nScale, int eSOReleaseKeyMode){
            this.nType = MSG_SET_ZOOM;
            this.nMode = eSOSetZoomMode;
            this.nScale = a_nScale;
            this.nReleaseKeyMode = eSOReleaseKeyMode;
        }
    }

    public class SSNSetScroll extends SSNBaseAction {

        public int nMode;
        public int nScrollFactor;
        public int nReleaseKeyMode;
        public int xOffset;
        public int yOffset;

        /**
         * Sets only nType. nMode stays 0, which is none of the eSOSetScrollMode values (4128 to
         * 4132), and the factor and offsets stay 0 until assigned.
         */
        public SSNSetScroll(){
            this.nType = MSG_SET_SCROLL;
        }
    }

    public class SSNSetBookmark extends SSNBaseAction {

        public int nMode;
        public String szFilePath;
        public int bAll;
        public int bUse;
        /**
         * Sets only nType. nMode stays 0, which is none of the eSOSetBookmarkMode values (4160 to
         * 4163), and szFilePath stays null.
         */
        public SSNSetBookmark(){
            this.nType = MSG_SET_BOOKMARK;
        }
    }

    public class SSNPrintDocument extends SSNBaseAction {

        public int nPaperSize;
        public int nStartPage;
        public int nEndPage;
        public String szFilePath;
        public int nWidth;
        public int nHeight;
        public int nPrintOptions;

        /**
         * The explicit super() matches the implicit call. All print fields stay 0 or null until
         * assigned.
         */
        public SSNPrintDocument(){
            super();
            this.nType = MSG_PRINT_DOCUMENT;
        }
    }

    public class SSNChangeScreen extends SSNBaseAction {

        public int nScreenBufferType;
        public int nWidth;
        public int nHeight;
        public int bLandScape;
        public int nRotate;
        public int bCheckSuspend;
        /**
         * nScreenBufferType, nRotate and bCheckSuspend stay 0 until assigned.
         */
        public SSNChangeScreen(int w, int h, int a_bLandScape){
            super();
            this.nType = MSG_CHANGE_SCREEN;
            this.nWidth = w;
            this.nHeight = h;
            this.bLandScape = a_bLandScape;
        }
    }

    public class SSNSearchWord extends SSNBaseAction {

        public String pStrFind;
        public int nCase;
        public int nDirUp;
        public int nMatchWord;
        public int nStartPage;
        public int nExtraMode;

        /**
         * nStartPage and nExtraMode stay 0 until the caller sets them.
         */
        public SSNSearchWord(String findString, boolean bForward, boolean bMatchCase, boolean bMatchWord){
            super();
            this.nType = MSG_SEARCH_WORD;
            this.pStrFind = findString;
            // The direction is inverted: bForward == true stores 0 and false stores 1. For
            // example, ("abc", true, false, true) gives nDirUp 0, nCase 0 and nMatchWord 1.
            this.nDirUp = bForward? 0:1;
            // Each boolean option is stored as an int, 1 for true and 0 for false.
            this.nCase = bMatchCase? 1:0;
            this.nMatchWord = bMatchWord? 1:0;
        }
    }

    public class SSNSearchEnd extends SSNBaseAction {

        public int nMode;
        public int bUnDraw;

        /**
         * nMode and bUnDraw stay 0 until assigned.
         */
        public SSNSearchEnd(){
            super();
            this.nType = MSG_SEARCH_END;
        }
    }

    public class SSNTimer extends SSNBaseAction {

        public int nReserved;

        /**
         * nReserved stays 0.
         */
        public SSNTimer(){
            super();
            this.nType = MSG_TIMER;
        }
    }

    public class SSNPageThumbnail extends SSNBaseAction {

        public int nPage;
        public int nWidth;
        public int nHeight;
        public String szOutputPath;
        public int nSaveMode;

        /**
         * nPage, nWidth, nHeight and nSaveMode stay 0 until assigned.
         */
        public SSNPageThumbnail(){
            super();
            this.nType = MSG_PAGETHUMBNAIL;
            this.szOutputPath = "";
        }
    }

    public class SSNFlickAction extends SSNBaseAction {

        public int nVelocityX;
        public int nVelocityY;
        public int nExtraMode;

        /**
         * Both velocities and nExtraMode stay 0 until assigned.
         */
        public SSNFlickAction(){
            super();
            this.nType = MSG_FLICK_ACTION;
        }
    }

    public class SSNInputAction extends SSNBaseAction {

        public int nMode;
        public int xPos;
        public int yPos;
        public int wModifiers;
        public int bOnlyText;
        public int nSide;

        /**
         * The mode is expected to come from eSOInputAction. bOnlyText and nSide stay 0 until
         * assigned.
         */
        public SSNInputAction(int a_nMode, int a_xPos, int a_yPos, int a_wModifiers){
            super();
            this.nType = MSG_INPUT_ACTION;
            this.nMode = a_nMode;
            this.xPos = a_xPos;
            this.yPos = a_yPos;
            this.wModifiers = a_wModifiers;
        }
    }

    public class SSNGetConfig extends SSNBaseAction {

        public SOConfigInfo info;

        /**
         * info is allocated here, so it is non-null from the start, and all of its fields are 0
         * until something writes to them.
         */
        public SSNGetConfig(){
            this.info = new SOConfigInfo();
            this.nType = MSG_GET_CONFIG;
        }
    }

    public class SSNGetScreenPos extends SSNBaseAction {

        public SOScreenInfo info;

        /**
         * new SOScreenInfo() is bound to the same enclosing SJInterface instance as this action.
         */
        public SSNGetScreenPos(){
            info = new SOScreenInfo();
            this.nType = MSG_GET_SCREENPOS;
        }
    }

    public class SSNSetContext extends SSNBaseAction {

        public int nMode;
        public int pInHandle;
        public int pOutHandle;

        /**
         * pInHandle and pOutHandle are plain ints that stay 0 until assigned.
         */
        public SSNSetContext(int mode){
            super();
            this.nType = MSG_SET_CONTEXT;
            this.nMode = mode;
        }
    }

    public class SSNLoadFile extends SSNBaseAction {

        public String szFilePath;
        public String pDocumentInfo;

        /**
         * Both strings are stored as given, including null.
         */
        public SSNLoadFile(String openFilePath, String documentInfo){
            super();
            this.nType = MSG_LOAD_FILE;
            this.szFilePath = openFilePath;
            this.pDocumentInfo = documentInfo;
        }
    }

    public class SSNInsertAnnotation extends SSNBaseAction {

        public String pAnnotationInfo;

        /**
         * The annotation string is stored as given.
         */
        public SSNInsertAnnotation(String annotationInfo){
            super();
            this.nType = MSG_INSERT_ANNOTATION;
            this.pAnnotationInfo = annotationInfo;
        }
    }

    public class SSNGetDocumentInfo extends SSNBaseAction {

        /**
         * Carries nothing besides nType.
         */
        public SSNGetDocumentInfo(){
            super();
            this.nType = MSG_GET_DOCUMENT_INFO;
        }
    }

    public class SSNGetSheetNameList extends SSNBaseAction {

        /**
         * szSheetNameList stays null until something assigns it.
         */
        public String[] szSheetNameList;

        public SSNGetSheetNameList(){
            super();
            this.nType = MSG_GET_SHEETNAME_LIST;
        }
    }

    public class SSNAnnotationDocument extends SSNBaseAction {

        public String szFilePath;

        /**
         * The path is stored as given.
         */
        public SSNAnnotationDocument(String saveFilePath){
            super();
            this.nType = MSG_ANNOTATION_DOCUMENT;
            this.szFilePath = saveFilePath;
        }
    }

    public class SSNAnnotationMode extends SSNBaseAction {

        public int bEnable;
        public int nMemoResWidth;
        public int nMemoResHeight;

        /**
         * The parameters share the field names, so this. is needed to reach the fields. bEnable is
         * an int, not a boolean.
         */
        public SSNAnnotationMode(int bEnable, int nMemoResWidth, int nMemoResHeight){
            super();
            this.nType = MSG_ANNOTATION_MODE;
            this.bEnable = bEnable;
            this.nMemoResWidth = nMemoResWidth;
            this.nMemoResHeight = nMemoResHeight;
        }
    }

    public class SSNAnnotationType extends SSNBaseAction {

        public int nAnnotationType;

        /**
         * The value is expected to come from eSOAnnotationType and is stored unchecked.
         */
        public SSNAnnotationType(int nAnnotationType){
            super();
            this.nType = MSG_ANNOTATION_TYPE;
            this.nAnnotationType = nAnnotationType;
        }
    }

    public class SSNAnnotationStyle extends SSNBaseAction {

        public int nLineStyle;
        public int nLineWidth;
        public int nLineColor;
        public int nFillColor;

        /**
         * All four style fields stay 0 until assigned.
         */
        public SSNAnnotationStyle(){
            super();
            this.nType = MSG_ANNOTATION_STYLE;
        }
    }

    public class SSNAnnotationFreedraw extends SSNBaseAction {

        /**
         * MAX is a compile-time constant, which is why an inner class may declare it static. The
         * constructor does not compare nCount or the array lengths against it.
         */
        public static final int MAX = 100;

        public int nCnt;
        public int[] nX;
        public int[] nY;
        public int[] nTime;
        public int[] nPressure;

        /**
         * The arrays are kept by reference, and nCount is not checked against their lengths. For
         * example, 5-element arrays with nCount 3 are stored as they are. nTime and nPressure stay
         * null.
         */
        public SSNAnnotationFreedraw(int[] xPoints, int[] yPoints, int nCount){
            super();
            this.nType = MSG_ANNOTATION_FREEDRAW;
            nX = xPoints;
            nY = yPoints;
            nCnt = nCount;
        }
    }

    public class SSNAnnotationExport extends SSNBaseAction {

        public String szFilePath;

        /**
         * Stores the path as given.
         */
        public SSNAnnotationExport(String szFilePath){
            super();
            this.szFilePath = szFilePath;
        }
    }

    public class SSNAnnotationControl extends SSNBaseAction {

        public int nCmd;
        public int nSubCmd;
        public String szText;
        public Rect rect;

        /**
         * The command is expected to come from eSOAnnotationControl. nSubCmd stays 0, and szText
         * and rect stay null until assigned.
         */
        public SSNAnnotationControl(int eSOAnnotationControl){
            super();
            this.nType = MSG_ANNOTATION_CONTROL;
            this.nCmd = eSOAnnotationControl;
        }
    }

    // Dispatches the action to the native engine using its own message type.
    public int SJDoAction(SSNBaseAction pAction)
    {
        // A null pAction throws NullPointerException on the nType read, before the native call.
        // Overload resolution selects the native SJDoAction(int, SSNBaseAction).
        return SJDoAction(pAction.nType, pAction);
    }

    /**
     * Builds an SSNGetConfig only to take its freshly allocated info. The action is never
     * dispatched, so every field of the returned object is 0. This needs an instance because
     * SSNGetConfig is an inner class.
     */
    public SOConfigInfo createSOConfigInfo(){
        SSNGetConfig param = new SSNGetConfig();
        return param.info;
    }

    /**
     * Runs before any subclass constructor body, so every instance has its own SJDelegate before
     * subclass code runs.
     */
    public SJInterface(){
        mDelegate = new SJDelegate();
        // Registers this instance with the delegate before the constructor returns.
        mDelegate.setActionDelegate(this);
    }

    /**
     * Protected, so only this class, its subclasses and its package can call it. It receives a
     * delegate and an SJImageUtil.
     */
    protected native void SJBeginNative(SJDelegate delegate,
                                        SJImageUtil imageUtil);
    /**
     * The JVM binds each native method to its library symbol at the first call. If the symbol is
     * missing, that call throws UnsatisfiedLinkError.
     */
    public native void SJSetLocale(int locale);
    public native void SJSetTempFolderPath(final String folderPath);
    public native void SJSetBookmarkPath(final String filePath);

    /**
     * Takes the message code separately from the object. A direct call can therefore pass an aCmd
     * that differs from aInfo.nType, whereas the one-argument overload always passes the object's
     * own nType.
     */
    public native int SJDoAction(final int aCmd, final SSNBaseAction aInfo);
    public native void SJSetHeapSize(int aHeapSize);
}
