/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it shows a
 * toast, logs device details and the trace, writes them to one text file under the app's files
 * directory, stores that path in the "crash" preferences and kills the process. init must run
 * first, since every crash path reads the Context it stores. The infos map is shared:
 * collectDeviceInfo fills it and formatCrashInfo reads whatever it holds.
 */
package com.bralavio.sanwang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.raldato.core.helper.DateTimeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误信息.
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static ExceptionHandler INSTANCE = new ExceptionHandler();

	public static final String TAG = ExceptionHandler.class.getCanonicalName();

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// 用来存储设备信息
	private Map<String, String> infos = new LinkedHashMap<String, String>();
	// 程序的Context对象
	private Context mContext;

	private DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");  //设置日期格式

	/**
	 * 保证只有一个UncaughtException处理类实例
	 */
	private ExceptionHandler() {
	}

	/**
	 * 获取ExceptionHandler实例
	 *
	 * @return
	 */
	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}

	/***
	 * 递归删除指定文件夹及其下的文件
	 */
	public static boolean deleteDir(File dir) {
		// Deletes depth-first, children before the folder, and stops at the first child that
		// cannot be deleted, returning false and leaving the rest in place. A plain file skips the
		// loop and is deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static String getStackTraceString(Throwable exception) {
		if (exception == null) {
			return "";
		}

		// Walks the cause chain, and if any link is an UnknownHostException the trace is dropped:
		// an IOException caused by one yields "", while an IOException with no such cause yields
		// its full printed trace.
		Throwable cause = exception;
		while (cause != null) {
			if (cause instanceof UnknownHostException) {// 断网
				return "";
			}
			cause = cause.getCause();
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		return sw.toString();
	}

	public void init(Context context) {
		mContext = context;
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该ExceptionHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true for any non-null exception, so the saved default handler
		// runs only when ex is null and a default handler existed.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		}
		String path;
		// The path is null when external storage is not reported as mounted, and it is stored as
		// it is before the process is killed.
		path = saveInfoToSD(ex);
		cacheCrashFile(path);
		// 退出程序
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 把错误崩溃日志记录下来
	 */
	private void cacheCrashFile(String fileName) {
		// commit writes synchronously, which matters because the process is killed right after
		// this call.
		SharedPreferences sp = mContext.getSharedPreferences("crash", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("CRASH_FILE_NAME", fileName).commit();
	}

	public File getCrashFile() {
		SharedPreferences sp = mContext.getSharedPreferences("crash", Context.MODE_PRIVATE);
		// With no stored name the default is "", giving a File with an empty path rather than
		// null.
		String fileName = sp.getString("CRASH_FILE_NAME", "");
		return new File(fileName);
	}

	/**
	 * 保存错误信息到文件中
	 *
	 * @param ex
	 * @return 返回文件路径
	 */
	private String saveInfoToSD(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : collectDeviceInfo(mContext).entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key);
			sb.append(" = ");
			sb.append(value);
			sb.append("\n");
		}
		sb.append("exception").append(" = ").append(getStackTraceString(ex));

		String fileName = null;
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// The mounted check gates the write, but the folder is crash/ under the internal files
			// directory; deleting it first leaves only the newest crash file.
			File dir = new File(mContext.getFilesDir() + File.separator + "crash" + File.separator);
			// 先删除之前的异常信息
			if (dir.exists()) {
				deleteDir(dir);
			}
			// 再重新创建文件夹
			if (!dir.exists()) {
				dir.mkdir();
			}

			try {
				// fileName is set before the write, so if opening or writing throws, the exception
				// is printed and this path is still returned.
				fileName = dir.toString() + File.separator + DateTimeHelper.getNow() + ".txt";
				FileOutputStream fos = new FileOutputStream(fileName);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

	/**
	 * Unlike getStackTraceString, prints the full trace without filtering out UnknownHostException
	 * causes.
	 */
	private String obtainExceptionInfo(Throwable throwable) {
		StringWriter mStringWriter = new StringWriter();
		PrintWriter mPrintWriter = new PrintWriter(mStringWriter);
		throwable.printStackTrace(mPrintWriter);
		mPrintWriter.close();

		return mStringWriter.toString();
	}

	/**
	 * 自定义错误处理,提示异常并打印错误信息.
	 *
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// 使用Toast提示程序异常
		new Thread() {
			@Override
			public void run() {
				// Toast needs a Looper on its thread, so this helper thread prepares one and then
				// runs its message loop so the toast can appear.
				Looper.prepare();
				Toast.makeText(mContext, "程序出现异常，自行重新启动", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		// 打印错误日志
		String crashInfo = formatCrashInfo(ex);
		// infos is first filled in saveInfoToSD, which runs after this, so here it holds only what
		// earlier collectDeviceInfo calls put there.
		Log.e("错误日志:::", crashInfo);

		return true;
	}

	/**
	 * 收集设备参数信息
	 *
	 * @param ctx
	 */
	public Map<String, String> collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// Each call puts the same five keys, so repeated calls overwrite values instead of
			// adding entries; if the package lookup fails, the error is logged and the map is
			// returned as it stands.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				infos.put("devicename", SystemUtil.getDeviceBrand());
				infos.put("apkversion", versionName);
				infos.put("time", DateTimeHelper.getNow());
				infos.put("devicetype", SystemUtil.getSystemModel());
				infos.put("android", SystemUtil.getSystemVersion());
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		return infos;
	}

	/**
	 * 拼接设备信息和错误信息
	 *
	 * @param ex
	 * @return 返回错误信息文本
	 */
	private String formatCrashInfo(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			sb.append("[" + entry.getKey() + ", " + entry.getValue() + "]\n");
		}
		sb.append("\n" + getStackTraceString(ex));
		return sb.toString();
	}
}
