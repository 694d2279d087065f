/*
 * Builds the YNContents record for an attachment of the given type, or null.
 */
package com.ixvato.ysnote.app.activity.proc;

import android.content.Context;

import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.database.YNContents;

public interface CreateYNScrap {
	YNContents createYNContents(Context context, AttachmentType type);
}
