/*
 * Downloads one URL into one local file on background threads. download() reads the server's
 * length and preallocates the file, splits that length into byte ranges held as DownloadTask
 * entries, and starts one DownloadThread per range. Each thread requests its range, writes it at
 * the matching offset and passes the running byte count to the listeners. Caller and threads share
 * the public STATE field: pause() sets it and threads stop after their next write, and a thread
 * sets DOWNLOADED when the count reaches FILE_SIZE.
 */
package com.bralavio.sanwang.download.Services;

import android.content.Context;
import android.util.Log;

import com.bralavio.sanwang.download.Entity.DownloadState;
import com.bralavio.sanwang.download.Entity.DownloadTask;
import com.bralavio.sanwang.download.Entity.DownloadTaskList;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * 下载管理器
 * 
 */
public class Downloader {
	
	public String mUrl  = null;                 //下载资源路径   
	public String mSavePath = null;   	        //资源保存路径
	/**
	 * Moves from INIT to DOWNLOADING to DOWNLOADED, or to PAUSE on pause() or a thread failure;
	 * reset() puts it back to INIT.
	 */
	public DownloadState STATE = DownloadState.INIT;
	public int FILE_SIZE = 0;                   //下载的文件大小
	/**
	 * Byte count last reported by a download thread, compared with FILE_SIZE to detect completion.
	 */
	public int Progress = 0;                    //下载进度
	
	private Context mContext;
	private String tag = "Downloader";
	private DownloadTaskList mDownloadTaskList ;//下载任务列表
	
	private List<DownloadListener> mDownloadListeners;//下载监听器
	
	/**
	 * 初始化下载器
	 * 
	 * @param mUrl
	 * @param mSavePath
	 * @param mContext
	 */
	public Downloader(String mUrl, String mSavePath, Context mContext) {
		this.mUrl = mUrl;
		this.mSavePath = mSavePath;
		if (mDownloadTaskList == null) {
			mDownloadTaskList = new DownloadTaskList();
		}
		mDownloadTaskList.clear();
	}
	
	/**
	 * 监听下载
	 * @param listener
	 */
	public void addDownloadListener(DownloadListener listener){
		if(mDownloadListeners == null){
			this.mDownloadListeners = new LinkedList<DownloadListener>();
		}
		this.mDownloadListeners.add(listener);
	}

	/**
	 * 获取是否正在下载
	 * @return
	 */
	public boolean isDownloading() {
		return this.STATE == DownloadState.DOWNLOADING;
	}
	
