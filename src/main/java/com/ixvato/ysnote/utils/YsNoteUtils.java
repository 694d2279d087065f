/*
 * Static helpers for a note app: they format times and byte sizes, convert dip to pixels, and turn
 * scrap content into a small XML format and back. generateRawData writes one SCRAP document of
 * strokes and post-its. parseRawData rebuilds strokes into a StrokeManager and post-its into a
 * list from that document, and parseTextFromRawData recovers only the post-it texts for
 * generateDescriptions. generateScrapBookRawData splices many such documents, with XML_HEADER cut
 * off by its length, under one scrap-book root. The remaining helpers derive a device UUID, ask
 * the media scanner to refresh files, stamp the shared handling contents and compare today's date
 * with a fixed cutoff.
 */
package com.ixvato.ysnote.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.ixvato.types.AttachmentType;
import com.ixvato.types.XmlTag;
import com.ixvato.utils.SDateUtils;
import com.ixvato.utils.SLog;
import com.ixvato.ysnote.R;
import com.ixvato.ysnote.app.AppEnvironment;
import com.ixvato.ysnote.database.YNContents;
import com.ixvato.ysnote.view.ScrapPostIt;

import java.io.File;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YsNoteUtils {

	private static final String COMMA = ",";
	/**
	 * Every generated document starts with exactly this header, so callers can drop it by cutting
	 * off XML_HEADER.length() characters before nesting one document inside another.
	 */
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String SEPERATOR = "/";
	
	/**
	 * Reads msec as hundredths of a second and shows one decimal with ':' in place of '.': 1234
	 * gives 12.34, then "12.3", then "12:3"; 50 gives "0.5", then "0:5", and the three-character
	 * result is padded to "00:5".
	 */
	public static String getTimeFormatedString(long msec) {
		Float value = (float) msec / 100.00f;

		String str = String.format(Locale.getDefault(), "%02.1f", value);
		str = str.replace('.', ':');

		if (str.length() == 3) {
			str = "0" + str;
		}

		return str;
	}

	/**
	 * Truncates toward zero instead of rounding: 2.79 gives 27.9, the int cast makes 27, and the
	 * result is 2.7.
	 */
	public static float roundToTenthDigits(double value) {
		return (int) (value * 10) / 10.0f;
	}

	/**
	 * Picks units by range: 0 gives "0MB", under 1024 gives bytes, then KB, MB and GB. The KB
	 * branch divides two longs first, so 1536 becomes 1 and prints "1 KB". The MB branch divides
	 * as a double, so 1572864 gives 1.5, which Math.round turns into "2 MB". GB keeps one decimal,
	 * as in "1.5 GB", and negative sizes also fall through to the GB branch.
	 */
	public static String sizeToFormattedStr(long size) {
		return (size == 0) ? ("0MB") :
			(size > 0 && size < 1024) ? (size + " bytes") :
				(size >= 1024 && size < Math.pow(1024, 2)) ? (Math.round(roundToTenthDigits(size / 1024)) + " KB") :
					(size >= Math.pow(1024, 2) && size < Math.pow(1024, 3)) ? (Math.round(roundToTenthDigits(size / Math.pow(1024, 2))) + " MB") :
						(new DecimalFormat("0.#").format(size / Math.pow(1024, 3)) + " GB");		
	}

	/**
	 * A zero second size is treated as absent, so only the first size is printed; otherwise the
	 * result reads as "used / total", e.g. "3 MB / 8 MB".
	 */
	public static String sizeToFormattedStr(long size1, long size2) {
		SLog.d("original : %d / %d\n", size1, size2);
		return (size2 == 0) ? sizeToFormattedStr(size1) 
				: sizeToFormattedStr(size1) + " / " + sizeToFormattedStr(size2);
	}

	/**
	 * Scales by the display density and rounds, so 10 dip on a density of 2.0 gives 20 pixels.
	 */
	public static int dipToPixel(Context context, float dip) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics()));
	}
	
	/**
	 * Formats the modification date twice, with the date and time patterns from string resources
	 * in the US locale, and joins them with one space.
	 */
	private static String getDateString(Context context, YNContents ynContents) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				context.getString(R.string.date_format), 
				Locale.US);
		String date = sdf.format(ynContents.getModificationDate());
		
		sdf = new SimpleDateFormat(
				context.getString(R.string.time_format),
				Locale.US);
		String time = sdf.format(ynContents.getModificationDate());

		return date + " " + time;
	}

	/** Text as XML element content: "a<b & c" gives "a&lt;b &amp; c". */
	private static String escapeXml(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Each item must come from generateRawData or hold document info that starts with XML_HEADER,
	 * because headerLength characters are cut off blindly. DOCUMENT items have their header cut
	 * from the document info, while other items append it whole. Video items get a fresh SCRAP
	 * element with date, thumbnail and description. Other items reuse their raw scrap with that
	 * metadata spliced in. Date, title and description are built fresh on each call, but paths are
	 * written unescaped.
	 */
	public static byte[] generateScrapBookRawData(Context context, ArrayList<YNContents> contentList, String scrapBookTitle) {
		String xml = XML_HEADER;
		int headerLength = XML_HEADER.length();
		xml += XmlTag.SCRAP_BOOK.startTag;
		xml += XmlTag.VERSION.startTag + AppEnvironment.SCRAP_BOOK_VERSION + XmlTag.VERSION.endTag;
		xml += XmlTag.TITLE.startTag + escapeXml(scrapBookTitle) + XmlTag.TITLE.endTag;
		for (YNContents contents : contentList) {
			String docInfo = contents.getDocumentInfo();
			String scrap;
			
			if (docInfo != null && !docInfo.isEmpty()) {
				if (AttachmentType.getValue(contents.getType()) == AttachmentType.DOCUMENT) {
					scrap = docInfo.substring(headerLength);
				} else {
					scrap = docInfo;
				}
				
				xml += scrap;
			}
			
			if (AttachmentType.getValue(contents.getType()) == AttachmentType.VIDEO) {
				xml += XmlTag.SCRAP.startTag;
				xml += XmlTag.DATE.startTag + getDateString(context, contents) + XmlTag.DATE.endTag;
				xml += XmlTag.IMAGE_PATH.startTag + contents.getThumbnailPath() + XmlTag.IMAGE_PATH.endTag;
				xml += XmlTag.DESCRIPTION.startTag + escapeXml(contents.getDescription()) + XmlTag.DESCRIPTION.endTag;
				xml += XmlTag.SCRAP.endTag;
			} else {
				// Raw data here starts with XML_HEADER followed by the SCRAP start tag, as written
				// by generateRawData.
				String scrapData = new String(contents.getRawData());
				scrap = scrapData.substring(headerLength);
				
				String date = XmlTag.DATE.startTag + getDateString(context, contents) + XmlTag.DATE.endTag;
				String imagePath = XmlTag.IMAGE_PATH.startTag + contents.getScrapBookImagePath() + XmlTag.IMAGE_PATH.endTag;
				String description = XmlTag.DESCRIPTION.startTag + escapeXml(contents.getDescription()) + XmlTag.DESCRIPTION.endTag;
				
				// After the header is cut, the first '>' closes the SCRAP start tag, so the date,
				// image path and description become its first children, ahead of the stroke and
				// text data.
				int pos = scrap.indexOf('>');
				pos += 1;
				scrap = scrap.substring(0, pos) + date + imagePath + description + scrap.substring(pos);
				
				xml += scrap;
			}
		}
		
		xml += XmlTag.SCRAP_BOOK.endTag;
		
		SLog.d("xml write : " + xml);
		
		return xml.getBytes();
	}

	/**
	 * Builds a SCRAP root with an optional STROKE_DATA section, holding each stroke's type, ARGB
	 * colour, width and "x,y" points, and an optional TEXT_DATA section of post-it positions and
	 * escaped texts. A null or empty list leaves its section out entirely. The tag nesting here is
	 * exactly what parseRawData tracks with its flags.
	 */
	public static byte[] generateRawData(Vector<StrokeManager.Stroke> strokes,
			ArrayList<ScrapPostIt> postItList) {

		String xml = XML_HEADER;

		xml += XmlTag.SCRAP.startTag;

		// Add stroke data.
		if (strokes != null && strokes.size() > 0) {
			int size = strokes.size();

			xml += XmlTag.STROKE_DATA.startTag;
			for (int i = 0; i < size; i++) {
				StrokeManager.Stroke stroke = strokes.get(i);
				Paint paint = stroke.getPaint();
				ArrayList<PointF> points = stroke.getPoints();

				xml += XmlTag.STROKE.startTag;
				{
					xml += XmlTag.STROKE_TYPE.startTag + stroke.getType()
							+ XmlTag.STROKE_TYPE.endTag;
					xml += XmlTag.STROKE_COLOR.startTag + paint.getColor()
							+ XmlTag.STROKE_COLOR.endTag;
					xml += XmlTag.STROKE_WIDTH.startTag
							+ paint.getStrokeWidth() + XmlTag.STROKE_WIDTH.endTag;

					xml += XmlTag.STROKE_PATH.startTag;
					{
						for (int j = 0; j < points.size(); j++) {
							xml += XmlTag.STROKE_POINT.startTag;
							{
								PointF point = points.get(j);
								xml += point.x + COMMA + point.y;
							}
							xml += XmlTag.STROKE_POINT.endTag;
						}
					}
					xml += XmlTag.STROKE_PATH.endTag;
				}
				xml += XmlTag.STROKE.endTag;
			}

			xml += XmlTag.STROKE_DATA.endTag;
		}

		// Adds text data.
		if (postItList != null && postItList.size() > 0) {
			int size = postItList.size();

			xml += XmlTag.TEXT_DATA.startTag;
			for (int i = 0; i < size; i++) {
				ScrapPostIt postit = postItList.get(i);
				String text = postit.getText();
				PointF position = postit.getPosition();

				xml += XmlTag.POSTIT.startTag;
				{
					xml += XmlTag.POSTIT_POSITION.startTag + position.x
							+ COMMA + position.y + XmlTag.POSTIT_POSITION.endTag;
					xml += XmlTag.POSTIT_TEXT.startTag + escapeXml(text)
							+ XmlTag.POSTIT_TEXT.endTag;
				}
				xml += XmlTag.POSTIT.endTag;
			}

			xml += XmlTag.TEXT_DATA.endTag;
		}

		xml += XmlTag.SCRAP.endTag;

		SLog.d("xml write : " + xml);

		return xml.getBytes();
	}

	/**
	 * Walks the pull-parser events with flags that mirror the nesting written by generateRawData.
	 * Leaf values are read with nextText, which also consumes their end tags, so only container
	 * end tags reach the END_TAG case. Returns false for null input, or when STROKE_DATA or
	 * TEXT_DATA is still open at the end, as happens when parsing throws inside a section.
	 * Exceptions are printed and swallowed, and anything already added to strokeManager and
	 * postItList stays there.
	 */
	public static boolean parseRawData(byte[] rawData,
			StrokeManager strokeManager, ArrayList<ScrapPostIt> postItList,
			Context context) {

		if (rawData == null)
			return false;

		String xml = new String(rawData);
		StringReader xmlReader = new StringReader(xml);
		SLog.d("xml read : " + xml);

		boolean isStrokeData = false;
		boolean isStrokeList = false;
		boolean isStroke = false;
		boolean isTextData = false;
		boolean isText = false;
		boolean isError = false;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xml_parser = factory.newPullParser();

			xml_parser.setInput(xmlReader);

			// Per-stroke and per-post-it values are kept across events and reused for the next
			// element, so any field missing from an element keeps the value from the previous one.
			int strokeType = 0;
			int pathColor = 0;
			float penSize = 0.0f;
			ArrayList<PointF> points = new ArrayList<PointF>();
			PointF position = new PointF();
			String textStr = "";

			int parsing_event = xml_parser.getEventType();
			while (parsing_event != XmlPullParser.END_DOCUMENT && !isError) {
				// getName is null for non-tag events, but curName is only read inside the tag
				// cases.
				String curName = xml_parser.getName();

				switch (parsing_event) {
				case XmlPullParser.START_TAG:
					// An element has started.
					if (curName.equals(XmlTag.STROKE_DATA.tagName)) {
						isStrokeData = true;
					} else if (isStrokeData) {
						if (curName.equals(XmlTag.STROKE.tagName)) {
							isStroke = true;
						} else if (isStroke) {
							if (curName.equals(XmlTag.STROKE_TYPE.tagName)) {
								strokeType = Integer.parseInt(xml_parser
										.nextText());
							} else if (curName
									.equals(XmlTag.STROKE_COLOR.tagName)) {
								pathColor = Integer.parseInt(xml_parser
										.nextText());
							} else if (curName
									.equals(XmlTag.STROKE_WIDTH.tagName)) {
								penSize = Float
										.parseFloat(xml_parser.nextText());
							} else if (curName
									.equals(XmlTag.STROKE_PATH.tagName)) {
								isStrokeList = true;
								// Each STROKE_PATH starts a fresh point list, so points from the
								// previous stroke never leak into the next one.
								points.clear();
							} else if (isStrokeList) {
								if (curName
										.equals(XmlTag.STROKE_POINT.tagName)) {
									// A point such as "12.5,40.0" splits into x 12.5 and y 40.0; a
									// value without a comma throws and ends the whole parse.
									String pointStr = xml_parser.nextText();
									String[] pointArray = pointStr
											.split(COMMA);
									float x = Float
											.parseFloat(pointArray[0]);
									float y = Float
											.parseFloat(pointArray[1]);
									points.add(new PointF(x, y));
								}
							}
						}
					} else if (curName.equals(XmlTag.TEXT_DATA.tagName)) {
						isTextData = true;
					} else if (isTextData) {
						if (curName.equals(XmlTag.POSTIT.tagName)) {
							isText = true;
						} else if (isText) {
							if (curName
									.equals(XmlTag.POSTIT_POSITION.tagName)) {
								String pointStr = xml_parser.nextText();
								String[] pointArray = pointStr
										.split(COMMA);

								float x = Float
										.parseFloat(pointArray[0]);
								float y = Float
										.parseFloat(pointArray[1]);

								position.set(x, y);
							} else if (curName
									.equals(XmlTag.POSTIT_TEXT.tagName)) {
								textStr = xml_parser.nextText();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// An element is finished.
					if (curName.equals(XmlTag.STROKE_DATA.tagName)
							&& isStrokeData) {
						isStrokeData = false;
					} else if (curName.equals(XmlTag.STROKE.tagName)
							&& isStroke) {
						// The stroke is turned into a drawable path and pen, and its float bounds
						// are rounded outward to whole pixels so the hit region fully covers the
						// path.
						Path path = strokeManager.buildPath(points);
						Paint pen = strokeManager.buildPenStyle(pathColor,
								penSize);
						RectF rectF = new RectF();
						path.computeBounds(rectF, true);
						Rect rect = new Rect();
						rectF.roundOut(rect);
						Region region = strokeManager.buildStrokeRegion(
								rect, path, pen);

						// Passes a copy because the shared points list is cleared and refilled for
						// the next stroke.
						strokeManager.addStroke(strokeType, path, pen,
								region, new ArrayList<PointF>(points));
						isStroke = false;
					} else if (curName.equals(XmlTag.TEXT_DATA.tagName)
							&& isTextData) {
						isTextData = false;
					} else if (curName.equals(XmlTag.POSTIT.tagName)
							&& isText) {
						// The parser has already undone the escaping from escapeXml, so the
						// post-it gets the original text.
						ScrapPostIt postit = new ScrapPostIt(context);
						postit.setText(textStr);
						postit.setPosition(position);
						postItList.add(postit);

						isText = false;
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					break;
				}

				parsing_event = xml_parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (!(isStrokeData || isTextData || isError));
	}
	
	/**
	 * Same flag walk as parseRawData, but it collects only post-it texts in document order and
	 * skips strokes and positions. Returns null for null input or when TEXT_DATA is left open.
	 */
	private static ArrayList<String> parseTextFromRawData(byte[] rawData) {
		if (rawData == null)
			return null;

		String xml = new String(rawData);
		StringReader xmlReader = new StringReader(xml);
		SLog.d("xml read : " + xml);

		ArrayList<String> postItList = new ArrayList<String>();
		
		boolean isTextData = false;
		boolean isText = false;
		boolean isError = false;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xml_parser = factory.newPullParser();

			xml_parser.setInput(xmlReader);

			String textStr = "";

			int parsing_event = xml_parser.getEventType();
			while (parsing_event != XmlPullParser.END_DOCUMENT && !isError) {
				String curName = xml_parser.getName();

				switch (parsing_event) {
				case XmlPullParser.START_TAG:
					// 글씨(text) 필드의 엘리먼트가 시작된 경우.
					if (curName.equals(XmlTag.TEXT_DATA.tagName)) {
						isTextData = true;
					} else if (isTextData) {
						if (curName.equals(XmlTag.POSTIT.tagName)) {
							isText = true;
						} else if (isText) {
							if (curName.equals(XmlTag.POSTIT_TEXT.tagName)) {
								textStr = xml_parser.nextText();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A text element is finished.
					if (curName.equals(XmlTag.TEXT_DATA.tagName) && isTextData) {
						isTextData = false;
					} else if (curName.equals(XmlTag.POSTIT.tagName) && isText) {
						postItList.add(textStr);
						isText = false;
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					break;
				}

				parsing_event = xml_parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ((isTextData|| isError) ? null: postItList);
	}
	
	/**
	 * The description comes first, then each post-it text is numbered from 1: description "Trip"
	 * with post-its "a" and "b" gives "Trip\n1. a\n2. b\n". Null contents give an empty string.
	 */
	public static String generateDescriptions(YNContents contents) {
		String descriptions = "";
		final String NEW_LINE = "\n";
		
		if (contents != null) {
			String description = contents.getDescription();
			if (description != null && description.length() > 0) {
				descriptions += description + NEW_LINE;
			}
			
			ArrayList<String> postItList = parseTextFromRawData(contents.getRawData());
			
			int order = 1;
			if (postItList != null && postItList.size() > 0) {
				for (String postIt : postItList) {
					descriptions += order++ + ". " + postIt + NEW_LINE;
				}
			}
		}
		
		return descriptions;
	}

	/**
	 * Inserts a DISPLAY_INFO element with the ratio, the offset and the crop offset, each written
	 * as "x,y", just before the first CORE end tag. info must contain that end tag, or indexOf
	 * returns -1 and substring throws.
	 */
	public static String rebuildDocumentInfo(String info, float ratio, Point offset, Point cropOffset) {
		int insertPos = info.indexOf(XmlTag.CORE.endTag);
		String insertInfo = "";
		
		insertInfo += XmlTag.DISPLAY_INFO.startTag;
		insertInfo += XmlTag.DISPLAY_RATIO.startTag + ratio + XmlTag.DISPLAY_RATIO.endTag;
		insertInfo += XmlTag.DISPLAY_OFFSET.startTag + offset.x + COMMA + offset.y + XmlTag.DISPLAY_OFFSET.endTag;
		insertInfo += XmlTag.DISPLAY_CROP_OFFSET.startTag + cropOffset.x + COMMA + cropOffset.y + XmlTag.DISPLAY_CROP_OFFSET.endTag;
		insertInfo += XmlTag.DISPLAY_INFO.endTag;
		
		String s = info.substring(0, insertPos) + insertInfo + info.substring(insertPos);
		SLog.d("xml write : ", s);
		
		return s;
	}
	
	/**
	 * Fills in the shared handling contents, not a copy. The title is the part of the path after
	 * the last '/', so "/notes/a.png" gives "a.png", and a path with no '/' is used whole.
	 * Creation and modification get the same timestamp.
	 */
	public static YNContents insertScrap() {
		YNContents handlingContents = YNContents.getHandlingContents();
		String path = handlingContents.getPath();
		String title = path.substring(path.lastIndexOf(SEPERATOR) + 1, path.length());
		long currentTime = SDateUtils.getTimeInMillis();
		
		handlingContents.setTitle(title);
		handlingContents.setPath(path);
		handlingContents.setCreationDate(currentTime);
		handlingContents.setModificationDate(currentTime);
		
		return handlingContents;
	}

	public static String generateDeviceId(Context context) {
    	final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    	// Prefixing with "" turns a null identifier into the text "null", so hashCode is always
    	// called on a string.
    	final String tmDevice, tmSerial, androidId;
    	tmDevice = "" + tm.getDeviceId();
    	tmSerial = "" + tm.getSimSerialNumber();
    	androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	// The Android ID hash fills the high 64 bits, and the device ID hash, shifted left by 32
    	// and ORed with the SIM serial hash, fills the low 64 bits.
    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
    	String deviceId = new String(deviceUuid.toString());
    	
    	return deviceId;
	}

	/**
	 * With a path, only that file is sent to the media scanner; a null path falls back to a
	 * media-mounted broadcast for the whole external storage root.
	 */
	public static void updateFileSystem(Context context, String path) {
		Uri updateUri = null;
		if (path != null) {
			updateUri = Uri.fromFile(new File(path));
		}
		
		if (updateUri != null) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, updateUri));
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Both dates are yyyyMMdd strings parsed as numbers, so numeric order matches calendar order;
	 * the method returns true while today is on or before the fixed cutoff.
	 */
	public static boolean checkTrialExpired() {
        long expire = Long.parseLong("20140531");
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
        Date current = new Date(System.currentTimeMillis());
        long currentMillis = Long.parseLong(simpleDate.format(current));
        return expire >= currentMillis;
	}
}
