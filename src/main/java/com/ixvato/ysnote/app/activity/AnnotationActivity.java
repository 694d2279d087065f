/*
 * Hosts an annotation editor over a background image: strokes are drawn or erased on an
 * AnnotationView, text notes are placed on an AnnotationTextView linked to it, and a pop-up menu,
 * a style panel and undo/redo buttons drive both views. The intent extras decide whether a new
 * annotation is started or the raw data of the currently handled YNContents is parsed back into
 * strokes and notes. setMode keeps the tool buttons, the undo/redo buttons and both views' modes
 * in step, and the views call back through the listener interfaces to change mode, report
 * undo/redo state, hide the menu or end the activity. Saving is posted through a Handler, then
 * writes background, annotated and sharing PNGs plus serialized raw data into the YNContents
 * before finishing with RESULT_OK.
 */
package com.ixvato.ysnote.app.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.droid4you.util.cropimage.Util;
import com.ixvato.types.AttachmentType;
import com.ixvato.utils.SDateUtils;
import com.ixvato.utils.SLog;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.SherlockFragmentActivityBase;
import com.ixvato.ysnote.app.dialog.BaseDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.utils.RecycleUtils;
import com.ixvato.ysnote.utils.StrokeManager;
import com.ixvato.ysnote.utils.YsNoteUtils;
import com.ixvato.ysnote.view.AnnotationGestureDetector;
import com.ixvato.ysnote.view.AnnotationTextView;
import com.ixvato.ysnote.view.AnnotationView;
import com.ixvato.ysnote.view.ScrapPostIt;
import com.ixvato.ysnote.view.ScrapStyleView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Registers itself as click listener for every button and as the callback target of the style
 * panel and both annotation views, so all user input funnels back into setMode and the show/hide
 * helpers below.
 */
