package com.welrobex.meeting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralritia.AlbumDialog;
import com.ralritia.DocDataMng;
import com.ralritia.DocDownCallback;
import com.ralritia.DocDownMng;
import com.ralritia.DocItem;
import com.ralritia.DocItemClick;
import com.ralritia.DocServerIsNull;
import com.ralritia.EraserAndMoveObj;
import com.ralritia.LineItem;
import com.ralritia.SaveCanvasPath;
import com.ralritia.SelectDocDir;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.view.SketchpadView;
import com.video.core.VideoCaptureDevice;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 
 * 主Activity 
 */

public class MainActivity extends BaseActivity {
	BadgeView badge;
	CheckBox btnBarSpeaker;
	CheckBox batBarData;
	CheckBox batBarVideo;
	CheckBox batBarSetting;
	CheckBox batBarChat;
	Button btnSwitchVideo;
	private CanvasAsyncTask canvasAsyncTask;
	ChatDialog chatDialg;
	private ConfManagerDialog dialog;
	private int docMax;
	private boolean flag;
	private boolean mDocShare;
	DocShareManager mDocShareManager;
	private ArrayList<LineItem> mLineItemList;
	private TextView mPageInfo;
	private List<SaveCanvasPath> mSaveCanvasPathList;
	private SharedPreferences mSharedPreferences;
	RadioButton radioDocShare;
	private boolean saveFlag;
	private SelectDocDir selectDocDialog;
	private SketchpadView sketchadview;
	public boolean speechPatterns;
	private short[] userids;

	// 主类
	ConfManager confManager = ConfManager.shareInstance();

	// 视频采集设备
	VideoCaptureDevice videoCaptureDevice = null;

	boolean bScreenShare = false;

