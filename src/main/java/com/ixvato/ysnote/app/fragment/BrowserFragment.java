/*
 * A browser screen built on a WebView, with a URL or search bar that slides in, a toolbar for
 * back, forward, reload, home and bookmark, and bookmark storage through YNDatabaseManager.
 * onCreateView wires the views and loads the start page, which is either the "location" argument
 * or the URL parsed out of the stored home string. onActivityCreated then caches the activity and
 * creates the progress dialog that the page callbacks show and dismiss. After each page finishes,
 * changeButtonState syncs the back, forward and bookmark buttons with the WebView history and the
 * database. The host must call setOnListener before the menu button is pressed or a bookmark is
 * saved, because both call mListener directly.
 */
package com.ixvato.ysnote.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.droid4you.util.cropimage.Util;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.app.dialog.BookmarkDialog;
import com.ixvato.ysnote.app.dialog.OnDialogClickListener;
import com.ixvato.ysnote.database.YNBookmark;
import com.ixvato.ysnote.database.YNDatabaseManager;
import com.ixvato.ysnote.utils.FileNameGenerator;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

public class BrowserFragment extends SherlockFragment implements View.OnClickListener {
    /**
     * Joins a display name and a URL into one stored string. String.split reads it as a regex, but
     * it contains no regex metacharacters, so it splits literally.
     */
    public static final String BOOKMARK_DELIMITER = "<!BD!>";
    public static final String DEFAULT_URL = "http://www.notes.example/m/index.php";
    /**
     * Uses the makeHomeInfo format, so parseHomeInfo turns it into {"Y's Note", DEFAULT_URL}.
     */
    public static final String DEFAULT_HOME = "Y's Note" + BOOKMARK_DELIMITER + DEFAULT_URL;
    /**
     * shouldOverrideUrlLoading sends links starting with this prefix to an external app through
     * ACTION_VIEW instead of loading them in the WebView.
     */
    public static final String YOUTUBE_URL = "http://youtu.be";
    /**
     * The query is appended Uri-encoded, so typing "red apple" loads this prefix plus
     * "red%20apple".
     */
    private static final String SEARCH_URL = "http://www.google.com/search?q=";

    /**
     * OnOpenBookmark is fired by the menu button. OnChangedBookmark is fired after addBookmark
     * inserts a row.
     */
    public interface BrowserListener {
        public void OnOpenBookmark();
        public void OnChangedBookmark();
    }

    protected View mView;
    protected Activity mActivity;
    private LinearLayout mToolBar;
    private RelativeLayout mSearchBar;
    private ImageButton mBtnMenu;
    private ImageButton mBtnBackward;
    private ImageButton mBtnForward;
    private ImageButton mBtnRefresh;
    private ImageButton mBtnHome;
    private ImageButton mBtnBookmark;
    private ImageButton mBtnClear;
    private EditText mEditUrl;
    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the text last submitted through handleUrl, so onReceivedError can resend it as a
     * search query.
     */
    private String mInputText;

    private BrowserListener mListener;

