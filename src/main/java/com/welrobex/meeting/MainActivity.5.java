package com.welrobex.meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralritia.DocDataMng;
import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.UserInfo;
import com.welrobex.meeting.view.SketchpadView;
import com.video.core.LocalTextureView;
import com.video.core.RemoteTextureView;
import com.video.core.VideoCaptureDevice;

public class MainActivity extends BaseActivity {

	private SharedPreferences mServerConfigSp;
	private boolean m_IsPrivateChat; // Whether private chat
	// Toolbar
	View toolBar, topBar, bottomBar;
	CheckBox btnBarSpeaker, batBarVideo, batBarData, batBarChat, batBarSetting;
	Button btnOpenVideo, btnSwitchVideo;
	CheckBox btnMuteSpk, btnMuteMic;
	Button btnUploadingSpk;
	TextView titleView;
	// Data sharing
	RadioGroup datalayoutGroup;
	RadioButton radioMediaShare, radioScreenShare, radioDocShare;
	// Video layout
	RadioGroup videolayoutGroup;
	private RemoteTextureView remoteTextureViewMedia;
	// Layout
	private DragViews dragViews;
	boolean moveFlag = false;
	boolean isDouble = false;

	private SketchpadView sketchadview;

	BadgeView badge;
	// Status
	public int mConfID;
	// Param
	public boolean speechPatterns;
	ProgressDialog pd;

	private int mSystemVol = 0;
	private int mCulVol = 0;

	PowerManager powerManager = null;

	PowerManager.WakeLock wakeLock = null;

	ConfManager confManager = ConfManager.shareInstance();
	MediaManager mediaManager = null;
	VideoCaptureDevice videoCaptureDevice = null;
	public int localUserID = 0;
	boolean bScreenShare = false;
	private RelativeLayout rLocalTextureView;
	private LocalTextureView mLocalTextureView;
	private TextView tv_LocalUserName;
	private RemoteTextureView mRemoteTextureView;
	private boolean m_IsAddVideo = false;

	private AudioManager mAudioManager = null;
	private SharedPreferences mSharedPreferences;
	private boolean mVisualEffect = true;
	private boolean isClick = false;
	private int mUsePcAudioLib;
	private int mSendVideoCount = 0;
	private boolean mSwitchCamera = false;

	private Button mOpenDocDir;
	private TextView mPageInfo;
	private FrameLayout mDocLayout;
	private ImageView mDocImg;
	private DocViewMng mDocViewMng;
	DocShareManager mDocShareManager;
	private boolean mDocShare;

	private boolean isDestory;

	private View.OnClickListener onBtnOpenVideo = new View.OnClickListener() {
		public void onClick(View v) {
			mVideoOrVoice = true;
			VideoManagerDialog dialog = new VideoManagerDialog(MainActivity.this);
			dialog.show();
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

	// setting
	private View.OnClickListener onBtnBarSetClick = new View.OnClickListener() {
		public void onClick(View v) {
			dialog = new ConfManagerDialog(MainActivity.this);
			dialog.show();
			// The box is unchecked again so it acts as a plain button.
			batBarSetting.setChecked(false);
		}
	};
	// chat
	ChatDialog chatDialg;
	private long mLastTime = 0;

	private View.OnClickListener onBtnBarChatClick = new View.OnClickListener() {
		public void onClick(View v) {
			chatDialg.Update();
			chatDialg.show();
			// The unread badge is reset when the chat opens.
			badge.setText("0");
			badge.hide();
			batBarChat.setChecked(false);
		}
	};
	// Video switch
	private View.OnClickListener onBtnBarVideoClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (getSpeakMan()) {
				setOpenVideo(0, 0);
			}
			SwitchVideoView();
		}
	};
	// Leave
	private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {
		public void onClick(View v) {
			Logout();
		}
	};
	// Full screen
	public boolean mIsFullScreen = false;
	private View.OnClickListener onBtnRightClick = new View.OnClickListener() {
		public void onClick(View v) {
			fullScreenDouble();
			phoneIsFullRequestTransmitData(1,0);
		}
	};
	private CameraPreviewParams mCameraParams = new CameraPreviewParams();

	private boolean flag;
	private boolean isExistSpeak;
	private int localGroupID;
	private ExplosionView imageDraw;
	private RelativeLayout bg_border;
	private RelativeLayout bg_borderTwo;
	private RelativeLayout bg_p2p;
	private boolean saveFlag;
	public RelativeLayout mTextureView;


