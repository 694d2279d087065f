/*
 * Holds XML element names for scrap, stroke, post-it and display data, and precomputes each
 * element's opening and closing tag text, so SCRAP gives "<scrap>" and "</scrap>". The tag strings
 * are built once in the constructor from tagName. The fields are public and not final, so
 * assigning one changes it for every user of that constant.
 */
package com.ixvato.types;

public enum XmlTag
{
    VERSION("version"), 
    TITLE("title"), 
    SCRAP_BOOK("scrap_book"),
    SCRAP("scrap"),
    DATE ("date"), 
    IMAGE_PATH ("image_path"), 
    DESCRIPTION("description"),
    
    STROKE_DATA("stroke_data"),
    STROKE("stroke"),
    STROKE_TYPE ("type"), 
    STROKE_COLOR("color"), 
    STROKE_WIDTH("width"), 
    STROKE_PATH("path"), 
    STROKE_POINT ("point"), 
    
    TEXT_DATA("text_data"), 
    POSTIT("postit"),
    POSTIT_POSITION("position"), 
    POSTIT_TEXT ("text"), 
    
    CORE("core"), 
    DISPLAY_INFO ("display_info"),
    DISPLAY_RATIO ("ratio"), 
    DISPLAY_OFFSET ("offset"), 
    DISPLAY_CROP_OFFSET ("crop_offset");

    public String tagName;
    public String startTag;
    public String endTag;

    XmlTag (String tag)
    {
        tagName = tag;
        startTag = "<" + tagName + ">";
        endTag = "</" + tagName + ">";
    }
}
