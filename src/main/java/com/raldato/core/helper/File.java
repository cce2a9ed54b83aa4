/*
 * Static file helpers for existence checks, deletion, whole-file reads from paths or assets, and
 * writes. Both read paths share readAll, which drains a stream into memory. Checked IOExceptions
 * are wrapped in RuntimeException with the path or asset name in the message, and each opened
 * stream is closed in a finally block.
 */
package com.raldato.core.helper;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 文件帮助类；读写失败时抛出 RuntimeException。
 */
public class File
{
	public static boolean exists(String path)
	{
		// A null path returns false instead of throwing.
		return path != null && new java.io.File(path).exists();
	}

	public static void delete(String path)
	{
		if (path != null)
		{
			// The boolean result of delete is not checked, so this method returns normally whether
			// or not the file was removed.
			new java.io.File(path).delete();
		}
	}

	// 外部存储根目录
	public static String getSDCardPath()
	{
		java.io.File dir = Environment.getExternalStorageDirectory();
		return dir == null ? "" : dir.getAbsolutePath();
	}

	public static byte[] getAssetsByte(String assetName, Context context)
	{
		try
		{
			InputStream in = context.getAssets().open(assetName);
			try
			{
				// The whole asset is loaded into memory, and the finally block closes the stream
				// whether the read succeeds or throws.
				return readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("asset " + assetName + ": " + e.getMessage(), e);
		}
	}

	public static String getAssetsString(String assetName, Context context)
	{
		// The bytes are decoded as UTF-8 regardless of the platform's default charset.
		return new String(getAssetsByte(assetName, context), Charset.forName("UTF-8"));
	}

	public static byte[] readFile(String path)
	{
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				return readAll(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("read " + path + ": " + e.getMessage(), e);
		}
	}

	// 写文件，必要时创建上级目录
	public static void write(String path, byte[] bytes)
	{
		try
		{
			java.io.File file = new java.io.File(path);
			java.io.File parent = file.getParentFile();
			if (parent != null && !parent.exists())
			{
				// The result of mkdirs is not checked; if the directories are still missing, the
				// FileOutputStream constructor throws and that surfaces as a RuntimeException.
				parent.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				// Opening the stream already creates or truncates the file, so a null array leaves
				// an empty file.
				if (bytes != null)
				{
					out.write(bytes);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("write " + path + ": " + e.getMessage(), e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
