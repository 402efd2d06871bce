/*
 * Runs a meeting dialog that shows one of two lists: the documents already open in the meeting, or
 * a folder tree from the document library. From these lists the user can open, close, delete or
 * upload documents through DocShareManager. The library arrives as one flat list through
 * DocManagerHandler, and items are linked by comparing an item's rootID with its parent's fileID;
 * root items have an all-zero rootID. docElementData keeps the whole list, docElement holds the
 * current folder's items not yet shown, and getNextPageDocList holds the shown page, which grows
 * by PAGE_SIZE on each load-more. mDirType.mDocType selects the list (1 for opened, 0 for
 * library), and stopThread is a busy flag that most background calls and all row clicks check
 * before they start.
 */
package com.ralritia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.BaseDialog;
import com.welrobex.meeting.MainActivity;
import com.welrobex.meeting.sdk.DocShareManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Most handlers cast mContext to MainActivity, so the context passed in must be one.
 */
public class SelectDocDir extends BaseDialog {
	private DocShareManager mDocLibManager = null;
	private DocItemClick mCallback;
	private DocDataMng mDocDataMng;
	private DocAdapter mDocAdapter;
	/**
	 * fileID of the parent of the folder now shown; clickBack returns to it, and getHeadBar then
	 * moves it one level further up.
	 */
	private byte[] rootIDs;
	/**
	 * fileID of the folder now shown, where 16 zero bytes mean the root; its children are the
	 * items whose rootID equals it, and uploads go into it.
	 */
	private byte[] fileIDs;
	private Context mContext;
	private TreeViewAdapter treeViewAdapter;
	private Button mBtnClose;
	/**已打开文档*/
	private List<DocItem> mDocOpenList;
	/**视图ID基数*/
	private int m_dwViewIDBase = 0;
	/**
	 * Total item count of the current folder, fixed before paging starts removing items from
	 * docElement; the footer switches to "over" once the shown page reaches this count.
	 */
	private int docElementSize;
	protected short[] userids;
	private int docMax;
	/**
	 * Only stored and returned by setFresh and getFresh.
	 */
	private boolean refresh;
	private RefreshableListView mDocList;
	private static final int PAGE_SIZE = 20;
	private RelativeLayout headBar,headNavigation;
	private TextView mTitleTip;
	/**
	 * docElement holds the current folder's not-yet-shown items, docElementData every item from
	 * the server, and getNextPageDocList the rows now shown in the library list.
	 */
	private ArrayList<DocItem> docElement,docElementData,getNextPageDocList;
	private ArrayList<DocItem> mDocItemList;
	private TextView tv_remark;
	private RelativeLayout upload_doc;
	private ImageView iv_remark;
	/**
	 * Read by the STATE_REFRESHFILE handler to choose between rebuilding the tree from the root
	 * and refreshing the folder now shown.
	 */
	private boolean btnOrRefresh;//切换文档库按钮 false   下拉刷新 true
	private List<DocItem> getOpenDocData;
	/**
	 * Set in onPreExecute of most background tasks and cleared in their onPostExecute; while it is
	 * true, row clicks and new tasks are ignored, and onStop sets it so that no new task starts.
	 */
	private boolean stopThread;
	ProgressDialog pd;
	
	private DirType mDirType;
	/**
	 * mDocType is compared with literals elsewhere: 1 selects the opened-document list and 0 the
	 * library.
	 */
	static class DirType {
		/**mDocType 1-已打开文档  0-文档库*/
		public static final int STATUS_DOC_OPEN = 0;
		public static final int STATUS_DOC_LIB = 1;
		public int mDocType;
		public Button mBtnDoc;
	}

	/**
	 * Every server call goes through the given DocShareManager; the opened-document list is read
	 * from the DocDataMng instance obtained here.
	 */
	public SelectDocDir(Context context, DocItemClick callback,DocShareManager mDocLibManager) {
		super(context);
		this.mDocLibManager = mDocLibManager;
		mContext = context;
		mCallback = callback;
		mDocDataMng = DocDataMng.getInstance();
	}
	
	/**
	 * Sets no fields; the handlers below need the context, callback and managers that only the
	 * other constructor assigns.
	 */
	public SelectDocDir(Context context) {
		super(context);
	}

	/**
	 * Wires the views, starts on the opened list (the value 1 assigned to mDocType) and loads it;
	 * the library is fetched only when the user switches lists. pullRefresh must run after
	 * mDocList is found and mDocType is set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(mContext, R.layout.select_doc_dir, null);
		setContentView(view);
		pd = new ProgressDialog(mContext);
		/** 关闭按钮 */
		mBtnClose = (Button) findViewById(R.id.btn_close);
		mBtnClose.setOnClickListener(docClickListener);
		mTitleTip = (TextView) findViewById(R.id.txtTitle);
		mDirType = new DirType();
		mDirType.mDocType = DirType.STATUS_DOC_LIB;
		mDirType.mBtnDoc = (Button) findViewById(R.id.btn_doc_type);
		mDirType.mBtnDoc.setOnClickListener(docClickListener);
		headNavigation = (RelativeLayout) findViewById(R.id.headNavigation);
		headNavigation.setVisibility(View.GONE);
		
