/*
 * Maps each attachment kind to the integer stored in the database, a label string resource and two
 * icon drawables, one for the normal theme and one for the dark theme. getValue turns a stored
 * integer back into a constant by scanning values(), and throws IllegalArgumentException for a
 * number that no constant carries. MOVIE, MUSIC and BOOK share one label and one icon but keep
 * distinct stored numbers.
 */
package com.ixvato.types;

import com.ixvato.ysnote.R;

public enum AttachmentType
{
    NONE(0, 0),
    PHOTO(1, R.string.newscrap_photo),
    VIDEO(2, R.string.newscrap_video),
    VOICE(3, R.string.newscrap_voice_record),
    DOCUMENT(4, R.string.newscrap_document),
    WEB(5, R.string.newscrap_web),
    MOVIE(6, R.string.newscrap_media),
    MUSIC(7, R.string.newscrap_media),
    BOOK(8, R.string.newscrap_media),
    MAP(9, R.string.newscrap_location),
    WHITEBOARD(10, R.string.newscrap_whiteboard);

    private int mDbType;
    private int mStrResId;
    
    /**
     * Indexed by ordinal(), so the entries must follow constant declaration order; a constant
     * added without a matching entry makes getIconResId throw ArrayIndexOutOfBoundsException.
     */
    private Integer[] mIconRes = {0, 
            R.drawable.ys_icon_photo, 
            R.drawable.ys_icon_video, 
            R.drawable.ys_icon_voice, 
            R.drawable.ys_icon_document, 
            R.drawable.ys_icon_web, 
            R.drawable.ys_icon_media, 
            R.drawable.ys_icon_media,
            R.drawable.ys_icon_media,
            R.drawable.ys_icon_location,
            R.drawable.ys_icon_whiteboard };

    /**
     * Same ordinal indexing as mIconRes, so it must also keep one entry per constant in
     * declaration order.
     */
    private Integer[] mIconResForDark = {0, 
        R.drawable.ys_icon_feed_photo, 
        R.drawable.ys_icon_feed_video, 
        R.drawable.ys_bt_record_n, 
        R.drawable.ys_icon_feed_document, 
        R.drawable.ys_icon_feed_web, 
        R.drawable.ys_bt_media_n, 
        R.drawable.ys_bt_media_n,
        R.drawable.ys_bt_media_n,
        R.drawable.ys_icon_feed_location,
        R.drawable.ys_icon_feed_whiteboard };

    AttachmentType(int nType, int strResId)
    {
        mDbType = nType;
        mStrResId = strResId;
    }
    
    public int getDbType() {
        return mDbType;
    }
    public int getIconResId() {
        return mIconRes[this.ordinal()];
    }
    
    public int getIconResForDark() {
        return mIconResForDark[this.ordinal()];
    }
    
    public int getStrResId() {
        return mStrResId;
    }

    /**
     * Matches on the stored number, not the ordinal: 9 returns MAP, while 11 or -1 throws.
     */
    public static AttachmentType getValue(int type) {
        for (AttachmentType val : AttachmentType.values()) {
            if (val.getDbType() == type) {
                return val;
            }
        }
        throw new IllegalArgumentException("Unknown AttachmentType = " + type);
    }
    
}
