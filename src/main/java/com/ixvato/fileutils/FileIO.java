/*
 * Static helpers for file work on Android: turning a file or content Uri into a path, copying and
 * deleting files and folder trees, reading a whole file into a byte array or ByteBuffer, writing a
 * ByteBuffer, computing an MD5 hex string and telling the media scanner about changed paths. Most
 * methods report failure through their return value (false, an empty string or an empty array) and
 * swallow the exception. getFilePathFromUri is the exception to this: it throws
 * IllegalArgumentException for a missing or unsupported scheme. replaceFile chains delete, rename
 * and updateFileSystem in that order.
 */
package com.ixvato.fileutils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;

import com.ixvato.device.DeviceResMgr;
import com.ixvato.utils.SLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Formatter;

public class FileIO
{
	/**
	 * Failure reasons. FileInputFilter reports FAIL_INVALID_FILENAME and FAIL_INVALID_FILELENGTH
	 * through its listener.
	 */
	public enum FileError
	{
		FAIL_SAMEDIR,
		FAIL_ALREADY_EXIST, // 이름 충돌( *** 존재하는 파일 ***이 발생한 경우)
		FAIL_SRC_NOT_EXIST, // 이동/복사할 원본 파일이 없는 경우
		FAIL_SRC_NOT_DEFINED,
		FAIL_USER_CANCELED,
		FAIL_INVALID_FILENAME,
		FAIL_INVALID_FILELENGTH,
		FAIL_RECURSIVE_FOLDER,
		FAIL_INSUFFICIENT_MEMORY,// 메모리 부족으로 인한 실패
		FAIL_WEBSTORAGE_BUSY,
		FAIL_HIDDEN_DELETE_FILE,
		FAIL_HIDDEN_MOVE_FILE,
		FAIL_UNKNOWN, // 알수 없는 오류
	}

	public FileIO()
	{
		DeviceResMgr.isEnableExternalStorage();
	}

	/**
	 * Strips every occurrence of each reserved character, one character at a time, so "a:b/c?.txt"
	 * becomes "abc.txt". A null argument throws NullPointerException at replace.
	 */
	public static String makeFileName(String srcFileName)
	{
		int nFilterLen = FileInputFilter.ReservedChars.length();
		for (int i = 0; i < nFilterLen; i++)
		{
			srcFileName =
				srcFileName.replace(FileInputFilter.ReservedChars.subSequence(i, i + 1), "");
		}
		return srcFileName;
	}