	public boolean mVideoOrVoice=false;
	int currentCameraIndex = 0;
	public LinkedHashMap<Integer, View> dragViewsMap = new LinkedHashMap<Integer, View>();
	private boolean mSwitchCamera = false;
	private View.OnClickListener onBtnSwitchCamera = new View.OnClickListener() {
		public void onClick(View v) {
			// In voice mode the click is ignored.
			if (speechPatterns) {// 会议室是语音模式
				
			} else {
				// Switching needs at least two cameras; with one the click does nothing.
				if (videoCaptureDevice.NumberOfDevices() > 1) {
					
					// Capture, encoding and the device are all shut down before reopening on the
					// other camera.
					videoCaptureDevice.StopCapture();
					videoCaptureDevice.stopEncode();
					videoCaptureDevice.Close();

					// mSwitchCamera is true only while StartCapture runs.
					mSwitchCamera = true;
					SharedPreferences.Editor ed = mSharedPreferences.edit();
					boolean frontVideo = mSharedPreferences.getBoolean(
							"frontVideo", true);

					// The stored "frontVideo" flag flips on every switch, and it defaults to true
					// when never saved.
					if (frontVideo) {
						ed.putBoolean("frontVideo", false);
						currentCameraIndex = getCameraFacing(0);
					} else {
						 currentCameraIndex = getCameraFacing(1);
						ed.putBoolean("frontVideo", true);
					}
					ed.commit();
					StartCapture();
					mSwitchCamera = false;

					btnSwitchVideo.setEnabled(false);
					// Removing any pending 8888 first keeps one delayed message queued, so quick
					// clicks restart the 1 s delay instead of stacking.
					MediaManagerHandler.removeMessages(8888);
					MediaManagerHandler.sendEmptyMessageDelayed(8888, 1000);
				}
			}
		}
	};
	private View.OnClickListener onBtnOpenVideo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mVideoOrVoice=true;
			VideoManagerDialog dialog = new VideoManagerDialog(
					MainActivity.this);
			dialog.show();
		}
	};
	private View.OnClickListener onUploadingSpk = new View.OnClickListener() {
		public void onClick(View v) {
			byte[] rootIDs = new byte[16];
			for(int idx = 0; idx < 16; idx++){
	          	rootIDs[idx] = 0;
	        }
			AlbumDialog dialog = new AlbumDialog(MainActivity.this, rootIDs, 0, mDocShareManager);
			dialog.show();
			WindowManager windowManager = getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        // The width is set after show(), making the dialog as wide as the display.
	        lp.width = display.getWidth();
	        dialog.getWindow().setAttributes(lp);
		}
	};

	RadioGroup.OnCheckedChangeListener onDataLayoutChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			UpdateLayout(true);
		}
	};
	RadioGroup.OnCheckedChangeListener onVideoLayoutChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			UpdateLayout(false);
		}
	};

	// 会议设置按钮
	private View.OnClickListener onBtnBarSetClick = new View.OnClickListener() {
		public void onClick(View v) {

			dialog = new ConfManagerDialog(MainActivity.this);
			dialog.show();
			batBarSetting.setChecked(false);
		}
	};

	// 会议室聊天按钮
	private View.OnClickListener onBtnBarChatClick = new View.OnClickListener() {
		public void onClick(View v) {
			chatDialg.Update();
			chatDialg.show();

			badge.setText("0");
			badge.hide();
			batBarChat.setChecked(false);
		}
	};

	// 数据视图按钮
	private View.OnClickListener onBtnBarDataClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (batBarData.isEnabled()) {
				removeBlack(1, dragViewsMap.size());
				removeSix();
				removeP2P();
				// setLayoutView gets an empty array rather than null before any user list arrives.
				if (userids == null) {
					userids = new short[0];
				}
				setLayoutView(0, 4, userids, 0, 0, 0);
				// With no open document the data tab stays selected but the document view and page
				// info are hidden.
				if (mDocDataMng.getDocOpenCount() <= 0) {
					mDocShare = false;
					batBarVideo.setChecked(false);
					batBarData.setChecked(true);
					SwitchDataViewHide();
					mPageInfo.setVisibility(View.GONE);
				} else {
					radioDocShare.setEnabled(true);
					
					// During a screen share the document radio is enabled but not checked, so it
					// does not take over the view.
					if (!bScreenShare) {
						radioDocShare.setChecked(true);
					}
					
					mPageInfo.setVisibility(View.VISIBLE);
					SwitchDataView();
				}
			}
		}
	};

	// 视频视图按钮
	private View.OnClickListener onBtnBarVideoClick = new View.OnClickListener() {
			public void onClick(View v) {
				if (getSpeakMan()) {
					setOpenVideo(0, 0);
				}
				SwitchVideoView();
		}
	};

	// 申请发言按钮
	private View.OnClickListener onBtnBarSpeakerClick = new View.OnClickListener() {
		public void onClick(View v) {
			// By the time onClick runs the CheckBox has already toggled, so isChecked is the new
			// state: checked sends a request, unchecked withdraws it.
			if (!btnBarSpeaker.isChecked()) {
				confManager.RequestSpeek(false);
				btnBarSpeaker.setChecked(false);
			} else {
				btnBarSpeaker.setText("取消申请");
				btnBarSpeaker.setChecked(true);
				confManager.RequestSpeek(true);
			}
		}
	};

	// 注销
	private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {
		public void onClick(View v) {
			Logout();
		}
	};

	// 会议室画面全屏
	public boolean mIsFullScreen = false;
	private View.OnClickListener onBtnRightClick = new View.OnClickListener() {
		public void onClick(View v) {
			fullScreenDouble();
			phoneIsFullRequestTransmitData(1, 0);
		}
	};
	
	// 打开文档目录
	private View.OnClickListener onOpenDocDirListener = new View.OnClickListener(){
		public void onClick(View arg0) {
			selectDocDialog = new SelectDocDir(MainActivity.this,
					mDocItemClickCallback, mDocShareManager);
			selectDocDialog.show();
		}
	};
	
	private DocDownMng mDocDownMng = null;
	private DocItemClick mDocItemClickCallback = new DocItemClick() {
		@Override
		public void OnSelectItem(int position, final DocItem item, DocShareManager mng) {
			mCurDocItem = item;
			// One DocDownMng is created on first use and reused for later selections.
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, 
						mDocServerIsNull, MainActivity.this);
			}
			mDocDownMng.insert(item.getName(), 0, item.getPages(), item.getFileID());
		}
	};
	
	// 文件下载回调
	public DocItem mCurDocItem;
	private DocDownCallback mDocDownCallback = new DocDownCallback() {
		public void DownCallBack(int downFilePageIdx) {
			if (mCurDocItem != null) {
				// Only a download of the page now shown posts a message, so pages fetched ahead
				// never trigger a redraw.
				if (mCurDocItem.getCurPage() == downFilePageIdx) {
					Message msg = mDocManagerHandler
							.obtainMessage(1001);
					msg.sendToTarget();
				}
			}
		}
		@Override
		public void DownFailBack(int downFilePageIdx) {
			if (mCurDocItem != null) {
				if (mCurDocItem.getCurPage() == downFilePageIdx) {
					Message msg = mDocManagerHandler
							.obtainMessage(-1);
					msg.sendToTarget();
				}
			}
		}
	};
	
	private DocServerIsNull mDocServerIsNull = new DocServerIsNull() {
		@Override
		public void DocServerIpIsNullCallback() {
			if(mDocShareManager!=null){
				try {
					mDocShareManager.finalize();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
			// The manager's handler is registered again before logging in with the conference
			// handle.
			mDocShareManager.addHandler(mDocManagerHandler);
			mDocShareManager.Login(confManager.GetHandle());
		}
	};
	
	// 文档参数
	private int docWidth = 0;
	private int docHeigth = 0;

	/**
	 * 这个 handler 主要 documentshareManager 用来处理文档目录有关的事件，
	 * 一个是用来处理 注册文档服务消息，一个是用来注册 文档变化 时有关的 变化 ---登录服务器结果显示，ID等
	 */ 
	private Handler mDocManagerHandler = new Handler() {
		protected Object lock = new Object();
		// Last view id from STATE_ACTIVE_VIEW; the local viewId in handleMessage shadows it, and
		// Eraser and MoveObjInfo redraw against this field.
		private int viewId;

		@Override
		public void handleMessage(Message msg) {
			// 1001: 文件下载成功, -1: 文件下载失败
			if ((1001 == msg.what)) {
				Log.i("docmng", "down file success, show doc img");
				showDocImg(1);
				int currentPage = mCurDocItem.getCurPage();
				int mViewId = mCurDocItem.getViewId();
				drawCanvas(mViewId, currentPage, mSaveCanvasPathList.size(),
						1);
			} else if ((-1 == msg.what)) {
				Log.i("docmng", "down file fail, show new  doc img");
				showDocImg(1);
			} else {
				Bundle bun = msg.getData();
				int value = bun.getInt("event");
				int param2 = bun.getInt("param2");
				int viewId = bun.getInt("param3");
				// The event number is used as an ordinal into DocManagerState, so the enum order
				// must match what the sender puts in "event"; a value outside the range throws
				// ArrayIndexOutOfBoundsException.
				DocShareManager.DocManagerState cmd = DocShareManager.DocManagerState
						.values()[value];
				switch (cmd) {
				case STATE_CREATE_VIEW: {
				if (mSaveCanvasPathList == null) {
						mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
					}
					// docMax is taken once from the first create-view event and kept while it is
					// nonzero.
					if (docMax == 0) {
						setDocMax(bun.getInt("param2"));
					}

					createView(viewId);
				}
					break;
				case STATE_ACTIVE_VIEW: {
					sketchadview.clear();
					flag = false;
					saveFlag = false;
					this.viewId = viewId;
					activeView(viewId);
				}
					break;
				case STATE_DEL_VIEW: {
					sketchadview.clear();
					flag = false;
					saveFlag = false;
					delView(viewId);
					CanvasAsyncTaskCancel();
					SaveCanvasPath clearAcp;
					// After a remove the next element shifts into index i, so i is stepped back to
					// avoid skipping it when two paths of the closed view sit next to each other.
					for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
						clearAcp = mSaveCanvasPathList.get(i);
						if (clearAcp.getOpenDocId() == viewId) {
							mSaveCanvasPathList.remove(i);
							i--;
						}
					}
				}
					break;
				case STATE_VIEW_PAGE: {
					sketchadview.clear();
					flag = false;
					saveFlag = false;
					viewPage(viewId, param2);
					CanvasAsyncTaskCancel();
					drawCanvas(viewId, param2, mSaveCanvasPathList.size(),
							1);
				}
					break;
				case STATE_LINE: {
					flag = true;
					// STATE_LINE replaces both lists with the ones carried in the bundle rather
					// than merging them.
					mLineItemList = (ArrayList<LineItem>) bun.getSerializable("mLineItemList");
					mSaveCanvasPathList= (ArrayList<SaveCanvasPath>) bun.getSerializable("mSaveCanvasPathList");
					// Redraw only when lines arrived, a document is current and its file exists.
					if (mLineItemList.size()>0) {
						if (mCurDocItem != null) {
							String filePath = getCurDocPath();
							if(isFileValid(filePath)){
							int currentPage = mCurDocItem.getCurPage();
							int mViewId = mCurDocItem.getViewId();
							canvasAsyncTask = new CanvasAsyncTask(mViewId, currentPage,
									0);
							canvasAsyncTask.execute(mLineItemList.size());
						}
					}
					}
				}
					break;
				case STATE_ERASER: {
					sketchadview.clear();
					flag = false;
					saveFlag = true;
						Eraser(bun);
				}
					break;
				case STATE_MOVEOBJINFO: {
					sketchadview.clear();
					flag = false;
					saveFlag = false;
						MoveObjInfo(bun);
				}
					break;
				case STATE_CANCELINFO: {

					int type = bun.getInt("typefile");
					if (type != 0) {
						// Type 2 marks a finished upload; only users with authority or the chair
						// see it and refresh the list.
						if (type == 2) {
							if (getAuthorityManagement() || isChair()) {
								showError("上传完成");
								setRefreshDoc();
							}
						}
				}
					}
					break;
				case STATE_UPDATE_FILE_COUNT: {
					// A missing "pages" entry counts as a single page.
					int pages = bun.getInt("pages", 1);
					byte[] fileId = bun.getByteArray("fileId");
					updateFileCnt(pages, fileId);
				}
					break;
				case STATE_LOGIN_RESULT: {
					loginCallback(param2);
				}
					break;
				default:
					break;
				}
			}
		}

		private void MoveObjInfo(Bundle bun) {
			SaveCanvasPath moveAcp;
				if (mSaveCanvasPathList != null
						&& mSaveCanvasPathList.size() > 0) {
					ArrayList<EraserAndMoveObj> MoveObjs = (ArrayList<EraserAndMoveObj>) bun.getSerializable("eraserAndMoveObjs");
					for (int j = 0; j < MoveObjs.size(); j++) {
						EraserAndMoveObj moveEamb = MoveObjs.get(j);
						for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
							moveAcp = mSaveCanvasPathList.get(i);
							if (moveEamb.getDwObjID() == moveAcp.getdObjectId()) {
								int objCx = moveEamb.getObjCx();
								int objCy = moveEamb.getObjCy();
								// Offsets are applied only when both are nonzero, so a move along
								// one axis alone leaves the stored path unchanged.
								if(objCx!=0&&objCy!=0){
								moveAcp.setStartX(moveAcp.getStartX() + objCx);
								moveAcp.setStartY(moveAcp.getStartY() + objCy);
								moveAcp.setStopX(moveAcp.getStopX() + objCx);
								moveAcp.setStopY(moveAcp.getStopY() + objCy);
								}
							}
						}
					}
					// The list from the bundle is emptied once its offsets have been applied.
					MoveObjs.clear();
					CanvasAsyncTaskCancel();
					canvasAsyncTask = new CanvasAsyncTask(viewId,
							mCurDocItem.getCurPage(), 1);
					canvasAsyncTask.execute(mSaveCanvasPathList.size());
				}
		}

		private void Eraser(Bundle bun) {
			synchronized (lock) {
				if (mSaveCanvasPathList != null
						&& mSaveCanvasPathList.size() > 0) {
					ArrayList<EraserAndMoveObj> eraser = (ArrayList<EraserAndMoveObj>) bun
							.getSerializable("eraserAndMoveObjs");
					EraserAndMoveObj eamb;
					SaveCanvasPath acp;
					// A running redraw is cancelled first, and this handler thread sleeps 100 ms
					// before clearing the sketch so it does not draw over the list being edited.
					if (canvasAsyncTask != null) {
						canvasAsyncTask.cancel(true);
						if (canvasAsyncTask.isCancelled()) {
							SystemClock.sleep(100);
							sketchadview.clear();
						}
					}
					for (int j = 0; j < eraser.size(); j++) {
						eamb = eraser.get(j);
						// Every path whose object id matches an erased id is removed, and i--
						// keeps the shifted neighbour from being skipped.
						for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
							acp = mSaveCanvasPathList.get(i);
							if (eamb.getDwObjID() == acp.getdObjectId()) {
								mSaveCanvasPathList.remove(i);
								i--;
							}
						}
					}
					eraser.clear();
					// A redraw starts only when paths are left; if everything was erased the
					// sketch stays cleared.
					if (mSaveCanvasPathList != null
							&& mSaveCanvasPathList.size() > 0) {
						saveFlag = false;
						canvasAsyncTask = new CanvasAsyncTask(viewId,
								mCurDocItem.getCurPage(), 1);
						canvasAsyncTask.execute(mSaveCanvasPathList.size());
					}
				}
			}
		}
	};

	private DocDataMng mDocDataMng = DocDataMng.getInstance();
	
}
