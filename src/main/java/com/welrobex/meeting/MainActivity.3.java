package com.welrobex.meeting;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralritia.MatrixControl;
import com.ralritia.SelectDocDir;
import com.ralritia.UserList;
import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.UserInfo;
import com.video.core.RemoteTextureView;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * 主界面
 * 
 * 
 */
public class MainActivity extends BaseActivity {
	private Toast toast;
	private ExplosionView imageDraw;// 这个是手指焦点
	private boolean isFirst;
    public boolean speechPatterns;
	// 显示的布局的几种类型 0:默认布局 1：六画面布局 2：p2p布局
	public int radioType = 0; 
	private FrameLayout mDocLayout;
	private SelectDocDir selectDocDialog;

	ConfManager confManager = ConfManager.shareInstance();
	MediaManager mediaManager = null;

	private int selectRadio = 0;

	public HashSet<Integer> openVideoInfo = new HashSet<Integer>();;
	private TextView tv_LocalUserName;
	private RelativeLayout rLocalTextureView;
	// 本地用户ID
	public int localUserID = 0;
	// 本地用户所在的私聊组ID
	private int localGroupID;
	// 是否打开本地视频
	boolean bLocalPreview = false;
	// 是否打开媒体共享
	boolean bMediaShare = false;
	private int dwMediaShareId;
	// 是否正常打开了本地视频
	boolean bLocalVideo = true;
	// 拖动View
	private DragViews dragViews;
	private RelativeLayout bg_border;
	private RelativeLayout bg_borderTwo;
	private RelativeLayout bg_p2p;
	// 动态添加视频
	private boolean m_IsAddVideo = false;
	// 保存已拖动的View
	public LinkedHashMap<Integer, View> dragViewsMap = new LinkedHashMap<Integer, View>();
	boolean moveFlag = false;
	boolean isDouble = false;
	// 当前正在拖动的视图
	private View viewPre = null;
	private boolean isClick = false;
	// 是不是全屏
	public boolean mIsFullScreen = false;
	View toolBar, topBar, bottomBar;
	CheckBox btnBarSpeaker;

	// 双击全屏时转变相应高度和宽度
	private int containerWidth;
	private int containerHeight;
	private CameraPreviewParams mCameraParams = new CameraPreviewParams();
	private MatrixControl mMatrixControl = null;

	private int mScreenW = 0;
	private int mScreenH = 0;
	private int mWidth = 640;
	private int mHeight = 480;
	public int mbmpWidth = 0;
	public int mbmpHeight = 0;
	public boolean isEqual = false;
	public int inSampleSize = 1;

	/**
	 * 自动滚动
	 * @param showMsg
	 */
	private void updateScrollText(String showMsg){
		AutoScrollTextView auto = (AutoScrollTextView)this.findViewById(R.id.autoTxt);
		if(showMsg == null || showMsg.length() == 0){
			auto.stopScroll();
			auto.setVisibility(View.INVISIBLE);
			return;
		}
		String oldText = auto.getText().toString();
		// An identical message does not restart the scroll.
		if(oldText.compareTo(showMsg) != 0){
			auto.setVisibility(View.VISIBLE);
			auto.setText(showMsg);
			auto.setSpeed(2.5f);
			auto.bringToFront();
		    auto.startScroll();
		}
	}
	