	// -------------------------------------------------------------------------
	//
	// File Utility
	//
	// -------------------------------------------------------------------------
	public static String getFilePathFromUri(Context context, Uri uri)
	{
		String filePath = "";
		final String prefixStr = "file://";
		Cursor oCur = null;
		String uriScheme = uri.getScheme();
		if (uriScheme == null) throw new IllegalArgumentException(
			String.format("URI [%1$s] doesn't have expected scheme ", uri));
		if (uri.getScheme().equals("file"))
		{
			filePath = Uri.decode(uri.toString());
			filePath = filePath.substring(prefixStr.length());
		}
		else if (uri.getScheme().equals("content"))
		{
			// Get file path from URI
			String[] projection = {MediaColumns.DATA};
			try
			{
				oCur = context.getContentResolver().query(uri, projection, null, null, null);
				// This throw sits inside the try, so the catch below absorbs it and the caller
				// gets "".
				if (oCur == null) throw new IllegalArgumentException(
					String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, uriScheme));
				// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
				// The catch below absorbs it, leaving the result "".
				int colum_index = oCur.getColumnIndexOrThrow(MediaColumns.DATA);
				if (colum_index != -1)
				{
					// On an empty cursor moveToFirst returns false and getString throws; that
					// exception is also caught, and the result stays "".
					oCur.moveToFirst();
					filePath = oCur.getString(colum_index);
				}
				oCur.close();
			}
			catch (Exception e)
			{
			}
			finally
			{
				// Closes the cursor on the exception paths that skipped the close inside the try.
				if (oCur != null && oCur.isClosed() == false)
				{
					oCur.close();
				}
			}
		}
		else
		{
			throw new IllegalArgumentException(
				String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, uriScheme));
		}
		return filePath;
	}

	/**
	 * Formats each byte as two lowercase hex digits; Formatter treats a negative byte as unsigned,
	 * so {0x0A, -1} becomes "0aff". An empty array gives "".
	 */
	public static String byteArray2Hex(final byte[] hash)
	{
		Formatter formatter = new Formatter();
		for (byte b : hash)
		{
			formatter.format("%02x", b);
		}
		String ret = formatter.toString();
		formatter.close();
		return ret;
	}

	/**
	 * mkdir creates only the last level, so it fails when the parent is missing or a regular file
	 * already has this path. Both the result and any exception are ignored.
	 */
	public static void checkFilePath(File file)
	{
		try
		{
			if (file.isDirectory() == false)
			{
				file.mkdir();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Ignores null and discards any exception thrown by close.
	 */
	public static void closeSilently(Closeable closeable)
	{
		try
		{
			if (closeable != null) closeable.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Opening dst creates the file or truncates it, then the whole source is handed to a single
	 * transferTo starting at position 0. Returns false when either file cannot be opened or the
	 * transfer throws IOException.
	 */
	public static boolean copyFile(File dstFile, File srcFile)
	{
		try
		{
			FileInputStream is = new FileInputStream(srcFile);
			FileOutputStream os = new FileOutputStream(dstFile);
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			try
			{
				SLog.d("Try to file copy from " + srcFile.getAbsolutePath() + " to " + dstFile.getAbsolutePath());
				inChannel = is.getChannel();
				outChannel = os.getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			catch (IOException e)
			{
				SLog.w("IOException - %s", e.getMessage());
				e.printStackTrace();
				return false;
			}
			finally
			{
				// Closes the channels before their streams, and each close is shielded so one
				// failure does not skip the rest.
				closeSilently(outChannel);
				closeSilently(inChannel);
				closeSilently(os);
				closeSilently(is);
			}
		}
		catch (FileNotFoundException e)
		{
			SLog.w("FileNotFound - %s", e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean copyFile(final String dstFile, final String srcFile)
	{
		return copyFile(new File(dstFile), new File(srcFile));
	}

	/**
	 * Children are deleted first because File.delete only removes empty directories. The result is
	 * that of the final delete, so any child that could not be removed leaves the folder non-empty
	 * and makes it false. A plain file also works: listFiles returns null and the file is deleted
	 * directly. A missing path returns false.
	 */
	public static boolean deleteDirectory(File directory)
	{
		if (directory.exists())
		{
			File[] files = directory.listFiles();
			if (null != files)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].isDirectory())
					{
						deleteDirectory(files[i]);
					}
					else
					{
						files[i].delete();
					}
				}
			}
		}
		else
		{
			return false;
		}
		return directory.delete();
	}

	/**
	 * Returns false both for a missing file and for a failed delete, logging which case it was.
	 */
	private static boolean doDeleteFile(File f)
	{
		if (f.exists()) // check if file exists
		{
			boolean success = f.delete();
			if (success)
			{
				SLog.d("success to delete : %s", f.getAbsolutePath());
			}
			else
			{
				SLog.d("fail to delete : %s", f.getAbsolutePath());
			}
			return success;
		}
		SLog.d("not found : %s", f.getAbsolutePath());
		return false;
	}

	/**
	 * Gives an empty array on any read error, and for files longer than Integer.MAX_VALUE.
	 */
	public static byte[] fileToByteArray(File file)
	{
		return load(file);
	}

	public static ByteBuffer fileToByteBuffer(File file)
	{
		// The buffer's capacity is the file length cast to int.
		ByteBuffer destination = ByteBuffer.allocate((int) file.length());
		FileInputStream input = null;
		try
		{
			input = new FileInputStream(file);
			FileChannel sourceChannel = input.getChannel();
			sourceChannel.read(destination);
			// flip sets the limit to the bytes read and the position to 0, which is the form
			// writeFile expects.
			destination.flip();
			sourceChannel.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException ex)
				{
					/*
					 * ignore
					 */
				}
			}
		}
		return destination;
	}

	/**
	 * Streams the file through a DigestInputStream, so reading alone updates the digest. Returns
	 * 32 lowercase hex characters, or "" when the file cannot be read or MD5 is unavailable.
	 */
	public static String getMD5hash(File file)
	{
		String strHash = "";
		try
		{
			DigestInputStream input =
				new DigestInputStream(new BufferedInputStream(new FileInputStream(file)),
					MessageDigest.getInstance("MD5"));
			// 102400-byte read buffer; its contents are never used, only the digest side effect.
			byte[] buffer = new byte[1024 * 100];
			// the whole file is fed into the digest, block by block
			while (input.read(buffer) != -1);
			input.close();
			byte[] digest = input.getMessageDigest().digest();
			for (int i = 0; i < digest.length; i++)
			{
				// Masking with 0xff turns the signed byte into 0..255 (for example -1 becomes 255,
				// "ff"). toHexString does not pad, so a byte below 0x10 gets a leading zero and the
				// result is always 32 characters.
				int c = digest[i];
				c &= 0xff;
				if (c < 0x10) strHash += "0";
				strHash += Integer.toHexString(c);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			SLog.d("MD5 %s for %s", strHash, file.getAbsolutePath());
			strHash = strHash.trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strHash;
	}

	/**
	 * Opens the stream, delegates the read to the length-based overload and always closes the
	 * stream. An IOException yields the initial empty array.
	 */
	private static final byte[] load(File file)
	{
		byte[] ret = new byte[0];
		FileInputStream ios = null;
		try
		{
			ios = new FileInputStream(file);
			ret = load(ios, file.length());
		}
		catch (IOException ex)
		{
			/*
			 * ignore
			 */
		}
		finally
		{
			if (ios != null)
			{
				try
				{
					ios.close();
				}
				catch (IOException ex)
				{
					/*
					 * ignore
					 */
				}
			}
		}
		return ret;
	}

	/**
	 * Allocates exactly nTotal bytes and loops, because read may return fewer bytes than asked.
	 * For a 250000-byte file, reads of 65536 advance offs until it reaches 250000. A zero-length
	 * file skips the loop and returns an empty array. Sizes above Integer.MAX_VALUE are logged and
	 * return an empty array.
	 */
	private final static byte[] load(FileInputStream ios, long nTotal) throws IOException
	{
		byte[] bytes = new byte[0];
		if (nTotal <= Integer.MAX_VALUE)
		{
			int nRealTotal = (int) nTotal;
			bytes = new byte[nRealTotal];
			int offs = 0;
			while (offs < bytes.length)
			{
				int result = ios.read(bytes, offs, bytes.length - offs);
				if (result < 0) /* EOF */{
					// Reaching end of stream before the array is full means the file is shorter
					// than its reported length.
					if (offs < bytes.length) throw new IOException("Could not completely read");
					else break;
				}
				offs += result;
			}
		}
		else
		{
			SLog.e("too big to load : %d", nTotal);
		}
		return bytes;
	}

	/**
	 * Same as the File overload, but the length comes from a new File built from the same path
	 * string.
	 */
	private static final byte[] load(String path)
	{
		byte[] bytes = new byte[0];
		FileInputStream ios = null;
		try
		{
			ios = new FileInputStream(path);
			bytes = load(ios, new File(path).length());
		}
		catch (IOException e)
		{
			/*
			 * ignore
			 */
		}
		finally
		{
			if (ios != null)
			{
				try
				{
					ios.close();
				}
				catch (IOException e)
				{
					/*
					 * ignore
					 */
				}
			}
		}
		return bytes;
	}

	/**
	 * Writes the bytes between the buffer's position and limit with one write call;
	 * FileOutputStream truncates any existing content. Null arguments return false, and so does
	 * any IOException.
	 */
	public static boolean writeFile(ByteBuffer sourceBuffer, File destFile)
	{
		if (sourceBuffer == null || destFile == null) return false;
		FileOutputStream ios = null;
		try
		{
			if (destFile.exists() == false)
			{
				destFile.createNewFile();
			}
			ios = new FileOutputStream(destFile);
			FileChannel destinationChannel = ios.getChannel();
			destinationChannel.write(sourceBuffer);
			destinationChannel.close();

		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (ios != null)
			{
				try
				{
					ios.close();
					// clear only resets position and limit. It runs in finally, so it also happens
					// after a failed write once the stream was opened.
					sourceBuffer.clear();
				}
				catch (IOException ex)
				{
					/*
					 * ignore
					 */
				}
			}
		}
		return true;
	}

	public static void delete(File file)
	{
		doDeleteFile(file);
	}

	/**
	 * getFileStreamPath resolves the name inside the app's private files directory; the delete
	 * result is discarded.
	 */
	public static void deleteInternalStoragePrivate(Context context, String strFileName)
	{
		File file = context.getFileStreamPath(strFileName);
		if (file != null) file.delete();
	}

	public static boolean isExist(String fileName)
	{
		File f = new File(fileName);
		return f.exists();
	}

	/**
	 * If the rename fails, the destination has already been deleted and the source stays where it
	 * was. The media scanner is told only after a successful rename.
	 */
	public static boolean replaceFile(Context context, String strDestinationPath,
		String strSourcePath)
	{
		// destination file 이 존재시 삭제.(destination file 을 삭제후 rename 실행)
		delete(new File(strDestinationPath));

		File tmpFile = new File(strSourcePath);
		boolean bReturn = tmpFile.renameTo(new File(strDestinationPath));
		if (bReturn)
		{
			updateFileSystem(context, strDestinationPath);
		}
		return bReturn;

	}

	// update file system
	public static void updateFileSystem(Context context, String strPath)
	{
		// With a path, only that file is rescanned. With null, a media-mounted broadcast for the
		// whole external storage root is sent instead.
		if (strPath != null)
		{
			Uri fileUri = Uri.fromFile(new File(strPath));
			if (fileUri != null)
			{
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					fileUri));
				return;
			}
		}
		context
			.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}
}