		/** 头部返回上级按钮*/
		headBar = (RelativeLayout) findViewById(R.id.headBar);
		headBar.setOnClickListener(docClickListener);
		/** 头部当前层级名称*/
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		/**上传按钮*/
		upload_doc = (RelativeLayout) findViewById(R.id.upload_doc);
		upload_doc.setOnClickListener(docClickListener);
		iv_remark = (ImageView) findViewById(R.id.iv_remark);
		/** 文档列表 */
		mDocList = (RefreshableListView) findViewById(R.id.doc_list);
		mDocList.setOnItemClickListener(mDocListItemListener);
		
		// An empty array replaces null so later setLayoutView calls never receive null.
		if(userids == null)
		{
			userids = new short[0];
		}
		pullRefresh();
		stopThread = false;
		/**上拉自动加载下一页*/
		mDocList.setOnExplainListener(new RefreshableListView.OnExplainListener() {
			/** 加载更多回调 */
			@Override
			public void onExplain() {
				// Load-more: the opened list is rebuilt in full because it is never paged, while
				// the library moves the next PAGE_SIZE items of the current folder onto the page.
				if (1 == mDirType.mDocType) {
					getOpenDocData.clear();
					getDataOpenDoc(false);
				} else {
					getDataLibDoc(false, false);
				}
			}
		});
		/** 下拉刷新回调*/
		mDocList.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull refresh: on the library it asks the server for the whole list again, and
				// btnOrRefresh true makes the handler stay in the current folder.
				if (1 == mDirType.mDocType) {
					getOpenDocData.clear();
					getDataOpenDoc(true);
				} else {
					btnOrRefresh = true;
					getNextPageDocList.clear();
					getDataLibDoc(true, false);
				}
			}
		});
		// Type 0 appends without clearing; getOpenDocData is created empty here on first creation,
		// so nothing is duplicated.
		loadDocOpen(0);
	}
	
	/**
	 * Pull refresh is allowed only for a user with presenter rights who is viewing the library;
	 * the opened list never refreshes by pulling.
	 */
	private void pullRefresh() {
		if(!((MainActivity)mContext).getAuthorityManagement())//没有获取主讲权限
		{
			mDocList.setCanPullRefresh(false);
		}else{
			if(1 == mDirType.mDocType)
			{
				mDocList.setCanPullRefresh(false);
			}else{
				mDocList.setCanPullRefresh(true);
			}	
		}
	}
	
	/**停止后续后台任务*/
	protected void onStop() {
		stopThread = true;
		super.onStop();
	}
	
	private View.OnClickListener docClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close:
				dismiss();
				break;
			case R.id.btn_doc_type:// 切换文档和打开文档
				switchDocType();
				break;
			case R.id.headBar://返回上级按钮
				clickBack();
				break;
			case R.id.upload_doc://上传按钮
				// Upload checks getAuthorityMan, not the getAuthorityManagement used by the other
				// actions, and shows an error asking for presenter or chair rights.
				if(!((MainActivity)mContext).getAuthorityMan()){
					((MainActivity)mContext).showError("请申请主讲或者主席权限");
					return;
				}
				// With no folder chosen yet, the upload targets the root, written as 16 zero
				// bytes.
				if(fileIDs == null){
					fileIDs = new byte[16];
					for(int i = 0;i < 16;i++)
					{
						fileIDs[i] = 0;
					}
				}
				/**上传*/
				 AlbumDialog adialog = new AlbumDialog(mContext, fileIDs,mDirType.mDocType,mDocLibManager);
				 adialog.show();
				 // The dialog's width is set after show(), to the full width of the default
				 // display.
				 WindowManager m = ((MainActivity)mContext).getWindowManager();  
				 Display d = m.getDefaultDisplay();// 获取屏幕尺寸
				 WindowManager.LayoutParams lp = adialog.getWindow().getAttributes();
				 lp.width = d.getWidth();// 设置宽度
				 adialog.getWindow().setAttributes(lp);
				break;
			}
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the dialog, and handles only
	 * STATE_REFRESHFILE. "event" must be a DocManagerState ordinal, or values()[value] throws.
	 * param2 carries the meeting's open-document limit; MainActivity's copy is set only while it
	 * is still 0.
	 */
	private Handler DocManagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bun = msg.getData();
			int value = bun.getInt("event");
			if(((MainActivity)mContext).getDocMax() == 0){
				((MainActivity)mContext).setDocMax(bun.getInt("param2"));
			}
			docMax = bun.getInt("param2");//会议文档打开上限
			DocShareManager.DocManagerState cmd = DocShareManager.DocManagerState.values()[value];
			switch (cmd) {
			case STATE_REFRESHFILE:
				mDocItemList = (ArrayList<DocItem>)bun.getSerializable("mDocItemList");
				// An empty or missing list is shown as an empty library. Like any list switch it
				// starts at the root, and so does a refresh before any folder was chosen.
				if(mDocItemList == null || mDocItemList.size()<= 0){
					pd.cancel();//加载进度条取消显示
					mTitleTip.setText(R.string.doc_lib_str);
					mDirType.mBtnDoc.setText(R.string.doc_open_str);
					mDirType.mDocType = 0;
					mDocItemList = new ArrayList<DocItem>();
					if(btnOrRefresh == false || fileIDs == null)
						fileIDs = new byte[16];
				}
				getDocLibListElements(mDocItemList);
				// btnOrRefresh false means the user switched lists, so a new adapter is built from
				// the root. true means a pull refresh, so the current folder's first page is
				// reused. A refresh that arrives before the library was shown has no adapter yet,
				// so it starts one.
				if(btnOrRefresh == false || treeViewAdapter == null)
				{
					mTitleTip.setText(R.string.doc_lib_str);
					mDirType.mBtnDoc.setText(R.string.doc_open_str);
					mDirType.mDocType = 0;
					mDocList.setFootViewIsMore(null, 0);
					loadDocLib();
				}else{
					// Same footer rule as load-more; for example, 20 shown of 45 keeps "more", and
					// 45 of 45 shows "over".
					if(getNextPageDocList.size() >= docElementSize){
						mDocList.setFootViewIsOver();
					}else{
						mDocList.setFootViewIsMore(null, 0);
					}
					treeViewAdapter.reset(getNextPageDocList);
					treeViewAdapter.notifyDataSetChanged();
					if(btnOrRefresh)
					{
						mDocList.completeRefreshing();
					}
				}
				// Runs on every STATE_REFRESHFILE, so the loading dialog opened by the refresh
				// request always closes.
				pd.cancel();//加载进度条取消显示
				break;
			}
		}
	};
		
	/**
	 * listview item 点击事件
	 */
	private AdapterView.OnItemClickListener mDocListItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks that arrive while a background task runs are dropped.
			if(!stopThread){
				getAsyItemClick(position);
			}
		}

		//防止其他参会者打开文档时，文档数组为null，会议闪退
		private void getAsyItemClick(int position) {
            if(userids == null)
            {
            	userids = new short[0];
            }
            ((MainActivity) mContext).setLayoutView(0,4,userids,0,0,0);
			if (1 == mDirType.mDocType) {//已打开文档
				if(!((MainActivity)mContext).getAuthorityManagement())//没有获取主讲权限
				{
					((MainActivity)mContext).showError("请先申请主讲权限");
				}else{
					List<DocItem> docList = mDocDataMng.getDocOpen();
					// position counts the list header, so valid rows are 1 to size and index is
					// position − 1; for example, position 3 in a 5-item list picks index 2, and
					// position 0 (the header) is ignored.
					if (docList.size() > 0 && position <= docList.size() && position > 0) {
						final int index = position - 1;
						final DocItem item = docList.get(index);// 列表头部占一个位置
						if (item != null) {
							if(mCallback != null)
							{
								mCallback.OnSelectItem(index, item, mDocLibManager);
							}
							if(!stopThread){
								// ExitOpenDoc with 1 runs off the UI thread, and the dialog is
								// dismissed without waiting for it to finish.
								new AsyncTask<Void, Void, Void>() {
									protected void onPreExecute() {
										stopThread = true;
										super.onPreExecute();
									};
									@Override
									protected Void doInBackground(Void... arg0) {
										mDocLibManager.ExitOpenDoc(item.getViewId(), 1);
										return null;
									}
									protected void onPostExecute(Void result) {
										stopThread = false;
									};
								}.execute();
							}
							((MainActivity) mContext).showSelectDocImg(docList, 1, index, 0);
							dismiss();
						}
					}
					mDocAdapter.notifyDataSetChanged();
				}
			} else {
				/**文档库*/
				List<DocItem> docList = treeViewAdapter.getElements();
				if (docList.size() > 0 && position <= docList.size() && position > 0) {
					final int index = position - 1;
					DocItem docItem = (DocItem) treeViewAdapter.getItem(index);
					if (docItem.getDirType() == 1) {// 文件夹
						if(!((MainActivity)mContext).getAuthorityManagement() && !((MainActivity)mContext).isChair())//没有获取主讲权限
						{
							((MainActivity)mContext).showError("请先申请主讲权限");
						}else{
							// Entering a folder makes its fileID the current folder and its rootID
							// the parent that the back bar returns to.
							rootIDs = docItem.getRootID();
							fileIDs = docItem.getFileID();
							tv_remark.setText(docItem.getName());
							ClickFolder(docItem);
						}
					} else {// 文档
						if(!((MainActivity)mContext).getAuthorityManagement())//没有获取主讲权限
						{
							((MainActivity)mContext).showError("请先申请主讲权限");
						}else{
							mDocOpenList = mDocDataMng.getDocOpen();
							if (docItem != null) {
								// A true result sends the click to the branch that exits and
								// re-creates the already opened document instead of opening a new
								// view.
								boolean flag = mDocDataMng.removePhoneItemInOpenDoc(docItem.getFileID());
								if(!flag){//已打开文档不存在在手机文档列表中
									// Falls back to MainActivity's stored limit when no handler
									// message has supplied one yet.
									if(docMax == 0){
										docMax = ((MainActivity)mContext).getDocMax();//会议文档打开上限
									}
									// The sum is computed as a long and cast to int, which keeps
									// the low 32 bits, so only the low 16 bits of the wall-clock
									// millis survive. m_dwViewIDBase, raised by one after each
									// open, sits in the lowest bits so that two opens with equal
									// clocks still differ.
									final int viewid = (int) ((System.currentTimeMillis() << 16)
											+ (SystemClock.currentThreadTimeMillis() << 8) + m_dwViewIDBase);
									if(!stopThread){
										new AsyncTask<Void, Void, Void>() {
											protected void onPreExecute() {
												// Runs on the UI thread before the background call.
												// At the limit, the last entry of the opened list is
												// exited and removed before the new item is added;
												// for example, with docMax 3 and three open
												// documents, the third is closed and then the new
												// one is added.
												if(mDocOpenList.size() >= docMax){
													DocItem item = mDocOpenList.get(mDocOpenList.size() - 1);
													mDocLibManager.ExitOpenDoc(
															item.getViewId(), 0);
													mDocDataMng.removeDocOpenByViewId(item.getViewId());
												}
												mDocDataMng.addPhoneDocOpen(docItem, viewid);
												stopThread = true;
												super.onPreExecute();
											};
											@Override
											protected Void doInBackground(Void... arg0) {
												String docName = docItem.getName();
												// The name's length argument comes from
												// FileOperator.getWordCount, not from String.length.
												int len = FileOperator.getWordCount(docName);
												mDocLibManager.NewCreateDoc(viewid,  
														docName, len, 
														docItem.getTotalPage(),
														docItem.getPages(),
														(int) docItem
																.getFilePwd(),
														docItem.getFileID(),
														docItem.getSerIp(), //ip
														docItem.getPicWidth(),
														docItem.getPicHeight());
												return null;
											}
											protected void onPostExecute(Void result) {
												stopThread = false;
											};
										}.execute();
									}
									m_dwViewIDBase++;
									((MainActivity) mContext).showSelectDocImg(treeViewAdapter.getElements(), 1, index,
										0);
								}else{
									//已打开文档存在在手机文档列表中，移除本地列表中同名文件
									 byte[] fileid = docItem.getFileID();
									 // Searches mDocOpenList, which was re-read from DocDataMng
									 // just above.
									 final DocItem item = getDoc(fileid);
									 if(item == null)return;
									if(!stopThread){
										new AsyncTask<Void, Void, Void>() {
											protected void onPreExecute() {
												stopThread = true;
												super.onPreExecute();
											};
											@Override
											protected Void doInBackground(Void... arg0) {
												// Exits the existing view with flag 1;
												// showReCreatDocImg below runs right away on the UI
												// thread without waiting for this call.
												mDocLibManager.ExitOpenDoc(item.getViewId(), 1);
												return null;
											}
											protected void onPostExecute(Void result) {
												stopThread = false;
											};
										}.execute();
									}
									//重新打开该文档
									((MainActivity)mContext).showReCreatDocImg(item);
								}
							}
							treeViewAdapter.notifyDataSetChanged();
							((MainActivity)mContext).docRadioEnable();
						}
					}
				}
			}
		}
		
		//按fileID在已打开文档中查找
		private DocItem getDoc(byte[] fileid) {
			DocItem doc = null;
			for (Iterator<DocItem> iterator = mDocOpenList.iterator(); iterator.hasNext();) {  
				DocItem itemClose = iterator.next();
				boolean flag = true;
				byte[] srcFileID = itemClose.getFileID();
				for(int i=0;i < srcFileID.length;i++)
				{
					if(srcFileID[i] == fileid[i])
					{
						flag = true;
					}else{
						flag = false;
						break;
					}
				}
				if(flag)
				{
					doc = itemClose;
					break;
				}
			}
			return doc;
		}

		/**文档库文件夹点击事件*/
		private void ClickFolder(DocItem docItem) {
			boolean flag = false;
			getNextPageDocList.clear();
			docElement.clear();
			byte[] fileID = docItem.getFileID();
			ArrayList<DocItem> elementsData = treeViewAdapter.getElementsData();
			for(DocItem e: elementsData)
			{
				byte[] rootID = e.getRootID();
				for(int j = 0;j < fileID.length;j++)
				{
					if(fileID[j] == rootID[j])
					{
						flag = true;
					}else{
						flag = false;
						break;
					}
				}
				if(flag)
				{
					docElement.add(e);
				}
			}
	    	docElementSize = docElement.size();
	    	getDataLibDoc(false,false);
	    	headNavigation.setVisibility(View.VISIBLE);
		}
	};
	
	/**删除已打开文档列表中的文档(点击删除按钮)
	 * @param position 当前item位置 */
	public void onDelButtonClick(final int position) {
		if(!((MainActivity)mContext).getAuthorityManagement())//没有获取主讲权限
		{
			((MainActivity)mContext).showError("请先申请主讲权限");
		}else{
			mDocOpenList = mDocDataMng.getDocOpen();
			if (mDocOpenList != null && mDocOpenList.size() > 0) {
				
				DocItem item = (DocItem) mDocAdapter.getItem(position);
				if(item != null)
				{
					String docName = item.getName();
					if (docName == null || docName.isEmpty())// 文档名称不能为空
					{
						return;	
					}
					final int viewId = item.getViewId();
					// A viewId of 0 is treated as no open view, and nothing is done.
					if(viewId == 0)
					{
						return;
					}
					// When the current document has this file id while an upload runs, the upload
					// is cancelled instead of the document being exited.
					if(((MainActivity)mContext).fileCount == 1 && Arrays.equals(((MainActivity)mContext).mCurDocItem.getFileID(), item.getFileID())){
						// This cancel task does not check or set stopThread, so it can start while
						// another task is running.
						new AsyncTask<Void, Void, Void>() {
							protected void onPreExecute() {
                                Log.w("tag", "1111");
								super.onPreExecute();
							};
							@Override
							protected Void doInBackground(Void... arg0) {
								mDocLibManager.CancelUpload(item.getFileID(), 0);
								return null;
							}
							protected void onPostExecute(Void result) {
								// 动态刷新listview
								mDocDataMng.removeDocOpenByViewId(viewId);
								//显示更新
								mDocOpenList = mDocDataMng.getDocOpen();
								if(mDocAdapter != null){
									loadDocOpen(1);
								}
								mDocList.invalidate();
								mDocList.setHeaderHeight(0);
							};
						}.execute();
					}else{
                        Log.w("tag", "2222");
						if(!stopThread){
							new AsyncTask<Void, Void, Void>() {
								protected void onPreExecute() {
									stopThread = true;
									super.onPreExecute();
								};
								@Override
								protected Void doInBackground(Void... arg0) {
									mDocLibManager.ExitOpenDoc(viewId, 0);
									return null;
								}
								// clearSaveCanvas is called before the item is removed, using the
								// list and the position the row had.
								protected void onPostExecute(Void result) {
									stopThread = false;
									((MainActivity) mContext).clearSaveCanvas(mDocOpenList,
											position);
									// 动态刷新listview
									mDocDataMng.removeDocOpenByViewId(viewId);
									//显示更新
									mDocOpenList = mDocDataMng.getDocOpen();
									if(mDocAdapter != null){
										loadDocOpen(1);
									}
									mDocList.invalidate();
									mDocList.setHeaderHeight(0);
									((MainActivity) mContext).showSelectDocImg(mDocOpenList,
											0, position, 0);
								};
							}.execute();
						}
					}
				}
			}else{
				mDocAdapter.notifyDataSetChanged();
			}
		}
	}

	/**删除文档库中的文档(点击删除按钮)**/
	public void onDelDocClick(final int position) {
		if(!((MainActivity)mContext).getAuthorityManagement())//没有获取主讲权限
		{
			((MainActivity)mContext).showError("请先申请主讲权限");
		}else{
			mDocOpenList = mDocDataMng.getDocOpen();
			if (mDocOpenList != null && mDocOpenList.size() > 0) {
				DocItem item = (DocItem) treeViewAdapter.getItem(position);
				byte[] fileId = item.getFileID();
				int j = 0,viewid = 0;
				String docName = item.getName();
				if (docName == null || docName.isEmpty())// 文档名称不能为空
				{
					return;	
				}
				for (Iterator<DocItem> iterator = mDocOpenList.iterator(); iterator.hasNext();) {  
					DocItem itemClose = iterator.next();
					boolean flag = true;
					byte[] srcFileID = itemClose.getFileID();
					for(int i=0;i < srcFileID.length;i++)
					{
						if(srcFileID[i] == fileId[i])
						{
							flag = true;
						}else{
							flag = false;
							break;
						}
					}
					if(flag)
					{
						viewid = itemClose.getViewId();
						break;
					}
					j++;
				}
	
				if(viewid == 0)return;
				final int vid = viewid;
				final int k = j;
				if(!stopThread){
					new AsyncTask<Void, Void, Void>() {
						protected void onPreExecute() {
							stopThread = true;
							super.onPreExecute();
						};
						@Override
						protected Void doInBackground(Void... arg0) {
							/** 退出已打开文档 **/
							mDocLibManager.ExitOpenDoc(vid, 0);
							return null;
						}
						protected void onPostExecute(Void result) {
							stopThread = false;
							// 动态刷新listview
							mDocDataMng.removeDocOpenByViewId(vid);
							mDocOpenList = mDocDataMng.getDocOpen();
							if(treeViewAdapter != null){
								treeViewAdapter.notifyDataSetChanged();
							}
							mDocList.invalidate();
							((MainActivity) mContext).showSelectDocImg(mDocOpenList,
									0, k, 0);
						};
					}.execute();
				}
				
	
			}else{
				treeViewAdapter.notifyDataSetChanged();
			}
		}
	}
		

	/**添加、修改、删除文档(库和已打开文档--即时展示)
	 * 重新获取 未打开文档列表数据*/
	public void refreshLibDoc(){
		if(treeViewAdapter != null){
			mDocOpenList = mDocDataMng.getDocOpen();
			treeViewAdapter.notifyDataSetChanged();
		}
	}

	/**添加、修改、删除文档(库和已打开文档--即时展示)
	 * 重新获取 已打开文档列表数据*/
	public void refreshDoc() {
		if (mDocAdapter != null) {
			if(1 == mDirType.mDocType) {
				mDocOpenList = mDocDataMng.getDocOpen();
				getOpenDocData.clear();
				getDataOpenDoc(false);
			}
		}
	}
	
	/**头部返回按钮
	 *重新组织上级目录信息、获取下一页上级目录信息
	 * */
	private void clickBack() {
		boolean flag = false;
		getNextPageDocList.clear();
		docElement.clear();
		fileIDs = rootIDs;//点击当前头部文件名，将不再显示后加载目录树,只显示出此层级的子元素
		for(int i = 0;i < docElementData.size();i++)
		{
			DocItem docItem = docElementData.get(i);//上一级数据
			byte[] rootID = docItem.getRootID();
			for(int j = 0;j < rootIDs.length;j++)
			{
				if(rootIDs[j] == rootID[j])
				{
					flag = true;
				}else{
					flag = false;
					break;
				}
			}
			if(flag)
			{
				docElement.add(docItem);
			}
		}
		/**点击上级按钮，如果fileid等于rootid，隐藏头部文件名，显示文档库树*/
		if(rootIDs[0] != 0 || rootIDs[rootIDs.length-1] != 0)
		{
			getHeadBar();
		}else{
			headNavigation.setVisibility(View.GONE);
		}
        // The total is fixed before getDataLibDoc moves the first page out of docElement.
        docElementSize = docElement.size();
    	getDataLibDoc(false,false);
	}
	
	/**
	 * Needs rootIDs to be non-null; when no item matches, rootIDs and the shown name stay
	 * unchanged.
	 */
	private void getHeadBar() {
		 boolean flag = false;
		 // This finds the item whose fileID matches rootIDs, shows its name, and replaces rootIDs
		 // with that item's own rootID. The search stops at the first match.
		 for(int i = 0;i < docElementData.size();i++)
            {
            	DocItem docItem = docElementData.get(i);
            	byte[] fileID = docItem.getFileID();
        		for(int j = 0;j < rootIDs.length;j++)
        		{
        			if(fileID[j] == rootIDs[j])
        			{
        				flag = true;
        			}else{
        				flag = false;
        				break;
        			}
        		}
        		
        		if(flag)
        		{
        			rootIDs = docItem.getRootID();
        			String docName = docItem.getName();
        			tv_remark.setText(docName);
        			break;
        		}
            }
	}

	/**设置刷新标志*/
	public void setFresh(boolean b){
		refresh = b;
	}
	
	/**是否刷新
	 * @return*/
	public boolean getFresh(){
		return refresh;
	}

	
    /**不能下拉刷新*/
    public void setCanPullRefresh()
    {
    	mDocList.setCanPullRefresh(false);
    }
    
    /**根据当前列表类型设置是否可下拉刷新*/
    public void setPullRefresh()
    {
    	// Pull refresh is enabled when mDocType is not 1, that is, on the library.
    	if(DirType.STATUS_DOC_LIB != mDirType.mDocType)
    	{
    	    mDocList.setCanPullRefresh(true);
    	}else{
    		mDocList.setCanPullRefresh(false);
    	}
    }
    
	/**切换已打开列表和文档库数据*/
	private void switchDocType() {
		if (mDirType.mDocType == 0) {// 文档库 -> 已打开文档
				mDocList.setCanPullRefresh(false);//已打开文档里不能上拉刷新
				headNavigation.setVisibility(View.GONE);
				mTitleTip.setText(R.string.doc_open_str);
				mDirType.mBtnDoc.setText(R.string.doc_lib_str);
				loadDocOpen(1);
				mDirType.mDocType = 1;
		} else {// 已打开文档 -> 文档库
			// Without presenter rights, only the chair may pull to refresh the library.
			if(!((MainActivity)mContext).getAuthorityManagement())
			{
				if(((MainActivity)mContext).isChair())
				{
					mDocList.setCanPullRefresh(true);
				}else{
					mDocList.setCanPullRefresh(false);
				}
			}else{
				mDocList.setCanPullRefresh(true);
			}
			// In meeting mode the library comes from the server. mDocType stays 1 until the reply
			// arrives, and btnOrRefresh false makes the handler rebuild from the root and switch
			// to 0.
			if(((MainActivity)mContext).getConfMode()){// 会议模式
				btnOrRefresh = false;
				if(!stopThread){
					new AsyncTask<Void, Void, Void>() {
						protected void onPreExecute() {
							pd.setTitle("加载数据...");
							pd.show();
							pd.setContentView(R.layout.refresh_loading_dialog);
							stopThread = true;
							mDocLibManager.addHandler(DocManagerHandler);
							super.onPreExecute();
						};
						@Override
						protected Void doInBackground(Void... arg0) {
							mDocLibManager.RequestRefreshFile();
							return null;
						}
						protected void onPostExecute(Void result) {
							stopThread = false;
						};
					}.execute();
				}
			}else{
				// Outside meeting mode, the lists kept from earlier are shown again without a
				// server call.
				if(docElement == null || docElementData == null){
					docElement =new ArrayList<>();
					docElementData = new ArrayList<>();
				}
				if(getNextPageDocList == null)
					getNextPageDocList = new ArrayList<>();
				getNextPageDocList.clear();
				mTitleTip.setText(R.string.doc_lib_str);
				mDirType.mBtnDoc.setText(R.string.doc_open_str);
				mDirType.mDocType = 0;
				if(fileIDs == null)
				{
					fileIDs = new byte[16];
					for(int i = 0;i < fileIDs.length;i++)
					{
						fileIDs[i] = 0;
					}
				}
				loadDocLib();
				// Runs after loadDocLib, so the footer always ends as "over" here, whatever
				// loadDocLib set.
				mDocList.setFootViewIsOver();
			}
		}
	}
		
	/** 加载已打开文档 
	 * @param type 1-清空数据源后重新加载*/
	private void loadDocOpen(int type) {
		if (getOpenDocData == null) {
			getOpenDocData = new ArrayList<>();
		}
		if(type == 1)
		{
			getOpenDocData.clear();
		}
		getOpenDocData.addAll(mDocDataMng.getDocOpen());
		mDocAdapter = new DocAdapter(mContext, getOpenDocData, this);
		mDocList.setAdapter(mDocAdapter);
		// Position 1 is the first row after the list header.
		mDocList.setSelection(1);
		if(PAGE_SIZE >= getOpenDocData.size()){// 数据不满20条
			mDocList.setFootViewIsOver();
		}
	}
	
	/**刷新已打开listview
	 * @param b true 下拉刷新  false-加载更多*/
    private void getDataOpenDoc(boolean b) {
    	getOpenDocData.addAll(mDocDataMng.getDocOpen());
    	if(PAGE_SIZE >= getOpenDocData.size()){// 数据不满20条
			mDocList.setFootViewIsOver();
		}else{
			mDocList.setFootViewIsMore(null, 0);
		}
    	mDocAdapter.reset(getOpenDocData);
    	mDocAdapter.notifyDataSetChanged();
    	if(b){
    		mDocList.completeRefreshing();//关闭刷新
    	}
	}

	/**文档库listview
	 * @param b true 刷新  flase--加载更多
	 * @param type true 进入二级目录 false--刷新当前目录
	 * */
    public void getDataLibDoc(boolean b,boolean type) {
	if(mDirType.mDocType != 1){
		if(getNextPageDocList == null)
			getNextPageDocList = new ArrayList<DocItem>();
	    if(type && mDirType.mDocType == 0)
	    {
	    	btnOrRefresh = true;
	    	getNextPageDocList.clear();
	    }
	    if(b)//重新组织
	    {
		    if(!stopThread){
			new AsyncTask<Void, Void, Void>() {
				protected void onPreExecute() {
					pd.setTitle("加载数据...");
					pd.show();
					pd.setContentView(R.layout.refresh_loading_dialog);
					stopThread = true;
					mDocLibManager.addHandler(DocManagerHandler);
					super.onPreExecute();
				};
				@Override
				protected Void doInBackground(Void... arg0) {
					mDocLibManager.RequestRefreshFile();
					return null;
				}
				protected void onPostExecute(Void result) {
					stopThread = false;
				};
			}.execute();
		    }
	    }else{
	    	// For example, with 45 items in a folder: the first page takes 20 (25 left), the next
	    	// call 20 more (5 left), and the third the last 5. The page then holds 45, equal to
	    	// docElementSize, so the footer shows "over".
	    	if(PAGE_SIZE <= docElement.size()){
		    	for(int i = 0;i < PAGE_SIZE;i++){
		    		getNextPageDocList.add(docElement.get(0));
		    		DoOrder();//按名称首字母正序排序
		    		docElement.remove(0);
		    	}
		    }else{
		    	int size = docElement.size();
		    	for(int i = 0;i < size;i++){
		    		getNextPageDocList.add(docElement.get(0));
		    		DoOrder();
		    		docElement.remove(0);
		    	}
		    }
		    if(getNextPageDocList.size() >= docElementSize)
		    {
		    	mDocList.setFootViewIsOver();
		    }else{
		    	mDocList.setFootViewIsMore(null, 0);
		    }
		    // The adapter is handed the grown page, so earlier rows stay and new ones appear below
		    // them in sorted order.
		    treeViewAdapter.reset(getNextPageDocList);
		    treeViewAdapter.notifyDataSetChanged();
		}
	}
}
	
	/**
	 * 加载文档库列表
	 */
    private void loadDocLib() {
	LayoutInflater  inflater =(LayoutInflater)
	                 mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	//创建并设置Adapter
	treeViewAdapter = new TreeViewAdapter(mContext,getNextPageDocList,docElementData,inflater,this);
	mDocList.setAdapter(treeViewAdapter);
	
	if(getNextPageDocList.size() >= docElementSize)
	{
	    mDocList.setFootViewIsOver();
	}else{
		mDocList.setFootViewIsMore(null,0);
	}
}
	
    /**获取所有文档列表
	 * @param mDocItemList 所有文档列表 有fileid 有 rootid*/
	private void getDocLibListElements(ArrayList<DocItem> mDocItemList) {
		if (docElement == null || docElementData == null) {
			docElement = new ArrayList<DocItem>();
			docElementData = new ArrayList<DocItem>();
		}
		if(docElement != null || docElement.size() > 0)
			docElement.clear();//这个适配器中list数据置空重新添加item
		if(docElementData != null || docElementData.size() > 0)
			docElementData.clear();//这个适配器中list数据置空重新添加item
		for (Iterator<DocItem> iterator = mDocItemList.iterator(); iterator.hasNext();) {
			DocItem item = iterator.next();
			boolean flag = isRoot(item);
			if(flag)
			{
				if(btnOrRefresh == false)
				{
					// Root items have an all-zero rootID, so this makes the root the current
					// folder.
					rootIDs = item.getRootID();//设置配置信息
					fileIDs = rootIDs;
				}
				docElement.add(item);
			}
			docElementData.add(item);
		}
		if(btnOrRefresh == false)
		{
			headNavigation.setVisibility(View.GONE);
			setNextPageDocList(docElement);
		}
		else{
			docElement.clear();
			refreshCur();
		}
	}
	
	/**获取当前文件夹下文档列表*/
	private void refreshCur() {
		boolean flag = false;
		for(int i = 0;i < docElementData.size();i++)
        {
        	DocItem docItem = docElementData.get(i);//所有文档数据
        	byte[] rootID = docItem.getRootID();
    		for(int j = 0;j < fileIDs.length;j++)
    		{
    			if(fileIDs[j] == rootID[j])
    			{
    				flag = true;
    			}else{
    				flag = false;
    				break;
    			}
    		}
    		if(flag)
    		{
    			docElement.add(docItem);
    		}
        }
		setNextPageDocList(docElement);//刷新当前文档列表
	}
	
	/**获取下一页文档列表
	 * @param docElement  当前层级文档列表*/
	private void setNextPageDocList(ArrayList<DocItem> docElement) {
		if(getNextPageDocList == null)
			getNextPageDocList = new ArrayList<DocItem>();
		getNextPageDocList.clear();
		docElementSize = docElement.size();
        int size;
    	if(docElementSize < PAGE_SIZE)
    	{
    		size = docElementSize;
    	}else{
    		size = PAGE_SIZE;
    	}
    	for(int i = 0;i < size;i++)
    	{
    		getNextPageDocList.add(docElement.get(0));
    		DoOrder();
    		docElement.remove(0);
    	}
	}
	
	/**按名称首字母升序排列*/
	private void DoOrder() {
		// This is called after every single add, so the visible page is re-sorted each time.
		// Folders (dirType 1) come before everything else and keep their order among themselves.
		// When doc2 is a document (dirType 2), the names are compared with a Collator chosen by
		// doc1's first character. Any other dirType gives -1. The substring call requires
		// non-empty names.
		Collections.sort(getNextPageDocList, new Comparator<DocItem>() {   
			@Override
			public int compare(DocItem doc1, DocItem doc2) {
				int flag = -1;
				if(doc1.getDirType() == 1 || doc2.getDirType() == 1){//文件夹排在最前
					// Boolean.compare(doc2 is folder, doc1 is folder): a folder doc1 against a
					// document doc2 gives compare(false, true) = -1, so doc1 goes first, and two
					// folders give 0.
					flag = Boolean.compare(doc2.getDirType() == 1, doc1.getDirType() == 1);
				}else if(doc2.getDirType() == 2)// 文档
				{
			        String name = doc1.getName();
			        String valueSub = name.substring(0, 1);
			        boolean b = IsEnglish(valueSub);
			        if(b)
			        {//英文按名称升序排列
			            Collator cmp = Collator.getInstance(Locale.getDefault());
			            flag = cmp.compare(doc1.getName(), doc2.getName());
			        }else{//中文按拼音升序排列
			        	Collator cmp = Collator.getInstance(Locale.CHINA);
			        	flag = cmp.compare(doc1.getName(), doc2.getName());
			        }
				}else
				{
					flag = -1;
				}
				return flag;
			}
		});   
	}
	
	/**判断字符串是英文还是中文*/
	public static boolean IsEnglish(String strName){
	      char c =strName.charAt(0);
	      int  intAsciiCode=c;
	      if((intAsciiCode>=65)&&(intAsciiCode<=90)||(intAsciiCode>=97)
	    		  &&(intAsciiCode<=122)){
	    	  return true;
	      }else{
	    	  
	    	  return false;
	      }
	}
	
	/**判断文档是否是在根目录下的文件*/
	private boolean isRoot(DocItem item) {
		byte[] rootID = item.getRootID();
		boolean flag = true;
		for(int i = 0;i < rootID.length;i++)
		{
			if(rootID[i] != 0)
			{
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**服务器返回的文档库列表*/
	public List<DocItem> getListItem() {
		return mDocItemList;
	}
}