public class AnnotationActivity extends SherlockFragmentActivityBase implements
        View.OnClickListener,
        AnnotationGestureDetector.OnGestureStatusChanged,
        ScrapStyleView.OnStyleChangedListener,
        AnnotationView.OnStatusChangedListener,
        AnnotationTextView.OnModeChangedListener,
        AnnotationView.OnTerminatedListener {
    
    private static final String TAG = "AnnotationActivity";
    
    /**
     * Extras key holding the AttachmentType as an int, turned back into the enum with
     * AttachmentType.getValue in onCreate.
     */
    public static final String KEY_ATTACHMENT_TYPE = "attachment_type";
    /**
     * Extras key holding an ENTER_TYPE; onCreate casts the extra directly, so the caller must put
     * the enum itself (enums are Serializable), not an ordinal or name.
     */
    public static final String KEY_ENTER_TYPE = "enter_type";

    /**
     * TO_CREATE starts from an empty annotation in draw mode; TO_MODIFY rebuilds strokes and notes
     * from the stored raw data and starts in panning mode.
     */
    public enum ENTER_TYPE{
        TO_CREATE,
        TO_MODIFY
    };
    
    private BitmapDrawable mImageDrawable = null;

    private AnnotationView mAnnotationView = null;

    private AnnotationTextView mAnnotationTextView = null;

    private ENTER_TYPE mEnterType = ENTER_TYPE.TO_CREATE;

    private Button mUndoBtn = null;
   
    private Button mRedoBtn = null;

    private Button mPanningBtn = null;
    
    private Button mOptionIcon = null;

    private View mScrapMenu = null;

    private Button mDrawBtn = null;

    private Button mTextBtn = null;

    private Button mEraseBtn = null;

    private Button mColorArea = null;

    private ScrapStyleView mStyleView = null;
    private AttachmentType mType;
    /**
     * When true, showStyleView and hideStyleView run scale and alpha animations; when false the
     * style panel's visibility switches at once.
     */
    public boolean mUseAnimation = true;

    public final int mMenuDuration = 250;

    /**
     * Length in milliseconds of each of the style panel's scale and alpha animations.
     */
    public final int mStyleViewDuration = 300;

    private int mMode = SCRAP_MODE_NONE;
    
    /**
     * Mode that was active before the last change made by setMode; closePostIt returns to it, so
     * leaving text mode restores the earlier tool.
     */
    private int mPreMode = SCRAP_MODE_NONE;
    
    private final int MSG_SET_NORMAL_MODE = 1;

    private final int MSG_SET_ERASE_MODE = 2;

    /**
     * Message ids handled by mHandler: undo/redo status queries and saving are both deferred
     * through it.
     */
    private final int MSG_UPDATE_UNDOREDO_STATUS = 3;
    
    private final int MSG_SAVE_OUTPUT = 4;
    
    /**
     * Content record being edited, taken from YNContents.getHandlingContents; it supplies the raw
     * data to load and the output paths, and receives the new raw data and modification date on
     * save.
     */
    private YNContents mContents = null;
    
    private ContentResolver mContentResolver = null;

    public static final int ON_CHANGE_COLOR_BUTTON = 1;

    public static final int ON_CHANGE_COLOR_PICKER = 2;

    public static final int ON_CHANGE_BRUSH_WIDTH = 3;
    
    public static final int ON_CHANGE_UNDOREDO_STATUS = 4;

    /**
     * Tool modes, also passed to both views through their setMode; NONE is only the starting
     * value, so the first setMode call from initResources always runs its full update.
     */
    public static final int SCRAP_MODE_NONE = 0;

    public static final int SCRAP_MODE_DRAW = 1;

    public static final int SCRAP_MODE_TEXT = 2;

    public static final int SCRAP_MODE_ERASE = 3;
    public static final int SCRAP_MODE_PANNING = 4;
    
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.view_annotation);

        initializeActionBar(null, R.drawable.ys_bar_back_selector);
        
        Bundle data = getIntent().getExtras();
        // Bundle.get returns Object, so a missing extra gives null here and a value of another
        // type throws ClassCastException.
        mEnterType = (ENTER_TYPE)data.get(KEY_ENTER_TYPE);
        mType = AttachmentType.getValue(data.getInt(KEY_ATTACHMENT_TYPE));
        
        mContents = YNContents.getHandlingContents();
        
        // initResources must run after mEnterType is read, because it passes the enter type to the
        // annotation view and picks the starting mode from it.
        initResources();
        
        if(mEnterType == ENTER_TYPE.TO_MODIFY){
            StrokeManager strokeManager = new StrokeManager();
            ArrayList<ScrapPostIt> postItList = new ArrayList<ScrapPostIt>();
            // parseRawData fills the stroke manager and note list from the stored raw data; when
            // it returns false a toast is shown and finish is requested.
            if(YsNoteUtils.parseRawData(mContents.getRawData(), strokeManager, postItList, this) == false){
                Toast.makeText(this, R.string.error_msg_fail_to_load, Toast.LENGTH_LONG).show();
                finish();
            }
            strokeManager.setFixedIndex(strokeManager.size());
            mAnnotationView.setStrokeManager(strokeManager);
            mAnnotationTextView.setPostItList(postItList);
        }else{
            if(mType == AttachmentType.DOCUMENT){
                // New document annotations take the view offset from the OffsetX and OffsetY
                // extras; Bundle.getInt returns 0 for a missing key.
                mAnnotationView.setOffset(data.getInt("OffsetX"), data.getInt("OffsetY"));
            }
        }

    }

    /**
     * Looks up every control, wires its callbacks to this activity and links the text view into
     * the annotation view; the starting mode is set last because setMode touches the buttons and
     * both views, which must exist by then.
     */
    private void initResources() {

        mAnnotationView = (AnnotationView)findViewById(R.id.scrap_annotation_view);
        mAnnotationView.setOnStatusChangedListener(this);
        mAnnotationView.setOnTerminatedListener(this);
        mAnnotationView.setEnterType(mEnterType);
        
        mAnnotationTextView = (AnnotationTextView)findViewById(R.id.scrap_annotation_text_view);
        mAnnotationTextView.setOnModeChangedListener(this);
        
        mAnnotationView.setTextView(mAnnotationTextView);

        mUndoBtn = (Button)findViewById(R.id.scrap_undo);
        mUndoBtn.setOnClickListener(this);
        mRedoBtn = (Button)findViewById(R.id.scrap_redo);
        mRedoBtn.setOnClickListener(this);
        mPanningBtn = (Button) findViewById(R.id.btnPanning);
        mPanningBtn.setOnClickListener(this);
        mOptionIcon = (Button)findViewById(R.id.scrap_option_icon);
        mOptionIcon.setOnClickListener(this);
        mScrapMenu = findViewById(R.id.scrap_menu);

        mDrawBtn = (Button)findViewById(R.id.scrap_draw);
        mDrawBtn.setOnClickListener(this);
        mTextBtn = (Button)findViewById(R.id.scrap_text);
        mTextBtn.setOnClickListener(this);
        mEraseBtn = (Button)findViewById(R.id.scrap_erase);
        mEraseBtn.setOnClickListener(this);
        mColorArea = (Button)findViewById(R.id.scrap_style);
        mColorArea.setOnClickListener(this);

        mStyleView = (ScrapStyleView)findViewById(R.id.scrap_style_view);
        mStyleView.initResources();
        mStyleView.setOnStyleChangedListener(this);
        
        // Returning true consumes touches that reach the panel itself, so they do not fall through
        // to the annotation views beneath it.
        mStyleView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SLog.d("ScrapStyleView::onTouch");
                return true;
            }
        });
        
        mContentResolver = this.getContentResolver();
        
        // Existing annotations open in panning mode and new ones in draw mode.
        if(mEnterType == ENTER_TYPE.TO_MODIFY)
            setMode(SCRAP_MODE_PANNING);
        else
            setMode(SCRAP_MODE_DRAW);
        
        mOptionIcon.setBackgroundResource(R.drawable.ys_bt_option_draw_icon_selector);
    }
    
    /**
     * Only for a new annotation, removes the scrap book image file at the handled contents' path;
     * called on the paths that leave without saving, while an existing annotation keeps its image.
     */
    private void deleteScrapBookImage(){
        if(mEnterType == ENTER_TYPE.TO_CREATE){
            YNContents contents = YNContents.getHandlingContents();
            File img = new File(contents.getScrapBookImagePath());
            
            if(img.exists())
                img.delete();
        }
    }
    
    @Override
    protected void onDestroy() {
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
     
        super.onDestroy();
    }

    @Override
    protected void saveOrLoadProperties(boolean bSave, Bundle data) {
    }
    


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the ActionBar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_annotation_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // The home case has no break, so after onBackPressed it also runs the default branch and
        // the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                //Do not add additional action due to onBackPressed()
            default:
                result = super.onOptionsItemSelected(item);
                break;

            // OK first closes an open text note keeping its text, else dismisses a visible style
            // panel, and only saves when neither is showing, so one press finishes one step.
            case R.id.annotation_ok:
                if (mMode == SCRAP_MODE_TEXT) {
                    closePostIt(true);
                } else {
                    if(isShownStyleView()) {
                        hideStyleView();
                    } else {
                        onSaveClicked();
                    }
                }

                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer per press: an open note is closed discarding its text, then the
        // style panel is hidden, then the menu; only with none of them open does it ask about
        // saving or leave.
        if (mMode == SCRAP_MODE_TEXT) {
            closePostIt(false);
            return;
        }

        if(isShownStyleView()){
            hideStyleView();
            
        }else if(isShownMenu()){
            hideMenu();
            showOptionIcon();
            
        }else if(mAnnotationTextView.isEdited() || mUndoBtn.getVisibility()==View.VISIBLE || mRedoBtn.getVisibility()==View.VISIBLE){
            BaseDialog dialog = new BaseDialog(this, getString(R.string.save_scrap), null, null);
            // Right button saves through the deferred save; left button discards, deleting a newly
            // created scrap book image, then finishes.
            OnDialogClickListener listener = new OnDialogClickListener() {
                
                @Override
                public boolean onClickRightButton() {
                    onSaveClicked();
                    return true;
                }
                
                @Override
                public boolean onClickLeftButton() {
                    deleteScrapBookImage();
                    finish();
                    return true;
                }
            };
            dialog.setOnDialogClickListener(listener);
            dialog.show();
            
        }else{
            deleteScrapBookImage();
            super.onBackPressed();
        }
        
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        switch(keyCode) {
            default:
                result = super.onKeyUp(keyCode, event);
                break;

            // Only toggles when one of the two is showing; with neither shown (for example during
            // panning after the menu was hidden) the key is still consumed but does nothing.
            case KeyEvent.KEYCODE_MENU:
                // Toggle between the option icon and the scrap menu.
                if(isShownOptionIcon()) {
                    hideOptionIcon();
                    showMenu();
                } else if(isShownMenu()) {
                    hideMenu();
                    showOptionIcon();
                }
                
                result = true;

                break;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        // Undo, redo, option icon, text, style and the repeat-press paths return early; panning
        // and a real switch to draw or erase break out and end by closing the menu and showing the
        // option icon.
        switch (view.getId()) {
            case R.id.scrap_undo:
                mAnnotationView.undoAnnotation();
                mAnnotationView.invalidate();
                return;

            case R.id.scrap_redo:
                mAnnotationView.redoAnnotation();
                mAnnotationView.invalidate();
                return;

            case R.id.scrap_option_icon:
                hideOptionIcon();
                showMenu();
                return;  
                
            case R.id.btnPanning:
                // A second press on a selected panning button turns panning off into draw mode;
                // otherwise draw mode's panel, menu and option icon are put away, or an open note
                // is closed keeping its text, before switching to panning.
                if (mPanningBtn.isSelected()) {
                    setMode(SCRAP_MODE_DRAW);
                } 
                else {                    
                    if(mMode == SCRAP_MODE_DRAW){
                        showStyleView(false);
                        hideMenu();
                        hideOptionIcon();
                    }
                    else if(mMode == SCRAP_MODE_TEXT) {
                        closePostIt(true);
                    }
                    
                    setMode(SCRAP_MODE_PANNING);
                }
                
                break;

            case R.id.scrap_draw:
                // If current mode is SCRAP_MODE_DRAW, hide StyleBar.
                if (mMode == SCRAP_MODE_DRAW) {
                    showStyleView(false);
                    hideMenu();
                    showOptionIcon();
                    return;
                } else if (mMode == SCRAP_MODE_TEXT) {
                    return;
                }

                setMode(SCRAP_MODE_DRAW);

                break;

            case R.id.scrap_text:
                if(mMode == SCRAP_MODE_TEXT) {
                    return;
                }
                
                // openPostIt switches to text mode, so mPreMode records the current tool for
                // closePostIt to restore.
                hideMenu();
                showOptionIcon();
                openPostIt();               
                
                return;

            case R.id.scrap_erase:
                // If current mode is SCRAP_MODE_ERASE, hide StyleBar.
                if (mMode == SCRAP_MODE_ERASE) {
                    showStyleView(false);
                    hideMenu();
                    showOptionIcon();
                    return;
                } else if (mMode == SCRAP_MODE_TEXT) {
                    return;
                }

                setMode(SCRAP_MODE_ERASE);

                break;

            case R.id.scrap_style:
                if (mMode != SCRAP_MODE_TEXT) {
                    // Toggles the style panel except in text mode, where the press is ignored.
                    showStyleView(mStyleView.isShown() ? false : true);
                }
                return;

            default:
                break;
        }

        hideMenu();
        showOptionIcon();
    }

    @Override
    public void onHideMenu() {
        // Gesture callback: the style panel vanishes without waiting for its fade, and an open
        // menu is swapped back for the option icon.
        if(isShownStyleView())
            hideStyleViewImmediately();
        
        if(isShownMenu()){
            hideMenu();
            showOptionIcon();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        SLog.d("AnnotationActivity::onPhotoTap");
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        SLog.d("AnnotationActivity::onViewTap");
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
            int oldScrollY) {
        SLog.d("AnnotationActivity::onScrollChanged");
    }

    /**
     * Does nothing when asked for the current mode. Otherwise highlights only the matching tool
     * button, requests undo/redo status for draw and erase or hides those buttons for text, closes
     * the style panel, records the old mode and passes the new one to both views. Example: from
     * DRAW, openPostIt calls setMode(TEXT), so mPreMode becomes DRAW and closePostIt later calls
     * setMode(DRAW).
     */
    public void setMode(int mode) {
        if (mMode != mode) {
            switch(mode) {
                case SCRAP_MODE_DRAW:
                    mDrawBtn.setSelected(true);
                    mTextBtn.setSelected(false);
                    mEraseBtn.setSelected(false);
                    mPanningBtn.setSelected(false);
                    
                    requestUndoRedoStatus();
                    break;

                case SCRAP_MODE_TEXT:
                    mDrawBtn.setSelected(false);
                    mTextBtn.setSelected(true);
                    mEraseBtn.setSelected(false);
                    mPanningBtn.setSelected(false);                    
                    
                    hideUndoRedoIcon();
                    break;
                    
                case SCRAP_MODE_ERASE:
                    mDrawBtn.setSelected(false);
                    mTextBtn.setSelected(false);
                    mEraseBtn.setSelected(true);
                    mPanningBtn.setSelected(false);                    
                    
                    requestUndoRedoStatus();
                    break;
                    
                // Panning leaves the undo/redo buttons as they were; the case falls into default,
                // which only breaks.
                case SCRAP_MODE_PANNING:
                    mDrawBtn.setSelected(false);
                    mTextBtn.setSelected(false);
                    mEraseBtn.setSelected(false);
                    mPanningBtn.setSelected(true); 
                    
                default:
                    break;
            }

            showStyleView(false);

            // Must be saved before mMode is overwritten on the next line.
            mPreMode = mMode;

            mMode = mode;
            mAnnotationView.setMode(mMode);
            mAnnotationTextView.setMode(mMode);
        }
    }
    
    /**
     * Posted rather than called directly, so the annotation view is queried on a later pass of the
     * message loop, after the current event handling ends.
     */
    private void requestUndoRedoStatus() {
        mHandler.sendEmptyMessage(MSG_UPDATE_UNDOREDO_STATUS);
    }

    private void hideUndoRedoIcon() {
        if (mUseAnimation) {
            mUndoBtn.setVisibility(View.GONE);
            mRedoBtn.setVisibility(View.GONE);            
        } else {
            mUndoBtn.setVisibility(View.GONE);
            mRedoBtn.setVisibility(View.GONE);            
        }
    }
    
    private boolean isShownOptionIcon() {
        return mOptionIcon.isShown();
    }

    /**
     * Chooses the icon for the current mode; in text or panning mode the icon keeps its previous
     * background.
     */
    private void showOptionIcon() {
        if (mUseAnimation) {
            switch(mMode) {
                case SCRAP_MODE_DRAW:
                    mOptionIcon.setBackgroundResource(R.drawable.ys_bt_option_draw_icon_selector);
                    break;

                case SCRAP_MODE_ERASE:
                    mOptionIcon.setBackgroundResource(R.drawable.ys_bt_option_erase_icon_selector);
                    break;
            }

            mOptionIcon.setVisibility(View.VISIBLE);
        } else {
            switch(mMode) {
                case SCRAP_MODE_DRAW:
                    mOptionIcon.setBackgroundResource(R.drawable.ys_bt_option_draw_icon_selector);
                    break;

                case SCRAP_MODE_ERASE:
                    mOptionIcon.setBackgroundResource(R.drawable.ys_bt_option_erase_icon_selector);
                    break;
            }

            mOptionIcon.setVisibility(View.VISIBLE);
        }
    }

    private void hideOptionIcon() {
        if (mUseAnimation) {
            mOptionIcon.setVisibility(View.GONE);
        } else {
            mOptionIcon.setVisibility(View.GONE);
        }
    }

    private boolean isShownMenu() {
        return mScrapMenu.isShown();
    }

    private void showMenu() {
        if (mUseAnimation) {
            mScrapMenu.setVisibility(View.VISIBLE);
        } else {
            mScrapMenu.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenu() {
        if (mUseAnimation) {
            mScrapMenu.setVisibility(View.GONE);
        } else {
            mScrapMenu.setVisibility(View.GONE);
        }
    }

    private boolean isShownStyleView() {
        return mStyleView.isShown();
    }

    private void showStyleView(boolean show) {
        if (show) {
            showStyleView();
        } else {
            hideStyleView();
        }
    }

    /**
     * Scales from 0 to 1 on both axes and fades in over mStyleViewDuration, with all three
     * animators started together; the view is made visible first so the animation can be seen.
     */
    private void showStyleView() {
        if (mUseAnimation) {
            mStyleView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(mStyleView, "scaleX", 0.0f, 1.0f).setDuration(mStyleViewDuration).start();
            ObjectAnimator.ofFloat(mStyleView, "scaleY", 0.0f, 1.0f).setDuration(mStyleViewDuration).start();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mStyleView, "alpha", 0.0f, 1.0f).setDuration(mStyleViewDuration);
            alphaAnimator.start();
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        } else {
            mStyleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel stays VISIBLE until the alpha animation ends and only then turns GONE, so
     * isShownStyleView still returns true during the fade.
     */
    private void hideStyleView() {
        if (mUseAnimation) {
            ObjectAnimator.ofFloat(mStyleView, "scaleX", 1.0f, 0.0f).setDuration(mStyleViewDuration).start();
            ObjectAnimator.ofFloat(mStyleView, "scaleY", 1.0f, 0.0f).setDuration(mStyleViewDuration).start();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mStyleView, "alpha", 1.0f, 0.0f).setDuration(mStyleViewDuration);
            alphaAnimator.start();
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                
                @Override
                public void onAnimationEnd(Animator animator) {
                    mStyleView.setVisibility(View.GONE);
                }
            });
        } else {
            mStyleView.setVisibility(View.GONE);
        }
    }
    
    /**
     * For callers that need the panel gone at once instead of after the fade.
     */
    private void hideStyleViewImmediately(){
        mStyleView.setVisibility(View.GONE);
    }

    @Override
    public void onColorChanged(int color) {
        mAnnotationView.setCurrentColor(color);
    }

    @Override
    public void onWidthChanged(float width) {
        mAnnotationView.setCurrentWidth(width);
    }

    /**
     * Receives the annotation view's undo/redo availability as bit flags; for example status 3
     * shows both buttons, 1 only undo, and 0 hides both.
     */
    @Override
    public void onStatusChanged(int status) {
        // Bit 1: undo available
        if ( (status & 1) != 0) {
            mUndoBtn.setVisibility(View.VISIBLE);            
        } else {
            mUndoBtn.setVisibility(View.GONE);            
        }

        // Bit 2: redo available
        if ( (status & 2) != 0) {
            mRedoBtn.setVisibility(View.VISIBLE);            
        } else {
            mRedoBtn.setVisibility(View.GONE);            
        }
    }

    /**
     * Lets the text view change the activity's mode through setMode, so buttons and the annotation
     * view follow.
     */
    @Override
    public void onModeChanged(int mode) {
        setMode(mode);
    }
    
    @Override
    public void OnTerminated(){
        finish();
    }

    @Override
    public void onClosePostIt(boolean saved) {
        closePostIt(saved);
    }

    private void openPostIt() {
        setMode(SCRAP_MODE_TEXT);
        mAnnotationTextView.openPostIt();
    }
    
    /**
     * Closes the note, keeping its text when saved is true, then returns to the mode that was
     * active before the note was opened.
     */
    public void closePostIt(boolean saved) {
        mAnnotationTextView.closePostIt(saved);

        setMode(mPreMode);
    }
    
    /**
     * Created on the thread that builds the activity, so its messages run on the main looper one
     * pass after they are sent.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            
                case MSG_UPDATE_UNDOREDO_STATUS:
                    if(mAnnotationView != null)
                        mAnnotationView.requestUndoRedoStatus();
                    break;
                    
                case MSG_SAVE_OUTPUT:
                    saveOutput();
                    break;
            }
        }
        
    };
    
    /**
     * Saving is posted instead of run directly, so it happens after the current click or menu
     * handling finishes.
     */
    private void onSaveClicked() {
        Message msg = new Message();
        msg.what = MSG_SAVE_OUTPUT;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Writes the plain background to the background path, strokes plus notes over a transparent
     * bitmap of the background's size to the content path, and the same render with the text
     * view's flag set to true to the sharing path; then stores raw data and modification time,
     * registers the contents again and finishes with RESULT_OK.
     */
    private void saveOutput() {
    	
        Bitmap backgroundBmp = mAnnotationView.getBackgroundBitmap();

        int width = backgroundBmp.getWidth();
        int height = backgroundBmp.getHeight();
        
        // ARGB_8888 keeps an alpha channel, so the annotation layer stays transparent wherever
        // nothing is drawn.
        Bitmap outputBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);                	
        
        Canvas outputCanvas = new Canvas();

        saveAsImageFile(backgroundBmp, mContents.getBackgroundPath());
        
        outputCanvas.setBitmap(outputBmp);
        
        outputBmp.eraseColor(0); // Transparent Black.
        mAnnotationView.drawToCanvas(outputCanvas, outputBmp);
        mAnnotationTextView.drawToCanvas(outputCanvas, outputBmp, false);        
        
        saveAsImageFile(outputBmp, mContents.getPath());
        
        // For sharing
        outputBmp.eraseColor(0); // Transparent Black.
        // The bitmap was cleared again just above so the sharing render does not stack on top of
        // the first one.
        mAnnotationView.drawToCanvas(outputCanvas, outputBmp);
        mAnnotationTextView.drawToCanvas(outputCanvas, outputBmp, true);  
        
        saveAsImageFile(outputBmp, mContents.getSharingImagePath());

        // Only outputBmp, created in this method, is recycled; the background bitmap is left
        // alone.
        outputBmp.recycle();
        
        // generateRawData is the counterpart of parseRawData in onCreate, so a saved scrap can be
        // reopened with TO_MODIFY.
        mContents.setRawData(YsNoteUtils.generateRawData(mAnnotationView.getStrokes(), mAnnotationTextView.getPostItList()));
        mContents.setModificationDate(SDateUtils.getTimeInMillis());
        
        Bundle data = new Bundle();

        YNContents.setHandlingContents(this, mContents);
        // The result intent carries the content path as its action and an empty extras bundle.
        setResult(RESULT_OK, new Intent(mContents.getPath()).putExtras(data));
        Toast.makeText(this, R.string.scrap_saved, Toast.LENGTH_SHORT).show();

        finish();
    }
    
    /**
     * Skips a null bitmap and a null or empty path; otherwise opens the file URI through the
     * content resolver and writes a lossless PNG, for which the quality 100 is ignored. IO errors
     * are only logged, so a failed write does not stop saveOutput from finishing.
     */
    private void saveAsImageFile(Bitmap bitmap, String path) {
        if (bitmap != null && path != null && path.length() != 0) {
        	
            Uri uri = Uri.fromFile(new File(path));
            OutputStream outputStream = null;

            try {
                outputStream = mContentResolver.openOutputStream(uri);

                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                }

            } catch (IOException e) {
                SLog.e("AnnotationActivity::saveOutput() Cannot open file: " + uri, e);
            } finally {
                // Runs on every path, closing the stream when compress or close throws before the
                // stream is closed.
                Util.closeSilently(outputStream);
            }

        }
    }

}
