/*
 * Shows a grid of device images, lets the user pick up to PublicWay.num of them, and uploads them
 * as documents through DocShareManager. onCreate flattens the AlbumHelper buckets into dataList,
 * and grid toggles add items to or remove them from tempSelectBitmap. The send button validates
 * MainActivity state, registers DocManagerHandler and requests an upload built from the first
 * image's size. That handler's events then drive the rest: START_SEND_FILE hands the selection to
 * DocUploadMng, closes this picker and opens a progress dialog; progress and cancel events update
 * that dialog and the shared fileFinish/fileCount fields on MainActivity.
 */
package com.ralritia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.BaseDialog;
import com.welrobex.meeting.MainActivity;
import com.welrobex.meeting.sdk.DocShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDialog extends BaseDialog {
	private Context mContext;
	private AlbumHelper helper;
	/**
	 * Static, so it holds the buckets from the most recent init of any instance.
	 */
	public static List<ImageBucket> contentList;
	private GridView gridView;
	private Button mBtnClose;
	private Button mBtnDocSend;
	private Button mBtnSave;
	private Button mBtnopen;
	private int viewID = 0;
	private TextView tv;
	private AlbumGridViewAdapter gridImageAdapter;
	private ArrayList<ImageItem> dataList;
	/**
	 * Selected images in tap order; the adapter receives this same list, and its size drives the
	 * send label and the upload counter.
	 */
	ArrayList<ImageItem> tempSelectBitmap = null;

	private byte[] m_szDocParentIDs;
	private ProgressBar mProgress;
	private TextView msg_title, msg_count;
	private Button process_btncancel;
	/**
	 * Default true; when set, the upload asks the server to keep the files (bSeverCover true,
	 * btemp 0).
	 */
	private boolean mckSave = false;
	private boolean mckOpen = false;
	Dialog uploadDialog;//上传进度框
	private DocShareManager mDocManager; // 业务層文档管理类
	private byte[] filedIds;
	private int m_doctype;
	/**
	 * While true, progress messages are ignored, so a cancelled upload stops moving the bar.
	 */
	private boolean isCancel; // 是否取消上传
	private DocDataMng mDocDataMng; //共享界面显示的文档列表的公共类
	private List<DocItem> mDocOpenList;//正在展示或显示的文档列表

	public AlbumDialog(Context context, byte[] rootIDs,int doctype,DocShareManager mDocManager) {
		super(context);
		mContext = context;
		mDocDataMng = DocDataMng.getInstance();
		m_szDocParentIDs = rootIDs;
		m_doctype = doctype;
		this.mDocManager = mDocManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_album);

		// The receiver only tells the grid adapter to redraw when this action is broadcast.
		IntentFilter intentFilter = new IntentFilter("data.broadcast.action");
		mContext.registerReceiver(broadcastReceiver, intentFilter);

		tempSelectBitmap = new ArrayList<ImageItem>();
		
		init();
		initListener();
	}

	// The receiver goes with the dialog: each dialog is shown once, and the upload does not use it.
	@Override
	protected void onStop() {
		mContext.unregisterReceiver(broadcastReceiver);
		super.onStop();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};
	private void init() {
		helper = AlbumHelper.getHelper();
		helper.init(mContext);
		contentList = helper.getImagesBucketList(true);
		dataList = new ArrayList<ImageItem>();
		// Flattening all buckets into one list makes a grid position a direct index into dataList.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}

		mBtnClose = (Button) findViewById(R.id.btn_cancel);
		mBtnClose.setOnClickListener(docClickListener);

		mBtnDocSend = (Button) findViewById(R.id.btn_doc_send);
		mBtnDocSend.setText("发送");
		mBtnDocSend.setOnClickListener(docClickListener);
		mBtnDocSend.setEnabled(false);
		gridView = (GridView) findViewById(R.id.myGrid);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);

		mBtnSave = (Button) findViewById(R.id.cb_save);
		mBtnSave.setOnClickListener(docClickListener);
		mBtnopen = (Button) findViewById(R.id.cb_open);
		mBtnopen.setOnClickListener(docClickListener);
		// Save starts checked; open starts checked and enabled only when MainActivity reports
		// presenter rights, so a non-presenter cannot toggle it.
		mckSave = true;
		setButtonState(mBtnSave, mckSave);
		if (!((MainActivity) mContext).getAuthorityManagement()) {
			// 如果不是主讲的话则勾去掉
			mckOpen = false;
			mBtnopen.setEnabled(false);
		} else// 否则自动勾住
		{
			mckOpen = true;
			mBtnopen.setEnabled(true);
		}
		setButtonState(mBtnopen, mckOpen);

		gridImageAdapter = new AlbumGridViewAdapter(mContext, dataList,
				tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
	}

	private void initListener() {

		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						// At the limit the toggle is forced off; an image that was already
						// selected is removed, and only a new image triggers the notice. Example
						// with num 9 and 9 selected: tapping a selected one drops the count to
						// 8/9, tapping an unselected one shows the notice.
						if (tempSelectBitmap.size() >= PublicWay.num) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							if (!removeOneData(dataList.get(position))) {
								((MainActivity) mContext)
										.showNotify("超出可选图片张数");
							}
						} else {
							if (isChecked) {
								chooseBt.setVisibility(View.VISIBLE);
								tempSelectBitmap.add(dataList.get(position));
								mBtnDocSend.setText("发送(" + tempSelectBitmap.size()
										+ "/" + PublicWay.num + ")");
								mBtnDocSend.setEnabled(true);
							} else {
								tempSelectBitmap.remove(dataList.get(position));
								chooseBt.setVisibility(View.GONE);
								mBtnDocSend.setText("发送(" + tempSelectBitmap.size()
										+ "/" + PublicWay.num + ")");
								// An empty selection disables send and restores the plain label
								// without a count.
								if(tempSelectBitmap.size()<=0){
									mBtnDocSend.setEnabled(false);
									mBtnDocSend.setText("发送");
								}
							}
						}
					}
				});

	}

	/**
	 * Returns true only if the item was in the selection; the caller uses false to tell a new pick
	 * from a deselect.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (tempSelectBitmap.contains(imageItem)) {
			tempSelectBitmap.remove(imageItem);
			mBtnDocSend.setText("发送(" + tempSelectBitmap.size() + "/" + PublicWay.num
					+ ")");
			return true;
		}
		return false;
	}

	/**
	 * 删除之前上传的文档（不同步没删除的情况）
	 */
	private void cancelDocDelete() {
		// Closes the document opened under this dialog's viewID, drops it from the shared open
		// list and redraws the selection from the remaining list.
		mDocOpenList = mDocDataMng.getDocOpen();
		if (mDocOpenList != null && mDocOpenList.size() > 0) {
			mDocManager.ExitOpenDoc(viewID, 0);
			mDocDataMng.removeDocOpenByViewId(viewID);
			mDocOpenList = mDocDataMng.getDocOpen();
			((MainActivity) mContext).showSelectDocImg(mDocOpenList, 0,(mDocOpenList.size() - 1), 0);
		}

	}

	
	/**
	 *发送文档
	 */
	private void btnSend() {
		// Checks run in order: a non-presenter asking to open, an upload still running (fileFinish
		// false with fileCount 1), neither save nor open chosen; only if all pass does the upload
		// start.
		if(!((MainActivity) mContext).getAuthorityManagement() && mckOpen)
		{
			((MainActivity) mContext).showError("你不是主讲，不能立即打开！");
		}
		else if (((MainActivity) mContext).fileFinish == false && ((MainActivity) mContext).fileCount == 1) {
			// 文档是否上传完毕
			((MainActivity) mContext).showError("正在上传，请稍等。。。");
		}else if(!mckOpen && !mckSave){
			((MainActivity) mContext).showError("请选择保存或打开文档！");
			}else{			
				boolean bSeverCover = mckSave;
				isCancel = false; // “取消上传”设置为未取消状态
				if (tempSelectBitmap.size() > 0) {
					String imagePath = tempSelectBitmap.get(0).getImagePath();
					//为筛选图片回调接口赋值
					mDocManager.addHandler(DocManagerHandler);
					// The int cast keeps the low 32 bits: the wall-clock part fills bits 16 and
					// up, and the thread-time part adds in from bit 8. Example: clock low bits
					// 0x0003 and thread time 2 give 0x00030000 + 0x200 = 197120.
					viewID = (int) ((System.currentTimeMillis() << 16) + (SystemClock.currentThreadTimeMillis() << 8));
					File fp = new File(imagePath);
					boolean exist = fp.exists();
					if (exist) {
				        BitmapFactory.Options options = new BitmapFactory.Options();
				        // Bounds-only decoding fills outWidth and outHeight without allocating
				        // pixels; only the first image's size is sent.
				        options.inJustDecodeBounds = true;
				        BitmapFactory.decodeFile(imagePath, options);
				        int img_width = options.outWidth;
				        int img_height = options.outHeight;
				        String img_name = DocUtils.getFileName(imagePath);
				        int wFileCount = tempSelectBitmap.size();
				        int bFileAttr = 0;
						// btemp is 0 when saving and 1 when the upload is not kept.
						int btemp = mckSave ? 0 : 1;
						int mConfID = ((MainActivity) mContext).mConfID;
						mDocManager.UploadPhoneFilesMessage(viewID,m_szDocParentIDs,wFileCount,btemp,bFileAttr,bSeverCover,img_width,img_height,img_name,mConfID);
					}	
				}
				
			}
		
	}

	private Handler DocManagerHandler = new Handler() {

		// Remembers the last file length seen, so the bar maximum is reset only when a new file
		// starts.
		int fileLenProcess = 0;
		int processCount = 0;

		public void handleMessage(Message msg) {
			Bundle bun = msg.getData();
			int value = bun.getInt("event");
			// The event int is taken as an ordinal of DocManagerState; a value out of range
			// throws.
			DocShareManager.DocManagerState cmd = DocShareManager.DocManagerState.values()[value];
			int param2;
			switch (cmd) {
			case START_SEND_FILE:
				param2 = bun.getInt("param2");
				// Kept both here and on MainActivity; btnCancel passes this value to CancelUpload.
				filedIds = bun.getByteArray("rootId");
				((MainActivity) mContext).filedIds = filedIds;
				int m_bMaxOpenDocs = bun.getInt("m_bMaxOpenDocs");// 获取当前文档浏览窗口中最大可以浏览的文档数量
				//上传文件管理类
				new DocUploadMng(
						mContext,tempSelectBitmap,filedIds,param2,mDocManager,
						m_szDocParentIDs, m_doctype,m_bMaxOpenDocs,
						viewID,mckOpen);
				
				// The picker closes first; the progress dialog is a separate Dialog, so it stays
				// open and keeps receiving updates.
				dismiss();
				showDialogProcess(); // 开始显示进度条
				break;
				// 开始进度显示
			case STATE_PROCESSINFO:
				// Cancel becomes available only once the first progress message arrives.
				uploadDialog.setCanceledOnTouchOutside(true);
				process_btncancel.setEnabled(true);
				if (!isCancel) {
					((MainActivity) mContext).fileCount = 1;
					int uReadLen = bun.getInt("uReadLen");
					int fileLen = bun.getInt("fileLen");
					int m_Index = bun.getInt("m_Index");

					if (fileLenProcess != fileLen) {
						fileLenProcess = fileLen;
						// Only the last file gets max equal to its length; earlier files get one
						// extra so the bar never looks complete mid-batch. Example with 3 images:
						// file 1 of length 1000 gets max 1001, and file 3 gets max 1000.
						if (tempSelectBitmap.size() == m_Index) { 
							mProgress.setMax(fileLen);
						} else {
							mProgress.setMax(fileLen + 1);
						}
					}

					((MainActivity) mContext).fileFinish = false;
					processCount = uReadLen;
					mProgress.setProgress(processCount);
					msg_count.setText(m_Index + "/" + tempSelectBitmap.size());
					// Completion is declared only when the last file is fully read; then the
					// shared flags are cleared, the dialog closes and the handler is removed.
					if (fileLen == processCount	&& m_Index == tempSelectBitmap.size()) {
						((MainActivity) mContext).fileFinish = true;
						((MainActivity) mContext).fileCount = 0;
						// 对话框消失
						uploadDialog.dismiss();
						// 取消mDocManagerHandle绑定
						mDocManager.removeHandler(DocManagerHandler);
					}
				}
				break;

			// 取消上传返回的信息
			case STATE_CANCELINFO:
				int type = bun.getInt("typefile");
				// Type 0 reports a cancel and type 1 a failure; type 2 shows no message and also
				// skips cancelDocDelete below.
				if (type == 0) {
					((MainActivity) mContext).showError("取消上传");
				} else if (type == 1) {
					((MainActivity) mContext).showError("上传失败");
				}
				((MainActivity) mContext).fileFinish = true;
				((MainActivity) mContext).fileCount = 0;
				if (((MainActivity) mContext).getAuthorityManagement()
						&& m_doctype == 1 && type != 2) {
					cancelDocDelete();
				}
				// Document-share page (doctype 0) refreshes its list after any cancel or failure.
				if (m_doctype == 0) {// 文档共享页面
					((MainActivity) mContext).setRefreshDoc();
				}
				// 对话框消失
				uploadDialog.dismiss();
				// 取消mDocManagerHandle绑定
				mDocManager.removeHandler(DocManagerHandler);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new progress dialog on each call; the counter starts at "1/n" and cancel stays
	 * disabled until progress arrives.
	 */
	public void showDialogProcess() {
		uploadDialog = new Dialog(mContext, R.style.CommonDialog);
		uploadDialog.setContentView(R.layout.layout_upload_dialog);
		uploadDialog.setCanceledOnTouchOutside(false);
		mProgress = (ProgressBar) uploadDialog.findViewById(R.id.progressBar);
		msg_title = (TextView) uploadDialog.findViewById(R.id.msg_title);
		msg_count = (TextView) uploadDialog.findViewById(R.id.msg_count);
		process_btncancel = (Button) uploadDialog
				.findViewById(R.id.process_btn_cancel);
		process_btncancel.setEnabled(false);
		process_btncancel.setOnClickListener(docClickListener);
		msg_count.setText("1/" + tempSelectBitmap.size());
		uploadDialog.show();
	}

	/**
	 * 取消上传
	 */
	private void btnCancel() {

		// Set before the dialog closes, so any progress message already queued is ignored.
		isCancel = true; // “取消上传”设置标记为已取消状态
		uploadDialog.dismiss(); //进度条消失
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// CancelUpload runs on a background thread; it uses filedIds from START_SEND_FILE
				// together with the selection count.
				mDocManager.CancelUpload(filedIds,
						tempSelectBitmap.size());
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {

			}
		}.execute();
	}

	/**
	 * Flips the save choice and redraws its check image.
	 */
	private void btnSave() {
		if (mckSave) {
			mckSave = false;
			setButtonState(mBtnSave, mckSave);
		} else {
			mckSave = true;
			setButtonState(mBtnSave, mckSave);
		}
	}

	/**
	 * Flips the open choice; the button is disabled for non-presenters, so this runs only for a
	 * presenter.
	 */
	private void btnOpen() {

		if (mckOpen) {
			mckOpen = false;
			setButtonState(mBtnopen, mckOpen);
		} else {
			mckOpen = true;
			setButtonState(mBtnopen, mckOpen);
		}

	}

	/********************** 取消或发送文档事件 ************************/
	private View.OnClickListener docClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves both this dialog's buttons and the cancel button inside the
			// progress dialog, told apart by view id.
			switch (v.getId()) {

			// 取消
			case R.id.btn_cancel:
				dismiss();
				break;

			// 发送
			case R.id.btn_doc_send:
				btnSend();
				break;

			// 保存
			case R.id.cb_save:
				btnSave();
				break;

			// 打开
			case R.id.cb_open:
				btnOpen();
				break;
			case R.id.process_btn_cancel:
				btnCancel();
				break;
			}
		}
	};
	
	/**
	 * Stores the state in the button tag and swaps between the focused and plain checkbox images.
	 */
	private void setButtonState(Button btn, boolean b) {
		btn.setTag(b);
		if (b) {
			btn.setBackground(getContext().getResources().getDrawable(
					R.drawable.checkbox_focus));
		} else {
			btn.setBackground(getContext().getResources().getDrawable(
					R.drawable.checkbox));
		}
	}

}
