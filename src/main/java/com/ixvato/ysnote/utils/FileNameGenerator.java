/*
 * Builds attachment file names and paths from the current time, written as digits from the year
 * down to the millisecond, with an extension chosen by attachment type. PHOTO, DOCUMENT, WEB, MAP
 * and WHITEBOARD share the image extension, while VIDEO and VOICE have their own. Any other type
 * throws IllegalArgumentException. generateAttachFilePath builds on generateAttachFileNames, which
 * pairs the media name with a thumbnail name that uses the same timestamp.
 */
package com.ixvato.ysnote.utils;

import com.ixvato.types.AttachmentType;
import com.ixvato.ysnote.app.AppEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameGenerator {
    
    public  static final String FILE_EXTENSION_IMAGE    = ".yni";
    public  static final String FILE_EXTENSION_VIDEO    = ".ynv";
    public  static final String FILE_EXTENSION_VOICE    = ".yna";
    public  static final String POSTFIX_THUMB           = "s";
    public  static final String POSTFIX_BACKGROUND      = "bg";
    public  static final String POSTFIX_SCRAPBOOK       = "sb";
    public  static final String POSTFIX_SHARING_IMAGE   = "si";
    public  static final String POSTFIX_TYPE            = "_t";
    
    public static String generate(AttachmentType type) {
        // Locale.US keeps the digits ASCII whatever the device locale. The stamp is 17 characters,
        // so a photo gets a 21-character name ending in .yni. Two calls within the same
        // millisecond return the same name.
        String filename = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // A null type throws NullPointerException here, at the switch.
        switch (type) {
        case PHOTO      :
        case DOCUMENT   :
        case WEB        :
        case MAP        :
        case WHITEBOARD :
            filename += FILE_EXTENSION_IMAGE;
            break;
        case VIDEO      :
            filename += FILE_EXTENSION_VIDEO;
            break;
        case VOICE      :
            filename += FILE_EXTENSION_VOICE;
            break;
        default         :
            throw new IllegalArgumentException("Please implement file-generator");
        }
        return filename;
    }
    
    public static String[] generateAttachFileNames(AttachmentType type) {
        String[] filenames = new String[2];
        // Both names share one timestamp, so a media file and its thumbnail have the same stem.
        // The second name always takes the image extension because it becomes the thumbnail.
        filenames[0] = filenames[1] = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        switch (type) {
        case PHOTO      :
        case DOCUMENT   :
        case WEB        :
        case MAP        :
        case WHITEBOARD :
            filenames[0] += FILE_EXTENSION_IMAGE;
            filenames[1] += FILE_EXTENSION_IMAGE;
            break;
        case VIDEO      :
            filenames[0] += FILE_EXTENSION_VIDEO;
            filenames[1] += FILE_EXTENSION_IMAGE;
            break;
        case VOICE      :
            filenames[0] += FILE_EXTENSION_VOICE;
            filenames[1] += FILE_EXTENSION_IMAGE;
            break;
        default         :
            throw new IllegalArgumentException("Please implement file-generator");
        }
        return filenames;
    }
    
    public static String[] generateAttachFilePath(AttachmentType type) {
        // An unsupported type already throws inside generateAttachFileNames, before this method's
        // own switch is reached.
        String[] filepaths = generateAttachFileNames(type);
        String path = null;
        switch (type) {
        case PHOTO      :
        case DOCUMENT   :
        case WEB        :
        case MAP        :
        case WHITEBOARD :
            path = AppEnvironment.IMAGE_PATH;
            break;
        case VIDEO      :
            path = AppEnvironment.VIDEO_PATH;
            break;
        case VOICE      :
            path = AppEnvironment.VOICE_PATH;
            break;
        default         :
            throw new IllegalArgumentException("Please implement file-generator");
        }
        // Element 0 goes under the type's media directory and element 1 under the thumbnail
        // directory, joined with the platform separator. For VIDEO the result is
        // VIDEO_PATH/stamp.ynv and THUMBNAIL_PATH/stamp.yni.
        filepaths[0] = path + File.separator + filepaths[0];
        filepaths[1] = AppEnvironment.THUMBNAIL_PATH + File.separator + filepaths[1];
        return filepaths;
    }

}