	/**
	 * An interrupt ends the sleep early and is only logged.
	 */
	private void localSleep(long milliseconds)
	{
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 字幕提示Toast
	 * 
	 * @param msg
	 *            提示信息
	 */
	public void showNotify(String msg) {
		// One Toast is reused, so a new message replaces the shown one instead of queuing.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 错误提示
	 */
	@Override
	public void showError(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

    public boolean getConfMode(){
		// Free mode returns false only when a speaker exists and it is not us. Otherwise it
		// returns true. In other modes only the current speaker gets true, even the chair gets
		// false.
		if (confManager.isFreeMode()) {
			//自由模式
			if (getExistSpeakMan()) {
				//演讲人和主席
				if (!getSpeakMan()) {
					//是不是演讲人
					return false;
				}else {
					return true;
				}
			}else {
				if (confManager.isChair()) {
					//是不是主席
					return true;
				}else{
					return true;
				}
			}
		}else{
			if (getExistSpeakMan()) {
				//演讲人和主席
				if (!getSpeakMan()) {
					//是不是演讲人
					return false;
				}else {
					return true;
				}
			}else {
				if (confManager.isChair()) {
					//是不是主席
					return false;
				}else{
					return false;
				}
			}
		}
	}
	
    public boolean isChair(){
    	return confManager.isChair();
    }
    
    //按会议模式、演讲人和主席设置文档是否可刷新
    public void setRefreshMode(){
    	// selectDocDialog must already exist here. Users with authority get setPullRefresh, the
    	// rest setCanPullRefresh.
    	if (confManager.isFreeMode()) {
    		//自由模式
    		if (getExistSpeakMan()) {
    			//演讲人和主席
    			if (getSpeakMan()) {
    				//是不是演讲人
    				selectDocDialog.setPullRefresh();
				}else {
					selectDocDialog.setCanPullRefresh();
				}
			}else {
				selectDocDialog.setPullRefresh();
			}
		}else{
			if (getExistSpeakMan()) {
    			//演讲人和主席
    			if (getSpeakMan()) {
    				//是不是演讲人
    				selectDocDialog.setPullRefresh();
				}else {
					selectDocDialog.setCanPullRefresh();
				}
			}else {
				if (confManager.isChair()) {
					selectDocDialog.setPullRefresh();	
				}else{
					selectDocDialog.setCanPullRefresh();
				}
			}
		}
	}   
    //刷新文档
	public void setRefreshDoc(){
		    if (null != selectDocDialog) {
		    	selectDocDialog.refreshDoc();
			    selectDocDialog.getDataLibDoc(true,true);
		    }
	}
	//获取所有标注权限
	public boolean getAuthorityManagement(){
		// Same as getConfMode except that, outside free mode with no speaker, the chair also gets
		// true.
		if (confManager.isFreeMode()) {
			//自由模式
			if (getExistSpeakMan()) {
				//演讲人和主席
				if (!getSpeakMan()) {
					//是不是演讲人
					return false;
				}else {
					return true;
				}
			}else {
				if (confManager.isChair()) {
					//是不是主席
					return true;
				}else{
					return true;
				}
			}
		}else{
			if (getExistSpeakMan()) {
				//演讲人和主席
				if (!getSpeakMan()) {
					//是不是演讲人
					return false;
				}else {
					return true;
				}
			}else {
				if (confManager.isChair()) {
					//是不是主席
					return true;
				}else{
					return false;
				}
			}
		}
	}
    /**
     * 主席  与  演讲人可标注
     */
    public boolean getAuthorityMan(){
    	// Free mode always allows. Otherwise the chair or the current speaker may annotate.
    	if (confManager.isFreeMode()) {
    		//自由模式所有人可标注操作
			return true;
		}else{
			if (getExistSpeakMan()) {
    			//演讲人和主席
    			if (!getSpeakMan()) {
    				//是不是演讲人
    				if (isChair()) {
    					//是不是主席
    					 return true;	
    				}else {
    					return false;
    				}
				}else {
					  return true;
				}
			}else {
				if (confManager.isChair()) {
					  return true;					
				}else{
					return false;
				}
			}
		}
	} 
    // 演讲人标识
    private boolean isSpeak;
    // 演讲人是否有自己
    private boolean WhetherIsTheSpeaker;
	public void  setSpeakMan(boolean isSpeak){
		this.isSpeak = isSpeak;
	}
	public  boolean  getSpeakMan(){
		return  isSpeak;
	}
    // 是否存在演讲人
    private boolean isExistSpeak;
    public void  setExistSpeakMan(boolean isExistSpeak){
		this.isExistSpeak = isExistSpeak;
	}
	public  boolean  getExistSpeakMan(){
		return  isExistSpeak;
	}
	
	public void  setWhetherIsTheSpeaker(boolean WhetherIsTheSpeaker){
		this.WhetherIsTheSpeaker = WhetherIsTheSpeaker;
	}
	public  boolean  getWhetherIsTheSpeaker(){
		return  WhetherIsTheSpeaker;
	}
	/**
	 * 设置自己是不是单击演讲人
	 * @param isFirst
	 */
    public void  setIsFirst(boolean isFirst){
		this.isFirst = isFirst;
	}
	public  boolean  getIsFirst(){
		return  isFirst;
	}
	/**
	 * 处理发言权
	 * 
	 * @param wUserID
	 * @param bSpeekStatus
	 */
	private void HandleAudioStatus(int wUserID, int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		HandleNormalAudioStatus(wUserID, bSpeekStatus, bOldSpeekStatus, dwAudioPassword);
	}

	/**
	 * 常规发言模式音频
	 * 
	 * @param wUserID
	 * @param bSpeekStatus
	 */
	private void HandleNormalAudioStatus(int wUserID, int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		if (wUserID == localUserID) {
			if (bSpeekStatus == 0) {
				if (bOldSpeekStatus == 1)
					showNotify("你已经放弃申请发言.");
				else
					showNotify("你已经放弃发言权.");
				btnBarSpeaker.setChecked(false);
				btnBarSpeaker.setText("我要发言");
			} else if (bSpeekStatus == 1) {
				btnBarSpeaker.setText("取消申请");
				btnBarSpeaker.setChecked(true);
			} else if (bSpeekStatus == 2) {
				showNotify("你已经获得发言权.");
				btnBarSpeaker.setText("取消发言");
				btnBarSpeaker.setChecked(true);
			}
		} else {
			if (bSpeekStatus == 0) {
				// While a media share is open, a user whose ID plus 7 equals dwMediaShareId keeps
				// playing. For example, user 8 with share 15 is not stopped.
				if (bMediaShare && (wUserID + 7) == dwMediaShareId) {
					return;
				} else {
					mediaManager.StopRecvAudio(wUserID);
				}
				/* 释放后，不再接收声音 */
			} else if (bSpeekStatus == 2) {
				// Two passes: the first finds our private-chat group, the second matches speakers
				// against it. If we are not in the list, localGroupID keeps its previous value.
				UserInfo[] userInfo = confManager.GetUsers();
				int length = userInfo.length;
				for (int i = 0; i < length; i++) {
					UserInfo user = userInfo[i];
					/* 找到自己的GroupID */
					if (user.UserID == localUserID) {
						localGroupID = user.dwPrivateChatGroupID;
					}
				}
				for (int j = 0; j < userInfo.length; j++) {
					UserInfo user = userInfo[j];
					if (localUserID != user.UserID) {
						/* 用户发言 */
						if (user.UserSpeek == 2) {
							if (localGroupID == user.dwPrivateChatGroupID) {
								/* 在同一组，听他说话 */
								mediaManager.StartRecvAudio(user.UserID, user.MediaPassword);
							} else {
								/* 不在同一组，不听他说话 */
								mediaManager.StopRecvAudio(user.UserID);
							}
						}
					}
				}
			}
		}
	}

	private void HandleExitPrivateChatAudioStatus(int wUserID, int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		if (wUserID == localUserID) {
			// Restores the button from the old status. Statuses 0 and 2 also resend the request;
			// status 1 only updates the UI.
			if (bOldSpeekStatus == 0) {
				btnBarSpeaker.setChecked(false);
				btnBarSpeaker.setText("我要发言");
				confManager.RequestSpeek(false);
			} else if (bOldSpeekStatus == 1) {
				btnBarSpeaker.setText("取消申请");
				btnBarSpeaker.setChecked(true);
			} else if (bOldSpeekStatus == 2) {
				btnBarSpeaker.setText("取消发言");
				btnBarSpeaker.setChecked(true);
				confManager.RequestSpeek(true);
			}
		} else {
			if (bSpeekStatus == 0) {
				/* 对方不发声，继续接收媒体共享音频 */
				if (bMediaShare && (wUserID + 7) == dwMediaShareId) {
					return;
				} else {
					mediaManager.StopRecvAudio(wUserID);
				}

			} else if (bSpeekStatus == 2) {
				mediaManager.StartRecvAudio(wUserID, dwAudioPassword);
			}
		}
	}

	void HandleServerDisconnect() {
		// Drop the handler before Exit so no further conference events reach this closing
		// activity.
		confManager.removeHandler(ConfManagerHandler);
		showNotify("网络状况不佳，和服务器连接已经断开！");
		Exit();
	}

	void HandleKickOut() {
		confManager.removeHandler(ConfManagerHandler);
		showNotify("你已经被管理员请出会议室！");
		Exit();
	}

	// 广播视频：打开或关闭远程视频
	void HandleBroadcastVideo(int wUserID, int result, final int dwVideoPassword, int bBroadcast) {
		// Opening creates the view before the info. Closing removes the info first.
		if (bBroadcast > 0)
		{
			// 打开远程视频
				OpenRemoteVideo(wUserID, dwVideoPassword);
				OpenRemoteVideoInfo(wUserID, dwVideoPassword);
		} else {
			CloseRemoteVideoInfo(wUserID);
			CloseRemoteVideo(wUserID);
		}
	}

	//是否大于最大打开数
	private boolean isMaxRecv() {
		// The local preview counts toward the limit of 6.
		return openVideoInfo.size() >= 6;
	}

	//通过用户的Id查询用户的名字
	private String getUserName(int userid) {
		// Returns the last match, or null if the ID is not listed.
		String userName = null;
		UserInfo[] users = confManager.GetUsers();
		UserInfo[] userInfo = UserList.getUserList(users);
		for (int i = 0; i < userInfo.length; i++) {
			UserInfo user = userInfo[i];
			if (user.UserID == userid) {
				userName = user.UserName;
			}
		}
		return userName;
	}

	public void OpenRemoteVideo(int wUserID, int pwd) {
		if (speechPatterns  == true){
			// In speech mode only IDs with remainder 7 mod 8 get through. For example, 15 passes
			// and 16 returns.
			if (wUserID % 8 != 7 ) {
				return;
		}	
	}
		// Recompute the container size first, because DragViews takes it only when first created.
		isFullScreen(mIsFullScreen);
		if (dragViews == null) {
			dragViews = new DragViews(this, containerWidth, containerHeight);
		}
		if (wUserID == localUserID) {
			// Both the set and bLocalPreview block a second open of the local view.
			if (openVideoInfo.contains(wUserID) || bLocalPreview) {
				return;
			} else {
				tv_LocalUserName.setText(getUserName(localUserID));
				rLocalTextureView.setId(wUserID);
				rLocalTextureView.setVisibility(View.GONE);
				// The index is the set size before adding. With 2 views open, the local view gets
				// index 2.
				viewTouchEvent(openVideoInfo.size(), rLocalTextureView, wUserID);
				bLocalPreview = true;	
				openVideoInfo.add(localUserID);
				m_IsAddVideo = false;
				UpdateVideoLayout();
			}
		} else {
			// IDs with remainder 7 mod 8 go to the media share path and never enter openVideoInfo
			// here.
			if (wUserID % 8 == 7) {
				OpenMediaShare(wUserID, pwd);
			} else {
				if (openVideoInfo.contains(wUserID)) {
					return;
				}else {
					// Must run before add() so the index excludes this user.
					initDragViews(wUserID, pwd, openVideoInfo.size());//添加到屏幕上
					openVideoInfo.add(wUserID);
					m_IsAddVideo = true;
					UpdateVideoLayout();
				}
			}
		}
	}
	
	public  void  setVisiLocal(){
		 rLocalTextureView.setVisibility(View.VISIBLE);
	}
 
	/**
	 * 按当前选中的布局添加占位视图
	 * 
	 * @param openVideoSize
	 */
	private void addView(int openVideoSize) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioVideoLayout);
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		switch (radioButtonId) {
		case R.id.radioAuto:
			removeSix();
			removeP2P();
			// The placeholder's ID and map key equal the open count. With 3 open, it is stored
			// under key 3.
			if (openVideoSize == 3 || openVideoSize == 5) {
				bg_border.setVisibility(View.VISIBLE);
				bg_border.setId(openVideoSize);
				dragViewsMap.put(openVideoSize, bg_border);
				viewTouchEventBlack(bg_border);
			} else {
				removeBlack(2, openVideoSize);
			}
			break;
		case R.id.radioSix:
			if (radioType != 1) {
				removeSix();
			} else if (selectRadio != openVideoInfo.size()) {
				removeSix();
			}
			removeBlack(1, dragViewsMap.size());
			removeP2P();
			if (openVideoSize >= 1 && openVideoSize < 3) {
				bg_border.setVisibility(View.VISIBLE);
				bg_border.setId(1);
				bg_border.bringToFront();
				dragViewsMap.put(1, bg_border);
				viewTouchEventBlack(bg_border);
				if (openVideoSize == 1) {
					bg_borderTwo.setVisibility(View.VISIBLE);
					bg_borderTwo.setId(2);
					bg_borderTwo.bringToFront();// 放到最顶层防止被最上面的 覆盖
					dragViewsMap.put(2, bg_borderTwo);
					viewTouchEventBlack(bg_borderTwo);
				}
			}
			break;
		case R.id.radioP2P:
			if (radioType != 2) {
				removeP2P();
			} else if (selectRadio != openVideoInfo.size()) {
				removeP2P();
			}
			removeBlack(1, dragViewsMap.size());
			removeSix();
			if (openVideoSize == 1) {
				bg_p2p.setVisibility(View.VISIBLE);
				// The P2P placeholder is always keyed as 10 in dragViewsMap.
				bg_p2p.setId(10);
				bg_p2p.bringToFront();
				dragViewsMap.put(10, bg_p2p);
				viewTouchEventBlack(bg_p2p);
			}
			break;
		default:
			break;
		}
	}

	private void viewTouchEventBlack(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x;
				int y;
				int act = event.getAction();
				switch (act) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					lastX = x;
					lastY = y;
					// lastX/lastY are not updated on MOVE here, so the 30 px test measures from
					// the down point. Once moved, a later double tap does not go full screen.
					if (dragViews.doubleClickTime(System.currentTimeMillis())) {
						if (!isDouble && !mIsFullScreen) {
							fullScreenDouble();
							phoneIsFullRequestTransmitData(1, 0);
							isClick = true;
						}
					}
					isDouble = false;
					break;
				case MotionEvent.ACTION_MOVE:
					x = (int) event.getRawX() - lastX;
					y = (int) event.getRawY() - lastY;
					float canMove = (float) Math
							.sqrt((double) (x * x + y * y));
					// For example, dx 18 and dy 24 give exactly 30, which does not count as a
					// move.
					if (canMove > 30) {
						isDouble = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * 初始化视频
	 */
	private void initDragViews(int wUserID, int pwd, int openVideoSize) {

		View view = View.inflate(this, R.layout.remotetextureview, null);
		view.setId(wUserID);

		RemoteTextureView remoteTextureView = (RemoteTextureView) view
				.findViewById(R.id.remoteTextureView);
		TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		remoteTextureView
				.setStartVideo(mediaManager, wUserID, pwd);

		// 请求发送视频
		mediaManager.SendRecvVideoGrade(wUserID, 1, 1);
		tv_userName.setText(getUserName(wUserID));
		viewTouchEvent(openVideoSize, view, wUserID);
	}

	/**
	 * 添加视频View时添加可移动功能
	 * 
	 * @param openVideoSize
	 * @param view
	 * @param wUserID
	 */
	private void viewTouchEvent(int openVideoSize, final View view, int wUserID) {
		dragViewsMap.put(wUserID, view);// 添加到自定义视图集合中
		imageDraw.bringToFront();
		view.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY;
			View StartView;
			View EndView = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int act = event.getAction();
				int x;
				int y;
				switch (act) {
				// 手指压下屏幕
				case MotionEvent.ACTION_DOWN:
					// Only one video view can be dragged at a time. viewPre is cleared on UP.
					if(viewPre!=null&&viewPre.getId()!=view.getId()){
						return false;//两个手指不能同时拖动
					}
					viewPre = view;
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					lastX = x;
					lastY = y;
					if (dragViews.doubleClickTime(System.currentTimeMillis()) && !isDouble) {
						if (!mIsFullScreen && !moveFlag) {
							oneVideoFullScreen(view);
							phoneIsFullRequestTransmitData(0, view.getId());
						}
					} else {
						// 拖动事件
						if (!mIsFullScreen) {
							// Raw Y includes the top bar when bars are shown, so subtract it to
							// get container coordinates. UP applies the same offset.
							y = y - topBar.getHeight();
						}
						if (radioType != 2) {
							StartView = dragViews.getView(x, y);
						} else {
							StartView = dragViews.getViewP2P(x, y, 0);
						}
					}
					isDouble = false;
					break;
				case MotionEvent.ACTION_MOVE:
					imageDraw.setLocation(lastX, lastY);
					int moveX = (int) event.getRawX() - lastX;
					int moveY = (int) event.getRawY() - lastY;
					// lastX/lastY are updated on every MOVE, so this distance is per event, not
					// total.
					float canMove = (float) Math.sqrt((double) (moveX * moveX + moveY
							* moveY));
					if (canMove > 30) {
						isDouble = true;
					}
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					lastX = x;
					lastY = y;
					imageDraw.setLocation(x + 10, y + 10);
					if (canMove > 5) {
						imageDraw.setBackgroundResource(R.drawable.dragicon);
						imageDraw.setVisibility(View.VISIBLE);
					}
					break;
				// 手指离开屏幕
				case MotionEvent.ACTION_UP:
					imageDraw.setVisibility(View.INVISIBLE);
					// moveFlag is set while a single video fills the screen, and then no swap
					// happens.
					if (!moveFlag) {
						// 最后记录的坐标为停止的坐标
						x = lastX;
						y = lastY;
						if (!mIsFullScreen) {
							y = y - topBar.getHeight();
						}
						// 拖动结束
						if (radioType != 2) {
							EndView = dragViews.getView(x, y);
						} else {
							EndView = dragViews.getViewP2P(x, y, 0);

						}
						dragViews.move(StartView, EndView);
						toolBar.bringToFront();
					}
					viewPre = null;
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * 使一个视频全屏
	 */
	private void oneVideoFullScreen(View view) {
		isFullScreen(true);
		dragViews.doubleClick(view, containerWidth, containerHeight);
		// barTool must see moveFlag before it is set to true. On the first full screen this hides
		// the bars.
		barTool(moveFlag);
		moveFlag = true;
		mIsFullScreen = true;
		isClick = true;
	}

	/**
	 * 判断是不是全屏,以及设置边界
	 */
	private void isFullScreen(boolean mIsFullScreen) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		containerWidth = display.getWidth();
		containerHeight = display.getHeight();
		// For example, a 1920 high display with a 100 top bar and a 150 bottom bar leaves 1670.
		if (!mIsFullScreen) {
			containerHeight = containerHeight - topBar.getHeight()
					- bottomBar.getHeight();
		}
	}

	private void barTool(boolean moveFlag) {
		if (!moveFlag) {
			toolBar.setVisibility(View.INVISIBLE);
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			// Removing first keeps at most one pending 9999 message, so hiding is always 3000 ms
			// after the last show.
			MediaManagerHandler.removeMessages(9999);
		} else {
			// 显示底部工具条
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			// 显示底部工具条,正常滑动
			toolBar.setVisibility(View.VISIBLE);
			toolBar.bringToFront();
			// 发送消息为了3s内底部工具条自动隐藏
			MediaManagerHandler.removeMessages(9999);
			MediaManagerHandler.sendEmptyMessageDelayed(9999, 3000);

			if (mDocLayout.getVisibility() == View.VISIBLE) {
				showDocImg(1);
			}
		}
	}

	/**
	 * 返回低8位中最低的置位位序号，没有则返回-1
	 */
	int getMask(short mask) {
		// Only bits 0 to 7 are checked. 0x34 gives 2; 0 or 0x100 gives -1.
		for (int i = 0; i < 8; ++i) {
			if ((mask & (1 << i)) > 0)
				return i;
		}
		return -1;
	}

	private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
				int arg2) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
			if (hasVideo()) {
				StopCatpure();
			}
			// Returning false leaves the SurfaceTexture unreleased by the TextureView.
			return false;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
			if (hasVideo()) {
				rLocalTextureView.setVisibility(View.GONE);
				bLocalVideo = StartCapture();
			}
			// 延时登录
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					DoLogin();
				}
			}, 100);

		}

	};
}
