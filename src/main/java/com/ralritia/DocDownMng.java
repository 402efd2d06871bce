/*
 * Queues document page downloads and serves them one at a time on a worker thread that the
 * constructor starts. insert puts the requested page and its neighbours at the head of mDownList.
 * The worker keeps taking the head item: an existing cache file under DOWN_PATH counts as done;
 * otherwise DocShareManager writes the page to that file, or the nullbg placeholder is written
 * there when the file id begins with a zero byte. Results reach DocDownCallback page by page, and
 * a -2 result also notifies DocServerIsNull. mDownList is shared with callers under mLock, and
 * exitDownloadThread stops and joins the worker.
 */
package com.ralritia;

import android.content.Context;
import android.util.Log;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.DocShareManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocDownMng
{
	/**
	 * Pending pages, head first; the worker always serves index 0, and an item leaves only on
	 * success, an existing file, a stop request or the fifth failure in a row.
	 */
	private List<DownItem> mDownList = new ArrayList<DocDownMng.DownItem>();
	private Object mLock = new Object();
	private DocDownCallback mDocDownCallback;
	private DocServerIsNull mDocServerIsNull;
	private DownloadThread mDownloadThread;
    private Context mContext;
	
	public DocDownMng(DocDownCallback callback,DocServerIsNull docServerIpNull,Context context)
	{
		this.mDocDownCallback = callback;
		this.mDocServerIsNull = docServerIpNull;
        mContext = context;
		mDownloadThread = new DownloadThread();
		mDownloadThread.start();
	}
	
	/**
	 * Blocks the caller until the worker has returned from run; after that insert no longer aborts
	 * transfers, because mDownloadThread is null.
	 */
	public void exitDownloadThread()
	{
		if(null != mDownloadThread)
		{
			mDownloadThread.exitDownDoc();
			mDownloadThread = null;
		}
	}
	
	private class DownloadThread extends Thread
	{
		private boolean mExitFlag = false;
		private boolean mRuning = true;
		private DocShareManager mDocShareManager;
		
		public DownloadThread()
		{
			
		}
		
		/**
		 * Aborts the transfer DocShareManager is running and marks the current head item to be
		 * dropped on the worker's next pass, whether or not it finished.
		 */
		public void stopDownDoc()
		{
			if (null == mDocShareManager)
			{
				mDocShareManager = DocShareManager.getInstance();
			}
			mDocShareManager.ExitDownDoc();
			mExitFlag = true;
		}
		
		/**
		 * The interrupt ends a 500 ms idle sleep and stopDownDoc aborts a transfer in progress.
		 * Clearing mRuning ends the loop, and join then waits for run to return.
		 */
		public void exitDownDoc()
		{
			this.interrupt();
			stopDownDoc();
			mRuning = false;
			try
			{
				this.join();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void run()
		{
			int down_cnt = 0;
			if (null == mDocShareManager)
			{
				mDocShareManager = DocShareManager.getInstance();
			}
			while(mRuning)
			{
				if(mDownList.size() > 0)
				{
					boolean down_success	= false;
					boolean down_fail		= false;
					DownItem it = null;
					synchronized(mLock)
					{
						// The item stays in the list while it is worked on, so a failed page is
						// taken again on the next pass.
						it = mDownList.get(0);
					}
					if(null != it)
					{
						String path = DOWN_PATH + it.mFileName + "_" + it.mPageIdx;
						File f = new File(path);
						// An existing cache file is taken as the page, so no request is made and
						// the item is removed below.
						if(!f.exists())
						{
							if(it.mFileId[0] != 0 && it.mFileId != null)
							{
								int ret = mDocShareManager.RecFileByIndex(it.mFileId, it.mPageIdx, path);
								if(ret >= 0 && null != mDocDownCallback)
								{
									mDocDownCallback.DownCallBack(it.mPageIdx);	
									down_success = true;
									down_cnt	 = 0;
								} else if (-2 == ret)
								{
									// document server address is not available
									if(null != mDocServerIsNull)
									{
										mDocServerIsNull.DocServerIpIsNullCallback();
									}
									// Takes the manager instance again before retrying; there is
									// no sleep in this branch, so -2 results retry at once.
									mDocShareManager =  DocShareManager.getInstance();
									down_cnt++;
									down_fail = true;
								} else
								{
									down_cnt++;
									down_fail = true;
									try
									{
										// Pause before the same item is retried; an interrupt
										// during this sleep is swallowed, so exit then depends on
										// mRuning.
										Thread.sleep(200);
									} catch (InterruptedException e)
									{
									}
									Log.i("docdown", "down fail path = "+path);
								}
							}else{
                                // A file id whose first byte is zero gets no request: the
                                // placeholder is written as the page and reported as downloaded.
                                String savePath = DOWN_PATH + it.mFileName + "_" + it.mPageIdx;
                                saveFile2Sdcard(savePath);
                                mDocDownCallback.DownCallBack(it.mPageIdx);
																																			
                                down_success = true;
                                down_cnt     = 0;
                            }
						} else
						{
							down_success = true;
						}
					}
					synchronized(mLock)
					{
						// remove matches by object identity, so the item taken above is dropped
						// even if insert has since put new items in front of it.
						if (mExitFlag || down_success)
						{
							mDownList.remove(it);
							mExitFlag = false;
						}
						// For example, five -1 results, each followed by a 200 ms sleep, end with
						// the placeholder written, DownFailBack called and the counter reset.
						if (down_fail && down_cnt >= 5)
						{
                            String savePath = DOWN_PATH + it.mFileName + "_" + it.mPageIdx;
                            saveFile2Sdcard(savePath);
							mDocDownCallback.DownFailBack(it.mPageIdx);
							down_cnt = 0;
							mDownList.remove(it);
						}
					}
				}else
				{
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						break;
					}
				}
			}
		}
	}
	
	/**
	 * fileId must be non-null with at least 16 bytes, because each DownItem copies its first 16.
	 * An empty name, a negative index or no pages returns without queuing anything.
	 */
	public void insert(String fileName,int curPageIdx,int pages,byte[] fileId)
	{
		if(null == fileName || fileName.isEmpty()
		   || curPageIdx < 0 || pages <= 0)
			return;
		String fieldIdName = DocUtils.getFileName(fileId);
		List<Integer> pageArray = getPageArray(curPageIdx, pages);
		if(null == pageArray)
			return;
		
		synchronized(mLock)
		{
			// The running download is aborted only when more than one item is pending. The new
			// pages then go to the front in getPageArray order, ahead of the older items.
			if(mDownList.size() > 1 && mDownloadThread != null)
			{
				mDownloadThread.stopDownDoc();
			}
			int i = 0;
			Iterator<Integer> ite = pageArray.iterator();
			while(ite.hasNext())
			{
				Integer page = ite.next();
				DownItem item = new DownItem(fieldIdName, page, fileId);
				mDownList.add(i, item);
				i++;
			}
		}
	}
	
	/**
	 * Current page first, then the next two, then the previous two, each kept only if it falls in
	 * [0, pages). For example, cur 4 with pages 5 gives [4, 3, 2]. Never returns null.
	 */
	private List<Integer> getPageArray(int curPageIdx,int pages)
	{
		List<Integer> intArray = new ArrayList<Integer>();
		int pageIdx = 0;
		intArray.add(curPageIdx);// insert first
		pageIdx = curPageIdx+1;
		if(pageIdx < pages)
		{
			intArray.add(pageIdx);
		}
		pageIdx = curPageIdx+2;
		if(pageIdx < pages)
		{
			intArray.add(pageIdx);
		}
		pageIdx = curPageIdx-1;
		if(pageIdx >= 0)
		{
			intArray.add(pageIdx);
		}
		pageIdx = curPageIdx-2;
		if(pageIdx >= 0)
		{
			intArray.add(pageIdx);
		}
		return intArray;
	}
	
	private class DownItem
	{
		public String	mFileName;
		public int		mPageIdx;
		public byte[]	mFileId;
		
		public DownItem(String fileName,int pageIdx,byte[] fileId)
		{
			mFileId = new byte[16];
			mFileName	= fileName;
			mPageIdx	= pageIdx;
			System.arraycopy(fileId, 0, mFileId, 0, 16);
		}
	}
	
	
	/**
	 * Reads the whole nullbg raw resource and writes it to savePath as a placeholder page; read or
	 * write errors are only printed.
	 */
	private void saveFile2Sdcard(String savePath)
    {
        byte[] buffer = null;
        
        try
        {
            InputStream in;
            in = mContext.getResources().openRawResource(R.drawable.nullbg);
            int length = in.available();
            buffer = new byte[length];
            in.read(buffer);
            in.close();
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        
        try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(savePath)))
        {
            output.write(buffer);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Same directory as DocUtils.DOWN_PATH_DATATEMP. insert loads DocUtils through getFileName,
     * and DocUtils' static block creates this directory before any item is written.
     */
    public static final String DOWN_PATH = "/sdcard/wsmeeting/datatemp/";
	
	
}
