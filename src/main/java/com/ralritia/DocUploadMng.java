/*
 * Uploads a set of picked images as a phone document on a thread that the constructor starts. The
 * thread writes each image into the page cache as the file id's hex string plus "_" and its index.
 * When MainActivity grants authority and ckOpen is set, it then registers and creates the document
 * through DocDataMng and DocShareManager and posts message 0 so the activity shows it. Finally it
 * hands every cached page path to UploadPhoneFiles. mContext must be a MainActivity.
 */
package com.ralritia;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welrobex.meeting.MainActivity;
import com.welrobex.meeting.sdk.DocShareManager;

import java.util.ArrayList;
import java.util.List;

public class DocUploadMng
{

	private ArrayList<ImageItem> tempSelectBitmap;
	private byte[] FiledId;
	private int dwFilePwd;
	private DocDataMng mDocDataMng;
	private byte[] m_szDocParentIDs;
	private int m_doctype;
	private int m_bMaxOpenDocs;
	private Context mContext;
	private int viewID ;
	private DocShareManager mDocShareManager;
	private boolean mckOpen;
	private List<DocItem> mDocOpenList;
	private UploadThread mUploadThread;
	
	/**
	 * Built without a Looper argument, so it runs on the constructing thread. Message 0 shows the
	 * opened document's pages; any other value refreshes the document view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
			if(0==what){
				//切换开始像幻灯片播放
				((MainActivity)mContext).showSelectDocImg(mDocOpenList,1,mDocOpenList.size()-1,1);
			}else{
				//初始化一页文档
				((MainActivity)mContext).setRefreshDoc();
			}
		}
};
	public DocUploadMng(Context context,ArrayList<ImageItem> selectBitmap,byte[] filedId,
	int filePwd,DocShareManager docShareManager,byte[] szDocParentIDs,int doctype,int maxOpenDocs,int viedId,boolean ckOpen){
		mContext = context;
		tempSelectBitmap = selectBitmap;
		FiledId = filedId;
		dwFilePwd = filePwd;
		mDocDataMng = DocDataMng.getInstance();
		m_szDocParentIDs = szDocParentIDs;
		viewID = viedId;
		mDocShareManager = docShareManager;
		m_doctype = doctype;
		m_bMaxOpenDocs = maxOpenDocs;
		mckOpen = ckOpen;
		mUploadThread = new UploadThread();
		mUploadThread.start();
	}
	
	/**
	 * Only sets the interrupt flag; nothing waits for the thread to end.
	 */
	public void CloseThread(){
		mUploadThread.interrupt();
	}
	 
	private class UploadThread extends Thread 
	{
		@Override
		public void run(){	
			super.run();
			int mConfID = ((MainActivity)mContext).mConfID;
			int count = tempSelectBitmap.size();
			for (int i = 0; i<tempSelectBitmap.size();i++){
				DocUtils.saveFile22SdcardNullbg(tempSelectBitmap.get(i).imagePath,FiledId,i);
			}
			
			if(((MainActivity)mContext).getAuthorityManagement() && mckOpen){
				byte DocSerialzDot;
				long usrid = 1000;
				String docName = DocUtils.getFileName(tempSelectBitmap.get(0).imagePath);
				int pages      = tempSelectBitmap.size();
				int realfilecount = tempSelectBitmap.size();	
				DocSerialzDot = 0x00;
				DocItem curOpenItem = new DocItem(docName, 0, FiledId, DocSerialzDot, 
						pages, realfilecount, m_szDocParentIDs, 0, 500, 500, dwFilePwd, usrid, "ssssss");
				mDocOpenList = mDocDataMng.getDocOpen();
				// At the open-document limit, the last entry in the list is closed and removed
				// before the new one is added.
				if (mDocOpenList.size() >= m_bMaxOpenDocs){
					DocItem item = mDocOpenList.get(mDocOpenList.size() - 1);
					mDocShareManager.ExitOpenDoc(item.getViewId(), 0);
					mDocDataMng.removeDocOpenByViewId(item.getViewId());
				}
				Log.w("tag", "mDocOpenList.size() = "+ mDocOpenList.size()+",m_bMaxOpenDocs = "+m_bMaxOpenDocs);
				mDocDataMng.addPhoneDocOpen(curOpenItem, viewID);
				int len = FileOperator.getWordCount(docName);
				mDocShareManager.NewCreateDoc(viewID, docName, len, 
						curOpenItem.getRealFileCount(), 
						curOpenItem.getPages(), (int)curOpenItem.getFilePwd(), 
						curOpenItem.getFileID(),curOpenItem.getSerIp(),
						curOpenItem.getPicWidth(),curOpenItem.getPicHeight());
				handler.sendEmptyMessage(0);
			}
			String lpszLocalFile = "";
			// Joins the paths the first loop wrote, each followed by "||"; two images, for
			// example, give "<dir><hex>_0||<dir><hex>_1||".
			for (int i = 0; i<count;i++){
				String InputFileName = DocUtils.getFileName(FiledId);
		        lpszLocalFile +=  DocUtils.DOWN_PATH_DATATEMP+InputFileName+"_"+i+"||";
			}
			mDocShareManager.UploadPhoneFiles(mConfID, FiledId, dwFilePwd,lpszLocalFile, count, true, false, true);
		};
	};
}
