package com.welrobex.meeting;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralritia.DocDataMng;
import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.MediaShareManager;
import com.welrobex.meeting.sdk.UserInfo;
import com.video.core.RemoteTextureView;
import com.video.core.VideoCaptureDevice;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class MainActivity extends BaseActivity {

	/** 视频布局类型: 0 自动, 1 六人, 2 P2P */
	public int radioType = 0;	
	private  int containerWidth,containerHeight;
	
	public boolean speechPatterns;
	
	ConfManager confManager = ConfManager.shareInstance();	
	MediaManager  mediaManager = null;
	MediaShareManager screenManager = new MediaShareManager();
	private int selectRadio = 0;
	VideoCaptureDevice videoCaptureDevice = null;
	/**
	 * IDs whose video is being rendered. openVideo instead holds the IDs sent to setLayoutView.
	 */
	public HashSet<Integer> openVideoInfo = new HashSet<Integer>();   //初始化当前已开视频用户
	
	public int localUserID = 0;
	boolean bLocalPreview = false;
	boolean bMediaShare = false;
	boolean bScreenShare = false;
	private int dwMediaShareId, dwScreenID;
	private SharedPreferences mSharedPreferences;
	
	public LinkedHashMap<Integer, View> dragViewsMap =new LinkedHashMap<Integer, View>();

	
	private boolean m_IsPrivateChat ;
	
	private boolean m_IsAddVideo = false;
	
	private RelativeLayout bg_border;
	private RelativeLayout bg_borderTwo;
	private RelativeLayout bg_p2p;
//	以上为区分布局是几人模式的view
	public RelativeLayout mTextureView;
	private RelativeLayout rLocalTextureView;
	private RemoteTextureView mRemoteTextureView;
	private RemoteTextureView remoteTextureViewMedia;
	RadioGroup videolayoutGroup;
	RadioButton radioDocShare;
	RadioButton radioMediaShare;
	RadioButton radioScreenShare;
	RadioGroup datalayoutGroup;
	ChatDialog chatDialg;
	View topBar;
	View bottomBar;
	View toolBar;
	TextView titleView;
	CheckBox batBarData;
	CheckBox batBarVideo;
	Button btnSwitchVideo;
	BadgeView badge;
	
	private Button mOpenDocDir;
	private DocViewMng mDocViewMng;
	private boolean mDocShare;
	
	private DocDataMng mDocDataMng = DocDataMng.getInstance();
	private DragViews dragViews;
	private ConfManagerDialog dialog;
	private HashSet<Integer> openVideo = new HashSet<Integer>();	
	private int mWinModes = 0; 		 //布局模式:
								//0（1人模式）,1（4人模式）,8（9人模式）,9（16人模式）,11(2人模式)
	private short[] mOpenVideoShort =new short[37];
	/**
	 * Starts at 4, so layoutSwicth falls back to the document view.
	 */
	private int paramSelect = 4;
	private short[] userids ;
	
	/** 是否开启动画 */
	private boolean mVisualEffect = true;
	private boolean isClick = false;
	/** 是否全屏 */
	public boolean mIsFullScreen = false;
	
	// 远端视频播放消息格式
	public void OpenRemoteVideoInfo(int wUserID,int pwd) {
		// 如果是主讲人模式，则除过主讲人可以观看其余与会人员不可观看
		if (!speechPatterns || (wUserID % 8 == 7)) {
			
			if (openVideo.size() <= 0) {
				getOpenVideo();
			}			
			// An ID already present returns early, so a repeat open does not relayout.
			if (wUserID == localUserID) {
				if (openVideo.contains(wUserID))
					return;
				openVideo.add(localUserID);
			} else {
				// 媒体共享视频通知
				if ((wUserID % 8) == 7) {
					OpenMediaShare(wUserID,pwd);
				} else {
					if (openVideo.contains(wUserID))
						return;									
					openVideo.add(wUserID);
				}
			}
			setOpenVideo(1, 0);
		}
	}
	private void getOpenVideo() {

		UserInfo[] users = confManager.GetUsers();
		int mLength = users.length;
		for (int i = 0; i < mLength; i++) {
			UserInfo u = users[i];

			int mask = getMask(u.VideoBroadcast);
			
			// Users whose broadcast mask is non-negative count as having video open.
			if (mask >= 0 || mask == 7) {
				openVideo.add(u.UserID);
			}
		}
	}

	public void CloseRemoteVideoInfo(int wUserID) {

		if (!speechPatterns || (wUserID % 8 == 7)) {
			
			if (wUserID == localUserID) {
				if (!openVideo.contains(wUserID))
					return;
				openVideo.remove(wUserID);
			} else {
				// 媒体共享视频通知
				if ((wUserID % 8) == 7) {
					CloseMediaShare(wUserID);					
				} else {
					if (!openVideo.contains(wUserID))
						return;
					openVideo.remove(wUserID);
				}
			}
			setOpenVideo(1, 1);
		}
	}

	/**
	 * 给与会人员打开视频作展示处理
	 */
	public void setOpenVideo(int type,int closeType) {

		// An empty set is refilled from the user list only on open. On close (closeType 1) an
		// empty set stays empty, so closing the last video does not bring the others back.
		if (openVideo.size() <= 0 && closeType == 0) {
			getOpenVideo();
		}	
		
		
		int mask = 0;
		short[] openVideoShort =new short[37];
		int i = 0;
		for (Iterator<Integer> itr = openVideo.iterator(); itr.hasNext();) {
			Integer ub = itr.next();
	
			// Grid mode by count: 1 gives 0, 2 gives 11, 3 to 4 give 1, 5 to 9 give 8, 10 to 16
			// give 9. With 5 open videos the mode is 8. Above 16 no branch matches, so the mode
			// stays 0 and no ID is written.
			if (openVideo.size() == 1){
				mask=0;
				openVideoShort[i] = ub.shortValue();
			}else if (openVideo.size() == 2){
				openVideoShort[i] = ub.shortValue();
				mask=11;
			}else if (openVideo.size()>2 && openVideo.size() <=4){	
				openVideoShort[i] = ub.shortValue();
				mask=1;
			} else if (openVideo.size()>4 && openVideo.size() <=9){				
				openVideoShort[i] = ub.shortValue();
				mask=8;
			}else if (openVideo.size()>9 && openVideo.size() <=16){				
				openVideoShort[i] = ub.shortValue();
				mask=9;
			}
			i++;
		}
		mWinModes = mask;
		mOpenVideoShort=openVideoShort;
		if (type == 1) {
			if (batBarVideo.isChecked()) {
				setLayoutView(mask, 2, openVideoShort, openVideo.size(), 0, 0);			
			}
		} else if (type == 0) {		
			if (batBarVideo.isChecked()) {
				setLayoutView(mask, 2, openVideoShort, openVideo.size(), 0, 0);			
			} else if (batBarData.isChecked()) {
				// An empty ID array is passed when none was set.
				if (userids == null) {
					userids = new short[0];
				}
				
				setLayoutView(0, 4, userids, 0, 0, 0);
			}
		}
		
	}
	
	private void UpdateDataLayout() {	
		if (videoCaptureDevice != null)videoCaptureDevice.setDocShareFlag(true);
		rLocalTextureView.setVisibility(View.GONE);
		mTextureView.setVisibility(View.GONE);
		
		// With 3 or 5 videos the map holds a filler view (4 or 6 entries). removeBlack drops key
		// size - 1, e.g. key 3 of 4.
		if (openVideoInfo.size() == 3 || openVideoInfo.size() == 5) { 
			removeBlack(1, dragViewsMap.size());
		}
		removeSix();
		removeP2P();
		
		switch (datalayoutGroup.getCheckedRadioButtonId()) {
		case R.id.radioDocShare:
			if (mDocShare) {
				mDocViewMng.show();	
				radioDocShare.setEnabled(true);
				radioDocShare.setChecked(true);
				remoteTextureViewMedia.setVisibility(View.GONE); 
				mRemoteTextureView.setVisibility(View.GONE);	
			}
			break;
		case R.id.radioMediaShare:
			if (bMediaShare) {
					
				remoteTextureViewMedia.setVisibility(View.VISIBLE); 
				mRemoteTextureView.setVisibility(View.GONE);
				mDocViewMng.hide();	
			}
			break;
		case R.id.radioScreenShare:
					
			if (bScreenShare) { 
				mRemoteTextureView.setVisibility(View.VISIBLE);	
				remoteTextureViewMedia.setVisibility(View.GONE); 
				mDocViewMng.hide();					
			}
			break;
		}		
		
	}
	
	private void UpdateVideoLayout() {
		if (videoCaptureDevice != null)videoCaptureDevice.setDocShareFlag(false);
		RadioGroup mViewType = (RadioGroup) findViewById(R.id.radioVideoLayout);
		
		int mRadioId = mViewType.getCheckedRadioButtonId();		
		
		if (batBarVideo.isChecked()) {
			mDocViewMng.hide();
			remoteTextureViewMedia.setVisibility(View.GONE); 
			mRemoteTextureView.setVisibility(View.GONE);
			mTextureView.setVisibility(View.VISIBLE);	
		}
		// 布局按钮切换
		switch (mRadioId) {
		case R.id.radioAuto:
			radioType = 0;
			
			addView(openVideoInfo.size());		
		
			// A freshly added video is laid out with mode 0 and the flag is cleared. Otherwise
			// full screen is reapplied and mode 1 is used.
			if (m_IsAddVideo) {				
				dragViews.SetVideoRenderLayout(openVideoInfo.size(), containerWidth, containerHeight,0);
				m_IsAddVideo = false;
			}else if (dragViews != null) {
				isFullScreen(mIsFullScreen);
				dragViews.SetVideoRenderLayout(openVideoInfo.size(), containerWidth, containerHeight,1);
			}
			break;
	
		case R.id.radioSix:			
			radioType = 1;
			
			addView(openVideoInfo.size());	
			
			if (m_IsAddVideo) { 
				dragViews.SetVideoRenderLayout(openVideoInfo.size(), containerWidth, containerHeight,0);
				m_IsAddVideo = false;
			} else if (dragViews != null) {
				
				isFullScreen(mIsFullScreen);
				dragViews.SetVideoRenderLayout(openVideoInfo.size(), containerWidth, containerHeight, 1);
			} 	
			// The open count at the time this layout was chosen.
			selectRadio = openVideoInfo.size();
			break;
		case R.id.radioP2P:
			radioType = 2;
			addView(openVideoInfo.size());
			if (m_IsAddVideo) {
							
				dragViews.SetVideoRenderLayout(openVideoInfo.size(), containerWidth, containerHeight,0);
				m_IsAddVideo = false;			
			} else if (dragViews != null) {
				isFullScreen(mIsFullScreen);
				dragViews.SetVideoRenderLayout(openVideoInfo.size(), containerWidth, containerHeight, 1);
			}
			selectRadio = openVideoInfo.size();
			break;
		}		
		
		mRemoteTextureView.bringToFront();		
		toolBar.bringToFront();
		
	
	}	
	/**
	 * The data view rebuilds only on data changes and the video view only on non-data changes.
	 */
	private void UpdateLayout(boolean bDataChange)	{
		if (batBarData.isChecked()) {
			if (bDataChange)
				UpdateDataLayout();
		} else {
			if (!bDataChange) {
				
				UpdateVideoLayout();
			}
		}
		
	}
	public void CloseRemoteVideo(int wUserID) {
		
		if (!speechPatterns || (wUserID % 8 == 7)) {
			
			if (wUserID == localUserID) {			
				// The local preview closes only if it is both listed and actually running.
				if (!openVideoInfo.contains(wUserID) || !bLocalPreview)
					return;
				bLocalPreview = false;
				openVideoInfo.remove(wUserID);

				boolean bRet = (rLocalTextureView.getVisibility() != View.GONE);
				if (bRet) {
					rLocalTextureView.setVisibility(View.GONE);
				}
				closeDrawView(wUserID, false);  
				UpdateLayout(false);
			} else {
				if ((wUserID % 8) == 7) {
					CloseMediaShare(wUserID);				
				} else {
					if (openVideoInfo.contains(wUserID)) {
						// Receiving stops before the ID leaves the set and the layout is rebuilt.
						mediaManager.StopRecvVideo(wUserID);
						openVideoInfo.remove(wUserID);
						closeDrawView(wUserID, true);
						UpdateLayout(false);
					}
				}				
			}
		}
	}
	
	private void closeDrawView(int wUserID,boolean isShow) {
		int dragLength = dragViewsMap.size();
		// The filler is removed before the view is closed, while the map size still reflects the
		// old layout.
		removeBlack(1,dragLength);
		dragViews.closeDrawView(wUserID,isShow);
	}
	
	private void removeSix() {
		// Keys 1 and 2 hold the six-person borders and key 10 the P2P border.
		dragViewsMap.remove(Integer.valueOf(1));
		// INVISIBLE, not GONE, keeps the border's space in the layout.
		if (bg_border.getVisibility() == View.VISIBLE ) bg_border.setVisibility(View.INVISIBLE);
		
		dragViewsMap.remove(Integer.valueOf(2));
		if (bg_borderTwo.getVisibility() == View.VISIBLE ) bg_borderTwo.setVisibility(View.INVISIBLE);
	}
	
	private void removeBlack(int n,int len) {
		// Only even map sizes 4 and 6 carry a filler entry.
		if (len == 4 || len == 6) {
			dragViewsMap.remove(Integer.valueOf(dragViewsMap.size()-n));
			if (bg_border.getVisibility() == View.VISIBLE ) bg_border.setVisibility(View.INVISIBLE);
		}
	}
	
	private void removeP2P() {
		dragViewsMap.remove(Integer.valueOf(10));
		if (bg_p2p.getVisibility() == View.VISIBLE ) bg_p2p.setVisibility(View.INVISIBLE);
	}
	
	public void SwitchDataView() {	
		batBarVideo.setChecked(false);
		batBarData.setChecked(true);
		// With no documents open the document tab is disabled and unchecked.
		if (mDocDataMng.getDocOpenCount() > 0) {
			mDocViewMng.show();		
		} else {
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
		}
		UpdateLayout(true);
		UpdateToolBar();				
	}
	
	public void SwitchDataViewHide() {
		
		if (mDocDataMng.getDocOpenCount() > 0) {
			mDocViewMng.show();	
			mDocViewMng.hideColor();
		}
		
		UpdateLayout(true);
		UpdateToolBar();
	}
	
	private void UpdateToolBar() {	
		// With the top bar hidden nothing changes until the next call.
		if (topBar.getVisibility() == View.VISIBLE) {
			if (batBarVideo.isChecked())
			{
				videolayoutGroup.setVisibility(View.VISIBLE); 			
				datalayoutGroup.setVisibility(View.GONE);
				btnSwitchVideo.setVisibility(View.VISIBLE);
				mOpenDocDir.setVisibility(View.GONE);
			}
			else
			{
				datalayoutGroup.setVisibility(View.VISIBLE); 
				videolayoutGroup.setVisibility(View.GONE);
				btnSwitchVideo.setVisibility(View.GONE);
				mOpenDocDir.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	private void SwitchVideoView() {	
		batBarVideo.setChecked(true);
		batBarData.setChecked(false);	
		mDocViewMng.hide();
		m_IsAddVideo = false; 

		UpdateLayout(false);
		UpdateToolBar();
	}
	
	private void CloseScreenShare(int usr) {
		// Only the recorded sharer's ID stops the screen share.
		if (bScreenShare && (dwScreenID == usr) ) {
			dwScreenID = 0;
			bScreenShare = false;
			screenManager.StopRecv();
			mRemoteTextureView.setVisibility(View.GONE);
			radioScreenShare.setEnabled(false);
			radioScreenShare.setChecked(false);
			layoutSwicth(paramSelect);
		}
	}
	
	private void OpenScreenShare(int usr, int pwd) {
		
		if (!bScreenShare) {
			// In presenter mode receiving is not started, but the share is still recorded and the
			// data view opened.
			if (!speechPatterns) screenManager.StartRecv((short)usr, pwd);
			dwScreenID = usr;
			bScreenShare = true; 
			
			radioScreenShare.setEnabled(true);
			radioScreenShare.setChecked(true);
			SwitchDataView();
								
			
		}
	}
	
	private void OpenMediaShare(int wUserID, int pwd) {
		
		if (!bMediaShare){
			// Audio for the sharing user is started only when they are not the speaker.
			if (!confManager.isSpeaker(wUserID - 7)) 
				mediaManager.StartRecvAudio(wUserID - 7, pwd);
			// In presenter mode the share video is not received and its view is hidden.
			if (!speechPatterns){
				mediaManager.StartRecvVideo(remoteTextureViewMedia.getRenderHandle(), wUserID, pwd);
			} else {
				remoteTextureViewMedia.setVisibility(View.GONE);
			}			
			dwMediaShareId = wUserID;
			bMediaShare = true;
			radioMediaShare.setEnabled(true);
			// An active screen share keeps its radio selected.
			if (!bScreenShare)
				radioMediaShare.setChecked(true);		
										
			
		} 
	}
	
	/** 远端媒体视频双击播放窗口动态隐藏工具栏 */
	private void remoteViewClick(View mRenderView) {
		// This local instance is used only for double-click timing and is separate from the field
		// dragViews.
		final DragViews dragViews = new DragViews();
		
		mRenderView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean uResult = true;
				switch (event.getAction()) {  
				case MotionEvent.ACTION_DOWN:
					if (dragViews.doubleClickTime(System.currentTimeMillis())) {  
						if (!mIsFullScreen) {  
							
							toolBar.setVisibility(View.INVISIBLE);				
							topBar.setVisibility(View.GONE);
							bottomBar.setVisibility(View.GONE);
							MediaManagerHandler.removeMessages(9999);
							mIsFullScreen = true;  
							isClick = true;
						}
					}
					// ACTION_DOWN is not consumed so the event still reaches other handlers. Every
					// other action returns true.
					uResult = false;
					break;

				}
				return uResult;
			}
		});
	}

	private void CloseMediaShare(int wUserID) {
		if (bMediaShare && (wUserID == dwMediaShareId)) {
			// The owner's audio is kept while they are speaker or inserted speaker.
			if(!confManager.isSpeaker(wUserID - 7) && !confManager.isInsertSpeaker((wUserID - 7)) )
			mediaManager.StopRecvAudio(wUserID - 7);		
			remoteTextureViewMedia.setVisibility(View.GONE);	
			mediaManager.StopRecvVideo(wUserID);
			bMediaShare = false;
			radioMediaShare.setEnabled(false);
			radioMediaShare.setChecked(false);	
			// While a screen share is active the layout is left alone so its view stays selected.
			if(!bScreenShare)
				layoutSwicth(paramSelect);
		}
	}
	
	/**
	 * 与会人员离开调用处理  All音视频 
	 */
	
	
	private void onUserDel(int usrID) {		
		// A user's streams occupy usrID to usrID + 7, with + 7 being media share, so all eight are
		// closed when the user leaves.
		for (int i = 0; i < 8; i++)
			CloseRemoteVideo(usrID + i);
		/**
		 * 观察离开者是否是屏幕共享者
		 */
		if (usrID== dwScreenID)
			CloseScreenShare(usrID);
	}

	/**
	 * 与会人员更新处理
	 */
	private void onUserUpdate(int usrID) {
		updateViewTitle();
	}
	
	private void updateViewTitle() {
		// Shows the conference name with online and maximum user counts.
		String title = String.format("%s (在线:%d/%d人)", confManager.mConfInfo.ConfName, confManager.GetUserCount(), confManager.mConfInfo.MaxUser);
		titleView.setText(title);
	}
	
	/**
	 * 判别当前操作类型从而筛选最新布局方式 
	 */
	
	private void layoutSwicth(int param) {
		// 4 selects documents, 2 the video view, 8 media share. Any other value does nothing.
		if(param==4){
			toolBar.setVisibility(View.INVISIBLE);
			radioDocShare.setEnabled(true);
			radioDocShare.setChecked(true);
			radioMediaShare.setChecked(false);
			SwitchDataView();
			
		}else if(param==2){
			SwitchVideoView();		
		}else if(param==8){
			radioDocShare.setChecked(false);
			radioMediaShare.setEnabled(true);
			radioMediaShare.setChecked(true);
			SwitchDataView();
		}
	}
	/**
	 * 主讲人获得结果处理
	 */
	
	protected void getSpeakerMan(int wUserID, int bSpeekStatus, int bOldSpeekStatus) {
		if (localUserID == wUserID) {
			boolean isSpeakerMan = false;
			if (bSpeekStatus == 0){
				isSpeakerMan = false;
				setIsFirst(false);
				setWhetherIsTheSpeaker(true);
				docRadioDisEnable();
				
			}else if(bSpeekStatus == 1){
				isSpeakerMan = false;
				setIsFirst(true);
				setWhetherIsTheSpeaker(false);
				docRadioDisEnable();
			}else if(bSpeekStatus == 2){
				isSpeakerMan = true;
				setIsFirst(false);
				setWhetherIsTheSpeaker(true);
				docRadioEnable();
				
			}
					
			setSpeakMan(isSpeakerMan);			
			// An existing speaker flag is kept when the new or old status is 1. Otherwise it
			// follows this user's result.
			if(!getExistSpeakMan() || (bSpeekStatus != 1 && bOldSpeekStatus != 1) ) {
				setExistSpeakMan(isSpeakerMan);
			} 
			
			if (isSpeakerMan) {
				if (batBarData.isChecked()) {
					// 存在的话更改主讲人的布局样式
					if (userids == null) {
						userids = new short[37];
					}	
					setLayoutView(0,4,userids,0,0,0);
				}else if (batBarVideo.isChecked()) {
					setOpenVideo(0,0);	
				}
			}
			
			if (dialog != null)
				dialog.getSpeakerMan(bSpeekStatus);
		} else {
			boolean isExist = false;
			// Only status 2 marks a speaker as present. Status 1 is treated like 0 for other
			// users.
			if (bSpeekStatus == 0){
				isExist = false;
			}else if(bSpeekStatus == 2){
				isExist = true;
			}
			setExistSpeakMan(isExist);
		}
		
	}
	
	
	private boolean findUser(int wUserId) {
		UserInfo[] users = confManager.GetUsers();
		
		for (int i = 0; i < users.length; i++) {
			UserInfo u = users[i];
			
			if (u.UserID == wUserId) {
				return true;
			}
		}
		
		return false;
	}
	/**
	 * 处理网络质量和视频质量 
	 */
	// param :wUserId,videoGrade,netStatus
	private void handleMediaInfo(int wUserId, int videoGarde, int netStatus) {
		
		if (findUser(wUserId)) {
			// The grade is clamped to 0..6 and sent as grade + 1, so a grade of 9 is stored as 6
			// and sent as 7.
			if (videoGarde < 0) videoGarde = 0; 
			if (videoGarde > 6) videoGarde = 6;
			
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putInt("Quality", videoGarde);
			edit.putInt("netStatus", netStatus);
			edit.commit();
			setVideoFec(netStatus);
			confManager.setBitRateGrade((byte)(videoGarde + 1));
			switchEncode(videoGarde);
			
		}		
	}
	
	/**
	 * 处理是否打开自动码率
	 */
	
	private void handleRemoteInfo(int wUserId, int videoAuto, int netStatus) {
		
		if (findUser(wUserId)) {			
			
			// The choice is stored before being applied, so it survives a restart.
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putInt("VideoBitRateAuto", videoAuto);
			edit.commit();
			mediaManager.EnableVideoBitRateAuto(videoAuto);
		}
	}
	
	public void setVideoFec(int netStatus) {
		// FEC is enabled for any positive status. The status is narrowed to a byte.
		mediaManager.EnableVideoFEC(netStatus>0);
		confManager.setNetStatus((byte)netStatus);
	}
	
	public void setDownVideo(int downVideoStatus) {
		
		mediaManager.EnableVideoBitRateAuto(downVideoStatus);
	}
	
	public void setVisualEffect(boolean status) {
		mVisualEffect = status;
	}
	
	private void handleInsertSpeek(int wUserId, int speekUserId, int receiveFlag) {
		
		// 检测私聊	
		// 如果私聊，则不处理插话事件
		
		if (!m_IsPrivateChat) {
			
			UserInfo[] users = confManager.GetUsers();
			UserInfo user = null;
			int i;
			
			for (i = 0; i < users.length; i++) {
				user = users[i];
				
				if (user.UserID == speekUserId)
					break;
			}
			
			// The loop ran to the end without a match.
			if (i == users.length) {
				Log.e("MainActivity", "dont find user insert speek");				
				return;
			}
			
			if (receiveFlag > 0) {
				mediaManager.StartRecvAudio(speekUserId, user.MediaPassword);	
				
			} else {
				// Audio is kept for the speaker (UserSpeek 2, the value getSpeakerMan treats as
				// speaker) and for a user whose media share (UserID + 7) is being received.
				if (user.UserSpeek != 2 && (user.UserID + 7) != dwMediaShareId)
						mediaManager.StopRecvAudio(speekUserId);
			}
		} else {
			Log.i("MainActivity", "local user in private chat, not handle insert speek");
		}
	}
	// 接收到聊天消息
	private void handleStateChat(Message msg) {
		
		String title = msg.getData().getString("title");
		String message = msg.getData().getString("message");	
		chatDialg.OnChat(title, message);
	
		// Unread messages are counted only while the chat dialog is closed.
		if (!chatDialg.isShowing()) {
			badge.increment(1);
			badge.show();
			badge.invalidate();
		}		
	}
	/**
	 * 处理用户私聊事件
	 */
	private void handleUserPrivateData(int speekUserId, int newGroupId, int oldGroupId, int oldGroupDuration) {
		
		// oldGroupDuration packs minutes in bits 8 to 15 and seconds in the low byte, so 0x0305
		// gives 3 minutes and 5 seconds.
		char oldMinutes = (char)((oldGroupDuration >> 8) & 0xFF);
		char oldSeconds = (char)(oldGroupDuration & 0xFF);
		  			
		UserInfo[] users = confManager.GetUsers();
		
		for (int i = 0; i < users.length; i++) {
			UserInfo u = users[i];
			
			if (u.UserID != speekUserId)
				continue;
			u.dwPrivateChatGroupID = newGroupId; 
			u.dwOldPrivateChatGroupID = oldGroupId;			
		}
		
	}
}
