/*
 * Holds one download's bookkeeping in one of two roles: a byte range fetched by one thread (ID,
 * start, end, bytes done) or a whole-file record (size, save path, bytes done, thread count, child
 * list). Downloader builds range entries with the first constructor and then fills in size,
 * progress and save path through setters. Its threads read the range to form the HTTP Range
 * request and raise the counters as bytes arrive.
 */
package com.bralavio.sanwang.download.Entity;

/**
 * 下载任务实体类
 *
 */
public class DownloadTask {
    private int mThreadID;          //线程ID
    private int mStartPos;          //开始位置
    private int mEndPos;            //结束位置
    /**
     * Bytes already written for this range, counted from mStartPos, so the next byte to fetch is
     * mStartPos + mCompeleteSize; for example start 0, 300 done and end 999 leaves bytes 300–999.
     */
    private int mCompeleteSize;     //完成度   
    private String mURL;            //下载地址
    
    private String mSavePath;         //文件保存路径
    private int mFileSize;           //文件大小
    /**
     * Running byte count; Downloader's thread adds each read's length to it while holding this
     * task's lock.
     */
    private int mDownloadedValue;    //已下载多少值
    private int mThreadCount;        //线程总数量
    
    private DownloadTaskList mTaskThreadList; //子任务列表
   
    /**
     * 构造子线程任务
     * @param mThreadID
     * @param mStartPos
     * @param mEndPos
     * @param mCompeleteSize
     * @param mURL
     */
    public DownloadTask(int mThreadID, int mStartPos, int mEndPos,
            int mCompeleteSize, String mURL) {
        super();
        this.mThreadID = mThreadID;
        this.mStartPos = mStartPos;
        this.mEndPos = mEndPos;
        this.mCompeleteSize = mCompeleteSize;
        this.mURL = mURL;
    }
    
    /**
     * 构造主任务
     * @param mDownloadedValue
     * @param mFileSize
     * @param mURL
     * @param mSavePath
     */
    public DownloadTask(int mDownloadedValue, int mFileSize, String mURL, String mSavePath) {
		super();
		this.mDownloadedValue = mDownloadedValue;
		this.mFileSize = mFileSize;
		this.mURL = mURL;
		this.mSavePath = mSavePath;
	}

	/**
	 * Only this constructor creates the child list up front; the other two leave it null until
	 * getTaskThreadList is called.
	 */
	public DownloadTask(String url,String sPath,int threadCount){
         if (this.mTaskThreadList == null) {
			mTaskThreadList  = new DownloadTaskList();
		}
         mTaskThreadList.clear();
         this.mURL = url;
         this.mSavePath = sPath;
         this.mThreadCount = threadCount;
    }

	/**
	 * 获取主任务下载进度
	 * @return
	 */
	public int getDownloadedProgress() {
		return mDownloadedValue;
	}

	/**
	 * 设置主任务下载进度
	 */
	public void setDownloadedProgress(int downloadProgress) {
		this.mDownloadedValue = downloadProgress;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public void setFileSize(int mFileSize) {
		this.mFileSize = mFileSize;
	}

	public String getURL() {
		return mURL;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public void setSavePath(String mSavePath) {
		this.mSavePath = mSavePath;
	}

	public int getThreadCount() {
		return mThreadCount;
	}

	public void setThreadCount(int threadCount) {
		this.mThreadCount = threadCount;
	}

	public int getThreadID() {
		return mThreadID;
	}

	public void setThreadID(int threadID) {
		this.mThreadID = threadID;
	}

	public int getStartPos() {
		return mStartPos;
	}

	public void setStartPos(int startPos) {
		this.mStartPos = startPos;
	}

	public int getEndPos() {
		return mEndPos;
	}

	public void setEndPos(int endPos) {
		this.mEndPos = endPos;
	}

	public int getCompeleteSize() {
		return mCompeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.mCompeleteSize = compeleteSize;
	}

    /**
	 * 下载的主任务，有N个子线程下载小文件
     * @return
     */
    public DownloadTaskList getTaskThreadList() {
    	// Because the list is created here on demand, callers never get null, even after
    	// setTaskThreadList(null).
    	if(this.mTaskThreadList == null){
    		mTaskThreadList = new DownloadTaskList();
    	}
		return mTaskThreadList;
	}

	public void setTaskThreadList(DownloadTaskList taskThreadList) {
		this.mTaskThreadList = taskThreadList;
	}

    
}
