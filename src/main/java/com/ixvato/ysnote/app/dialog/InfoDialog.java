/*
 * Shows a read-only details dialog for one YNContents item, inflating dialog_info and appending
 * one title/value row per fact to its container. Every item gets type, creation time and
 * modification time rows. Documents, photos and videos add file name, folder and size; whiteboards
 * add nothing more; any other type adds its URL for web items or a looked-up address otherwise.
 * The single button only dismisses the dialog.
 */
package com.ixvato.ysnote.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.utils.YNLocation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InfoDialog extends Dialog {
  private Context mContext;
  private YNContents mContents;

  public InfoDialog(Context context, YNContents contents) {
    super(context);
    this.mContext = context;
    this.mContents = contents;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    initailizeView();

    super.onCreate(savedInstanceState);
  }

  private void initailizeView() {
    LayoutInflater inflater = getLayoutInflater();
    View v = inflater.inflate(R.layout.dialog_info, null);

    // Must come before setContentView, because Android refuses window features requested after
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    setContentView(v);

    // Copies the current window attributes so that only the animation style changes.
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(getWindow().getAttributes());
    lp.windowAnimations = R.style.BaseDialogAnimation;
    getWindow().setAttributes(lp);

    ArrayList<View> itemList = new ArrayList<View>();

    AttachmentType type = AttachmentType.getValue(mContents.getType());
    View rowView;
    // Locale.US fixes the digits and month names whatever the device language is; the patterns
    // themselves come from string resources.
    SimpleDateFormat fDate =
        new SimpleDateFormat(mContext.getString(R.string.date_format), Locale.US);
    SimpleDateFormat fTime =
        new SimpleDateFormat(mContext.getString(R.string.time_format), Locale.US);

    rowView = inflater.inflate(R.layout.row_info_item, null);
    ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_type);
    ((TextView) rowView.findViewById(R.id.tvContent)).setText(type.getStrResId());
    itemList.add(rowView);

    // Date and time are formatted separately and joined with a single space.
    String time =
        fDate.format(mContents.getCreationDate()) + " "
            + fTime.format(mContents.getCreationDate());
    rowView = inflater.inflate(R.layout.row_info_item, null);
    ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_created_time);
    ((TextView) rowView.findViewById(R.id.tvContent)).setText(time);
    itemList.add(rowView);

    time =
        fDate.format(mContents.getModificationDate()) + " "
            + fTime.format(mContents.getModificationDate());
    rowView = inflater.inflate(R.layout.row_info_item, null);
    ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_modified_time);
    ((TextView) rowView.findViewById(R.id.tvContent)).setText(time);
    itemList.add(rowView);

    if (type == AttachmentType.DOCUMENT || type == AttachmentType.PHOTO
        || type == AttachmentType.VIDEO) {
      // The size is read from the file at the original path; a file that does not exist leaves
      // "-".
      File f = new File(mContents.getOriginalPath());
      String size = "-";
      if (f != null && f.exists()) {
        // Bytes to kilobytes, rounded to three decimals and parsed back so trailing zeros drop:
        // 1536 bytes gives 1.5, formatted as "1.500", shown as "1.5KB".
        float fileSize = f.length() / 1024.0f;
        size = Float.parseFloat(String.format(Locale.US, "%.3f", fileSize)) + "KB";
      }

      // Keeps everything up to and including the last separator: "/sdcard/a/b.jpg" gives
      // "/sdcard/a/", while a path with no separator gives "" because lastIndexOf returns -1.
      String filePath =
          mContents.getOriginalPath().substring(
              0,
              mContents.getOriginalPath().lastIndexOf(File.separatorChar) + 1);

      rowView = inflater.inflate(R.layout.row_info_item, null);
      ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_file);
      ((TextView) rowView.findViewById(R.id.tvContent)).setText(mContents.getOriginalTitle());
      itemList.add(rowView);

      rowView = inflater.inflate(R.layout.row_info_item, null);
      ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_file_path);
      ((TextView) rowView.findViewById(R.id.tvContent)).setText(filePath);
      itemList.add(rowView);

      rowView = inflater.inflate(R.layout.row_info_item, null);
      ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_file_size);
      ((TextView) rowView.findViewById(R.id.tvContent)).setText(size);
      itemList.add(rowView);

    } else if (type != AttachmentType.WHITEBOARD) {
      rowView = inflater.inflate(R.layout.row_info_item, null);
      if (type == AttachmentType.WEB) { // 웹스크랩
        ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.url);
        ((TextView) rowView.findViewById(R.id.tvContent)).setText((mContents.getLocation() != null) ? mContents.getLocation() : "-");
      } else {
        // The stored location string is parsed; when toLocation returns null no address lookup is
        // made and "-" is shown.
        YNLocation location = YNLocation.toLocation(mContents.getLocation());
        String address = "-";
        if (location != null) {
          address = YNLocation.getAddress(mContext, location.mLatitude, location.mLongitude);
        }
        ((TextView) rowView.findViewById(R.id.tvTitle)).setText(R.string.info_location);
        ((TextView) rowView.findViewById(R.id.tvContent)).setText(address);
      }
      itemList.add(rowView);
    }

    // Rows are added in list order, so the display order matches the order in which they were
    // built above.
    LinearLayout container = (LinearLayout) v.findViewById(R.id.container);
    for (View item : itemList) {
      container.addView(item);
    }

    ((TextView) v.findViewById(R.id.tvDialogButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

  }
}
