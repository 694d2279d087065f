/*
 * Builds the body of a name-entry dialog on top of BaseDialog: an optional row showing a folder
 * path under external storage, and a single-line field for a file name. The views are created in
 * code during onCreate and added to the base dialog's body container, so the getters work only
 * after onCreate. Tapping the path text or the folder icon hands the displayed path to the
 * FolderActivityListener, which can then call setFilePath to show another folder. The name field
 * is capped at AppEnvironment.MAX_LENGTH_FILE_NAME characters and drops insertions made only of
 * reserved file-name characters.
 */
package com.ixvato.ysnote.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.database.YNDatabaseManager;

import java.util.regex.Pattern;

public class FileNameDialog extends BaseDialog {
  protected YNDatabaseManager mDbm = YNDatabaseManager.getInstance();

  private EditText mEditName;
  private TextView mTvPath;
  private Context mContext;

  private String mFilePath;
  private String mFileName;

  /**
   * Receives the displayed path when the path row is tapped. Both click handlers call it directly,
   * so it must be set before a dialog built with a path can be tapped.
   */
  private FolderActivityListener mFolderActivityListener = null;

  public void setOnFolderActivityListener(FolderActivityListener listener) {
    mFolderActivityListener = listener;
  }

  /**
   * Uses the file_name string as the title and passes null for both button titles to BaseDialog.
   */
  public FileNameDialog(Context context, String filePath, String fileName) {
    this(context, context.getString(R.string.file_name), null, null, filePath, fileName);
  }

  public FileNameDialog(Context context, String dialogTitle, String filePath, String fileName) {
    this(context, dialogTitle, null, null, filePath, fileName);
  }

  /**
   * A null filePath leaves out the path row entirely, and a null fileName starts the name field
   * empty.
   */
  public FileNameDialog(Context context, String dialogTitle, String leftButtonTitle,
      String rightButtonTitle, String filePath, String fileName) {
    super(context, dialogTitle, leftButtonTitle, rightButtonTitle);
    this.mContext = context;
    this.mFilePath = filePath;
    this.mFileName = fileName;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initailizeView();
  }

  // Rejects input made up only of characters that are not allowed in file names
  public InputFilter filterFileName = new InputFilter() {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {
      // Android passes the text about to be inserted; returning "" discards it and null keeps it
      // unchanged. The whole inserted text must be reserved characters to be dropped: typing "?"
      // is blocked, but pasting "a?b" is kept.
      Pattern ps = Pattern.compile("^[\\\\/:*?\"<>|]+$");

      if (ps.matcher(source).matches()) {
        return "";
      } else {
        return null;
      }
    }
  };

  private void initailizeView() {
    LinearLayout layout = new LinearLayout(mContext);
    layout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // These params are reused by the name field and copied into each RelativeLayout params below,
    // so the match-parent width and 1 px top margin carry over unless overwritten.
    params.topMargin = 1;
    // Horizontal margins are raw pixels, unlike wh, which is converted from dp.
    int marginLeft = 20;
    int marginRight = 20;

    layout.setLayoutParams(params);

    if (mFilePath != null) {
      // Any path that does not start with the external storage root is replaced by the root
      // itself, so a path under /data shows as the storage root.
      if (!mFilePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
        mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
      }

      // 35 dp converted to pixels for the current density, e.g. 70 px at density 2.0; it sets both
      // the row height and the square icon size.
      int wh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getContext()
          .getResources().getDisplayMetrics());

      RelativeLayout layoutView = new RelativeLayout(mContext);
      RelativeLayout.LayoutParams layoutParams =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, wh);
      layoutView.setLayoutParams(layoutParams);

      mTvPath = new TextView(mContext);
      mTvPath.setText(mFilePath);
      mTvPath.setTextSize(16);
      mTvPath.setSingleLine();
      mTvPath.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      // Selection is needed for the MARQUEE ellipsize to scroll a path that is too long for the
      // row.
      mTvPath.setSelected(true);

      mTvPath.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Reads the path back from the view, so a value shown through setFilePath is what the
          // listener receives.
          mFilePath = mTvPath.getText().toString();
          mFolderActivityListener.onClickOkButton(mFilePath);
        }
      });

      RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(params);
      tvParams.leftMargin = marginLeft;
      // Reserves the icon's width plus its margin so long paths stop short of the icon; with wh =
      // 70 px the text ends 90 px from the right edge.
      tvParams.rightMargin = wh + marginRight;
      tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
      mTvPath.setLayoutParams(tvParams);

      ImageView folderImage = new ImageView(mContext);
      folderImage.setImageResource(R.drawable.ys_icon_folder_selector);

      folderImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mFilePath = mTvPath.getText().toString();
          mFolderActivityListener.onClickOkButton(mFilePath);
        }
      });

      RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(params);
      ivParams.width = wh;
      ivParams.height = wh;
      ivParams.rightMargin = marginRight;
      ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
      folderImage.setLayoutParams(ivParams);

      View lineView = new View(mContext);
      lineView.setBackgroundColor(Color.parseColor("#828282"));

      RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(params);
      vParams.height = 1;
      vParams.leftMargin = marginLeft;
      vParams.rightMargin = marginRight;
      vParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      lineView.setLayoutParams(vParams);

      // The divider is added first, so the text and the icon draw over it along the row's bottom
      // edge.
      layoutView.addView(lineView);
      layoutView.addView(mTvPath);
      layoutView.addView(folderImage);

      layout.addView(layoutView);
    }

    // Normalised to "" so setSelection below can use its length to put the cursor at the end of
    // the text.
    if (mFileName == null) {
      mFileName = "";
    }
    mEditName = new EditText(mContext);
    mEditName.setLayoutParams(params);
    mEditName.setSingleLine();
    mEditName.setText(mFileName);
    mEditName.setSelection(mFileName.length());
    mEditName.setTextSize(getContext().getResources().getDimension(R.dimen.edit_text_size));
    InputFilter[] filters =
        new InputFilter[] {new InputFilter.LengthFilter(AppEnvironment.MAX_LENGTH_FILE_NAME),
            filterFileName};
    mEditName.setFilters(filters);

    String hint = mContext.getString(R.string.file_name) + " (";
    hint += mContext.getString(R.string.limited_characters, AppEnvironment.MAX_LENGTH_FILE_NAME);
    hint += ")";
    mEditName.setHint(hint);

    layout.addView(mEditName);

    getBodyContainer().addView(layout);

    // Keeps the keyboard shown with the dialog and resizes the window around it.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  /**
   * mTvPath exists only after onCreate and only when the dialog was built with a non-null path;
   * both path accessors depend on that.
   */
  public String getFilePath() {
    return mTvPath.getText().toString();
  }

  public void setFilePath(String filePath) {
    mTvPath.setText(filePath);
  }

  public String getFileName() {
    return mEditName.getText().toString();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplied on each focus change, so the same keyboard behaviour holds after the window
    // regains focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }
}
