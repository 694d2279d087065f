/*
 * Groups integer request codes into two constant interfaces, one for photo and video capture and
 * editing and one for other screens. Codes are distinct within each group, and the ranges
 * 0x10–0x15 plus 0xFACE and 0x101–0x107 do not overlap, so codes from both groups can be checked
 * in one handler without clashing.
 */
package com.ixvato.types;

public class Types {
    
    public interface PhotoRequestType {
        int REQ_TAKE_A_PHOTO = 0x101;
        int REQ_TAKE_A_PHOTO_FROM_GALLERY = 0x102;
        int REQ_TAKE_A_VIDEO = 0x103;
        int REQ_TAKE_A_VIDEO_FROM_GALLERY = 0x104;
        int REQ_CROP = 0x105;
        int REQ_ANNOTATION = 0x106;
        int REQ_EDIT_ANNOTATION = 0x107;
    }

    public interface GeneralRequestType {
        int REQ_DETAIL_ACTIVITY = 0x10;
        int REQ_VOICE_ACTIVITY = 0x11;
        int REQ_CAPTURE = 0x12;
        int REQ_DOCUMENT = 0x13;
        int REQ_PURCHASE = 0x14;
        int REQ_FOLDER = 0x15;

        int REQ_FACEBOOK = 0xFACE;
    }
}
