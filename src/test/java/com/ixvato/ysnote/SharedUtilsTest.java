/*
 * Runs the shared file, input and media-scan helpers on small generated inputs. The file() helper
 * builds sparse files of an exact size whose last byte alone is set. Two such files can therefore
 * differ in their final byte only, which tells whether a hash reads to the very end.
 */
package com.ixvato.ysnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import com.ixvato.device.MediaScan;
import com.ixvato.fileutils.FileIO;
import com.ixvato.fileutils.FileUtils;
import com.ixvato.utils.NumberRangeInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

/** The shared helpers for files, number input and the media scanner, on plain input. */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

	private static File file(String name, int size, int last) throws Exception {
		// Files live in the app's files directory, which Robolectric provides per test.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// setLength makes a file of size zero bytes. Writing the last byte is skipped when
			// size is 0, which leaves an empty file.
			out.setLength(size);
			if (size > 0) {
				out.seek(size - 1);
				out.write(last);
			}
		}
		return file;
	}

	@Test
	public void md5CoversTheWholeFileWithTwoDigitsAByte() throws Exception {
		// The expected value is the MD5 of zero bytes, which pins the digest as 32 lowercase hex
		// digits with leading zeros kept.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileIO.getMD5hash(file("empty", 0, 0)));
		// 200000-byte files that differ only in their last byte must hash differently, so the
		// whole file must be read and not just a first buffer.
		assertNotEquals(FileIO.getMD5hash(file("a", 200000, 1)), FileIO.getMD5hash(file("b", 200000, 2)));
	}

	@Test
	public void extensionComesFromTheFileNameOnly() {
		// The folder name contains a dot but the file name does not, so the result must be null.
		assertNull(FileUtils.getFileExtension("/sdcard/my.folder/notes"));
		// The extension is returned lowercased with its leading dot.
		assertEquals(".pdf", FileUtils.getFileExtension("/sdcard/my.folder/a.PDF"));
	}

	@Test
	public void pageNumberIsCheckedAsItReadsAfterTheEdit() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setFilters(new InputFilter[] { new NumberRangeInputFilter(1, 200, null) });
		Editable text = edit.getText();
		text.append("20");
		// Each edit is checked on the text as it would read afterwards. Inserting "1" before "20"
		// gives 120, which lies within 1 to 200 and is kept.
		text.insert(0, "1");
		assertEquals("120", text.toString());
		// Replacing the whole text with "7" leaves 7, which is in range.
		text.replace(0, 3, "7");
		assertEquals("7", text.toString());
		text.insert(0, "15");
		// "15" before "7" gives 157, which is accepted. "9" before that would give 9157, which is
		// above 200 and is refused, so 157 remains.
		text.insert(0, "9");
		assertEquals("157", text.toString());
	}

	@Test
	public void mediaScanReleasesTheScannerOnceScanned() throws Exception {
		// The scanner reports scanned files through MediaStore, so the in-memory Media provider is
		// registered under its authority.
		Robolectric.setupContentProvider(NewScrap.Media.class, MediaStore.AUTHORITY);
		MediaScan scan = new MediaScan();
		scan.scan(RuntimeEnvironment.getApplication(), new File[] { file("a.jpg", 10, 1), file("b.jpg", 10, 2) });
		MediaScannerConnection msc = ReflectionHelpers.getField(scan, "mMsc");
		// The test only passes if the scanner connection is dropped after both files are reported.
		// Otherwise waitFor fails after its 10-second limit.
		TestSupport.waitFor(() -> !msc.isConnected());
	}
}
