/*
 * Crop screen built on CropImageActivityBase: it sets the handle images and rectangle colour
 * before the base onCreate runs, reads the attachment type from the extras and hides the rotate
 * control for documents. The home action cancels and the OK action saves, both through base class
 * methods.
 */
package com.ixvato.ysnote.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.activitybase.CropImageActivityBase;

public class CropImageActivity extends CropImageActivityBase {

    private AttachmentType mType;

    @Override
    protected void onCreate(Bundle icicle) {
                
        // Handle images and rectangle colour are supplied before super.onCreate runs.
        setResource(R.drawable.ys_bt_crop_arrow, R.drawable.ys_bt_crop_arrow_h, getResources().getColor(R.color.crop_draggable_rect_color));
        
        super.onCreate(icicle);
                                
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // Uses the same key as AnnotationActivity.KEY_ATTACHMENT_TYPE; a missing extra reads as 0.
        mType = AttachmentType.getValue(extras.getInt("attachment_type"));
        
        String title = getResources().getString(R.string.crop);
        initializeActionBar(title, R.drawable.ys_bar_home_selector);
        
        findViewById(R.id.rotate).setVisibility(mType ==AttachmentType.DOCUMENT ? View.GONE : View.VISIBLE);
        
    }

    @Override
    protected void saveOrLoadProperties(boolean bSave, Bundle data) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // Home cancels but leaves result false, unlike OK, which reports the item as handled.
            case android.R.id.home:
                onCancelCliked();
                break;

            case R.id.ok:
                onSaveClicked();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the ActionBar if it is present.
        getSupportMenuInflater().inflate(R.menu.activity_crop_image, menu);
        return true;
    }
    
}
