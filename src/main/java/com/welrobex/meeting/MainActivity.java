/*
 * Runs the conference screen. The conference, media and document-share managers post Bundles that
 * carry an "event" ordinal and parameters into three Handlers, and each switch then changes flags,
 * view visibility and audio or video receive state. Startup happens in two steps: onCreate wires
 * the views, loads saved settings and creates the capture device and MediaManager, then the local
 * preview surface callback starts capture and posts DoLogin 100 ms later, which logs the media,
 * screen and document managers into the conference handle. Remote and local videos are tracked in
 * openVideoInfo and dragViewsMap for on-screen tiles, and in openVideo for the window-mode layout
 * that the presenter sends to others through setLayoutView. Document pages are downloaded as
 * files, decoded into mDocBmp and fitted by DocViewMng with a MatrixControl, while CanvasAsyncTask
 * replays saved or incoming sketch strokes over the page.
 */
package com.welrobex.meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;
import com.ralritia.AlbumDialog;
import com.ralritia.DocDataMng;
import com.ralritia.DocDownCallback;
import com.ralritia.DocDownMng;
import com.ralritia.DocItemClick;
import com.ralritia.DocServerIsNull;
import com.ralritia.EraserAndMoveObj;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import com.ralritia.MatrixControl;
import com.ralritia.UserList;
import com.welrobex.meeting.sdk.UserInfo;
import java.util.Iterator;
import android.hardware.Camera;
import android.view.animation.AnimationUtils;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import com.ralritia.DocUtils;
import com.util.bmp.DecodeBmp;
import java.io.File;
import android.graphics.Path;
import android.os.Build;
import android.view.KeyEvent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

/**
 * 主Activity
 * 主界面
 * Conference screen: switches between the video view and the data view (document, screen or media
 * share), and drives document page display, page download, sketch replay and encoder settings.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Holds the current capture and encoder settings. mGrade starts at -1 and mRemoteNeedBitRate
	 * at 0, and StartCapture, switchEncode and WndSizeChange all read and update this one object.
	 */
	private CameraPreviewParams mCameraParams = new CameraPreviewParams();
	/**
	 * What code of the delayed message that re-enables the camera-switch button one second after a
	 * switch.
	 */
	private static final int CLICK_DOUBLE = 8888;
	/**
	 * What code of the delayed message that hides the toolbar; it is queued OVERLAY_TIMEOUT after
	 * the toolbar is shown or touched.
	 */
	private static final int FADE_OUT = 9999;
	/**
	 * Delay in milliseconds before a queued FADE_OUT hides the toolbar.
	 */
	private static final int OVERLAY_TIMEOUT = 3000;
	private static final String TAG = "MainActivity";

	// 显示的布局的几种类型 0:默认布局 1：六画面布局 2：p2p布局
	/** 视频布局类型: 0 自动, 1 六人, 2 P2P */
	public int radioType = 0;

	Button btnOpenVideo, btnSwitchVideo, btnUploadingSpk;
	CheckBox btnMuteMic, btnMuteSpk;
	CheckBox batBarSetting;// 工具条
	CheckBox batBarVideo;
	CheckBox batBarChat;
	CheckBox batBarData;
	CheckBox btnBarSpeaker;
	TextView docshareTextViewPage, titleView;
	// Data sharing
	// Video layout
	RadioGroup datalayoutGroup, videolayoutGroup;
	RadioButton radioDocShare, radioMediaShare, radioScreenShare;
	ProgressDialog pd;
	// chat
	ChatDialog chatDialg;

	/**
	 * 先前的系统音量大小
	 */
	private int mSystemVol = 0;
	/**
	 * 现在的系统音量大小
	 */
	private int mCulVol = 0;

	// 隐藏/显示工具栏
	// Toolbar
	View topBar, toolBar, bottomBar;// 工具条

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	// 主类
	ConfManager confManager = ConfManager.shareInstance();
	MediaManager mediaManager = null;
	MediaShareManager screenManager = new MediaShareManager();
	/**
	 * 文档共享状态时使用
	 */
	DocShareManager mDocShareManager;

	/**
	 * Count of open videos when the six-tile or P2P layout was last applied; addView compares it
	 * with openVideoInfo.size() to decide whether the placeholder panels must be reset.
	 */
	private int selectRadio = 0;

	// 视频采集设备
	VideoCaptureDevice videoCaptureDevice = null;

	/**
	 * User IDs whose video tile is on this screen. OpenRemoteVideo adds to it and CloseRemoteVideo
	 * removes from it, and its size is passed to the layout code as the slot count.
	 */
	public HashSet<Integer> openVideoInfo = new HashSet<Integer>(); //初始化当前已开视频用户
	/**
	 * Set from param2 of every STATE_CONF_AUDIOSTATUS event, whichever user that event names.
	 */
	public int bSpeekStatus = 0; // 本地用户的发言状态

	// 本地用户ID
	public int localUserID = 0;
	/**
	 * Camera index passed to videoCaptureDevice.Open; getCameraFacing yields -1 when no camera has
	 * the wanted facing.
	 */
	int currentCameraIndex = 0;
	// 是否打开本地视频
	boolean bLocalPreview = false;
	// 是否打开媒体共享
	// 会议类型
	boolean bMediaShare = false;
	/**
	 * True while a screen share is received. OpenScreenShare sets it and CloseScreenShare clears
	 * it, and the layout sync and document display check it so the document frame is not shown
	 * over the share.
	 */
	boolean bScreenShare = false;

	// Param
	public boolean speechPatterns;
    // 演讲人是否有自己
	private boolean WhetherIsTheSpeaker;

	/**
	 * Set to true when the video dialog is opened from the open-video button.
	 */
	public boolean mVideoOrVoice = false;
	// 是否正常打开了本地视频
	boolean bLocalVideo = true;
	// 动态添加视频
	private boolean m_IsAddVideo = false;

	private int mCurViewId = 0;

	/**
	 * Computed by setOpenVideo from the number of entries in openVideo;
	 * phoneIsFullRequestTransmitData sends it together with mOpenVideoShort.
	 */
	private int mWinModes = 0; //布局模式:
								//0（1人模式）,1（4人模式）,8（9人模式）,9（16人模式）,11(2人模式)

	private long mLastTime;

	private Handler mHandle = null;
	private List<DocItem> mDocOpenList = new ArrayList<DocItem>();
	private AudioManager mAudioManager = null;
	private int mCurVolume = 0;
	// 保存已拖动的View
	public LinkedHashMap<Integer, View> dragViewsMap = new LinkedHashMap<Integer, View>();
	/**
	 * True while one tile is enlarged through oneVideoFullScreen. A double-tap does not enlarge
	 * another tile while it is set, and ACTION_UP skips the drag swap.
	 */
	boolean moveFlag = false;
	/**
	 * User IDs counted for the layout sent to others, separate from openVideoInfo. When it is
	 * empty, getOpenVideo fills it from the users' VideoBroadcast masks.
	 */
	private HashSet<Integer> openVideo = new HashSet<Integer>();
	/**
	 * Last ID array built by setOpenVideo: 37 slots, with zeros after the last open user.
	 */
	private short[] mOpenVideoShort = new short[37];
	/**
	 * Last layout mode received (4, 2 or 8, see layoutSwicth). CloseScreenShare and
	 * CloseMediaShare restore it; the start value 4 selects the data view.
	 */
	private int paramSelect = 4;
	private MediaPlayer mMediaPlayer = null;

	// 按设置的画质重新切换编码
	private Handler mHandleEncodeQuality = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This handler is given to VideoCaptureDevice in onCreate. On what code 1000 the grade
			// saved under "Quality" is applied again to the camera parameters, the media manager
			// and the encoder.
			if (1000 == msg.what) {
				int qualityGrade = mSharedPreferences.getInt("Quality", 1);
				// Clearing the remote request removes the cap that STATE_MEDIA_SWITCH_ENCODE set,
				// so WndSizeChange no longer limits the local grade by it.
				mCameraParams.mRemoteNeedBitRate = 0;
				int bitRate = mCameraParams.getBitRateByGrade(qualityGrade);
				mCameraParams.initByBitRate(bitRate);
				mediaManager.setSystemBitRate(bitRate);
				switchEncode(qualityGrade);

			}
		}
	};

	/**
	 * User IDs sent with the data-view layout (DisplayMode 4). It is created lazily, empty from
	 * the data paths and with 37 zero slots from getSpeakerMan.
	 */
	private short[] userids;
    // 演讲人标识
	private boolean isSpeak;
	/**
	 * Gate for live stroke replay: STATE_LINE sets it, and page, view, eraser and move events
	 * clear it. A type-0 CanvasAsyncTask clears mLineItemList and stops once it goes false.
	 */
	private boolean flag;
    // 是否存在演讲人
	private boolean isExistSpeak;
	/**
	 * Last settings dialog opened; getSpeakerMan forwards the local speak status to it when it
	 * exists.
	 */
	private ConfManagerDialog dialog;
	private boolean m_IsPrivateChat; // Whether private chat
	// 本地用户所在的私聊组ID
	private int localGroupID;
	private  boolean isFirst;
	public byte[] filedIds;
	public  int fileCount;
	public  boolean fileFinish;
	// Status
	public int mConfID;
	public DocItem mCurDocItem; // 当前演示的文档
	/**
	 * True while a document view is open. createView sets it, delView and the empty-document paths
	 * clear it, and UpdateDataGroupForClose uses it to choose the data tab.
	 */
	private boolean mDocShare;
	private ImageView mDocImg;
	private Button mOpenDocDir;
	private int dwScreenID;
	/**
	 * Channel ID of the media share being received, or 0. The audio handlers compare it with a
	 * user ID plus 7, and OpenMediaShare receives audio for this ID minus 7.
	 */
	private int dwMediaShareId;
	/**
	 * Read from the "webrtcEffect" preference with default 1 and passed to the MediaManager
	 * constructor.
	 */
	private int mUsePcAudioLib;
	// 参数文档的数量
	private int docMax;
	// 关联视图视窗
	private DocViewMng mDocViewMng;
	/**
	 * Document directory dialog; it stays null until the open-document button is first pressed,
	 * and the conference-mode and refresh paths check for that.
	 */
	private SelectDocDir selectDocDialog;
	//保存转码图片 
	private Bitmap mDocBmp;
	private TextView mPageInfo;
	private SharedPreferences mSharedPreferences;
	private RemoteTextureView remoteTextureViewMedia;
	public RelativeLayout mTextureView;
	private LocalTextureView mLocalTextureView;
	private RemoteTextureView mRemoteTextureView;
	private List<SaveCanvasPath> mSaveCanvasPathList; //保存签字信息，用于切换显示
	private ArrayList<LineItem> mLineItemList; //保存所有签字信息，用于接收数据显示
	private RelativeLayout rLocalTextureView;
	/**
	 * Placeholder panel that DragViews can treat as a tile. addView stores it in dragViewsMap
	 * under the current count in the auto layout, or under key 1 in the six-tile layout.
	 */
	private RelativeLayout bg_border;
	private RelativeLayout bg_borderTwo;
	/**
	 * P2P placeholder, stored in dragViewsMap under key 10 by addView and removed by removeP2P.
	 */
	private RelativeLayout bg_p2p;
