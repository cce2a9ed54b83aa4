/*
 * Callback that receives the running count of downloaded bytes after each write.
 */
package com.bralavio.sanwang.download.Services;

/**
 * 下载监听器
 * 
 */
public interface DownloadListener {
	
	public void down(int downLoadedCount);
	
}