    public void setOnListener(BrowserListener listener) {
        mListener = listener;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows the dialog and onPageFinished dismisses it, so redirects can
            // show and hide it more than once.
            mProgressDialog.setMessage(getText(R.string.loading));
            mProgressDialog.show();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressDialog.dismiss();
            // Back and forward only become enabled here, after a page finishes and the WebView
            // history may have grown.
            changeButtonState(url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // The dialog is dismissed on error too, because onPageFinished is not relied on to
            // clear it.
            mProgressDialog.dismiss();
            // The last text typed into the URL bar is retried as a search query, so input that
            // handleUrl took for an address still gets a result.
            if (errorCode == ERROR_BAD_URL) {
                mWebView.loadUrl(SEARCH_URL + Uri.encode(mInputText));
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. That is why the
            // external-link branch reports the link as handled once it starts the intent.
            boolean isHandled = false;
            if (url.startsWith(YOUTUBE_URL)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                isHandled = true;

            } else {
                if (mSearchBar.getVisibility() == View.VISIBLE) {
                    // Following a link inside the page slides the URL bar away and hides the
                    // keyboard.
                    controlSearchBar(false);
                }
                isHandled = super.shouldOverrideUrlLoading(view, url);
            }

            return isHandled;
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
           // Only delegates to the default implementation. The favicon addBookmark uses is read
           // later through WebView.getFavicon.
           super.onReceivedIcon(view, icon);
        }
    };

    /**
     * The URL is stored under the "location" key, which onCreateView reads back.
     */
    public static BrowserFragment newInstance(String location) {
        BrowserFragment f = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("location", location);
        f.setArguments(args);
        return f;
    }
    /**
     * With an empty Bundle, onCreateView finds no location and falls back to the stored home.
     */
    public static BrowserFragment newInstance() {
        BrowserFragment f = new BrowserFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        String location = getArguments().getString("location");
        if (location == null) {
            String home = AppEnvironment.getWebHome(getActivity());
            location = parseHomeInfo(home)[1];
        }

        // Inflated without a parent, so the fragment's container attaches the returned view.
        mView = inflater.inflate(R.layout.fragment_browser, null);

        mWebView = (WebView)mView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.loadUrl(location);

        // open the favicon database
        WebIconDatabase.getInstance()
                .open(getActivity().getDir("icons", Context.MODE_PRIVATE).getPath());

        mSearchBar = (RelativeLayout)mView.findViewById(R.id.layoutWebSearchBar);
        // Starts hidden. controlSearchBar slides it in from above.
        mSearchBar.setVisibility(View.GONE);

        mBtnClear = (ImageButton)mView.findViewById(R.id.btnClear);
        mBtnClear.setOnClickListener(this);

        mEditUrl = (EditText)mView.findViewById(R.id.etUrl);
        // The URL field starts with the start location. Page loads do not update it afterwards.
        mEditUrl.setText(location);
        mEditUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go key submits through handleUrl. Returning false still lets the editor run
                // its default action.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handleUrl();
                }
                return false;
            }
        });
        mEditUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text. INVISIBLE keeps its space
                // in the layout, so the field does not jump.
                mBtnClear.setVisibility(
                        (mEditUrl.getText().toString().length() > 0) ? View.VISIBLE : View.INVISIBLE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mToolBar = (LinearLayout)mView.findViewById(R.id.layoutWebToolBar);

        mBtnMenu = (ImageButton)mView.findViewById(R.id.btnMenu);
        mBtnMenu.setOnClickListener(this);

        mBtnBackward = (ImageButton)mView.findViewById(R.id.btnBackward);
        // Disabled until changeButtonState runs after the first page finishes.
        mBtnBackward.setEnabled(false);
        mBtnBackward.setOnClickListener(this);

        mBtnForward = (ImageButton)mView.findViewById(R.id.btnForward);
        mBtnForward.setEnabled(false);
        mBtnForward.setOnClickListener(this);

        mBtnRefresh = (ImageButton)mView.findViewById(R.id.btnRefresh);
        mBtnRefresh.setOnClickListener(this);

        mBtnHome = (ImageButton)mView.findViewById(R.id.btnHome);
        mBtnHome.setOnClickListener(this);

        mBtnBookmark = (ImageButton)mView.findViewById(R.id.btnBookmark);
        mBtnBookmark.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // Created here rather than in onCreateView because it needs the activity context. The
        // WebViewClient callbacks depend on it.
        mProgressDialog = new ProgressDialog(mActivity);

        final View rootView = mActivity.findViewById(R.id.layoutWeb);
        ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = rootView.getHeight();
                // Treats a layout shorter than two thirds of the window as keyboard-covered. With
                // a 1200 px window the base is 800, so 700 px hides the toolbar and 1100 px shows
                // it.
                int base = rootView.getRootView().getHeight() * 2 / 3;
                controlToolBar( height >= base );
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnClear:
            mEditUrl.setText("");
            break;
        case R.id.btnMenu:
            // mListener is used without a null check, so setOnListener must have been called
            // first.
            mListener.OnOpenBookmark();
            break;
        case R.id.btnBackward:
            mWebView.goBack();
            break;
        case R.id.btnForward:
            mWebView.goForward();
            break;
        case R.id.btnRefresh:
            mWebView.reload();
            break;
        case R.id.btnHome:
            // The home string is read again on each press, so a changed home setting takes effect
            // without recreating the fragment.
            String home = AppEnvironment.getWebHome(mActivity);
            String[] homeInfo = parseHomeInfo(home);
            mWebView.loadUrl(homeInfo[1]);
            break;
        case R.id.btnBookmark:
            final String url = mWebView.getUrl();
            // A URL that already has any bookmark row only shows a toast. Otherwise a dialog
            // opens, prefilled with the page title and URL.
            if (duplicatedBookmark(url)) {
                Toast.makeText(mActivity, R.string.duplicated_bookmark, Toast.LENGTH_LONG).show();
            } else {
                final BookmarkDialog dialog = new BookmarkDialog(mActivity,
                        mActivity.getString(R.string.bookmark_add),
                        mWebView.getTitle(),
                        url);
                dialog.setOnDialogClickListener(new OnDialogClickListener() {
                    @Override
                    public boolean onClickLeftButton() {
                        return false;
                    }
                    @Override
                    public boolean onClickRightButton() {
                        // Returns false when the name or URL is empty and true after saving.
                        // BookmarkDialog decides what each result means for closing.
                        boolean isHandled = true;

                        String name = dialog.getName();
                        String url = dialog.getUrl();

                        if (name == null || name.length() == 0
                                || url == null || url.length() == 0) {
                            Toast.makeText(mActivity,
                                    R.string.invalid_name_url,
                                    Toast.LENGTH_LONG).show();
                            isHandled = false;

                        } else {
                            addBookmark(name, url);
                            // Uses the URL from the dialog, so if the user edited it, the bookmark
                            // icon reflects the edited URL rather than the page shown.
                            changeButtonState(url);
                        }
                        return isHandled;
                    }
                });
                dialog.show();
            }
            break;
        default:
            break;
        }
    }

    private void handleUrl() {
        mInputText = mEditUrl.getText().toString();
        if (mInputText.indexOf('.') < 0) {
            mWebView.loadUrl(SEARCH_URL + Uri.encode(mInputText));
        } else if (mInputText.startsWith("http://") || mInputText.startsWith("https://")) {
            mWebView.loadUrl(mInputText);
        } else {
            mWebView.loadUrl("http://" + mInputText);
        }
    }

    private void changeButtonState(String url) {
        mBtnBackward.setEnabled(mWebView.canGoBack());
        mBtnForward.setEnabled(mWebView.canGoForward());
        // The icon switches to the "already" drawable when the database has any bookmark for this
        // URL.
        mBtnBookmark.setImageResource(
                duplicatedBookmark(url) ?
                        R.drawable.ys_bt_web_bookmark_already_selector :
                            R.drawable.ys_bt_web_bookmark_selector);
    }

    /**
     * True only when the lookup returns a non-null, non-empty list. A null result counts as no
     * bookmark.
     */
    private boolean duplicatedBookmark(String url) {
        YNDatabaseManager dbm = YNDatabaseManager.getInstance();
        ArrayList<YNBookmark> bookmarks = dbm.getBookmarkLists(url);
        return (bookmarks != null && bookmarks.size() > 0);
    }

    /**
     * Saves the current favicon as a PNG under FAVICON_PATH with a generated file name, then
     * stores the bookmark. An empty favicon path is stored when the page has no favicon or the
     * write throws.
     */
    private void addBookmark(String name, String url) {
        String faviconPath = "";
        Bitmap bmp = mWebView.getFavicon();
        if (bmp != null) {
            String filename = FileNameGenerator.generate(AttachmentType.PHOTO);
            faviconPath = AppEnvironment.FAVICON_PATH + File.separatorChar + filename;

            Uri output = Uri.fromFile(new File(faviconPath));
            ContentResolver resolver = mActivity.getContentResolver();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

            OutputStream outputStream = null;
            try {
                outputStream = resolver.openOutputStream(output);
                if (outputStream != null) {
                    bmp.compress(format, 100, outputStream);
                }
            } catch (Exception ex) {
                // Cleared so the stored record does not point at a file that failed to write.
                faviconPath = "";
                ex.printStackTrace();
            } finally {
                Util.closeSilently(outputStream);
            }
            // The favicon bitmap is recycled once written and is not used again here.
            bmp.recycle();
        }

        YNBookmark bookmark = new YNBookmark();
        bookmark.setTitle(name);
        bookmark.setUrl(url);
        bookmark.setFaviconPath(faviconPath);

        YNDatabaseManager dbm = YNDatabaseManager.getInstance();

        // Bookmark Insert
        bookmark.insertIntoDb(dbm.getWritableDatabase());
        // The database is closed right after the single insert, before the listener is notified.
        dbm.closeDatabase();

        // Notifies the host so it can refresh any bookmark list it shows.
        mListener.OnChangedBookmark();
    }


    /**
     * A public toggle for the host: it hides the bar when visible and shows it otherwise.
     */
    public void controlSearchBar() {
        boolean isVisible = true;
        if (mSearchBar.getVisibility() == View.VISIBLE) {
            isVisible = false;
        }
        controlSearchBar(isVisible);
    }

    /**
     * To show, the bar is made VISIBLE first and then slides from -height to 0 over 300 ms. To
     * hide, it slides up and becomes GONE only in onAnimationEnd, so it stays drawn while it
     * moves.
     */
    private void controlSearchBar(boolean isVisible) {
        final float height = getResources().getDimension(R.dimen.searchbar_height);
        ObjectAnimator oa = null;
        InputMethodManager  inputMgr;
        if (isVisible) {
            mSearchBar.setVisibility(View.VISIBLE);
            oa = ObjectAnimator.ofFloat(mSearchBar, "translationY", -height,  0f)
                    .setDuration(300);
            oa.setInterpolator(new DecelerateInterpolator());
            oa.start();

            mEditUrl.requestFocus();
            inputMgr = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(mEditUrl, InputMethodManager.SHOW_IMPLICIT);

            // The clear button is normally set only on text changes, so it is recomputed here for
            // the current text.
            mBtnClear.setVisibility(
                    (mEditUrl.getText().toString().length() > 0) ? View.VISIBLE : View.INVISIBLE);

        } else {
            oa = ObjectAnimator.ofFloat(mSearchBar, "translationY", 0f,  -height)
                    .setDuration(300);
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSearchBar.setVisibility(View.GONE);
                }
            });
            oa.setInterpolator(new DecelerateInterpolator());
            oa.start();

            inputMgr = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(mEditUrl.getWindowToken(), 0);
        }
    }

    public void controlToolBar(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the toolbar's space, so the WebView does not resize
        // each time the keyboard toggles.
        mToolBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Returns false when there is no WebView history, leaving the back press for the caller to
     * handle.
     */
    public boolean goBack() {
        boolean isHandled = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            isHandled = true;
        }
        return isHandled;
    }

    public String getCurrentUrl() {
        return mWebView.getUrl();
    }

    public void captureView() {
        mWebView.setDrawingCacheEnabled(true);
        // createBitmap copies the cache, so the bitmap stays usable after the drawing cache is
        // disabled on the next line.
        Bitmap bmp = Bitmap.createBitmap(mWebView.getDrawingCache());
        mWebView.setDrawingCacheEnabled(false);

        AttachmentType type = AttachmentType.WEB;
        String fileName = FileNameGenerator.generate(type);
        Uri uri = Uri.fromFile(new File(AppEnvironment.TEMP_PATH, fileName));
        ContentResolver resolver = mActivity.getContentResolver();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        // Bails out without setting a result, so the activity keeps whatever result it had before.
        if (uri == null || resolver == null) {
            bmp.recycle();
            return;
        }

        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(uri);
            if (outputStream != null) {
                bmp.compress(format, 100, outputStream);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bmp.recycle();
            return;
        } finally {
            Util.closeSilently(outputStream);
        }

        // The capture's type, the file URI under two keys, and the page URL are returned to the
        // activity's caller.
        Intent intent = new Intent();
        intent.putExtra("attachment_type", type.getDbType());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("original_file", uri);
        intent.putExtra("location", mWebView.getUrl());

        // Only sets the result. The activity must still finish for the caller to receive it.
        mActivity.setResult(Activity.RESULT_OK, intent);
        bmp.recycle();
    }

    /**
     * Returns a two-element {name, url} array, or null for a null or malformed string.
     * "a<!BD!>b<!BD!>c" gives three parts and returns null. "a<!BD!>" loses its trailing empty
     * part in split, leaves one element and returns null.
     */
    public static String[] parseHomeInfo(String str) {
        String[] info = null;
        if (str != null) {
            info = str.split(BOOKMARK_DELIMITER);
            if (info.length != 2) {
                info = null;
            }
        }
        return info;
    }
    /**
     * The inverse of parseHomeInfo. A name or URL containing the delimiter produces a string that
     * parseHomeInfo rejects.
     */
    public static String makeHomeInfo(String name, String url) {
        return name + BOOKMARK_DELIMITER + url ;
    }


}
