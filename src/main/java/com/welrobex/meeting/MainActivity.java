package com.welrobex.meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralritia.DocItem;
import com.ralritia.LineItem;
import com.ralritia.SaveCanvasPath;
import com.ralritia.SelectDocDir;
import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.MediaShareManager;
import com.welrobex.meeting.view.SketchpadView;
import com.speekinfo.PreSpeak;
import com.video.core.LocalTextureView;
import com.video.core.RemoteTextureView;
import com.video.core.VideoCaptureDevice;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends BaseActivity {
	private CameraPreviewParams mCameraParams = new CameraPreviewParams();
	private static final int CLICK_DOUBLE = 8888;
	private static final int FADE_OUT = 9999;
	private static final int OVERLAY_TIMEOUT = 3000;
	private static final String TAG = "MainActivity";

	public int radioType = 0;

	Button btnOpenVideo, btnSwitchVideo, btnUploadingSpk;
	CheckBox btnMuteMic, btnMuteSpk;
	CheckBox batBarSetting;// 工具条
	CheckBox batBarVideo;
	CheckBox batBarChat;
	CheckBox batBarData;
	CheckBox btnBarSpeaker;
	TextView docshareTextViewPage, titleView;
	RadioGroup datalayoutGroup, videolayoutGroup;
	RadioButton radioDocShare, radioMediaShare, radioScreenShare;
	ProgressDialog pd;
	ChatDialog chatDialg;

	private int mSystemVol = 0;
	private int mCulVol = 0;

	// 隐藏/显示工具栏
	View topBar, toolBar, bottomBar;// 工具条

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	ConfManager confManager = ConfManager.shareInstance();
	MediaManager mediaManager = null;
	MediaShareManager screenManager = new MediaShareManager();
	DocShareManager mDocShareManager;

	private int selectRadio = 0;

	VideoCaptureDevice videoCaptureDevice = null;

	public HashSet<Integer> openVideoInfo = new HashSet<Integer>();
	public int bSpeekStatus = 0; // 本地用户的发言状态

	public int localUserID = 0;
	int currentCameraIndex = 0;
	boolean bLocalPreview = false;
	boolean bMediaShare = false;
	boolean bScreenShare = false;

	public boolean speechPatterns;
	private boolean WhetherIsTheSpeaker;

	public boolean mVideoOrVoice = false;
	boolean bLocalVideo = true;
	private boolean m_IsAddVideo = false;

	private int mCurViewId = 0;

	private int mWinModes = 0;

	private long mLastTime;

	private Handler mHandle = null;
	private List<DocItem> mDocOpenList = new ArrayList<DocItem>();
	private AudioManager mAudioManager = null;
	private int mCurVolume = 0;
	public LinkedHashMap<Integer, View> dragViewsMap = new LinkedHashMap<Integer, View>();
	boolean moveFlag = false;
	private HashSet<Integer> openVideo = new HashSet<Integer>();
	private short[] mOpenVideoShort = new short[37];
	private int paramSelect = 4;
	private MediaPlayer mMediaPlayer = null;

	// 按设置的画质重新切换编码
	private Handler mHandleEncodeQuality = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The quality grade defaults to 1 when none has been saved.
			if (1000 == msg.what) {
				int qualityGrade = mSharedPreferences.getInt("Quality", 1);
				// The remote bit-rate request is cleared before the rate is recomputed from the
				// saved grade. The camera parameters and the media manager both get the new rate
				// before the encoder is switched.
				mCameraParams.mRemoteNeedBitRate = 0;
				int quality = mCameraParams.getBitRateByGrade(qualityGrade);
				mCameraParams.initByBitRate(quality);
				mediaManager.setSystemBitRate(quality);
				switchEncode(qualityGrade);

			}
		}
	};

	private short[] userids;
	private boolean isSpeak;
	private boolean flag;
	private boolean isExistSpeak;
	private ConfManagerDialog dialog;
	private boolean m_IsPrivateChat;
	private int localGroupID;
	private  boolean isFirst;
	public byte[] filedIds;
	public  int fileCount;
	public  boolean fileFinish;
	public int mConfID;
	public DocItem mCurDocItem;
	private boolean mDocShare;
	private ImageView mDocImg;
	private Button mOpenDocDir;
	private int dwScreenID;
	private int dwMediaShareId;
	private int mUsePcAudioLib;
	private int docMax;
	private DocViewMng mDocViewMng;
	private SelectDocDir selectDocDialog;
	private Bitmap mDocBmp;
	private TextView mPageInfo;
	private SharedPreferences mSharedPreferences;
	private RemoteTextureView remoteTextureViewMedia;
	public RelativeLayout mTextureView;
	private LocalTextureView mLocalTextureView;
	private RemoteTextureView mRemoteTextureView;
	private List<SaveCanvasPath> mSaveCanvasPathList;
	private ArrayList<LineItem> mLineItemList;
	private RelativeLayout rLocalTextureView;
	private RelativeLayout bg_border;
	private RelativeLayout bg_borderTwo;
	private RelativeLayout bg_p2p;
	private FrameLayout mDocLayout;
	private TextView tv_LocalUserName;
	BadgeView badge;

	private ExplosionView imageDraw;
	boolean isDouble = false;

	private CanvasAsyncTask canvasAsyncTask;
	private DragViews dragViews;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private SketchpadView sketchadview;
	private SketchpadView spView;
	private Toast toast;

	private int containerWidth, containerHeight;
	private boolean saveFlag;
	private SharedPreferences mServerConfigSp;

	private boolean isDestory;
	private Context context;

	private boolean mSwitchCamera = false;

	private boolean isClick;
	private int mSendVideoCount = 0;

	private View viewPre = null;
	private Handler MediaManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			// 9999 and 8888 are the FADE_OUT and CLICK_DOUBLE codes. They are handled before
			// reading "event" because these timer messages carry no event data.
			if (msg.what == 9999) {
				hideToolBar();
				return;
			} else if (msg.what == 8888) {
				btnSwitchVideo.setEnabled(true);
				return;
			}
			int event = data.getInt("event");
			MediaManager.MediaManagerState state = MediaManager.MediaManagerState.values()[event];

			switch (state) {
				case STATE_MEDIA_SIZE_CHANGE:
					int param1 = data.getInt("param1");
					WndSizeChange(param1);
					break;
				case STATE_MEDIA_SWITCH_ENCODE:
					int param2 = data.getInt("param1");
					switchEncodeBitRate(param2);
					break;
				case STATE_MEDIA_STARTSEND_VIDEO:
					// Counts how many start-send events are still active. The capture device keeps
					// sending until every start has been matched by a stop.
					++mSendVideoCount;
					if (videoCaptureDevice != null) {
						videoCaptureDevice
								.setSendVideoFlag(true);
					}

					break;
				case STATE_MEDIA_STOPSEND_VIDEO:
					--mSendVideoCount;

					// The send flag is cleared only when the count falls back to zero. The count
					// is clamped so an extra stop cannot push it negative and leave later starts
					// unbalanced.
					if (mSendVideoCount <= 0) {
						mSendVideoCount = 0;
						videoCaptureDevice
								.setSendVideoFlag(false);
					}
					break;
				case STATE_MEDIA_CONNECT:

					int param3 = data.getInt("param1");
					onMediaConnected(param3 == 1);
					break;
					default:
						break;

			}
		}
	};


	private Handler ConfManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int event = data.getInt("event");

			// Event codes outside the ConfManagerState range are ignored rather than indexing past
			// values().
			if (event < ConfManager.ConfManagerState.values().length) {
				ConfManager.ConfManagerState state = ConfManager.ConfManagerState.values()[event];
				// Bundle.getInt returns 0 for any param the event did not set, so unused params
				// read as 0.
				int param1 = data.getInt("param1");
				int param2 = data.getInt("param2");
				int param3 = data.getInt("param3");
				int param4 = data.getInt("param4");
				switch (state) {
					case STATE_CHAT:
						handleStateChat(msg);
						break;
					case STATE_CONF_AUDIOSTATUS:
						// The speak status is stored before HandleAudioStatus runs, so that
						// handler already sees the new value.
						bSpeekStatus = param2;
						HandleAudioStatus(param1, param2, param3, param4);
						break;
					case STATE_CONF_MODE:
						if (selectDocDialog!=null) {
							setRefreshMode();
						}
						break;
					case STATE_CONF_PRIVATEDATA:
						chatDialg.Update();
						String showMsg = confManager.GetLampData();
						updateScrollText(showMsg);
						break;
					case STATE_REMOTE_INFO:
						handleRemoteInfo(param1, param2, param3);
						break;
					case STATE_REMOTE_VIDEO_AUDIO_SET:
						handleMediaInfo(param1, param2, param3);
						break;
					case STATE_CONF_CLAPPING:
						// Only one clapping sound plays at a time, and clapping events that arrive
						// during playback are dropped. The completion listener releases the player
						// and nulls it so the next event can create a fresh one.
						if (mMediaPlayer == null) {
							mMediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.clapping);
							mMediaPlayer.setLooping(false);
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mMediaPlayer.release();
									mMediaPlayer = null;
								}
							});
						}
						break;
					case STATE_DISMISS_CONF:
						Exit();
						break;
					case STATE_EXIT_PRIVATE_CHAT:
						ExitPrivateChat(param1, param2);
						break;
					case STATE_INSERT_SPEEK:
						handleInsertSpeek(param1, param2, param3);
						break;
					case STATE_JOIN_PRIVATE_CHAT:
						joinPrivateChat(param1);
						break;
					case STATE_SCREEN_SHARE:
						onScreenShare(param1, param2, param3);
						break;
					case STATE_SERVER_DISCONNECT:
						HandleServerDisconnect();
						break;
					case STATE_USER_ADD:
						onUserUpdate(param1);
						break;
					case STATE_USER_DEL:
						// The user is removed first, then the user view is refreshed, so the
						// refresh no longer includes the removed user.
						onUserDel(param1);
						onUserUpdate(param1);
						break;
					case STATE_USER_KICKOUT:
						HandleKickOut();
						break;
					case STATE_USER_LEADINGSTATUS:
						getSpeakerMan(param1, param2, param3);
						if (selectDocDialog!=null) {
							setRefreshMode();
						}
						break;
					case STATE_USER_PRIVATEDATA:
						handleUserPrivateData(param1, param2, param3, param4);
						break;
					case STATE_VIDEO_BROADCAST:
						HandleBroadcastVideo(param1, param2, param3, param4);
						break;
					case STATE_SUBCOMMAND_SYNCWNDLAYOUT:
						// The layout mode from param4 is kept even during screen share, while the
						// layout itself is only applied when no screen share is active.
						paramSelect = param4;
						if (!bScreenShare) {
							layoutSwicth(param4);

							// A param3 of 1 selects the double full-screen layout, and any other
							// value hides it.
							if (param3 == 1) {
								fullScreenDouble();
							} else {
								fullScreenHide();
							}
							// A non-zero param2 is looked up as a key in dragViewsMap, and that
							// view is made full screen. Zero clears the move and add-video flags
							// instead.
							if (param2 != 0) {
								if (dragViewsMap != null && dragViewsMap.size() > 0 && dragViews != null) {
									View v = dragViewsMap.get(param2);
									if (v != null) {
										SwitchVideoView();
										oneVideoFullScreen(v);
									}
								}

							} else {
								moveFlag = false;
								m_IsAddVideo = false;
							}
						} else {//屏幕共享再切换
							// While a screen share is active, the video layouts are torn down
							// instead of being switched.
							removeSix();
							removeBlack(1, dragViewsMap.size());
							removeP2P();
						}
						break;
				}
			}
		}

	};

	private boolean mVisualEffect = true;


	private Runnable sendInsertSpeek = new Runnable() {
		@Override
		public void run() {
			PreSpeak[] list = confManager
					.getAlreadySpeakUser();
			// The list may be padded with nulls, and the first null ends the scan.
			for (int i = 0; i < list.length; ++i) {
				if (list[i] == null)
					break;
				int id =  list[i].mUserId;
				long pwd =  list[i].mPassword;
				// The long password is narrowed to int, which keeps only its low 32 bits.
				mediaManager.StartRecvAudio(id, (int) pwd);
			}
		}
	};

	/*
	 *
	 * 扬声器
	 * */
	CompoundButton.OnCheckedChangeListener onBtnMuteSpk = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A checked box means muted. The null check covers toggles made before mediaManager is
			// set.
			if (btnMuteSpk.isChecked()) {
				if (mediaManager!=null)
					mediaManager.EnableSpeaker(false);// 关闭扬声器播放
			} else {
				if (mediaManager!=null)
					mediaManager.EnableSpeaker(true);// 打开扬声器播放
			}
		}
	};
	/*
	 *
	 * 麦克话语开关
	 * */
	CompoundButton.OnCheckedChangeListener onBtnMuteMic = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i(TAG, "onBtnMuteMic");
			// A checked box means the mic is muted. The null check covers toggles made before
			// mediaManager is set.
			if (btnMuteMic.isChecked()) {
				if (mediaManager!=null)
					mediaManager.EnableMic(false);// 关闭MIC
			} else {
				if (mediaManager!=null)
					mediaManager.EnableMic(true);// 打开MIC
			}
		}
	};
}