	// Private chat
	private void joinPrivateChat(int userID) {
		// Receiving from the local ID is stopped first. Then only the first user matching userID
		// is started.
		mediaManager.StopRecvAudio(localUserID);
		m_IsPrivateChat = true;
		UserInfo[] users = confManager.GetUsers();
		for (int i = 0; i < users.length; i++) {
			UserInfo user = users[i];
			if (user.UserID == userID) {
				mediaManager.StartRecvAudio(user.UserID, user.MediaPassword);
				break;
			}
		}
	}

	// Quit private chat
	private void ExitPrivateChat(int userID, int GroupID) {
		m_IsPrivateChat = false;
		// The local-ID audio is stopped only when the exiting user is the local one.
		if (userID == localUserID) {
			mediaManager.StopRecvAudio(localUserID);
		}
	}

	// Screen share status change
	private void onScreenShare(int userID, int password, int shareflag) {
		// Any flag other than 1 closes the share.
		if (shareflag == 1) {
			OpenScreenShare(userID, password);
		} else {
			CloseScreenShare(userID);
		}
	}
	// Media connection
	private void onMediaConnected(boolean isMediaConnect) {
		if (isMediaConnect) // connected
		{

			if (hasVideo())// Whether video
			{
				confManager.UpdateDeviceInfo(true, true, 1, 1, 1, 1);
			} else {
				confManager.UpdateDeviceInfo(true, false, 0, 0, 1, 1);
			}

			UserInfo[] users = confManager.GetUsers();
			// If the local user is not in the list, localGroupID keeps its previous value.
			for (UserInfo user : users) {
				if (user.UserID == localUserID) {
					localGroupID = user.dwPrivateChatGroupID;
				}
			}

			for (int i = 0; i < users.length; i++) {
				UserInfo user = users[i];
				// Only remote users with UserSpeek == 2 are touched. Audio is received from those
				// in the local private-chat group and stopped for everyone else.
				if ((localUserID != user.UserID) && (user.UserSpeek == 2)) {
					if (localGroupID == user.dwPrivateChatGroupID) // Open own group's voice
					{
						mediaManager.StartRecvAudio(user.UserID, user.MediaPassword);
					}
					else // Close non group voice
					{
						mediaManager.StopRecvAudio(user.UserID);
					}
				}

				if (user.VideoBroadcast != 0) {
					// Each set bit is one broadcast video channel of the user
					for (int j = 0; j < 8; j++) {
						// Only bits 0 to 7 are checked, and bit j maps to stream id UserID + j.
						// For example, VideoBroadcast 0b101 for user 40 opens streams 40 and 42.
						if ((user.VideoBroadcast & (1 << j)) != 0)
						{
							OpenRemoteVideo(user.UserID + j, user.MediaPassword);
						}
					}
				}
			}

			if (hasVideo()) {
				OpenRemoteVideo(confManager.GetUserId(), 0);
			}

			// This arms the same 3 s 9999 message that showToolBar re-arms and hideToolBar
			// cancels.
			MediaManagerHandler.sendEmptyMessageDelayed(9999, 3000);
		}
	}
	/**
	 * Judge the double click
	 * @param clickTime Click time
	 * @return true is double clicked 
	 */
	public boolean doubleClickTime(long clickTime) {
		boolean result = false;
		long spaceTime = clickTime - mLastTime;
		// Only a gap of 10 to 500 ms counts as a double click. On a hit, mLastTime goes back to 0
		// so a third tap cannot pair with the second: taps at 1000, 1300 and 1600 ms give true and
		// then false, because the third gap is measured from 0.
		if (spaceTime >= 10 && spaceTime <= 500) {
			result = true;
			mLastTime = 0;
		}else{
			result = false;
			mLastTime = clickTime;
		}
		return result;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The double-click state is updated on every ACTION_UP, even when the tap is then
			// ignored, so the next tap is timed from this one.
			boolean doubleClick = doubleClickTime(System.currentTimeMillis());
			if (topBar.getVisibility() == View.VISIBLE) {
				// In normal view a single tap shows the toolbar, or restarts its 3 s timer if it
				// is already shown. A double tap is consumed without action.
				if (!mIsFullScreen && !doubleClick) {
					boolean mShowing = toolBar.getVisibility() == View.VISIBLE;
					if (!mShowing) {
						showToolBar();
					} else {
						// Removing before resending keeps at most one pending 9999 message.
						MediaManagerHandler.removeMessages(9999);
						MediaManagerHandler.sendEmptyMessageDelayed(9999, 3000);
					}
				}
				result = true;
			} else {
				// Leaving full screen needs a double tap, and is blocked while isDouble or isClick
				// is set. isClick is cleared on every such tap.
				if (mIsFullScreen && !isDouble&&!isClick&&doubleClick) {
					fullScreenHide();
					phoneIsFullRequestTransmitData(0,0);
				}
				isClick=false;
				UpdateToolBar();
			}
			break;
		}
		return result;
	}

	
	private void fullScreenHide() {
		moveFlag = false;
		mIsFullScreen = false;
		isFullScreen(mIsFullScreen);// Full screen
		// m_IsAddVideo must be cleared before UpdateLayout so that the layout is rebuilt without
		// the added video.
		m_IsAddVideo = false;
		UpdateLayout(false);
		barTool(true);
	}

	private void OpenDocCountZero() {
		mDocViewMng.hide();
		mPageInfo.setVisibility(View.GONE);
	}

	// Show tool bar
	private void showToolBar() {
		toolBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		toolBar.setVisibility(View.VISIBLE);
		toolBar.bringToFront();
		MediaManagerHandler.removeMessages(9999);
		MediaManagerHandler.sendEmptyMessageDelayed(9999, 3000);
		UpdateToolBar();
	}

	// Hide tool bar
	private void hideToolBar() {
		toolBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		toolBar.setVisibility(View.INVISIBLE);
		MediaManagerHandler.removeMessages(9999);
	}

	private void WndSizeChange(int newGrade) {
		if (mCameraParams != null && mVisualEffect) {
			mCameraParams.mGrade = newGrade;
			int needBitRate = mCameraParams.getBitRateByWndSize(newGrade);
			// The requested rate is capped first by mMaxBitRate and then, when positive, by the
			// rate the remote side needs. For example, max 800, grade rate 1000 and remote 600
			// give 600.
			if (needBitRate > mCameraParams.mMaxBitRate) {
				needBitRate = mCameraParams.mMaxBitRate;
			}
			if (mCameraParams.mRemoteNeedBitRate > 0) {
				if (needBitRate == mCameraParams.mRemoteNeedBitRate) {
					// If the rate already equals the remote need, the encoder is only rebuilt
					// after a camera switch.
					if (mSwitchCamera == false) {
						return;
					}
					needBitRate = mCameraParams.mRemoteNeedBitRate;
				} else if (needBitRate >= mCameraParams.mRemoteNeedBitRate) {
					if (needBitRate > mCameraParams.mRemoteNeedBitRate) {
						needBitRate = mCameraParams.mRemoteNeedBitRate;
					}
				}
			}
			// The encoder is rebuilt only when the rate changes or a camera switch is pending.
			if (needBitRate != mCameraParams.mCurBitRate || mSwitchCamera) {
				CameraPreviewParams tmpParam = mCameraParams.getParam(needBitRate);
				switchEncode(tmpParam, tmpParam.mMaxBitRate);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pd = new ProgressDialog(this);
		mDocShare = false;
		mLocalTextureView = (LocalTextureView) findViewById(R.id.localTextureView);
		
			mLocalTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
		
		tv_LocalUserName = (TextView) findViewById(R.id.tv_LocalUserName);
		rLocalTextureView = (RelativeLayout) findViewById(R.id.rlocalTextureView);
		mTextureView = (RelativeLayout) findViewById(R.id.mTextureView);
		imageDraw = (ExplosionView) findViewById(R.id.imageDraw);
		bg_border = (RelativeLayout) findViewById(R.id.bg_border);
		bg_borderTwo = (RelativeLayout) findViewById(R.id.bg_borderTwo);
		bg_p2p = (RelativeLayout) findViewById(R.id.bg_p2p);
		mRemoteTextureView = (RemoteTextureView) findViewById(R.id.remoteTextureView);
		remoteViewClick(mRemoteTextureView);
		remoteTextureViewMedia = (RemoteTextureView) findViewById(R.id.remoteTextureViewMedia);
		remoteViewClick(remoteTextureViewMedia);

		localUserID = confManager.GetUserId();
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		leftBtn.setOnClickListener(onBtnLeftClick);
		rightBtn.setOnClickListener(onBtnRightClick);
		mOpenDocDir = (Button) findViewById(R.id.btnOpenDoc);
		mOpenDocDir.setOnClickListener(onOpenDocDirListener);
		btnBarSpeaker = (CheckBox) findViewById(R.id.btnBarMic);
		btnBarSpeaker.setOnClickListener(onBtnBarSpeakerClick);
		batBarVideo = (CheckBox) findViewById(R.id.btnBarVideo);
		batBarVideo.setOnClickListener(onBtnBarVideoClick);
		batBarData = (CheckBox) findViewById(R.id.btnBarData);
		batBarData.setOnClickListener(onBtnBarDataClick);
		batBarChat = (CheckBox) findViewById(R.id.btnBarText);
		batBarChat.setOnClickListener(onBtnBarChatClick);
		badge = new BadgeView(this, batBarChat);
		badge.setText("0");
		badge.hide();
		batBarSetting = (CheckBox) findViewById(R.id.btnBarSet);
		batBarSetting.setOnClickListener(onBtnBarSetClick);
		videolayoutGroup = (RadioGroup) findViewById(R.id.radioVideoLayout);
		videolayoutGroup.setOnCheckedChangeListener(onVideoLayoutChange);
		datalayoutGroup = (RadioGroup) findViewById(R.id.radioDataLayout);
		datalayoutGroup.setOnCheckedChangeListener(onDataLayoutChange);
		datalayoutGroup.setVisibility(View.GONE);
		radioMediaShare = (RadioButton) findViewById(R.id.radioMediaShare);
		radioScreenShare = (RadioButton) findViewById(R.id.radioScreenShare);
		radioDocShare = (RadioButton) findViewById(R.id.radioDocShare);
		btnOpenVideo = (Button) findViewById(R.id.btnOpenVideo);
		btnOpenVideo.setOnClickListener(onBtnOpenVideo);
		btnSwitchVideo = (Button) findViewById(R.id.btnSwitchCamera);
		btnSwitchVideo.setOnClickListener(onBtnSwitchCamera);
		btnMuteMic = (CheckBox) findViewById(R.id.btnMuteMic);
		btnMuteMic.setOnCheckedChangeListener(onBtnMuteMic);
		btnMuteSpk = (CheckBox) findViewById(R.id.btnMuteSpk);
		btnMuteSpk.setOnCheckedChangeListener(onBtnMuteSpk);
		btnUploadingSpk = (Button) findViewById(R.id.btnUploadingSpk);
		btnUploadingSpk.setOnClickListener(onUploadingSpk);
		toolBar = findViewById(R.id.toolBar);
		topBar = findViewById(R.id.topBar);
		bottomBar = findViewById(R.id.bottomBar);
		titleView = (TextView) findViewById(R.id.titleView);
		mDocLayout = (FrameLayout) findViewById(R.id.doc_layout);
		mDocImg = null;
		mPageInfo = (TextView) findViewById(R.id.doc_page_info);
		sketchadview = (SketchpadView) findViewById(R.id.SketchadView);
		// mDocImg is still null when it is handed to DocViewMng.
		mDocViewMng = new DocViewMng(mDocLayout, mPageInfo, mDocImg, sketchadview);
		sketchadview.setOnTouchListener(new TouchListener());
		chatDialg = new ChatDialog(this);
		int useFlag = Context.MODE_PRIVATE;
		mSharedPreferences = getSharedPreferences("VideoConfig", useFlag);
		mServerConfigSp= getSharedPreferences("ServerConfig", useFlag);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here, not acquired.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		speechPatterns =mServerConfigSp.getBoolean("SpeechPatterns", false);
		// init config
		videoCaptureDevice = new VideoCaptureDevice(mSharedPreferences, mHandleEncodeQuality);

		m_IsPrivateChat = false;
		mSendVideoCount = 0;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The system music volume is saved before the stored call volume (default 10) replaces it.
		mSystemVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mCulVol = mSharedPreferences.getInt("callVol", 10);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCulVol, 0);
		mVisualEffect = mSharedPreferences.getBoolean("visualEffect", true);
		mUsePcAudioLib = mSharedPreferences.getInt("webrtcEffect", 1);
		mediaManager = new MediaManager(mUsePcAudioLib);
		isDestory = false;
		// The toolbar starts hidden, and any pending 9999 message is cancelled.
		hideToolBar();
	}

	@Override
	protected void onDestroy() {
		// The flags are set before super.onDestroy().
		flag = false;
		saveFlag = true;
		isDestory = true;
		super.onDestroy();
	}

	/**
	 * Returns the first camera index with the requested facing, or -1 if there is none.
	 */
	private static int getCameraFacing(final int facing) {
		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return i;
			}
		}
		return -1;
	}

	void DoLogin() {
		if (videoCaptureDevice != null) {
			// With several cameras, the stored "frontVideo" preference picks the facing. With one
			// camera, front is tried first and back is the fallback.
			if (videoCaptureDevice.NumberOfDevices() > 1) {
			
				btnSwitchVideo.setEnabled(true);
				boolean frontVideo = mSharedPreferences.getBoolean("frontVideo", true);
					if (frontVideo) {
						currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
					} else {
						currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
					}
			} else {
				btnSwitchVideo.setEnabled(false);
				currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
				if (-1 == currentCameraIndex) {
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
				}
			}
			if (hasVideo()) {
				// Any previous capture is stopped, encoding ended and the device closed before
				// capture restarts, so StartCapture begins from a closed device.
				rLocalTextureView.setVisibility(View.GONE);
				videoCaptureDevice.StopCapture();
				videoCaptureDevice.stopEncode();
				videoCaptureDevice.Close();
				bLocalVideo = StartCapture();
				if (bLocalVideo) {
					if (!speechPatterns) {
						// The capture handle is passed only when capture started and
						// speechPatterns is off. Every other path opens the media manager with 0.
						mediaManager.Open(this.getApplicationContext(), videoCaptureDevice.GetHandle());
					} else {
						rLocalTextureView.setVisibility(View.GONE);
						mediaManager.Open(this.getApplicationContext(), 0);
					}
				} else {
					showModelError("无法启用摄像头，可能其他程序占用！");
					mediaManager.Open(this.getApplicationContext(), 0);
				}
			} else {
				mediaManager.Open(this.getApplicationContext(), 0);
			}

			// Set callBack
			confManager.addHandler(ConfManagerHandler);
			// Set conference id
			mConfID = confManager.mConfInfo.ConfID;
			// Show bulletin
			String lamp = confManager.GetLampData();
			updateScrollText(lamp);
			mediaManager.addHandler(MediaManagerHandler);
			mediaManager.Login(confManager.GetHandle());
			// The screen share renders into mRemoteTextureView through its render handle.
			screenManager.Login(confManager.GetHandle(), mRemoteTextureView.getRenderHandle());

			// A screen share that is already running when this user joins is opened at once.
			if (confManager.GetScreenShareUser() > 0) {
				OpenScreenShare(confManager.GetScreenShareUser(), confManager.GetScreenSharePassword());
			}
			AudioManager localAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			boolean isHeadsetOn = localAudioManager.isWiredHeadsetOn();
			// The loudspeaker is used only when no wired headset is plugged in.
			mediaManager.SetLoudspeakerStatus(!isHeadsetOn);
			int netStatus = mSharedPreferences.getInt("netStatus", 1);
			setVideoFec(netStatus);
			int videoBitRateAuto = mSharedPreferences.getInt("VideoBitRateAuto", 1);
			mediaManager.EnableVideoBitRateAuto(videoBitRateAuto);
			int grade = mSharedPreferences.getInt("Quality", 1);
			// The stored quality is shifted by one before it is sent, so the default 1 is sent as
			// grade 2.
			grade = grade + 1;
			confManager.setBitRateGrade((byte) grade);

			new Handler().postDelayed(sendInsertSpeek, 300);
			/** Open the document **/
			mDocShareManager = DocShareManager.getInstance();
			mDocShareManager.addHandler(mDocManagerHandler);
			mDocShareManager.Login(confManager.GetHandle());
			// Both document libraries are cleared on every login.
			if(mDocDataMng == null){
				mDocDataMng = DocDataMng.getInstance();
			}
			if (mDocDataMng != null) {
				mDocDataMng.clearOpenDocLib();
				mDocDataMng.clearDocLib();
			}
			/** Check whether a leading speaker exists **/
			UserInfo[] users = confManager.GetUsers();
			for (int i = 0; i < users.length; i++) {
				UserInfo user = users[i];
				// A user with LeadingStatus 2 marks that a leading speaker exists.
				if (user.LeadingStatus == 2) {
					setExistSpeakMan(true);
				}
			}

			// With a leading speaker present, the layout is taken from the conference parameters.
			// param4Send selects the layout, and param3Send == 1 gives double full screen.
			if (isExistSpeak) {
				int w_Mode = confManager.param2Send;
				int isShowOther = confManager.param3Send;
				int layoutMode = confManager.param4Send;
				paramSelect=layoutMode;
				
				if(!bScreenShare){
					layoutSwicth(layoutMode);
					if(isShowOther==1){
						fullScreenDouble();
					}else{
						fullScreenHide();
					}
					// A nonzero w_Mode is a key into dragViewsMap. That view is put in full screen
					// only when it exists.
					if(w_Mode!=0){
						if (dragViewsMap != null && dragViewsMap.size() > 0&&dragViews!=null) {
							View view = dragViewsMap.get(w_Mode);
							if(view!=null){
								SwitchVideoView();
								oneVideoFullScreen(view);
							}
						}
					}else{
						moveFlag = false;
						m_IsAddVideo = false;
					}
				}else{
					removeSix();
					removeBlack(1, dragViewsMap.size());
					removeP2P();	
				}
			}
		}
	}





}