	/**
	 * 下载
	 * @throws Exception
	 */
	public void download() throws Exception {
		try {
			if (this.isDownloading()) {	// 正在下载时不动文件和任务
				return;
			}
			// The order matters: the length must be known before it is split into ranges, and the
			// ranges must exist before any thread starts.
			this.getTargetFileSize();
			this.assignDownloadTask();
			this.downLoad();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取资源大小
	 * @return
	 */
	public int getTargetFileSize()throws Exception{
		try {
			URL downloadUrl = new URL(this.mUrl);// 建立网络连接
			HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
			// Asks for the uncompressed body so the reported length equals the number of bytes the
			// threads will write.
			conn.setRequestProperty("Accept-Encoding", "identity");
		    conn.setConnectTimeout(5 * 1000);
		    conn.setRequestMethod("GET");
			// getContentLength sends the request and reads the response header; it gives -1 when
			// the server sends no length.
			this.FILE_SIZE = conn.getContentLength(); // 获取资源大小
			File file = new File(this.mSavePath);
			file.delete();
			RandomAccessFile randOut = new RandomAccessFile(file, "rwd");
			randOut.setLength(this.FILE_SIZE);//在客户端创建一个大小跟服务器端一样大的文件
			randOut.close();
			conn.disconnect();
		} catch (Exception e) {
			throw e;
		}
		return this.FILE_SIZE;
	}

	/**
	 * 分配下载任务：按线程数划分文件的下载区间
	 * @throws Exception
	 */
	private void assignDownloadTask() throws Exception {
		try {
			// threadNum is fixed at 1, so FILE_SIZE 1000 yields a single task, ID 1, covering
			// bytes 0–999; with more threads the last range would take the remainder of the
			// division.
			int threadNum = 1;
			// Each call starts again from byte 0, so the tasks of an earlier call are dropped.
			this.mDownloadTaskList.clear();
			for (int i = 0; i < threadNum; i++) {
				int startPos = i * (this.FILE_SIZE / threadNum);// 开始位置
				// 结束位置
				int endPos = i == (threadNum - 1) ? this.FILE_SIZE - 1 : (i + 1) * (this.FILE_SIZE / threadNum) - 1;
				DownloadTask task =  new DownloadTask(i+1, startPos, endPos, 0, this.mUrl);
				task.setFileSize(this.FILE_SIZE);
				task.setDownloadedProgress(0);
				task.setSavePath(this.mSavePath);
				this.mDownloadTaskList.add(task);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 开始文件下载：设置下载状态，并为每个下载任务启动下载线程
	 * @throws Exception
	 */
	private void downLoad() throws Exception{
		try {
			if(this.mDownloadTaskList != null && this.mDownloadTaskList != null &&
				   this.mDownloadTaskList.size() > 0){
					if(this.STATE == DownloadState.DOWNLOADING){
						return;
					}
					
					//开启线程下载
					this.STATE = DownloadState.DOWNLOADING;// 设置下载状态为正在下载
					for(DownloadTask dtask : this.mDownloadTaskList){
						new DownloadThread(dtask,mContext).start();
					}
				}
		} catch (Exception e) {
			throw e;
		}
	}

	public void pause(){
		// Only flags the state; running threads check it after each buffer write and return.
		STATE = DownloadState.PAUSE;//设置下载状态为暂停下载
	}
	
	public void delete(String appid){
	}
	public void reset() {
		STATE = DownloadState.INIT;
	}
	
	////////////////////////////////////////////////////
	////////////////下载线程//////////////////////////////
	////////////////////////////////////////////////////
	public class DownloadThread extends Thread{
		/**
		 * The range this thread fetches; its counters are updated in place as bytes arrive.
		 */
		private DownloadTask mDownloadTask;

		public DownloadThread(DownloadTask downloadTask, Context context) {
			this.mDownloadTask = downloadTask;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(mDownloadTask.getURL());
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "identity");
				// 设置获取实体数据的范围
				connection.setRequestProperty("Range","bytes="+ (this.mDownloadTask.getStartPos()+this.mDownloadTask.getCompeleteSize())+ "-"+ this.mDownloadTask.getEndPos());
				// The Range header and this seek both start at start plus bytes done; for example
				// start 0 with 300 done asks for bytes=300-999 and writes from offset 300, so each
				// byte lands where the server sent it from.
				RandomAccessFile rFile = new RandomAccessFile(new File(this.mDownloadTask.getSavePath()),"rwd");
				rFile.seek(this.mDownloadTask.getStartPos()+ this.mDownloadTask.getCompeleteSize());//找出位置
				InputStream is = connection.getInputStream();
				// 20 KB per read; only the length each read returns is written and counted.
				byte[] buffer = new byte[1024 * 20];// 缓冲区
				int length = -1;
				int threadProgress = 0;
				while ((length = is.read(buffer)) != -1) {
					 // 将成功从网络读取的数据写入到客户端的文件内
					 rFile.write(buffer, 0, length);
			        // Task counters and listener calls are updated under the task's lock, and a
			        // listener's exception is swallowed so it cannot end the download.
			        synchronized(this.mDownloadTask){
			        	threadProgress = this.mDownloadTask.getDownloadedProgress() + length;
			        	this.mDownloadTask.setDownloadedProgress(threadProgress);
			        	this.mDownloadTask.setCompeleteSize(this.mDownloadTask.getCompeleteSize() + length);
			        	Progress = threadProgress;
				        //在下载进度改变时触发所有监听器
				        if(mDownloadListeners != null){
				        	for(DownloadListener listener : mDownloadListeners){
				        		try{
				        			listener.down(Progress);
				        		}catch(Exception e){}
				        	}
				        }
					}
					if (STATE == DownloadState.PAUSE) {//暂停时退出下载
						return;
					}
					// Only an exact match counts: FILE_SIZE 1000 reached by reads of 600 and 400
					// marks DOWNLOADED, and the loop keeps reading until the stream ends.
					if(Progress == FILE_SIZE){
						STATE = DownloadState.DOWNLOADED;
					}
				}
				is.close();
				connection.disconnect();
				rFile.close();
			} catch (Exception e) {
				// Failures are logged and stop the download as pause() does, so download() can start
				// it again; no listener is told.
				Log.e(tag, e.getMessage());
				STATE = DownloadState.PAUSE;
			}
		}
	}
	
	private boolean isFirst(String version){
		return true;
		
	}
	
}