//	以上为区分布局是几人模式的view
	private FrameLayout mDocLayout;
	private TextView tv_LocalUserName;
	BadgeView badge;

	private ExplosionView imageDraw; // 这个是手指焦点
	/**
	 * Set once a touch moves more than 30 px, so a moving gesture is not taken as the second tap
	 * of a double-tap. ACTION_DOWN handlers read it first and then reset it.
	 */
	boolean isDouble = false;

	/**
	 * Current stroke-replay task or null. A new replay cancels the old one first, and
	 * onPostExecute sets the field back to null.
	 */
	private CanvasAsyncTask canvasAsyncTask;
	// 拖动View
	// Layout
	private DragViews dragViews;
	private HeadsetPlugReceiver headsetPlugReceiver; // 插孔插拔广播监听器
	private SketchpadView sketchadview;
	/**
	 * The DocViewMng constructor sets it to the view passed in, which onCreate gives as
	 * sketchadview, so both fields name the same view.
	 */
	private SketchpadView spView;
	private Toast toast;

	// 双击全屏时转变相应高度和宽度
	private int containerWidth, containerHeight;
	/**
	 * When true, a running type-1 CanvasAsyncTask stops at its next step. Eraser, onDestroy and
	 * logout set it; view, page and move events and new replays clear it.
	 */
	private boolean saveFlag;
	private SharedPreferences mServerConfigSp;

	/**
	 * Set in onDestroy; setLayoutView, flipPage and the close-view task in showSelectDocImg do not
	 * start while it is true.
	 */
	private boolean isDestory;
	private Context context;

	/**
	 * True only during the camera switch in onBtnSwitchCamera, so WndSizeChange re-encodes even
	 * when the bit rate is unchanged.
	 */
	private boolean mSwitchCamera = false;

	/**
	 * Marks a tap that has just entered full screen. onTouchEvent does not treat the next up event
	 * as a full-screen exit while it is set, and clears it afterwards.
	 */
	private boolean isClick;
	/**
	 * Start-send events minus stop-send events from the media manager. Sending is turned off only
	 * when the count falls to zero or below, and the count is then held at 0.
	 */
	private int mSendVideoCount = 0;

	// 当前正在拖动的视图
	private View viewPre = null;
	/**
	 * Handles media-manager events and the two local timer messages; media events carry their
	 * ordinal in "event" and one argument in "param1".
	 */
	private Handler MediaManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			// FADE_OUT and CLICK_DOUBLE are handled before reading "event" because these timer
			// messages carry no event data.
			if (msg.what == FADE_OUT) {
				hideToolBar();
				return;
			} else if (msg.what == CLICK_DOUBLE) {
				btnSwitchVideo.setEnabled(true);
				return;
			}
			int event = data.getInt("event");
			// The event number is used as the ordinal of a MediaManagerState constant.
			MediaManager.MediaManagerState state = MediaManager.MediaManagerState.values()[event];

			switch (state) {
				case STATE_MEDIA_SIZE_CHANGE:
					int param1 = data.getInt("param1");
					WndSizeChange(param1);
					break;
				case STATE_MEDIA_SWITCH_ENCODE:
					switchEncodeBitRate(data.getInt("param1"));
					break;
				case STATE_MEDIA_STARTSEND_VIDEO:
					++mSendVideoCount;
					if (videoCaptureDevice != null) {
						videoCaptureDevice
								.setSendVideoFlag(true);
					}

					break;
				case STATE_MEDIA_STOPSEND_VIDEO:
					--mSendVideoCount;

					// Example: two starts then one stop leave the count at 1, so sending
					// continues; a second stop brings it to 0 and turns sending off.
					if (mSendVideoCount <= 0) {
						mSendVideoCount = 0;
						if (videoCaptureDevice != null) {
							videoCaptureDevice
									.setSendVideoFlag(false);
						}
					}
					break;
				case STATE_MEDIA_CONNECT:

					// param1 of 1 means connected; any other value reaches onMediaConnected as
					// false, where nothing is done.
					onMediaConnected(data.getInt("param1") == 1);
					break;
					default:
						break;

			}
		}
	};


	/**
	 * Dispatches conference events. param1 to param4 are read before the switch, and each case
	 * gives them its own meaning.
	 */
	private Handler ConfManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int event = data.getInt("event");

			// Event numbers past the known states are ignored instead of being used as an index.
			if (event < ConfManager.ConfManagerState.values().length) {
				ConfManager.ConfManagerState state = ConfManager.ConfManagerState.values()[event];
				int param1 = data.getInt("param1");
				int param2 = data.getInt("param2");
				int param3 = data.getInt("param3");
				int param4 = data.getInt("param4");
				switch (state) {
					case STATE_CHAT:
						handleStateChat(msg);
						break;
					case STATE_CONF_AUDIOSTATUS:
						// For audio status, param1 is the user, param2 the new status, param3 the
						// old status and param4 the audio password, in the order
						// HandleNormalAudioStatus takes them.
						bSpeekStatus = param2;
						HandleAudioStatus(param1, param2, param3, param4);
						break;
					case STATE_CONF_MODE:
						// setRefreshMode dereferences selectDocDialog, so it runs only after the
						// document dialog has been created.
						if (selectDocDialog!=null) {
							setRefreshMode();
						}
						break;
					case STATE_CONF_PRIVATEDATA:
						// Refreshes the chat dialog and passes the bulletin text to the scroller,
						// which an empty text hides.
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
						// Only one clapping sound plays at a time: events are dropped while
						// mMediaPlayer is non-null, and the completion listener releases it and
						// sets the field to null.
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
						// A leaving user's video channels are closed before the online count in
						// the title is refreshed.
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
						// param4 is the layout mode handled by layoutSwicth, param3 is 1 for full
						// screen, and param2 is a dragViewsMap key of a tile to enlarge, or 0.
						paramSelect = param4;
						if (!bScreenShare) {
							layoutSwicth(param4);

							if (param3 == 1) {
								fullScreenDouble();
							} else {
								fullScreenHide();
							}
							if (param2 != 0) {
								// A tile is enlarged only when its view is in dragViewsMap and
								// dragViews has been created; otherwise the request is ignored.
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
							// While a screen share is shown the layout is not applied; only the
							// placeholder panels are hidden and taken out of dragViewsMap.
							removeSix();
							removeBlack(1, dragViewsMap.size());
							removeP2P();
						}
						break;
				}
			}
		}

	};

	/** 是否开启动画 */
	private boolean mVisualEffect = true;


	/**
	 * Posted 300 ms after login. It starts audio receive for each user from getAlreadySpeakUser,
	 * and the first null entry ends the list.
	 */
	private Runnable sendInsertSpeek = new Runnable() {
		@Override
		public void run() {
			PreSpeak[] list = confManager
					.getAlreadySpeakUser();
			for (int i = 0; i < list.length; ++i) {
				if (list[i] == null)
					break;
				// The password is a long here and is narrowed to int for StartRecvAudio.
				int id =  list[i].mUserId;
				long pwd =  list[i].mPassword;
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
			// Checked means muted, so the speaker is disabled. Nothing happens while mediaManager
			// is null, for example after Exit.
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
			// Checked means the microphone is muted; as with the speaker box, nothing happens
			// without a media manager.
			if (btnMuteMic.isChecked()) {
				if (mediaManager!=null)
					mediaManager.EnableMic(false);// 关闭MIC
			} else {
				if (mediaManager!=null)
					mediaManager.EnableMic(true);// 打开MIC
			}
		}
	};
	private View.OnClickListener onBtnSwitchCamera = new View.OnClickListener() {
		public void onClick(View v) {
			// In voice-only (speech) mode the click does nothing.
			if (speechPatterns) {// 会议室是语音模式
				
			} else {
				// A switch needs more than one camera. Capture, encoding and the device are closed
				// before reopening, and the front/back choice is flipped and saved under
				// "frontVideo" so that DoLogin picks the same camera next time.
				if (videoCaptureDevice.NumberOfDevices() > 1) {
					
					videoCaptureDevice.StopCapture();
					videoCaptureDevice.stopEncode();
					videoCaptureDevice.Close();

					// mSwitchCamera stays true through StartCapture, so the encoder is restarted
					// even when the bit rate does not change.
					mSwitchCamera = true;
					SharedPreferences.Editor ed = mSharedPreferences.edit();
					boolean frontVideo = mSharedPreferences.getBoolean(
							"frontVideo", true);

					if (frontVideo) {
						ed.putBoolean("frontVideo", false);
						currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
					} else {
						 currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
						ed.putBoolean("frontVideo", true);
					}
					ed.commit();
					StartCapture();
					mSwitchCamera = false;

					// The button stays disabled until CLICK_DOUBLE arrives one second later.
					btnSwitchVideo.setEnabled(false);
					// Removing any pending CLICK_DOUBLE first keeps one delayed message queued, so quick
					// clicks restart the 1 s delay instead of stacking.
					MediaManagerHandler.removeMessages(CLICK_DOUBLE);
					MediaManagerHandler.sendEmptyMessageDelayed(CLICK_DOUBLE, 1000);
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
	        // After show(), the dialog window width is set to the display width.
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.width = display.getWidth();
	        dialog.getWindow().setAttributes(lp);
		}
	};

	RadioGroup.OnCheckedChangeListener onDataLayoutChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Data-tab radio changes redraw the data view only while the data tab is checked;
			// UpdateLayout ignores them otherwise.
			UpdateLayout(true);
		}
	};
	RadioGroup.OnCheckedChangeListener onVideoLayoutChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Video layout changes redraw the video view only while the data tab is not checked.
			UpdateLayout(false);
		}
	};

	// 会议设置按钮
	// setting
	private View.OnClickListener onBtnBarSetClick = new View.OnClickListener() {
		public void onClick(View v) {
			// A new settings dialog is created for each click and kept in dialog so getSpeakerMan
			// can forward the speak status to it.
			dialog = new ConfManagerDialog(MainActivity.this);
			dialog.show();
			batBarSetting.setChecked(false);
		}
	};

	// 会议室聊天按钮
	private View.OnClickListener onBtnBarChatClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Opening the chat resets and hides the unread badge that handleStateChat increments.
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
			// Clears the placeholders and, for the presenter, sends a data layout (mode 4, no
			// users). With no open document the frame shows a black background through
			// SwitchDataViewHide; otherwise the document radio is enabled and checked unless a
			// screen share is active.
			if (batBarData.isEnabled()) {
				removeBlack(1, dragViewsMap.size());
				removeSix();
				removeP2P();
				if (userids == null) {
					userids = new short[0];
				}
				setLayoutView(0, 4, userids, 0, 0, 0);
				if (mDocDataMng.getDocOpenCount() <= 0) {
					mDocShare = false;
					batBarVideo.setChecked(false);
					batBarData.setChecked(true);
					SwitchDataViewHide();
					mPageInfo.setVisibility(View.GONE);
				} else {
					radioDocShare.setEnabled(true);
					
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
	// Video switch
	private View.OnClickListener onBtnBarVideoClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The presenter sends the current video layout to others before switching locally.
				if (getSpeakMan()) {
					setOpenVideo(0, 0);
				}
				SwitchVideoView();
		}
	};

	// 申请发言按钮
	private View.OnClickListener onBtnBarSpeakerClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The checkbox is already toggled when onClick runs, so unchecked means the request to
			// speak is withdrawn.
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
	// Leave
	private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {
		public void onClick(View v) {
			Logout();
		}
	};

	// 会议室画面全屏
	// 是不是全屏
	/** 是否全屏 */
	// Full screen
	public boolean mIsFullScreen = false;
	private View.OnClickListener onBtnRightClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Enters full screen and sends full-screen mode 1 with no enlarged tile.
			fullScreenDouble();
			phoneIsFullRequestTransmitData(1, 0);
		}
	};
	
	// 打开文档目录
	private View.OnClickListener onOpenDocDirListener = new View.OnClickListener(){
		public void onClick(View arg0) {
			// A new directory dialog is made on each click; selecting an item calls
			// mDocItemClickCallback.
			selectDocDialog = new SelectDocDir(MainActivity.this,
					mDocItemClickCallback, mDocShareManager);
			selectDocDialog.show();
		}
	};
	
	private DocDownMng mDocDownMng = null;
	private DocItemClick mDocItemClickCallback = new DocItemClick() {
		@Override
		public void OnSelectItem(int position, final DocItem item, DocShareManager mng) {
			// The chosen item becomes the current document and page 0 is queued for download. The
			// download manager is created on first use and reports back through mDocDownCallback.
			mCurDocItem = item;
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, 
						mDocServerIsNull, MainActivity.this);
			}
			mDocDownMng.insert(item.getName(), 0, item.getPages(), item.getFileID());
		}
	};
	// 文件下载回调
	private DocDownCallback mDocDownCallback = new DocDownCallback() {
		// Only a result for the current document's current page triggers a redraw; results for
		// other page indexes are dropped.
		public void DownCallBack(int downFilePageIdx) {
			if (mCurDocItem != null) {
				if (mCurDocItem.getCurPage() == downFilePageIdx) {
					// Posted as what 1001 so the page is shown by mDocManagerHandler.
					Message msg = mDocManagerHandler
							.obtainMessage(1001);
					msg.sendToTarget();
				}
			}
		}
		@Override
		public void DownFailBack(int downFilePageIdx) {
			// A failed page is still shown as what -1, and setImage then falls back to a blank
			// bitmap.
			if (mCurDocItem != null) {
				if (mCurDocItem.getCurPage() == downFilePageIdx) {
					Message msg = mDocManagerHandler
							.obtainMessage(-1);
					msg.sendToTarget();
				}
			}
		}
	};
	
	/**
	 * DocDownMng calls this through DocServerIsNull. The old document-share manager is finalized,
	 * and a fresh instance is registered with mDocManagerHandler and logged in again.
	 */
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
			mDocShareManager = DocShareManager.getInstance();
			mDocShareManager.addHandler(mDocManagerHandler);
			mDocShareManager.Login(confManager.GetHandle());
		}
	};
	
	// 文档参数
	private int docWidth = 0;
	/**
	 * Last canvas size (docWidth, docHeigth) set by createBitmap; the canvas is resized only when
	 * a decoded page has a different size.
	 */
	private int docHeigth = 0;

	/**
	 * 这个 handler 主要 documentshareManager 用来处理文档目录有关的事件，
	 * 一个是用来处理 注册文档服务消息，一个是用来注册 文档变化 时有关的 变化 ---登录服务器结果显示，ID等
	 */ 
	private Handler mDocManagerHandler = new Handler() {
		// Monitor that Eraser holds while it removes strokes and starts the replay.
		protected Object lock = new Object();
		// View ID from the last STATE_ACTIVE_VIEW; Eraser and MoveObjInfo replay strokes for this
		// view.
		private int viewId;

		@Override
		public void handleMessage(Message msg) {
			// 1001: 文件下载成功, -1: 文件下载失败
			if (1001 == msg.what) {
				Log.i("docmng", "down file success, show doc img");
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
				// After a download succeeds the page is shown, and then the saved strokes for that
				// view and page are replayed over it.
				int currentPage = mCurDocItem.getCurPage();
				int mViewId = mCurDocItem.getViewId();
				drawCanvas(mViewId, currentPage, mSaveCanvasPathList.size(),
						1);
			} else if (-1 == msg.what) {
				Log.i("docmng", "down file fail, show new  doc img");
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
			} else {
				Bundle bun = msg.getData();
				int value = bun.getInt("event");
				int param2 = bun.getInt("param2");
				int viewId = bun.getInt("param3");
				DocShareManager.DocManagerState cmd = DocShareManager.DocManagerState
						.values()[value];
				switch (cmd) {
				case STATE_CREATE_VIEW: {
				// The stroke list is created on the first view, and docMax takes param2 only while
				// it is still 0.
				if (mSaveCanvasPathList == null) {
						mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
					}
					if (docMax == 0) {
						setDocMax(bun.getInt("param2"));
					}

					createView(viewId);
				}
					break;
				case STATE_ACTIVE_VIEW: {
					// Changing the active view clears the sketch layer and stops both replay modes
					// (flag and saveFlag false) before the new view is shown.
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
					// Strokes of the deleted view are removed, and i steps back after each removal
					// so the element shifted into slot i is checked too. Example: [A(3), B(3),
					// C(5)] with view 3 removes A, then B, now at index 0, and keeps C.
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
					// For page events param2 is the page index.
					viewPage(viewId, param2);
					CanvasAsyncTaskCancel();
					drawCanvas(viewId, param2, mSaveCanvasPathList.size(),
							1);
				}
					break;
				case STATE_LINE: {
					// Incoming strokes replace both lists from the Bundle. A live replay (type 0)
					// starts only for a current document whose page file exists.
					flag = true;
					mLineItemList = (ArrayList<LineItem>) bun.getSerializable("mLineItemList");
					mSaveCanvasPathList= (ArrayList<SaveCanvasPath>) bun.getSerializable("mSaveCanvasPathList");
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
					// saveFlag true stops any running type-1 replay; Eraser sets it back to false
					// before replaying the remaining strokes.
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
					// For typefile 2 a notice is shown and the document list refreshed, but only
					// for a user allowed by getAuthorityManagement or the chair.
					if (type != 0) {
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
					// The page count defaults to 1 when the Bundle has none.
					int pages = bun.getInt("pages", 1);
					byte[] fileId = bun.getByteArray("fileId");
					updateFileCnt(pages, fileId);
				}
					break;
				case STATE_LOGIN_RESULT: {
					// loginCallback retries the document login on any nonzero result.
					loginCallback(param2);
				}
					break;
				default:
					break;
				}
			}
		}

		// Shifts each saved stroke whose object ID matches a moved object by the object's offset,
		// then replays all strokes for the active view. Example: a stroke from (10,20) to (30,40)
		// moved by (5,-5) becomes (15,15) to (35,35).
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
								// A zero move on both axes leaves the stored path unchanged.
								if(objCx!=0||objCy!=0){
								moveAcp.setStartX(moveAcp.getStartX() + objCx);
								moveAcp.setStartY(moveAcp.getStartY() + objCy);
								moveAcp.setStopX(moveAcp.getStopX() + objCx);
								moveAcp.setStopY(moveAcp.getStopY() + objCy);
								}
							}
						}
					}
					// The move list from the Bundle is emptied once applied, before the replay
					// starts.
					MoveObjs.clear();
					CanvasAsyncTaskCancel();
					canvasAsyncTask = new CanvasAsyncTask(viewId,
							mCurDocItem.getCurPage(), 1);
					canvasAsyncTask.execute(mSaveCanvasPathList.size());
				}
		}

		// Removes every saved stroke whose object ID is in the erased list and replays what
		// remains for the active view. When nothing remains no replay starts, so the cleared layer
		// stays empty.
		private void Eraser(Bundle bun) {
			synchronized (lock) {
				if (mSaveCanvasPathList != null
						&& mSaveCanvasPathList.size() > 0) {
					ArrayList<EraserAndMoveObj> eraser = (ArrayList<EraserAndMoveObj>) bun
							.getSerializable("eraserAndMoveObjs");
					EraserAndMoveObj eamb;
					SaveCanvasPath acp;
					// A running replay is cancelled and, once cancelled, the thread sleeps 100 ms
					// before the layer is cleared and redrawn.
					if (canvasAsyncTask != null) {
						canvasAsyncTask.cancel(true);
						if (canvasAsyncTask.isCancelled()) {
							SystemClock.sleep(100);
							sketchadview.clear();
						}
					}
					for (int j = 0; j < eraser.size(); j++) {
						eamb = eraser.get(j);
						for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
							acp = mSaveCanvasPathList.get(i);
							if (eamb.getDwObjID() == acp.getdObjectId()) {
								mSaveCanvasPathList.remove(i);
								i--;
							}
						}
					}
					eraser.clear();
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

	/**
	 * Shared document store: open documents and the document library.
	 */
	private DocDataMng mDocDataMng = DocDataMng.getInstance();
	/**
	 * Replaced by DocViewMng.setMatrix each time a page is shown, and null until the first page;
	 * the touch and page code checks it before use.
	 */
	private MatrixControl mMatrixControl = null;

	/**
	 * Screen size cached by createBitmap on first use and refreshed by DocViewMng, then passed to
	 * the page decoder as the target size.
	 */
	private int mScreenW = 0;
	private int mScreenH = 0;
	/**
	 * Size of the previous page bitmap (mWidth, mHeight), used for a blank RGB_565 bitmap when a
	 * new page fails to decode; 640x480 before any page.
	 */
	private int mWidth = 640;
	private int mHeight = 480;
	/**
	 * Set by oldImgIsEqualBmp from the current page bitmap.
	 */
	public int mbmpWidth = 0;
	public int mbmpHeight = 0;
	public boolean isEqual = false;
	/**
	 * First field of the decoder's "sample,width,height" report, parsed in createBitmap and
	 * oldImgIsEqualBmp.
	 */
	public int inSampleSize = 1;

	/**
	 * 自动滚动
	 * @param showMsg
	 */
	private void updateScrollText(String showMsg){
		// The text is replaced and the scroll restarted only when the message changes, so repeated
		// events do not reset the scroll position.
		AutoScrollTextView auto = (AutoScrollTextView)this.findViewById(R.id.autoTxt);
		if(showMsg == null || showMsg.length() == 0){
			auto.stopScroll();
			auto.setVisibility(View.INVISIBLE);
			return;
		}
		String oldText = auto.getText().toString();
		if(oldText.compareTo(showMsg) != 0){
			auto.setVisibility(View.VISIBLE);
			auto.setText(showMsg);
			auto.setSpeed(2.5f);
			auto.bringToFront();
		    auto.startScroll();
		}
	}
	
	/**
	 * Blocks the calling thread; an interrupt is logged and ends the sleep early.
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
		// One Toast is reused, so a new message replaces the text of the current Toast and is
		// shown centred.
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
		// Same Toast reuse as showNotify, but shown at the bottom.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

    /**
     * With a presenter, only the presenter gets true. With no presenter, free mode returns true
     * for everyone and controlled mode false for everyone, the chair included.
     */
    public boolean getConfMode(){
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
    	// setPullRefresh goes to the presenter, to everyone in free mode with no presenter, and to
    	// the chair in controlled mode with no presenter; every other user gets setCanPullRefresh.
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
		    // Does nothing until the directory dialog exists.
		    if (null != selectDocDialog) {
		    	selectDocDialog.refreshDoc();
			    selectDocDialog.getDataLibDoc(true,true);
		    }
	}
	//获取所有标注权限
	public boolean getAuthorityManagement(){
		// Same as getConfMode, except that in controlled mode with no presenter the chair gets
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
    	// In free mode the result is true; otherwise it is true for the presenter or the chair and
    	// false for everyone else.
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
	/**
	 * isSpeak is the local presenter flag set by getSpeakerMan; isExistSpeak says someone holds
	 * presenter status and feeds the permission checks above.
	 */
	public void  setSpeakMan(boolean isSpeak){
		this.isSpeak = isSpeak;
	}
	public  boolean  getSpeakMan(){
		return  isSpeak;
	}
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
		// Forwards all four values to the normal-mode handler without change.
		HandleNormalAudioStatus(wUserID, bSpeekStatus, bOldSpeekStatus, dwAudioPassword);
	}

	/**
	 * 常规发言模式音频
	 * 
	 * @param wUserID
	 * @param bSpeekStatus
	 */
	private void HandleNormalAudioStatus(int wUserID, int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		// For the local user only the speak button text and check state change. For other users,
		// status 0 stops their audio and status 2 reapplies the private-chat grouping to everyone
		// who is speaking.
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
				// A user who stops speaking is still heard when their channel plus 7 is the active
				// media share, since OpenMediaShare started that audio.
				if (bMediaShare && (wUserID + 7) == dwMediaShareId) {
					return;
				} else {
					mediaManager.StopRecvAudio(wUserID);
				}
				/* 释放后，不再接收声音 */
			} else if (bSpeekStatus == 2) {
				// The local private-chat group is looked up first; if the local user is not
				// listed, the previous localGroupID is kept. A speaking user in the same group is
				// heard, and one in another group is not.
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

	/**
	 * For the local user the old status decides the button and whether speaking is requested again
	 * (2) or withdrawn (0). For others, status 2 starts audio with the given password, and 0 stops
	 * it unless they own the active media share.
	 */
	private void HandleExitPrivateChatAudioStatus(int wUserID, int bSpeekStatus, int bOldSpeekStatus, int dwAudioPassword) {
		if (wUserID == localUserID) {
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
		// The handler is removed before exiting so no more conference events reach this screen
		// while it tears down.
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
		// A positive bBroadcast opens the video, and zero or less closes it.
		if (bBroadcast > 0)
		{
			// 打开远程视频
				OpenRemoteVideo(wUserID, dwVideoPassword);
				// Both sets are kept in step: openVideoInfo for the on-screen tiles, and openVideo
				// for the layout sent to others.
				OpenRemoteVideoInfo(wUserID, dwVideoPassword);
		} else {
			CloseRemoteVideoInfo(wUserID);
			CloseRemoteVideo(wUserID);
		}
	}

	//是否大于最大打开数
	private boolean isMaxRecv() {
		// True at six or more open tiles.
		return openVideoInfo.size() >= 6;
	}

	//通过用户的Id查询用户的名字
	private String getUserName(int userid) {
		// Returns the name of the last matching user in the list from UserList.getUserList, or
		// null when none matches.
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
		// In speech mode only IDs with remainder 7 modulo 8, the media-share channels, get
		// through.
		if (speechPatterns  == true){
			if (wUserID % 8 != 7 ) {
				return;
		}	
	}
		// containerWidth and containerHeight are refreshed for the current full-screen state
		// before DragViews is created with them.
		isFullScreen(mIsFullScreen);
		if (dragViews == null) {
			dragViews = new DragViews(this, containerWidth, containerHeight);
		}
		if (wUserID == localUserID) {
			// The local preview is added once, hidden at first, registered under the local ID and
			// laid out. m_IsAddVideo stays false, so UpdateVideoLayout uses layout mode 1 instead
			// of the add mode 0.
			if (openVideoInfo.contains(wUserID) || bLocalPreview) {
				return;
			} else {
				tv_LocalUserName.setText(getUserName(localUserID));
				rLocalTextureView.setId(wUserID);
				rLocalTextureView.setVisibility(View.GONE);
				viewTouchEvent(openVideoInfo.size(), rLocalTextureView, wUserID);
				bLocalPreview = true;	
				openVideoInfo.add(localUserID);
				m_IsAddVideo = false;
				UpdateVideoLayout();
			}
		} else {
			// Media-share channels go to OpenMediaShare and get no tile.
			if (wUserID % 8 == 7) {
				OpenMediaShare(wUserID, pwd);
			} else {
				if (openVideoInfo.contains(wUserID)) {
					return;
				}else {
					// The current count is passed before the ID is added; m_IsAddVideo true makes
					// UpdateVideoLayout use layout mode 0.
					initDragViews(wUserID, pwd, openVideoInfo.size());//添加到屏幕上
					openVideoInfo.add(wUserID);
					m_IsAddVideo = true;
					UpdateVideoLayout();
				}
			}
		}
	}
	
	public  void  setVisiLocal(){
		 // Makes the local preview tile visible; OpenRemoteVideo leaves it hidden.
		 rLocalTextureView.setVisibility(View.VISIBLE);
	}
 
	/**
	 * 按当前选中的布局添加占位视图
	 * 
	 * @param openVideoSize
	 */
	private void addView(int openVideoSize) {
		// Adds placeholder panels for the checked layout. Auto adds one after three or five
		// videos; six-tile adds two panels with one video and one panel with two; P2P adds one
		// with one video.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioVideoLayout);
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		switch (radioButtonId) {
		case R.id.radioAuto:
			removeSix();
			removeP2P();
			// Example: with three videos in the auto layout the panel is stored under key 3.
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
			// Six-tile panels are reset when coming from another layout, or when the count has
			// changed since selectRadio was stored.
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

	/**
	 * Touch handling for placeholder panels. A double-tap whose previous gesture did not move
	 * enters full screen and sends full-screen mode 1; ACTION_UP returns false, so this listener
	 * does not consume the up event.
	 */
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
					// The distance is measured from the down point. Example: a move of 18 px by 24
					// px gives 30, which is not over 30, so isDouble stays false.
					float canMove = (float) Math
							.sqrt(x * x + y * y);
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

		// Inflates a tile, sets its ID to the user ID, starts rendering that user's video into it,
		// asks the media manager to send video with arguments 1 and 1, and registers the tile as
		// draggable.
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
		// The view is stored under the user ID, so the ID doubles as the key for enlarging and
		// closing this tile.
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
					// Only one tile can be dragged at a time: a down on another tile is refused
					// while viewPre is set, and ACTION_UP clears it.
					if(viewPre!=null&&viewPre.getId()!=view.getId()){
						return false;//两个手指不能同时拖动
					}
					viewPre = view;
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					lastX = x;
					lastY = y;
					// A double-tap enlarges this tile and sends its ID. Otherwise the down point,
					// shifted up by the top bar when not in full screen, picks the source tile;
					// P2P uses its own hit test.
					if (dragViews.doubleClickTime(System.currentTimeMillis()) && !isDouble) {
						if (!mIsFullScreen && !moveFlag) {
							oneVideoFullScreen(view);
							phoneIsFullRequestTransmitData(0, view.getId());
						}
					} else {
						// 拖动事件
						if (!mIsFullScreen) {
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
					// Unlike the placeholder listener, lastX and lastY move on every step, so the
					// 30 px and 5 px limits apply to each move step and not to the whole gesture.
					imageDraw.setLocation(lastX, lastY);
					int moveX = (int) event.getRawX() - lastX;
					int moveY = (int) event.getRawY() - lastY;
					float canMove = (float) Math.sqrt(moveX * moveX + moveY
							* moveY);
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
					// No swap happens while a tile is enlarged. The last move position, shifted
					// like the down point, picks the target, and DragViews.move gets both views.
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
		// barTool gets the old moveFlag: false hides the bars when entering, and true shows them
		// again with the 3 s fade when a tile was already enlarged.
		isFullScreen(true);
		dragViews.doubleClick(view, containerWidth, containerHeight);
		barTool(moveFlag);
		moveFlag = true;
		mIsFullScreen = true;
		isClick = true;
	}

	/**
	 * 判断是不是全屏,以及设置边界
	 */
	private void isFullScreen(boolean fullScreen) {
		// Only recomputes the container size and does not change mIsFullScreen. Outside full
		// screen the bar heights are subtracted: a display of 1280 with bars of 80 and 100 gives
		// 1100.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		containerWidth = display.getWidth();
		containerHeight = display.getHeight();
		if (!fullScreen) {
			containerHeight = containerHeight - topBar.getHeight()
					- bottomBar.getHeight();
		}
	}

	private void barTool(boolean moveFlag) {
		if (!moveFlag) {
			toolBar.setVisibility(View.INVISIBLE);
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			// Removing first keeps at most one pending FADE_OUT message, so hiding is always
			// OVERLAY_TIMEOUT after the last show.
			MediaManagerHandler.removeMessages(FADE_OUT);
		} else {
			// 显示底部工具条
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			// 显示底部工具条,正常滑动
			toolBar.setVisibility(View.VISIBLE);
			toolBar.bringToFront();
			// 发送消息为了3s内底部工具条自动隐藏
			MediaManagerHandler.removeMessages(FADE_OUT);
			MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);

			if (mDocLayout.getVisibility() == View.VISIBLE) {
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
			}
		}
	}

	/**
	 * 返回低8位中最低的置位位序号，没有则返回-1
	 */
	int getMask(short mask) {
		// Example: 0x0C gives 2, and 0x100 gives -1 because only bits 0 to 7 are tested.
		for (int i = 0; i < 8; ++i) {
			if ((mask & (1 << i)) > 0)
				return i;
		}
		return -1;
	}

	/**
	 * The local preview surface drives capture: it starts when the surface appears and stops when
	 * the surface is destroyed. DoLogin is posted 100 ms after each availability, with or without
	 * video.
	 */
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
			// Returning true lets the TextureView release the SurfaceTexture.
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
			// A failed start clears bLocalVideo, which makes hasVideo return false afterwards.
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
	
	// 远端视频播放消息格式
	public void OpenRemoteVideoInfo(int wUserID,int pwd) {
		// 如果是主讲人模式，则除过主讲人可以观看其余与会人员不可观看
		if (!speechPatterns || (wUserID % 8 == 7)) {
			
			// In speech mode only media-share channels pass. openVideo is filled from the
			// broadcast masks on first use, then the ID is added and the layout sent with type 1,
			// which only the video tab does.
			if (openVideo.size() <= 0) {
				getOpenVideo();
			}			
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
	/**
	 * Adds each user whose VideoBroadcast has any of bits 0 to 7 set.
	 */
	private void getOpenVideo() {

		UserInfo[] users = confManager.GetUsers();
		int mLength = users.length;
		for (int i = 0; i < mLength; i++) {
			UserInfo u = users[i];

			int mask = getMask(u.VideoBroadcast);
			
			if (mask >= 0 || mask == 7) {
				openVideo.add(u.UserID);
			}
		}
	}

	/**
	 * Mirrors OpenRemoteVideoInfo. closeType 1 keeps setOpenVideo from filling an emptied set
	 * again from the broadcast masks.
	 */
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

		// Counts map to window modes: 1 to 0, 2 to 11, 3–4 to 1, 5–9 to 8, and 10–16 to 9. Above
		// 16 no branch matches, so the mode stays 0 and no IDs are copied. Type 1 sends from the
		// video tab only; type 0 sends the data layout from the data tab.
		if (openVideo.size() <= 0 && closeType == 0) {
			getOpenVideo();
		}	
		
		
		int winMode = 0;
		short[] openVideoShort =new short[37];
		int i = 0;
		for (Iterator<Integer> itr = openVideo.iterator(); itr.hasNext();) {
			Integer userId = itr.next();
	
			if (openVideo.size() == 1){
				winMode=0;
				openVideoShort[i] = userId.shortValue();
			}else if (openVideo.size() == 2){
				openVideoShort[i] = userId.shortValue();
				winMode=11;
			}else if (openVideo.size()>2 && openVideo.size() <=4){	
				openVideoShort[i] = userId.shortValue();
				winMode=1;
			} else if (openVideo.size()>4 && openVideo.size() <=9){				
				openVideoShort[i] = userId.shortValue();
				winMode=8;
			}else if (openVideo.size()>9 && openVideo.size() <=16){				
				openVideoShort[i] = userId.shortValue();
				winMode=9;
			}
			i++;
		}
		mWinModes = winMode;
		mOpenVideoShort=openVideoShort;
		if (type == 1) {
			if (batBarVideo.isChecked()) {
				setLayoutView(winMode, 2, openVideoShort, openVideo.size(), 0, 0);			
			}
		} else if (type == 0) {		
			if (batBarVideo.isChecked()) {
				setLayoutView(winMode, 2, openVideoShort, openVideo.size(), 0, 0);			
			} else if (batBarData.isChecked()) {
				if (userids == null) {
					userids = new short[0];
				}
				
				setLayoutView(0, 4, userids, 0, 0, 0);
			}
		}
		
	}
	
	/**
	 * Hides the video container and placeholders, then shows the share chosen in the data radio
	 * group, but only if that share is active.
	 */
	private void UpdateDataLayout() {	
		if (videoCaptureDevice != null)videoCaptureDevice.setDocShareFlag(true);
		rLocalTextureView.setVisibility(View.GONE);
		mTextureView.setVisibility(View.GONE);
		
		// removeBlack acts only for a map size of 4 or 6, which includes the auto-layout panel
		// that addView adds at three or five videos.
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
	
	/**
	 * With the video tab on, the data views are hidden and the video container shown. The checked
	 * radio sets radioType, placeholders are added, and DragViews is laid out in mode 0 after an
	 * add, or in mode 1 with a refreshed container size.
	 */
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
	 * Data changes redraw only the data view and video changes only the video view; other
	 * combinations are ignored, such as a layout radio change while the data tab is on.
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
	/**
	 * Local: clears the preview flag and hides its view. Remote: stops receiving video. Both
	 * remove the tile and lay out the video view again; media-share channels go to
	 * CloseMediaShare.
	 */
	public void CloseRemoteVideo(int wUserID) {
		
		if (!speechPatterns || (wUserID % 8 == 7)) {
			
			if (wUserID == localUserID) {			
				if (!openVideoInfo.contains(wUserID) || !bLocalPreview)
					return;
				bLocalPreview = false;
				openVideoInfo.remove(wUserID);

				if (rLocalTextureView.getVisibility() != View.GONE) {
					rLocalTextureView.setVisibility(View.GONE);
				}
				closeDrawView(wUserID, false);  
				UpdateLayout(false);
			} else {
				if ((wUserID % 8) == 7) {
					CloseMediaShare(wUserID);				
				} else {
					if (openVideoInfo.contains(wUserID)) {
						mediaManager.StopRecvVideo(wUserID);
						openVideoInfo.remove(wUserID);
						closeDrawView(wUserID, true);
						UpdateLayout(false);
					}
				}				
			}
		}
	}
	
	/**
	 * Drops a placeholder entry first, then DragViews removes the tile for the ID.
	 */
	private void closeDrawView(int wUserID,boolean isShow) {
		int dragLength = dragViewsMap.size();
		removeBlack(1,dragLength);
		dragViews.closeDrawView(wUserID,isShow);
	}
	
	/**
	 * Removes the six-tile placeholders under keys 1 and 2 and hides them.
	 */
	private void removeSix() {
		dragViewsMap.remove(1);
		if (bg_border.getVisibility() == View.VISIBLE ) bg_border.setVisibility(View.INVISIBLE);
		
		dragViewsMap.remove(2);
		if (bg_borderTwo.getVisibility() == View.VISIBLE ) bg_borderTwo.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Acts only when len is 4 or 6: it removes the entry whose key is the map size minus n and
	 * hides bg_border. Example: with 4 entries and n of 1, the entry under key 3 goes.
	 */
	private void removeBlack(int n,int len) {
		if (len == 4 || len == 6) {
			dragViewsMap.remove(dragViewsMap.size()-n);
			if (bg_border.getVisibility() == View.VISIBLE ) bg_border.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Removes the P2P placeholder under key 10 and hides it.
	 */
	private void removeP2P() {
		dragViewsMap.remove(10);
		if (bg_p2p.getVisibility() == View.VISIBLE ) bg_p2p.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * With no open document the document radio is disabled and unchecked before the data layout is
	 * drawn.
	 */
	public void SwitchDataView() {	
		batBarVideo.setChecked(false);
		batBarData.setChecked(true);
		if (mDocDataMng.getDocOpenCount() > 0) {
			mDocViewMng.show();		
		} else {
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
		}
		UpdateLayout(true);
		UpdateToolBar();				
	}
	
	/**
	 * Keeps the tab state. With an open document the frame is shown, but hideColor puts a black
	 * background in place of the page.
	 */
	public void SwitchDataViewHide() {
		
		if (mDocDataMng.getDocOpenCount() > 0) {
			mDocViewMng.show();	
			mDocViewMng.hideColor();
		}
		
		UpdateLayout(true);
		UpdateToolBar();
	}
	
	/**
	 * Acts only while the top bar is visible: the video tab shows the layout group and the camera
	 * switch, and the data tab shows the data group and the document button.
	 */
	private void UpdateToolBar() {	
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
	
	/**
	 * Clearing m_IsAddVideo makes DragViews use layout mode 1, a relayout of the existing tiles.
	 */
	private void SwitchVideoView() {	
		batBarVideo.setChecked(true);
		batBarData.setChecked(false);	
		mDocViewMng.hide();
		m_IsAddVideo = false; 

		UpdateLayout(false);
		UpdateToolBar();
	}
	
	/**
	 * Only the user that owns the share can close it; afterwards the saved paramSelect layout is
	 * applied again.
	 */
	private void CloseScreenShare(int usr) {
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
	
	/**
	 * One share at a time: further opens are ignored while one is active. In speech mode the share
	 * state and tab are set, but no stream is received.
	 */
	private void OpenScreenShare(int usr, int pwd) {
		
		if (!bScreenShare) {
			if (!speechPatterns) screenManager.StartRecv((short)usr, pwd);
			dwScreenID = usr;
			bScreenShare = true; 
			
			radioScreenShare.setEnabled(true);
			radioScreenShare.setChecked(true);
			SwitchDataView();
								
			
		}
	}
	
	/**
	 * The owner's audio (channel minus 7) is received unless that user is already a speaker, and
	 * video goes to the media view except in speech mode. The media radio is checked only when no
	 * screen share is active.
	 */
	private void OpenMediaShare(int wUserID, int pwd) {
		
		if (!bMediaShare){
			if (!confManager.isSpeaker(wUserID - 7)) 
				mediaManager.StartRecvAudio(wUserID - 7, pwd);
			if (!speechPatterns){
				mediaManager.StartRecvVideo(remoteTextureViewMedia.getRenderHandle(), wUserID, pwd);
			} else {
				remoteTextureViewMedia.setVisibility(View.GONE);
			}			
			dwMediaShareId = wUserID;
			bMediaShare = true;
			radioMediaShare.setEnabled(true);
			if (!bScreenShare)
				radioMediaShare.setChecked(true);		
										
			
		} 
	}
	
	/** 远端媒体视频双击播放窗口动态隐藏工具栏 */
	private void remoteViewClick(View mRenderView) {
		// Each view gets its own DragViews, used only for double-tap timing. A double-tap hides
		// the bars and enters full screen; ACTION_DOWN returns false.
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
							MediaManagerHandler.removeMessages(FADE_OUT);
							mIsFullScreen = true;  
							isClick = true;
						}
					}
					uResult = false;
					break;

				}
				return uResult;
			}
		});
	}

	/**
	 * Audio for the owner stops only when that user is neither a speaker nor an insert-speaker;
	 * the saved layout returns unless a screen share is active.
	 */
	private void CloseMediaShare(int wUserID) {
		if (bMediaShare && (wUserID == dwMediaShareId)) {
			if(!confManager.isSpeaker(wUserID - 7) && !confManager.isInsertSpeaker((wUserID - 7)) )
			mediaManager.StopRecvAudio(wUserID - 7);		
			remoteTextureViewMedia.setVisibility(View.GONE);	
			mediaManager.StopRecvVideo(wUserID);
			bMediaShare = false;
			dwMediaShareId = 0;
			radioMediaShare.setEnabled(false);
			radioMediaShare.setChecked(false);	
			if(!bScreenShare)
				layoutSwicth(paramSelect);
		}
	}
	
	/**
	 * 与会人员离开调用处理  All音视频 
	 */
	
	
	private void onUserDel(int usrID) {		
		// Closes all eight channel IDs from usrID to usrID + 7, which covers the user's own video
		// and the media-share channel the other handlers derive with + 7.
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
		// The user ID is not used; only the online count in the title changes.
		updateViewTitle();
	}
	
	private void updateViewTitle() {
		// Shows the conference name with the online and maximum user counts.
		String title = String.format("%s (在线:%d/%d人)", confManager.mConfInfo.ConfName, confManager.GetUserCount(), confManager.mConfInfo.MaxUser);
		titleView.setText(title);
	}
	
	/**
	 * 判别当前操作类型从而筛选最新布局方式 
	 */
	
	private void layoutSwicth(int param) {
		// 4 selects the document-share data view, 2 the video view, and 8 the media-share data
		// view; other values change nothing.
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
		// For the local user, status 2 makes them presenter and enables the document radio, while
		// 0 and 1 clear it. isExistSpeak changes only when no presenter is known or neither status
		// is 1; with a presenter known, a change to or from status 1 leaves it as it was.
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
			if(!getExistSpeakMan() || (bSpeekStatus != 1 && bOldSpeekStatus != 1) ) {
				setExistSpeakMan(isSpeakerMan);
			} 
			
			// A new presenter at once sends the layout of whichever tab is checked.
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
			// For other users, status 2 sets the presenter-exists flag and any other value clears
			// it.
			boolean isExist = false;
			if (bSpeekStatus == 0){
				isExist = false;
			}else if(bSpeekStatus == 2){
				isExist = true;
			}
			setExistSpeakMan(isExist);
		}
		
	}
	
	
	/**
	 * Linear search of the current user list by ID.
	 */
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
		
		// The grade is clamped to 0–6 and saved with the network status, and the conference gets
		// grade + 1: 9 becomes 6 and is sent as 7.
		if (findUser(wUserId)) {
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
		
		// Stores and applies the automatic bit-rate setting, but only for a user who is in the
		// user list.
		if (findUser(wUserId)) {			
			
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putInt("VideoBitRateAuto", videoAuto);
			edit.commit();
			mediaManager.EnableVideoBitRateAuto(videoAuto);
		}
	}
	
	public void setVideoFec(int netStatus) {
		// FEC is on for any positive network status; the status is also passed to the conference
		// as a byte.
		mediaManager.EnableVideoFEC(netStatus>0);
		confManager.setNetStatus((byte)netStatus);
	}
	
	public void setDownVideo(int downVideoStatus) {
		
		mediaManager.EnableVideoBitRateAuto(downVideoStatus);
	}
	
	public void setVisualEffect(boolean status) {
		mVisualEffect = status;
	}
	
	/**
	 * Outside private chat it finds the insert-speaker. receiveFlag > 0 starts their audio;
	 * otherwise it stops unless they still hold status 2 or own the active media share.
	 */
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
			
			// i equals the length only when the loop ran out without a match.
			if (i == users.length) {
				Log.e(TAG, "dont find user insert speek");				
				return;
			}
			
			if (receiveFlag > 0) {
				mediaManager.StartRecvAudio(speekUserId, user.MediaPassword);	
				
			} else {
				if (user.UserSpeek != 2 && (user.UserID + 7) != dwMediaShareId)
						mediaManager.StopRecvAudio(speekUserId);
			}
		} else {
			Log.i(TAG, "local user in private chat, not handle insert speek");
		}
	}
	// 接收到聊天消息
	private void handleStateChat(Message msg) {
		
		// The unread badge counts only messages that arrive while the chat dialog is closed.
		String title = msg.getData().getString("title");
		String message = msg.getData().getString("message");	
		chatDialg.OnChat(title, message);
	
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
		
		char oldMinutes = (char)((oldGroupDuration >> 8) & 0xFF);
		char oldSeconds = (char)(oldGroupDuration & 0xFF);
		  			
		UserInfo[] users = confManager.GetUsers();
		
		for (int i = 0; i < users.length; i++) {
			UserInfo u = users[i];
			
			if (u.UserID != speekUserId)
				continue;
			// Writes the new and old group IDs into the matching UserInfo entries; the audio
			// handlers read dwPrivateChatGroupID from GetUsers.
			u.dwPrivateChatGroupID = newGroupId; 
			u.dwOldPrivateChatGroupID = oldGroupId;			
		}
		
	}


	// Private chat
	private void joinPrivateChat(int userID) {
		// Stops local audio receive, then starts audio only for the named user, with that user's
		// password.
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
		// Clears the private-chat flag for any user, but stops local audio receive only when the
		// local user leaves.
		m_IsPrivateChat = false;
		if (userID == localUserID) {
			mediaManager.StopRecvAudio(localUserID);
		}
	}

	// Screen share status change
	private void onScreenShare(int userID, int password, int shareflag) {
		// Share flag 1 opens; any other value closes, and only the owner's ID closes it.
		if (shareflag == 1) {
			OpenScreenShare(userID, password);
		} else {
			CloseScreenShare(userID);
		}
	}
	// Media connection
	private void onMediaConnected(boolean isMediaConnect) {
		// Reports device capabilities, applies the private-chat grouping to speaking users, opens
		// one video per set broadcast bit, and then opens the local preview. Example: user 16 with
		// mask 0x81 opens channels 16 and 23.
		if (isMediaConnect) // connected
		{

			if (hasVideo())// Whether video
			{
				confManager.UpdateDeviceInfo(true, true, 1, 1, 1, 1);
			} else {
				confManager.UpdateDeviceInfo(true, false, 0, 0, 1, 1);
			}

			UserInfo[] users = confManager.GetUsers();
			for (UserInfo user : users) {
				if (user.UserID == localUserID) {
					localGroupID = user.dwPrivateChatGroupID;
				}
			}

			for (int i = 0; i < users.length; i++) {
				UserInfo user = users[i];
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

			// This arms the same 3 s FADE_OUT message that showToolBar re-arms and hideToolBar
			// cancels.
			MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
		}
	}
	/**
	 * Judge the double click
	 * @param clickTime Click time
	 * @return true is double clicked 
	 */
	public boolean doubleClickTime(long clickTime) {
		// A second tap 10–500 ms after the first counts, and mLastTime is then zeroed so a third
		// tap starts a new pair. Example: taps at 1000 and 1300 give 300 and true; a tap at 1400
		// gives 1400 minus 0 and false, and becomes the new first tap.
		boolean result = false;
		long spaceTime = clickTime - mLastTime;
		if (spaceTime >= 10 && spaceTime <= 500) {
			result = true;
			mLastTime = 0;
		}else{
			result = false;
			mLastTime = clickTime;
		}
		return result;
	}

	/**
	 * With the top bar visible, a single tap shows the toolbar or restarts its 3 s timer. With the
	 * bars hidden in full screen, a still double-tap leaves full screen and sends mode 0, unless
	 * isClick marks the tap that just entered.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			boolean doubleClick = doubleClickTime(System.currentTimeMillis());
			if (topBar.getVisibility() == View.VISIBLE) {
				if (!mIsFullScreen && !doubleClick) {
					if (toolBar.getVisibility() != View.VISIBLE) {
						showToolBar();
					} else {
						// Removing before resending keeps at most one pending FADE_OUT message.
						MediaManagerHandler.removeMessages(FADE_OUT);
						MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
					}
				}
				result = true;
			} else {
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
		// Leaves full screen: resets the enlarge flags, recomputes the container with bars, lays
		// out the video view and shows the bars with the fade timer.
		moveFlag = false;
		mIsFullScreen = false;
		isFullScreen(mIsFullScreen);// Full screen
		m_IsAddVideo = false;
		UpdateLayout(false);
		barTool(true);
	}

	/**
	 * Hides the document frame and its page label when no document is open.
	 */
	private void OpenDocCountZero() {
		mDocViewMng.hide();
		mPageInfo.setVisibility(View.GONE);
	}

	// Show tool bar
	private void showToolBar() {
		// Fades the toolbar in and queues FADE_OUT so it hides again after OVERLAY_TIMEOUT.
		toolBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		toolBar.setVisibility(View.VISIBLE);
		toolBar.bringToFront();
		MediaManagerHandler.removeMessages(FADE_OUT);
		MediaManagerHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
		UpdateToolBar();
	}

	// Hide tool bar
	private void hideToolBar() {
		// Also cancels any queued FADE_OUT, so an explicit hide leaves no timer behind.
		toolBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		toolBar.setVisibility(View.INVISIBLE);
		MediaManagerHandler.removeMessages(FADE_OUT);
	}

	/**
	 * Bit rate for the window grade, capped by mMaxBitRate and then by any remote request.
	 * Example: max 512000, remote 256000, grade 6 gives 768000, then 512000, then 256000, and
	 * re-encodes if that differs from the current rate. A rate already equal to the remote request
	 * returns early unless a camera switch is running.
	 */
	private void WndSizeChange(int newGrade) {
		if (mCameraParams != null && mVisualEffect) {
			mCameraParams.mGrade = newGrade;
			int needBitRate = mCameraParams.getBitRateByWndSize(newGrade);
			if (needBitRate > mCameraParams.mMaxBitRate) {
				needBitRate = mCameraParams.mMaxBitRate;
			}
			if (mCameraParams.mRemoteNeedBitRate > 0) {
				if (needBitRate == mCameraParams.mRemoteNeedBitRate) {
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
			if (needBitRate != mCameraParams.mCurBitRate || mSwitchCamera) {
				CameraPreviewParams tmpParam = mCameraParams.getParam(needBitRate);
				switchEncode(tmpParam, tmpParam.mMaxBitRate);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Wires views and listeners, loads saved settings, sets the media volume from "callVol",
		// and creates the capture device and MediaManager. Login waits for the preview surface
		// callback.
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
		mDocViewMng = new DocViewMng(mDocLayout, mPageInfo, mDocImg, sketchadview);
		sketchadview.setOnTouchListener(new TouchListener());
		chatDialg = new ChatDialog(this);
		int useFlag = Context.MODE_PRIVATE;
		mSharedPreferences = getSharedPreferences("VideoConfig", useFlag);
		mServerConfigSp= getSharedPreferences("ServerConfig", useFlag);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is acquired in onResume and released in onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		speechPatterns =mServerConfigSp.getBoolean("SpeechPatterns", false);
		// init config
		videoCaptureDevice = new VideoCaptureDevice(mSharedPreferences, mHandleEncodeQuality);

		m_IsPrivateChat = false;
		mSendVideoCount = 0;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The system volume is kept so onStop can restore it after saving the call volume.
		mSystemVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mCulVol = mSharedPreferences.getInt("callVol", 10);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCulVol, 0);
		mVisualEffect = mSharedPreferences.getBoolean("visualEffect", true);
		mUsePcAudioLib = mSharedPreferences.getInt("webrtcEffect", 1);
		mediaManager = new MediaManager(mUsePcAudioLib);
		headsetPlugReceiver = new HeadsetPlugReceiver(mediaManager);
		registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		isDestory = false;
		// The toolbar starts hidden, and any pending FADE_OUT message is cancelled.
		hideToolBar();
	}

	@Override
	protected void onDestroy() {
		// flag false and saveFlag true stop both replay modes at their next step.
		flag = false;
		saveFlag = true;
		isDestory = true;
		super.onDestroy();
	}

	/**
	 * Index of the first camera with the given facing, or -1 when there is none.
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

	/**
	 * Picks the camera from the saved choice and restarts capture. MediaManager gets the capture
	 * handle only when video runs outside speech mode, otherwise 0. Handlers are registered, the
	 * managers logged in, saved settings applied, and a presenter's layout restored if one exists.
	 * Nothing happens without a capture device.
	 */
	void DoLogin() {
		if (videoCaptureDevice != null) {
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
				// With one camera the front one is preferred, and the back one is used when no
				// front camera exists.
				if (-1 == currentCameraIndex) {
					currentCameraIndex = getCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
				}
			}
			if (hasVideo()) {
				rLocalTextureView.setVisibility(View.GONE);
				videoCaptureDevice.StopCapture();
				videoCaptureDevice.stopEncode();
				videoCaptureDevice.Close();
				bLocalVideo = StartCapture();
				if (bLocalVideo) {
					if (!speechPatterns) {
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
			screenManager.Login(confManager.GetHandle(), mRemoteTextureView.getRenderHandle());

			if (confManager.GetScreenShareUser() > 0) {
				OpenScreenShare(confManager.GetScreenShareUser(), confManager.GetScreenSharePassword());
			}
			AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
			mediaManager.SetLoudspeakerStatus(!isHeadsetOn);
			int netStatus = mSharedPreferences.getInt("netStatus", 1);
			setVideoFec(netStatus);
			int videoBitRateAuto = mSharedPreferences.getInt("VideoBitRateAuto", 1);
			mediaManager.EnableVideoBitRateAuto(videoBitRateAuto);
			int grade = mSharedPreferences.getInt("Quality", 1);
			// The quality grade is sent one higher, as in handleMediaInfo.
			grade = grade + 1;
			confManager.setBitRateGrade((byte) grade);

			new Handler().postDelayed(sendInsertSpeek, 300);
			/** Open the document **/
			mDocShareManager = DocShareManager.getInstance();
			mDocShareManager.addHandler(mDocManagerHandler);
			mDocShareManager.Login(confManager.GetHandle());
			if(mDocDataMng == null){
				mDocDataMng = DocDataMng.getInstance();
			}
			if (mDocDataMng != null) {
				// Both document lists are emptied before the document events of this session
				// arrive.
				mDocDataMng.clearOpenDocLib();
				mDocDataMng.clearDocLib();
			}
			/** Check whether a leading speaker exists **/
			UserInfo[] users = confManager.GetUsers();
			for (int i = 0; i < users.length; i++) {
				UserInfo user = users[i];
				if (user.LeadingStatus == 2) {
					setExistSpeakMan(true);
				}
			}

			// If anyone holds presenter status, the layout last kept on ConfManager (param2Send to
			// param4Send) is applied the same way as STATE_SUBCOMMAND_SYNCWNDLAYOUT.
			if (isExistSpeak) {
				int fullVideoId = confManager.param2Send;
				int isFullMode = confManager.param3Send;
				int layoutMode = confManager.param4Send;
				paramSelect=layoutMode;
				
				if(!bScreenShare){
					layoutSwicth(layoutMode);
					if(isFullMode==1){
						fullScreenDouble();
					}else{
						fullScreenHide();
					}
					// A nonzero fullVideoId is a key into dragViewsMap. That view is put in full screen
					// only when it exists.
					if(fullVideoId!=0){
						if (dragViewsMap != null && dragViewsMap.size() > 0&&dragViews!=null) {
							View view = dragViewsMap.get(fullVideoId);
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
	
	/**
	 * Enables only the radios of active shares and checks the first active one in the order
	 * document, media, screen; with none active the video view is shown.
	 */
	private void UpdateDataGroupForClose() {
		if (mDocShare)
			radioDocShare.setEnabled(true);
		else {
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
		}
		if (bMediaShare)
			radioMediaShare.setEnabled(true);
		else {
			radioMediaShare.setEnabled(false);
			radioMediaShare.setChecked(false);
		}
		if (bScreenShare)
			radioScreenShare.setEnabled(true);
		else {
			radioScreenShare.setEnabled(false);
			radioScreenShare.setChecked(false);
		}
		if (mDocShare){
			radioDocShare.setChecked(true);
		}
		else if (bMediaShare) {
			radioMediaShare.setChecked(true);
		}
		else if (bScreenShare){
			radioScreenShare.setChecked(true);
		}
	
		if (!mDocShare && !bMediaShare && !bScreenShare) {
			SwitchVideoView();
		} else {
			SwitchDataView();
		}
		
		
	}
	// 更新全屏时缩放的文档
	private void showDocImgForFullScreen() {
		// Fits the current page again to the full-screen size and realigns the saved matrix, but
		// only when a MatrixControl already exists.
		if (mDocDataMng.getDocOpenCount() <= 0) {
			OpenDocCountZero();
			return;
		}
		String path = getCurDocPath();
		if (path == null) {
			Log.e("docmng", "path is null in showDocImgd");
			return;
		}

		if (batBarData.isChecked() && !bScreenShare && (mDocDataMng.getDocOpenCount()) > 0) {
			mDocViewMng.show();
		}

		if (mMatrixControl != null) {
			mDocViewMng.updateScreenInfo();
			int ScreenW = mDocViewMng.getScreenWidth();
			int ScreenH = mDocViewMng.getScreenHeight();
			mMatrixControl.setScreenInfo(ScreenW, ScreenH);
			mMatrixControl.getInitScale();
			mPageInfo.setVisibility(View.VISIBLE);
			// 全屏移动后距离对齐
			float[] curMatrix = mCurDocItem.getMatrix(); // 获取当前矩阵
			curMatrix = mMatrixControl.getTranslateForFullScreen(curMatrix);
			mCurDocItem.setMatrix(curMatrix); // 将其重新设置进去
			mDocViewMng.setImage(path);
			mDocViewMng.setMatrix(1);
			mDocViewMng.setPageInfo((mCurDocItem.getCurPage() + 1) + "/" + mCurDocItem.getPages());
		}
	}

	// 当前文件路径得到
	private String getCurDocPath() {
		// Page files are named download directory + file name + "_" + page index; page 2 gives the
		// suffix _2.
		if (mCurDocItem == null) {
			return null;
		}
		byte[] fileId = mCurDocItem.getFileID(); // 得到该文件的文件ID
		String fileIdName = DocUtils.getFileName(fileId);
		return DocUtils.DOWN_PATH_DATATEMP + fileIdName + "_" + mCurDocItem.getCurPage();
	}

	// 重新创建文档图片
	public void showReCreatDocImg(DocItem docItem) {
		// Makes docItem current, replays strokes or measures the page, then queues the page if its
		// file is missing, or re-centres the saved matrix and shows it.
		int currentPage = docItem.getCurPage();
		String currentName = docItem.getName();
		int totalPage = docItem.getTotalPage();
		byte[] fileID = docItem.getFileID();
		mCurDocItem = docItem;
		AsyncTask(currentPage);// 异步加载文档线程

		// 判断下载的图片是否存在
		boolean boolExist = IsExistPage(currentPage);
		if (!boolExist) {
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
			}
			mDocDownMng.insert(currentName, currentPage, totalPage, fileID);
		} else {
			float[] values = mCurDocItem.getMatrix(); // 获取当前页数的对应的矩阵移动量
			if (values != null) {
				if (mMatrixControl != null) {
					// 这个地方应该是根据当前的图片所在的位置进行移动
					PointF pf = mMatrixControl.getTranslate(values[Matrix.MSCALE_X]);
					values[Matrix.MTRANS_X] = pf.x;
					values[Matrix.MTRANS_Y] = pf.y;
					mCurDocItem.setMatrix(values);
				}
				showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE);
			}
		}

	}

	// 意味着可用的文档有多少
	public void docRadioEnable() {
		// Sets mDocShare from whether any document is open; with none, the document radio is
		// disabled and the frame hidden. docRadioDisEnable does exactly the same.
		if (0 >= mDocDataMng.getDocOpenCount()) {
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
			mDocShare = false;
			hideDocImg();
		} else {
			mDocShare = true;
		}
	}

	// 意味着可用的文档有多少
	public void docRadioDisEnable() {
		if (0 >= mDocDataMng.getDocOpenCount()) {
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
			mDocShare = false;
			hideDocImg();
		} else

		{
			mDocShare = true;
		}
	}

	// 隐藏文档
	public void hideDocImage() {
		// Acts only when no document is open: strokes and the sketch layer are cleared, and the
		// document radio and frame are turned off.
		if (0 >= mDocDataMng.getDocOpenCount()) {
			mSaveCanvasPathList.clear();
			sketchadview.clear();
			mDocShare = false;
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
			hideDocImg();
			if (this.getSpeakMan()) {
				UpdateToolBar();
			}
		}

	}

	// 这是选取文档库或文档详情的时候进行显示
	public void showSelectDocImg(List<DocItem> docList, int type, int position, int docType) {
		// type 0 clamps position to the last item (position 3 in a list of 3 becomes 2) and asks
		// the server to ExitOpenDoc that view in the background; type 1 uses position as given.
		// The item then becomes current and its page is shown or queued, as in showReCreatDocImg.
		if (0 >= mDocDataMng.getDocOpenCount()) {
			// 就是没选择文档的时候恢复原本界面
			mSaveCanvasPathList.clear();
			sketchadview.clear();
			mDocShare = false;
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
			hideDocImg();
			if (this.getSpeakMan()) {
				UpdateToolBar();
			}
		} else {
			// 如果有文档则未新添加的一个文档
			mDocShare = true;
			radioDocShare.setEnabled(true);
			radioDocShare.setChecked(true);
			DocItem docItem = null;
			if (type == 0) {
				if (position == docList.size()) {
					position = docList.size() - 1;
				}
				if (position > docList.size()) {
					position = docList.size() - 1;
				}
				docItem = docList.get(position);
				final int viewId = docItem.getViewId();
				if (!isDestory) {
					new AsyncTask<Void, Void, Void>() {

						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							if (!isDestory) {
								mDocShareManager.ExitOpenDoc(viewId, 1);
							}
							return null;
						}

						protected void onPostExecute(Void result) {
							isDestory = false;
						}
					}.execute();

				}
			} else if (type == 1) {
				docItem = docList.get(position);
			}
			// 与showReCreatDocImg相同的处理
			int currentPage = docItem.getCurPage();
			String currentName = docItem.getName();
			int totalPage = docItem.getTotalPage();
			byte[] fileID = docItem.getFileID();
			mCurDocItem = docItem;
			AsyncTask(currentPage);// 异步加载文档线程

			// 判断下载的图片是否存在
			boolean boolExist = IsExistPage(currentPage);
			if (!boolExist) {
				if (mDocDownMng == null) {
					mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
				}
				mDocDownMng.insert(currentName, currentPage, totalPage, fileID);
			} else {
				float[] values = mCurDocItem.getMatrix(); // 获取当前页数的对应的矩阵移动量
				if (values != null) {
					if (mMatrixControl != null) {
						// 这个地方应该是根据当前的图片所在的位置进行移动
						PointF pf = mMatrixControl.getTranslate(values[Matrix.MSCALE_X]);
						values[Matrix.MTRANS_X] = pf.x;
						values[Matrix.MTRANS_Y] = pf.y;
						mCurDocItem.setMatrix(values);
					}
					showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE);
				}
			}
		}

	}

	public int getDocMax() {
		return docMax;
	}

	// 初始化文档的数量
	public void setDocMax(int docMax) {
		this.docMax = docMax;
	}

	/**
	 * Only hides the frame; the bitmap and strokes are kept.
	 */
	private void hideDocImg() {
		mDocViewMng.hide();
	}

	/**
	 * Cancels only when strokes exist and a task is set; after cancelling it sleeps 100 ms on the
	 * calling thread before clearing the sketch layer.
	 */
	private void CanvasAsyncTaskCancel() {
		if (mSaveCanvasPathList != null && mSaveCanvasPathList.size() > 0 && canvasAsyncTask != null) {
			canvasAsyncTask.cancel(true);
			if (canvasAsyncTask.isCancelled()) {
				SystemClock.sleep(100); // 线程睡眠100ms
				sketchadview.clear();
			}
		}
	}

	/**
	 * Sizes the canvas from the page file, then replays sizes strokes in mode types for that view
	 * and page, but only if the file exists.
	 */
	private void drawCanvas(int mViewId, int currentPage, int sizes, int types) {
		String filePath = getCurDocPath();// 当前的文档路径
		createBitmap(filePath);
		if (isFileValid(filePath)) {
			canvasAsyncTask = new CanvasAsyncTask(mViewId, currentPage, types);
			canvasAsyncTask.execute(sizes);
		}
	}

	// 根据文档图片尺寸设置画布大小
	private void createBitmap(String filePath) {
		// The decoder reports "sample,width,height" as text, and the canvas takes that width and
		// height. A height of five or more screens is cut to four: with a 1000 px screen, 5200
		// gives 5200/1000 = 5, so 4000.
		if (mScreenH == 0 || mScreenW == 0) {
			WindowManager wm = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			mScreenW = display.getWidth();
			mScreenH = display.getHeight();
		}

		DecodeBmp.decodeSampledBitmapFromSdcardFile(filePath, mScreenW, mScreenH); // 得到压缩尺寸

		if (DecodeBmp.getInSampleSize() != null) {
			if (DecodeBmp.getInSampleSize().indexOf(",") > 0) {
				String[] SampleSize = DecodeBmp.getInSampleSize().split(",");
				inSampleSize = Integer.parseInt(SampleSize[0]);
				int imgW = Integer.parseInt(SampleSize[1]);
				int imgH = Integer.parseInt(SampleSize[2]);
				Log.w("tag", "imgW = " + imgW + ",imgH = " + imgH + ",imgH/mScreenH = " + (imgH / mScreenH) + ",inSampleSize = " + inSampleSize);
				if (imgH / mScreenH >= 5) {
					//一张图片相当于5个文档的高度就按4个测高度来处理
					imgH = mScreenH * 4;
				}
				// The canvas is resized when the width or the height differs from the last size set.
				if (docWidth != imgW || docHeigth != imgH) {
					spView.setCanvasSize(imgW, imgH, new Matrix());
					docWidth = imgW;
					docHeigth = imgH;
				}

			}
		}
		
		
	}

	/**
	 * Null or empty paths are false without touching the file system.
	 */
	private boolean isFileValid(String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		File fp = new File(path);
		return fp.exists();
	}

	/**
	 * Applies the grade's bit rate and tells the conference grade + 1, capped at 7. Before any
	 * window grade exists (mGrade < 0) it re-encodes directly; after that it goes through
	 * WndSizeChange.
	 */
	public void switchEncode(int grade) {
		int bitRate = mCameraParams.getBitRateByGrade(grade);
		mCameraParams.initByBitRate(bitRate);
		mediaManager.setSystemBitRate(bitRate);
		
		if(grade>6){
			grade = 6;
		}
		confManager.setBitRateGrade((byte)(grade+1));
		if (mCameraParams.mGrade < 0) {// 初次构造摄像头时会先设置码率，此时view还没有初始化，故需要判断一下是否已经有全局粒度了
			switchEncode(mCameraParams, mCameraParams.mMaxBitRate);
		} else {
			WndSizeChange(mCameraParams.mGrade);
		}
	}

	/**
	 * Only the presenter sends, and not after onDestroy; RequestTransmitData runs in an AsyncTask
	 * background thread.
	 */
	public void setLayoutView(final int Winmode, final int DisplayMode, final short[] mUserIds, final int size, final int bIsFullMode, final int wFullVideoID) {
		if (this.getSpeakMan() && isDestory == false) {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					confManager.RequestTransmitData(Winmode, DisplayMode, mUserIds, size, bIsFullMode, wFullVideoID);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * A nonzero result retries the document login after 500 ms, and each further failure does so
	 * again.
	 */
	private void loginCallback(int result) {
		if (result == 0) { // 登陆的结果是0时不处理
		} else { // 结果不是0则重新登陆
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mDocShareManager.Login(confManager.GetHandle());
				}
			}, 500);
		}
	}

	/**
	 * split with limit docCount keeps at most docCount names, and the last one takes the rest: "a
	 * b c" with 2 gives "a" and "b c". Page counts are fetched per index.
	 */
	private void getDocLibList(String docLibInfo, int docCount) {
		if (docCount > 0) {
			mDocDataMng.clearDocLib();
			String[] name = docLibInfo.split(" ", docCount); // docLibInfo的名称
			int[] pages = new int[docCount];
			for (int i = 0; i < docCount; i++) { // 通过索引方式
				pages[i] = mDocShareManager.GetFilePages(i); // 获取相对应的文档页数
			}
			mDocDataMng.addDocLib(name, pages);
		}
	}

	/**
	 * Refreshes the dialog lists, marks a document as shared, and adds the view's item to the open
	 * list; a missing name becomes a single space.
	 */
	private void createView(int viewID) {
		Log.i("docmng", "create view viewId=" + viewID);
		if (selectDocDialog != null) {
			selectDocDialog.refreshDoc();
			selectDocDialog.refreshLibDoc();
		}
		mDocShare = true;
		DocItem item = new DocItem();
		if (item != null) {
			mDocShareManager.ReadCreateViewInfo(item, viewID);
			Log.i("docmng", "name=" + item.getName() + " in create view");
			if (item.getName() == null) {
				item.setName(" ");
			}
			mDocDataMng.addDocOpen(item);
		} else {
			Log.e("docmng", "doc item is null in create view");
		}
	}

	// 每一次删掉一个文档对应的视图
	private void delView(int viewId) {
		// When the last open view goes, the document radio and frame are turned off; the current
		// item's matrix is cleaned whichever view was deleted.
		mDocDataMng.removeDocOpenByViewId(viewId);
		if (0 >= mDocDataMng.getDocOpenCount()) {
			mDocShare = false;
			radioDocShare.setEnabled(false);
			radioDocShare.setChecked(false);
			hideDocImg();
		}
		if (mCurDocItem != null) {
			mCurDocItem.cleanMatrix();
		}
		if (selectDocDialog != null) {
			selectDocDialog.refreshDoc();
			selectDocDialog.refreshLibDoc();
		}
		if (pd != null) {
			pd.cancel();
		}
	}

	// 切换到文档视图的指定页
	private void viewPage(int viewId, int pageIdx) {
		// Sets the page on the open item and re-centres its matrix, shows the file if present, and
		// queues the page for download either way. Nothing happens when the item has no saved
		// matrix; the loading dialog appears only on the data tab when the file is missing.
		DocItem item = mDocDataMng.findItemInDocOpenByViewId(viewId);
		if (item != null) {
			item.setCurPage(pageIdx);
			mCurDocItem = item;
			if (mCurDocItem != null) {
				float[] values = mCurDocItem.getMatrix(); // 获取当前页数的对应的矩阵移动量
				if (values != null) {
					if (mMatrixControl != null) {
						PointF pf = mMatrixControl.getTranslate(values[Matrix.MSCALE_X]);
						values[Matrix.MTRANS_X] = pf.x;
						values[Matrix.MTRANS_Y] = pf.y;
						mCurDocItem.setMatrix(values);
					}
					String filePath = getCurDocPath();
					if (isFileValid(filePath)) {
						Log.i("docmng", "file is exist in view page");
						showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE);
					}
					if (mDocDownMng == null) {
						mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
					}
					if (batBarData.isChecked() && !bScreenShare) {
						if (!isFileValid(filePath)) {
							pd.setTitle("加载数据...");
							pd.show();
							pd.setContentView(R.layout.refresh_loading_dialog);
						}
						radioDocShare.setChecked(true);
					}
					radioDocShare.setEnabled(true);
					mDocDownMng.insert(item.getName(), item.getCurPage(), item.getPages(), item.getFileID());
				}
			}
		}
	}

	// 点击更新对应的视图//更新视图结构
	private void activeView(int viewId) {
		// Makes the view's item current and shows its page with the DOC_TYPE_ACTIVE mode, queues
		// the page, and replays saved strokes when both strokes and the file exist.
		Log.i("docmng", "zzz active view viewId=" + viewId); 
		if (selectDocDialog != null) {
			selectDocDialog.refreshDoc();
			selectDocDialog.refreshLibDoc();
		}
		DocItem item = mDocDataMng.findItemInDocOpenByViewId(viewId);
		if (item == null) {
			mDocDataMng.findItemInDocOpenByViewId(viewId);
			Log.e("docmng", "do not find item active view");
		} else {
			mCurDocItem = item;
			String filePath = getCurDocPath();
			if (isFileValid(filePath)) {
				Log.i("docmng", "bmp is exist in active view");
				// Unlike viewPage, this passes DOC_TYPE_ACTIVE to showDocImg as the matrix mode.
				showDocImg(DocViewMng.DOC_TYPE_ACTIVE);
			} else {
				Log.i("docmng", "down bmp in active view");	
			}
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
			}
			if (batBarData.isChecked() && !bScreenShare) {
				if (!isFileValid(filePath)) {
					pd.setTitle("加载数据...");
					pd.show();
					pd.setContentView(R.layout.refresh_loading_dialog);
				} 
				radioDocShare.setChecked(true);
			}
			radioDocShare.setEnabled(true);
			mDocDownMng.insert(item.getName(), item.getCurPage(), item.getPages(), item.getFileID());

			if (mSaveCanvasPathList != null && mSaveCanvasPathList.size() > 0) {//画布保存路径
				if (canvasAsyncTask != null) {//canvasAsyncTask：绘画异步线程
					canvasAsyncTask.cancel(true);
					if (canvasAsyncTask.isCancelled()) {
						SystemClock.sleep(50);
						sketchadview.clear();
					}
				}
				if (isFileValid(filePath)) {  
					drawCanvas(viewId, item.getCurPage(), mSaveCanvasPathList.size(), 1);
				}
			}

		}
	}

	/* update view to DocDataMng when download thread inform mState. */
	/* pages is pages count */
	private void updateFileCnt(int pages, byte[] fileId) {
		// Records the page count for the file, then refreshes the page label of the current
		// document.
		if (mDocDataMng != null) {
			mDocDataMng.updateFileCnt(fileId, pages);
		}
		if (mDocViewMng != null && mCurDocItem != null) {
			mDocViewMng.setPageInfo((mCurDocItem.getCurPage() + 1) + "/" + mCurDocItem.getPages());
		}
	}

	// 显示需要展示的文档图片
	private void showDocImg(int docType) {
		// Cancels the loading dialog, shows the frame only on the data tab without a screen share,
		// then loads, fits and labels the page; the label is 1-based, so index 0 of 5 reads 1/5.
		String path = getCurDocPath(); // 更新路径文件
		if (path == null) {
			Log.e("docmng", "path is null in showDocImgd");
			return;
		}
		pd.cancel();
		if (batBarData.isChecked() && !bScreenShare && (mDocDataMng.getDocOpenCount()) > 0) {
			mDocViewMng.show();
		}
		mDocViewMng.updateScreenInfo(); // 更新屏幕信息
		mDocViewMng.setImage(path); // 设置图片大小
		mDocViewMng.setMatrix(docType); // 设置图片位置
		mDocViewMng.setPageInfo((mCurDocItem.getCurPage() + 1) + "/" + mCurDocItem.getPages());
	}

	// 显示自定义方向的图片
	private void showDocImg(int docType, int type) {
		// Same as showDocImg, but the image slides in: type 1 uses push_left_in, and other values
		// push_right_in.
		String path = getCurDocPath();
		if (path == null) {
			Log.e("docmng", "path is null in showDocImgd");
			return;
		}

		if (batBarData.isChecked() && !bScreenShare && (mDocDataMng.getDocOpenCount()) > 0) {
			mDocViewMng.show();
		}
		mDocViewMng.updateScreenInfo();
		mDocViewMng.setImageDiretion(path, type); // type通过方向
		mDocViewMng.setMatrix(docType);
		mDocViewMng.setPageInfo((mCurDocItem.getCurPage() + 1) + "/" + mCurDocItem.getPages());
	}

	/**
	 * Removes the saved strokes of the item at position after clearing the layer and cancelling
	 * replay.
	 */
	public void clearSaveCanvas(List<DocItem> docItems, int position) {
		// 下面将资源释放
		if (mSaveCanvasPathList == null) {
			mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
		}
		if (mSaveCanvasPathList.size() > 0 && mSaveCanvasPathList != null) {
			sketchadview.clear();
			CanvasAsyncTaskCancel();
			for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
				SaveCanvasPath clearAcp = mSaveCanvasPathList.get(i);
				if (clearAcp.getOpenDocId() == docItems.get(position).getViewId()) {// 如果等于文档库集合里的该文档的viewId
					mSaveCanvasPathList.remove(i);// 移除初始点信息的对象
					i--;
				}
			}
		}
	}

	/**
	 * Hides the bars and cancels the fade timer, refits a visible document, then lays out the
	 * video view for full screen.
	 */
	private void fullScreenDouble() {
		toolBar.setVisibility(View.INVISIBLE);
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		MediaManagerHandler.removeMessages(FADE_OUT);// 以下3行说明是全屏是无操作状态
		mIsFullScreen = true;
		if (mDocLayout.getVisibility() == View.VISIBLE) {
			showDocImgForFullScreen();
		}
		m_IsAddVideo = false;
		UpdateLayout(false);
	}

	/**
	 * Sends the video layout with the current window mode and IDs from the video tab, or an empty
	 * data layout from the data tab; only the presenter's calls reach setLayoutView's request.
	 */
	private void phoneIsFullRequestTransmitData(int bIsFullMode, int wFullVideoID) {
		if (batBarVideo.isChecked()) {
			setLayoutView(mWinModes, 2, mOpenVideoShort, openVideo.size(), bIsFullMode, wFullVideoID);
		} else if (batBarData.isChecked()) {
			if (userids == null) {
				userids = new short[0];
			}
			setLayoutView(0, 4, userids, 0, bIsFullMode, 0);
		}
	}

	/**
	 * Passes the audio-library choice straight to the media manager.
	 */
	public void switchPcAudioLib(int usePcAudioLib) {
		mediaManager.SwitchAudioLib(usePcAudioLib);
	}
	//视频质量
	class CameraPreviewParams
	{
		/**
		 * mGrade -1 marks that no window grade has been stored yet; switchEncode checks this.
		 */
		public CameraPreviewParams()
		{
			mGrade = -1;
			mRemoteNeedBitRate = 0;
		}
		
		/**
		 * Grades 0, 1, 3, 4 and 5 give 64k, 128k, 384k, 512k and 768k; 6 and 7 give 1024k; grade 2
		 * and any other value fall back to 256k.
		 */
		public int getBitRateByGrade(int grade)
		{
			int bitrate = 256 * 1000;
			switch(grade)
			{
			case 0:
				bitrate = 64 * 1000;
				break;
			case 1:
				bitrate = 128 * 1000;
				break;
			case 3:
				bitrate = 384 * 1000;
				break;
			case 4:
				bitrate = 512 * 1000;
				break;
			case 5:
				bitrate = 768 * 1000;
				break;
			case 6:
			case 7:
				bitrate = 1024 * 1000;
				break;
			}
			return bitrate;
		}
		
		/**
		 * Window grades 1 to 7 rise from 64k to 1024k, with 2 and 3 both 256k; 0 and any other
		 * value give 256k.
		 */
		public int getBitRateByWndSize(int wndSize)
		{
			int bitrate = 256 * 1000;
			switch(wndSize)
			{
			case 1:
				bitrate = 64 * 1000;
				break;
			case 2:
			case 3:
				bitrate = 256 * 1000;
				break;
			case 4:
				bitrate = 384 * 1000;
				break;
			case 5:
				bitrate = 512 * 1000;
				break;
			case 6:
				bitrate = 768 * 1000;
				break;
			case 7:
				bitrate = 1024 * 1000;
				break;
			}
			return bitrate;
		}
		
		/**
		 * Window grade last stored by WndSizeChange.
		 */
		public int mGrade;
		public int mRemoteNeedBitRate;	// 远程要求码流
		public int mCurBitRate;	// 当前码流
		
		public int mWidth;		// 采集宽度
		public int mHeight;
		public int mMaxBitRate;
		public int mFrameRate;
		public int mFrameInterval;
		public int mScaleWidth;	// 编码的宽度
		public int mScaleHeight;
		public boolean mUseHardware;
		/**
		 * Sets all capture and encoder fields at once, so getParam and initByBitRate fill an
		 * object in one call.
		 */
		private void setCameraParam(int mWidth, int mHeight, int mMaxBitRate,
				int mFrameRate, int mFrameInterval, int mScaleWidth,
				int mScaleHeight, boolean mUseHardware) {
			this.mWidth = mWidth;
			this.mHeight = mHeight;
			this.mMaxBitRate = mMaxBitRate;
			this.mFrameRate = mFrameRate;
			this.mFrameInterval = mFrameInterval;
			this.mScaleWidth = mScaleWidth;
			this.mScaleHeight = mScaleHeight;
			this.mUseHardware = mUseHardware;
		}
		// 根据固定码流计算设置
		public CameraPreviewParams getParam(int bitrate)
		{
			// Capture is 640x480 in every branch. Below 128k the encode size is 208x160 at 10 fps,
			// below 256k 208x160 at 15, below 512k 320x240 at 15, and below 768k 640x480 at 15.
			// From 768k it is 640x480 at 10 with interval 2 and the hardware flag set.
			CameraPreviewParams params = new CameraPreviewParams();
			if ((bitrate >= 64 * 1000 && bitrate < 128 * 1000) || bitrate < 64 * 1000)
			{
				params.setCameraParam(640, 480, bitrate, 10, 30, 208, 160, false);
			} else if (bitrate >= 128 * 1000 && bitrate < 256 * 1000) 
			{
				params.setCameraParam(640, 480, bitrate, 15, 30, 208, 160, false);
			} else if (bitrate >= 256 * 1000 && bitrate < 384 * 1000) {
				params.setCameraParam(640, 480, bitrate, 15, 30, 320, 240, false);
			} else if (bitrate >= 384 * 1000 && bitrate < 512 * 1000) {
				params.setCameraParam(640, 480, bitrate, 15, 30, 320, 240,
						false);
			} else if (bitrate >= 512 * 1000 && bitrate < 768 * 1000) {
				params.setCameraParam(640, 480, bitrate, 15, 30, 640, 480,
						false);
			} else if (bitrate >= 768 * 1000 && bitrate < 1024 * 1000) {
				params.setCameraParam(640, 480, bitrate, 10, 2, 640, 480, true);
			} else {
				params.setCameraParam(640, 480, bitrate, 10, 2, 640, 480, true);
			}
			
			return params;
		}
		// 根据码流设置本对象的参数
		public void initByBitRate(int bitrate)
		{

			// Applies the same table as getParam to this object.
			if ((bitrate >= 64 * 1000 && bitrate < 128 * 1000) || bitrate < 64 * 1000)
			{
				setCameraParam(640, 480, bitrate, 10, 30, 208, 160, false);
			} else if (bitrate >= 128 * 1000 && bitrate < 256 * 1000) 
			{
				setCameraParam(640, 480, bitrate, 15, 30, 208, 160, false);
			} else if (bitrate >= 256 * 1000 && bitrate < 384 * 1000) {
				setCameraParam(640, 480, bitrate, 15, 30, 320, 240, false);
			} else if (bitrate >= 384 * 1000 && bitrate < 512 * 1000) {
				setCameraParam(640, 480, bitrate, 15, 30, 320, 240,
						false);
			} else if (bitrate >= 512 * 1000 && bitrate < 768 * 1000) {
				setCameraParam(640, 480, bitrate, 15, 30, 640, 480,
						false);
			} else if (bitrate >= 768 * 1000 && bitrate < 1024 * 1000) {
				setCameraParam(640, 480, bitrate, 10, 2, 640, 480, true);
			} else {
				setCameraParam(640, 480, bitrate, 10, 2, 640, 480, true);
			}
		}
	}

	
	/**
	 * Maps a rate to the tier below it. For example, 300000 gives 256000, and 1024000 or more
	 * gives 1024000.
	 */
	private int getSupportBitRate(int bitRate)
	{
		// 支持64K 128K 256K 384K 512K 768K 1024K
		int supportBitRate = 64 * 1000;
		// A value on a tier boundary belongs to the higher tier: 128000 gives 128000.
		if (bitRate < 64 * 1000 || (bitRate >= 64*1000 && bitRate < 128 * 1000)) 
		{
			supportBitRate = 64 * 1000;
		}
		else if (bitRate >= 128 * 1000 && bitRate < 256 * 1000) 
		{
			supportBitRate = 128 * 1000;
		}
		else if (bitRate >= 256 * 1000 && bitRate < 384 * 1000) 
		{
			supportBitRate = 256 * 1000;
		}
		else if (bitRate >= 384 * 1000 && bitRate < 512 * 1000) 
		{
			supportBitRate = 384 * 1000;
		}
		else if (bitRate >= 512 * 1000 && bitRate < 768 * 1000) 
		{
			supportBitRate = 512 * 1000;
		}
		else if (bitRate >= 768 * 1000 && bitRate < 1024 * 1000) 
		{
			supportBitRate = 768 * 1000;
		}
		else
		{
			supportBitRate = 1024 * 1000;
		}
		return supportBitRate;
	}
	
	/**
	 * 根据传入的视频参数重新开始编码
	 */
	private void switchEncode(CameraPreviewParams params, int fecBitRate)
	{
		// Stops encoding, restarts FEC at fecBitRate, records the new rate as current, then
		// restarts encoding with the size, rate, frame rate, interval and hardware flag from
		// params.
		videoCaptureDevice.stopEncode();
		if(mediaManager != null)
		{
			mediaManager.CloseVideoFEC();
			mediaManager.OpenVideoFEC(fecBitRate);
		}
		
		mediaManager.setCurrentBitRate(params.mMaxBitRate);
		mCameraParams.mCurBitRate = params.mMaxBitRate;
		
		videoCaptureDevice.startEncode(params.mScaleWidth, params.mScaleHeight,
				params.mMaxBitRate, params.mFrameRate, params.mFrameInterval, params.mUseHardware);
	}
	
	/**
	 * A remote request: the rate is stored as mRemoteNeedBitRate and caps WndSizeChange until a
	 * quality change clears it.
	 */
	public void switchEncodeBitRate(int bitrate)
	{
		CameraPreviewParams params = new CameraPreviewParams();
		params.initByBitRate(bitrate);
		params.mMaxBitRate = bitrate;
		mCameraParams.mRemoteNeedBitRate = bitrate;
		switchEncode(params, bitrate);
	}
	
	
	/**
	 * In speech mode it returns false and also hides the local view. Otherwise it is true only on
	 * Jelly Bean or later, with a capture device that has a camera and no earlier capture failure.
	 */
	boolean hasVideo()
	{
		boolean isTure = false;
		if (!speechPatterns ) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && videoCaptureDevice != null
					&& videoCaptureDevice.NumberOfDevices() != 0
					&& bLocalVideo)
				isTure = true;
		} else {
			rLocalTextureView.setVisibility(View.GONE);
		
		}
		return isTure;
	}

	
	/**
	 * Opens the chosen camera, applies the saved quality grade, starts capture into the preview
	 * surface, and begins encoding when capture returns 0 or more. The result reflects only the
	 * open step and exceptions; a negative capture result skips encoding but still returns true.
	 */
	boolean StartCapture()
	{
	
		try {
			if(!videoCaptureDevice.Open(currentCameraIndex))
			{
				videoCaptureDevice.StopCapture();
				videoCaptureDevice.stopEncode();
				videoCaptureDevice.Close();
				return false;
			}
            int videoSize = mSharedPreferences.getInt("Quality", 1);
            Log.d(TAG, String.format("VideoSize=%d", videoSize));
			
			int ret;
			mCameraParams.mRemoteNeedBitRate = 0;	// 清空远程要求码流
            int bitRate = mCameraParams.getBitRateByGrade(videoSize);
            mCameraParams.initByBitRate(bitRate);
			mediaManager.setSystemBitRate(bitRate);
			ret = videoCaptureDevice.StartCapture(mCameraParams.mWidth, mCameraParams.mHeight, mLocalTextureView.getSurfaceTexture());
			if(ret >= 0)
			{
				switchEncode(videoSize);
			}
			return true;
		}
		catch(RuntimeException e)
		{
			return false;
		}
		catch(Throwable e)
		{
			return false;
		}
	}

	/**
	 * Releases the device and sets the field to null, so hasVideo and later capture calls see no
	 * device.
	 */
	void StopCatpure()
	{
		if(videoCaptureDevice != null)
		{
			videoCaptureDevice.StopCapture();
			videoCaptureDevice.stopEncode();
			videoCaptureDevice.Close();
			try {
				videoCaptureDevice.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			videoCaptureDevice = null;
		}
	}

	/**
	 * Unhooks both handlers and leaves the conference, stops downloads, finalizes the document,
	 * media and screen managers, stops capture, unregisters the headset receiver and finishes.
	 * Each released field is set to null.
	 */
	void Exit()
	{
		confManager.removeHandler(ConfManagerHandler);
		mediaManager.removeHandler(MediaManagerHandler);
		confManager.LogoutConf();
		
		if(mDocDownMng != null)
		{
			mDocDownMng.exitDownloadThread();
			mDocDownMng = null;
		}
		
		if(mDocShareManager != null)
		{
			try {
				mDocShareManager.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mDocShareManager = null;
		}
		if(mediaManager != null)
		{
			mediaManager.Logout();
			mediaManager.Close();
			try {
				mediaManager.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mediaManager = null;
		}
		
		StopCatpure();
		
		if (screenManager != null) {
			screenManager.Close();
			try {
				screenManager.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			screenManager = null;
		}

		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}

		finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Keeps the screen on while this screen is in the foreground.
		wakeLock.acquire();
		updateViewTitle();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		wakeLock.release();
		// Leaving the screen without finishing also exits the conference.
		if(!isFinishing())
		{
			Exit();
		}
	}
	@Override
    protected void onStop() {  
  
        // Saves the current call volume under "callVol" and restores the system volume that was
        // read in onCreate.
        m_IsPrivateChat = false;
        
        
        // 保存当前音量，并恢复先前的系统音量
        if(mSharedPreferences != null)
        {
        	mCulVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 

            mSharedPreferences.edit().putInt("callVol", mCulVol).commit(); 
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemVol, 0); 
  
        super.onStop();  
    }
	
	/**
	 * Compares the decoder's reported size with mDocBmp; isEqual becomes true only when both width
	 * and height differ.
	 */
	private void oldImgIsEqualBmp() {
		if(DecodeBmp.getInSampleSize() != null && DecodeBmp.getInSampleSize().indexOf(",") > 0)
	    {
	    	String SampleSize[] = DecodeBmp.getInSampleSize().split(",");
	    	inSampleSize = Integer.parseInt(SampleSize[0]);
	    	int imgW = Integer.parseInt(SampleSize[1]);
	    	int imgH = Integer.parseInt(SampleSize[2]);
	    	int bmpW = mDocBmp.getWidth();
	   	 	int bmpH = mDocBmp.getHeight(); 	
	   	 	mbmpWidth = bmpW; 
		   	mbmpHeight = bmpH;
	   	 	if(imgW != bmpW && imgH != bmpH)
	   	 	{
	   	 		isEqual = true;
	   	 	}
	   	 	else
	   	 	{
	   	 		isEqual = false;
	   	 	}
	    }
	}
	
	// 有保存的签字信息时重绘画布，否则加载当前文档页的图片
	private void AsyncTask(int curPage)
	{
		// The stroke list is created if needed; with strokes, any replay is cancelled and all are
		// replayed for this page, and without strokes only the canvas is sized from an existing
		// file.
		if (mSaveCanvasPathList == null) {
			mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
		}
		if (mSaveCanvasPathList != null && mSaveCanvasPathList.size() > 0) {
			saveFlag = false;
			CanvasAsyncTaskCancel();
			drawCanvas(mCurDocItem.getViewId(), curPage, mSaveCanvasPathList.size(), 1);
		} else {
			String filePath = getCurDocPath();
			if (isFileValid(filePath)) {
				createBitmap(filePath);
			}
		}
	}

	//退出登陆
	void Logout()
	{
		// Exit runs only on confirm, after both replay modes have been stopped.
		ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
    	dialog.setCancelable(true);
    	dialog.setLeftBtn(android.R.string.ok);
    	dialog.setRigthBtn(android.R.string.no);
    	dialog.setText("是否退出当前会议？");
    	dialog.setCallback(new ConfirmDialog.DialogCallback()
    	{    
			@Override
			public void cancel() {
				
			}

			@Override
			public void submit() {
				flag=false;
				saveFlag=true;
				Exit();
			}
		});
    	dialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press asks to leave instead of closing; repeated key events pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Logout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Replays strokes on the sketch view in the background. Type 1 walks mSaveCanvasPathList by
	 * index for params[0] items, while other types drain mLineItemList from the front. Only
	 * strokes that match the task's view and page are drawn.
	 */
	private class CanvasAsyncTask extends AsyncTask<Integer, Integer, String>
	{  
		 private  int viewId;
		 private  int currentPage;
		 private  int type;
		 private  Path path=new Path();
		public CanvasAsyncTask(int mViewId, int mcurrentPage, int mtype) {
			this.viewId=mViewId;
			this.currentPage=mcurrentPage;
			this.type=mtype;
		}
		
		@Override  
	    protected String doInBackground(Integer... params) {
			
			SaveCanvasPath mSaveCanvasPath=null;
			LineItem line=null;
			// For type 0 the step count is the live list size at start, not params[0].
			int k = params[0].intValue();
			if (type==1) {
				k=params[0].intValue();
			}else {
				k=mLineItemList.size();
			}
			int i=0;
            for (; i < k; i++) {  
                // 如果任务执行已经被取消  
                if (isCancelled()) {
                	mLineItemList.clear();
                	break;  
                }  
            	if(type==1)
            	{   
            		if(saveFlag){
            			break;
            		}
            		SwitchCanvas(i, mSaveCanvasPath);
            	}else{
            		if(!flag){
            			mLineItemList.clear();
            			break;
            		}
            		StartCanvas(i, line);
                }
            }  
            // Returns params[0] plus the steps run: 10 strokes all replayed give "20".
            return String.valueOf(params[0] + i);   
	    }  
		/**
		 * Takes the head of mLineItemList, draws it only if it matches this view and page, and
		 * removes it either way; a null head is just removed.
		 */
		private void StartCanvas(int i, LineItem line) {
			if (mLineItemList.size() > 0) {
            	line = mLineItemList.get(0);
				if (line == null) {
					mLineItemList.remove(0);
					
				} else {
					int docViewId = line.getViewId();
					int docCurrentPage = line.getLinePage();
					int startx = line.getStartx();
					int starty = line.getStarty();
					int stopX = line.getStopx();
					int stopY = line.getStopy();
					String textName = line.getTextName();
					int types = line.getTypes();
					int MoveType = line.getSizes();  
					if (viewId==docViewId && currentPage==docCurrentPage) {
						sketchadview.DeawView(textName, types, startx, starty, stopX, stopY,MoveType,path);  
					}
					mLineItemList.remove(0);
				}
            }
		}
		/**
		 * Draws saved stroke i only if it matches this view and page; an index past the list does
		 * nothing.
		 */
		private void SwitchCanvas(int i, SaveCanvasPath mSaveCanvasPath) {
			if (i < mSaveCanvasPathList.size()) {  
            	mSaveCanvasPath = mSaveCanvasPathList.get(i);
				if (mSaveCanvasPath != null) {
					int types = mSaveCanvasPath.getTypes();
					int docViewId = mSaveCanvasPath.getOpenDocId();
					int currentPage = mSaveCanvasPath.getLinePages();
					int MoveType = mSaveCanvasPath.getMoveType();
					if (viewId==docViewId && this.currentPage==currentPage)   {  //相同则根据方法绘制 
						int startx = mSaveCanvasPath.getStartX();
						int starty = mSaveCanvasPath.getStartY();
						int stopX = mSaveCanvasPath.getStopX();
						int stopY = mSaveCanvasPath.getStopY();
						String textName=mSaveCanvasPath.getTextName();
						sketchadview.DeawView(textName,types, startx, starty, stopX, stopY,MoveType,path);  
					}
					
				}
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			// Only a full replay clears the layer first; a live replay adds to what is drawn.
			if (type==1) {
				sketchadview.clear();
			}
			super.onPreExecute();
		}
		
		//在publishProgress()被调用以后执行，publishProgress()用于更新进度
        protected void onProgressUpdate(Integer... progresses){  
            super.onProgressUpdate(progresses);  
        }  
        
		//在doBackground()执行完成后，onPostExecute()方法将被UI线程调用
        protected void onPostExecute(String result){  
        	// Redraws the sketch view and sets the shared task field back to null.
        	sketchadview.invalidate();
        	canvasAsyncTask=null;
            super.onPostExecute(result);  
        }  
    }

    /**
     * False when the file name is empty or the page file is absent.
     */
    private boolean IsExistPage(int page)
	{
		byte[] fileId = mCurDocItem.getFileID();
		String pagePath = null;
		String fileName = DocUtils.getFileName(fileId);
		if (!fileName.isEmpty()) {
			pagePath = DocUtils.DOWN_PATH_DATATEMP + fileName + "_" + page;
		}
		return pagePath == null ?  false : isFileValid(pagePath);
	    
	}
    /**
     * Shows a document page in the sketch view: setImage decodes the file, setMatrix fits it to
     * the screen, and setPageInfo labels it.
     */
    private class DocViewMng {
        /**
         * Modes passed to setMatrix; in its body both values go through the same steps.
         */
        public static final int DOC_TYPE_NEXT_PAGE = 0;// 下页
        public static final int DOC_TYPE_ACTIVE = 1;

        private FrameLayout mFrameLayout;
        private TextView mPageInfo;
        private ImageView mImageView;

        public DocViewMng(FrameLayout flayout, TextView tv, ImageView imgView, SketchpadView Sketchpad) {
            mFrameLayout = flayout;
            mPageInfo = tv;
            mImageView = imgView;
            spView = Sketchpad;
        }

        public void show() {
            // Shows the frame only from INVISIBLE, so a frame that is GONE stays hidden.
            if (View.INVISIBLE == mFrameLayout.getVisibility()) {
                mFrameLayout.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            mFrameLayout.setVisibility(View.INVISIBLE);
        }

        private Bitmap bmp;
        /**
         * Recycles the previous background and puts the black background resource in place of the
         * page.
         */
        public void hideColor() {
            if (null != bmp && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
                System.gc();
            }
            Resources res = getResources();
            if (null == bmp) {
                bmp = BitmapFactory.decodeResource(res, R.drawable.blackbg);
            }
            spView.setImageBitmap(bmp);
        }
        
        public void setImage(Drawable draw) {
            spView.setImageDrawable(draw);
        }
        
        /**
         * The old bitmap's size is kept in mWidth and mHeight before it is recycled; if decoding
         * fails, a blank RGB_565 bitmap of that size is shown.
         */
        public void setImage(String filePath) {
            if (mDocBmp != null && !mDocBmp.isRecycled()) {
            	mWidth = mDocBmp.getWidth();
            	mHeight = mDocBmp.getHeight();
                mDocBmp.recycle();
                System.gc();
            }

            mDocBmp = DecodeBmp.decodeSampledBitmapFromSdcardFile(filePath, mScreenW, mScreenH);
            if (mDocBmp == null) {
            	mDocBmp =Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            	Log.e("docmng", "set image fail=====================");
            }

            spView.setImageBitmap(mDocBmp);
        }
       
        public void setImageDiretion(String filePath,int type) {
            if (mDocBmp != null && !mDocBmp.isRecycled()) {
            	mWidth = mDocBmp.getWidth();
            	mHeight = mDocBmp.getHeight();
                mDocBmp.recycle();
                System.gc();
            }
           
            mDocBmp = DecodeBmp.decodeSampledBitmapFromSdcardFile(filePath, mScreenW, mScreenH);
            if (mDocBmp == null) {
            	mDocBmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            	Log.e("docmng", "set image Diretion fail=====================");
            }
            
            spView.setImageBitmap(mDocBmp);
            if (type==1) {
				spView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.push_left_in));
			}else {
				spView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_right_in));
			}
        }
        
        /**
         * Refreshes mScreenW and mScreenH from the display; getScreenWidth and getScreenHeight
         * return the full display size.
         */
        public void updateScreenInfo() {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            mScreenW = display.getWidth();
            mScreenH = display.getHeight();
            int screenW = mScreenW;
            int ScreenH = mScreenH;

            if (!mIsFullScreen) {
                ScreenH -= (topBar.getHeight() + bottomBar.getHeight());
            }
        }
        public int getScreenWidth() {
            return mScreenW;
        }
        
        public int getScreenHeight () {
        	return mScreenH;
        }
        /**
         * Builds a new MatrixControl for the usable area and bitmap. When the bitmap size changes,
         * or no control existed, or the saved scale is 0, the fitted matrix replaces the item's
         * matrix. The page is then scaled, centred across, and centred down only when it fits:
         * screen 1000, bitmap 800 at scale 1 gives transy 100.
         */
        public void setMatrix(int docType) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            mScreenW = display.getWidth();
            mScreenH = display.getHeight();
            int ScreenW = mScreenW;
            int ScreenH = mScreenH;

            if (!mIsFullScreen) {
                ScreenH -= (topBar.getHeight() + bottomBar.getHeight());
            }
            
            int bmpW = mDocBmp.getWidth();
            int bmpH = mDocBmp.getHeight();
            oldImgIsEqualBmp();
            boolean needInit = false;
            if(mMatrixControl == null)
            {
                needInit = true;
            }
            else
            {
                float oldBmpW = mMatrixControl.getBmpWidth();
                float oldBmpH = mMatrixControl.getBmpHeight();
                if(oldBmpW != bmpW || oldBmpH != bmpH)
                {
                    needInit = true;
                }
            }
            mMatrixControl = new MatrixControl(0, 0, ScreenW, ScreenH, bmpW, bmpH);
            float[] values = mMatrixControl.getInitScale();
            if (needInit) {
            	// 新的页面尺寸: 保存适配比例, 不再沿用上一尺寸的缩放
            	mCurDocItem.setMatrix(values);
            }
            float[] curMatrix = mCurDocItem.getMatrix();
            
            float scale = curMatrix[0];
            
            if (docType == DocViewMng.DOC_TYPE_NEXT_PAGE) {
            	if(!needInit){
                	if(0.0f == scale){
    					mCurDocItem.setMatrix(values);
                	}else{ 
                		values = curMatrix;
                	}
                }
			}else {
                if (!needInit) {
            		if(0.0f == scale){
    					mCurDocItem.setMatrix(values);
            		}else {
            			values = curMatrix;
    				}
                }
			}

            Matrix matrix = new Matrix();
            float transx = 0.0f;
            float transy = 0.0f;

            float scaleh = bmpH * values[Matrix.MSCALE_Y];

            if (ScreenH >= scaleh) {
                transy = ((ScreenH - (bmpH * values[Matrix.MSCALE_Y])) / 2);
            }
            transx = (ScreenW - (bmpW * values[Matrix.MSCALE_X])) / 2;

            matrix.postScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
            matrix.postTranslate(transx, transy);
            spView.setImageMatrix(matrix);
        }

        /**
         * Makes the label visible whenever it is set.
         */
        public void setPageInfo(String pageInfo) {
            mPageInfo.setVisibility(View.VISIBLE);
            mPageInfo.setText(pageInfo);
        }
    }

	/**
	 * Handles pan, pinch and swipe paging on the page. A double-tap enters full screen; one finger
	 * drags, two fingers zoom around the screen centre, and on release a horizontal swipe over 250
	 * px turns the page.
	 */
	private final class TouchListener implements View.OnTouchListener {
		private int mode = 0;
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private static final int MODE_DRAW = 3;
		private PointF startPoint = new PointF();
		private PointF midPoint;
		private float startDis;
		private Matrix matrix = new Matrix();
		private Matrix currentMatrix = new Matrix();
		private PointF mBeginPoint = new PointF();
		private long mBeginTime;
		private float mLastX;
		private float mLastY;
		private int distance = 0;
		private PointF mDragPoint = new PointF();
		DragViews drag = new DragViews();
		private boolean isUp;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A double-tap returns false after entering full screen; if already in full screen
				// it only returns false.
				if (drag.doubleClickTime(System.currentTimeMillis()) && !isDouble) {
					if (!mIsFullScreen) {//非全屏时双击进入全屏
						toolBar.setVisibility(View.INVISIBLE);
						topBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						MediaManagerHandler
								.removeMessages(FADE_OUT);
						mIsFullScreen = true;
						if (mDocLayout.getVisibility() == View.VISIBLE) {
							showDocImgForFullScreen();
						}
							m_IsAddVideo=false;
							UpdateLayout(false);
							isClick=true;
						phoneIsFullRequestTransmitData(1,0);
					} 
					return false;
				} else {
					isDouble = false;
					mode = MODE_DRAG;
					currentMatrix.set(sketchadview.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					mBeginTime = System.currentTimeMillis();
					mBeginPoint.set(event.getX(), event.getY());
					matrix.set(currentMatrix);

					sketchadview.setImageMatrix(matrix);
					
					mDragPoint.set(event.getX(), event.getY());
					return true;
				}
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE_ZOOM;
				startDis = distance(event);
				// Pinch setup takes place only when the fingers are more than 10 px apart.
				if (startDis > 10f) {
					midPoint = mid(event);
					currentMatrix.set(sketchadview.getImageMatrix());
				}
				sketchadview.setImageMatrix(matrix);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				float dx = event.getX() - mBeginPoint.x;
				float dy = event.getY() - mBeginPoint.y;
				// When docIsFull is true, a page turn needs getIsFull, isUp set by an earlier such
				// release, and a swipe over 250 px; zooming clears isUp.
				if (mode == MODE_DRAG) {
					float distance = FloatMath.sqrt(dx * dx);
					if (mMatrixControl != null) {
						if (mMatrixControl.docIsFull(matrix)) {
							if (mMatrixControl.getIsFull()) {
								if (isUp) {
									if (distance > 250) {
										matrixTop();
										// A swipe to the left (dx < 0) goes to the next page, and
										// to the right to the previous one.
										if (dx < 0) {
											rightPage();	
										}else if (dx > 0) {
											leftPage();
										}	
									}	
								}	
								isUp = true;
							}
							mode = 0;
							return false;
						}
						// Swiping right on the first page or left on the last page only snaps the
						// page back horizontally.
						if ((mCurDocItem.getCurPage() == 0 && dx >= 0)
								|| (mCurDocItem.getCurPage() + 1 == mCurDocItem.getTotalPage() && dx <= 0)) {
							PointF pf = mMatrixControl.getTranslate(matrix);
							matrix.postTranslate(pf.x, 0);
							sketchadview.setImageMatrix(matrix);
						}else {
							if (distance > 250) {
								matrixTop();
								if (dx < 0) {
									rightPage();	
								}else if (dx > 0) {
									leftPage();
								}	
								mode = 0;
								return true;	
							}
							PointF pf = mMatrixControl.getTranslate(matrix);
							matrix.postTranslate(pf.x, 0);
							sketchadview.setImageMatrix(matrix);
						}	
						return false;
					}
				} else if (mode == MODE_ZOOM) {
					if (mMatrixControl != null) {
						// The corrected zoom matrix is saved on the item, so later pages and
						// refits start from it.
						float[] values = mMatrixControl.getScaleByUpEvent(matrix);
						matrix.setValues(values);
						sketchadview.setImageMatrix(matrix);
						mCurDocItem.setMatrix(values);
					}
					mode = 0;
					return true;
				} else {
					mode = 0;

					// A release within 30 px in both directions counts as a tap and returns false.
					if (dx > -30 && dx < 30 && dy > -30 && dy < 30) {
						return false;
					}
				}
				sketchadview.setImageMatrix(matrix);
				return false;
			case MotionEvent.ACTION_MOVE:
				dx = event.getX() - mBeginPoint.x;
				dy = event.getY() - mBeginPoint.y;
				if (FloatMath.sqrt(dx * dx + dy * dy) > 30f) {
					isDouble = true;
				}
				if (mode == MODE_DRAG) {
					float moveX = event.getX() - mDragPoint.x;
					float moveY = event.getY() - mDragPoint.y;
					if (mMatrixControl != null) {
						if (mMatrixControl.docIsFull(matrix)) {
							PointF pf = mMatrixControl.getTranslate(moveX, moveY, matrix);
							matrix.postTranslate(pf.x, pf.y);
							mDragPoint.set(event.getX(), event.getY());
						}else {
							// Users without rights from getAuthorityManagement can only scroll
							// vertically while the page does not fill the screen.
							if (getAuthorityManagement()) {//判断是否为主讲
								PointF pf = mMatrixControl.getTranslate(moveX, moveY, matrix);
								matrix.postTranslate(pf.x, pf.y);
								mDragPoint.set(event.getX(), event.getY());
							}else {
								PointF pf = mMatrixControl.getTranslate(0, moveY, matrix);
								matrix.postTranslate(0, pf.y);
								mDragPoint.set(0, event.getY());
							}
							
						}
					}
				} else if (mode == MODE_ZOOM) {

					isUp = false;
					float endDis = distance(event);
					if (endDis > 10f) {
						// Scale is the distance ratio between moves: 200 px to 220 px gives 1.1.
						// startDis then resets, so the ratios multiply move by move.
						float scale = endDis / startDis;

						if (mMatrixControl != null) {
							PointF pf = mMatrixControl.getScreenMidPoint();
							PointF pf1 = mMatrixControl.getTranslate(matrix);
							matrix.postTranslate(pf1.x, pf1.y);
							matrix.postScale(scale, scale, pf.x, pf.y);
						}
						startDis = distance(event);

					}
				}

				sketchadview.setImageMatrix(matrix);
				return true;
			}
			return true;
		}
		
		private void matrixTop() {//按当前缩放比例重新计算文档的平移
            float[] values = mCurDocItem.getMatrix();
            if(values != null){
                // Recomputes the translation from the saved scale through MatrixControl, so the
                // page starts aligned after a turn.
                PointF pf = mMatrixControl.getTranslate(values[Matrix.MSCALE_X]);
                values[Matrix.MTRANS_X] = pf.x;
                values[Matrix.MTRANS_Y] = pf.y;
                
                mCurDocItem.setMatrix(values);
            }
        }

		/**
		 * Needs the rights from getAuthorityManagement. It steps back one page, shows it with
		 * slide type 0, shows the loading dialog if the file is missing, replays strokes, and asks
		 * the server for pages in the background.
		 */
		private void leftPage() {
			if (!getAuthorityManagement()) {
				showError("需要申请主讲权限才可翻页");
			} else {
				if (mCurDocItem != null) {
					if (mCurDocItem.getPages() > 1) {
						int curPage = mCurDocItem.getCurPage();
						if (curPage > 0) {
							curPage--;
							mCurDocItem.setCurPage(curPage);
							showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE, 0);
							// 加载数据
							PageLoading(curPage);
							AsyncTask(curPage);
							flipPage(curPage, 0);
						}
					}
				}
			}	
		}
		
		/**
		 * Runs PerformPage on an AsyncTask background thread unless onDestroy has run.
		 */
		private void flipPage(final int curpages,final int type) {
			if (!isDestory) {
				new AsyncTask<Void, Void, Void>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						@Override
						protected Void doInBackground(Void... params) {
							PerformPage(curpages,type);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
						}
					}.execute();
			}
			
		}
		
		/**
		 * Asks the share manager for pages around curPage, then checks the page two steps further
		 * in the swipe direction; if that file is missing, curPage is queued. Example: turning
		 * right onto page 5 checks page 7 and queues page 5.
		 */
		private void PerformPage(int curPage, int type) {
			mDocShareManager.GetNextPages(mCurDocItem.getViewId(), curPage);
			int currentPage = 0;
			if (type == 0) {
				currentPage = curPage - 2;
			} else if (type == 1) {
				currentPage = curPage + 2;
			}
			boolean boolExist = IsExistPage(currentPage);
			if (!boolExist) {
				// 开启文件下载队列
				if (null == mDocDownMng) {
					mDocDownMng = new DocDownMng(mDocDownCallback,
							mDocServerIsNull, MainActivity.this);
				}
				mDocDownMng.insert(mCurDocItem.getName(), curPage,
						mCurDocItem.getPages(), mCurDocItem.getFileID());
			}
		}
		
	    /**
	     * Same as leftPage, but forward, guarded by the last page index and using slide type 1.
	     */
	    private void rightPage() {
		if (!getAuthorityManagement()) {
			showError("需要申请主讲权限才可翻页");
		} else {
			if (mCurDocItem != null) {
				if (mCurDocItem.getPages() > 1) {
					int curPage = mCurDocItem.getCurPage();
					if (curPage < mCurDocItem.getPages() - 1) {
						curPage++;
						mCurDocItem.setCurPage(curPage);
						showDocImg(DocViewMng.DOC_TYPE_NEXT_PAGE, 1);
						// 加载数据
						PageLoading(curPage);
						AsyncTask(curPage);
						flipPage(curPage, 1);
					}
				}
			}
		}
	}
		
		/**
		 * Shows the loading dialog only when the page file is missing; showDocImg cancels it when
		 * the page arrives.
		 */
		private void PageLoading(int curPage) {
			boolean boolExist = IsExistPage(curPage);
			if (!boolExist) {
				pd.setTitle("加载数据...");
				pd.show();
				pd.setContentView(R.layout.refresh_loading_dialog);
			}
		}

		/**
		 * Distance between the first two pointers: 3 px by 4 px gives 5.
		 */
		private float distance(MotionEvent event) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			return FloatMath.sqrt(dx * dx + dy * dy);
		}

		/**
		 * Midpoint between the first two pointers.
		 */
		private PointF mid(MotionEvent event) {
			float midx = (event.getX(1) + event.getX(0)) / 2;
			float midy = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midx, midy);
		}

	}
}
