package com.welrobex.meeting;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.ralritia.DocDownMng;
import com.ralritia.DocItem;
import com.ralritia.DocUtils;
import com.ralritia.LineItem;
import com.ralritia.SaveCanvasPath;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.sdk.MediaShareManager;
import com.welrobex.meeting.view.SketchpadView;
import com.util.bmp.DecodeBmp;
import com.video.core.LocalTextureView;
import com.video.core.VideoCaptureDevice;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
{
	/**
	 * 文档共享状态时使用
	 */
	DocShareManager mDocShareManager;
	
	/**
	 * 先前的系统音量大小
	 */
	private int mSystemVol = 0;
	/**
	 * 现在的系统音量大小
	 */
	private int mCulVol = 0;
	
    private boolean m_IsPrivateChat;//是否私聊
    
	PowerManager.WakeLock wakeLock = null;
	ConfManager confManager = ConfManager.shareInstance();
	MediaManager mediaManager = null;
	MediaShareManager screenManager = new MediaShareManager();
	VideoCaptureDevice videoCaptureDevice = null;
	boolean bLocalVideo = true;
	int currentCameraIndex = 0;
    private AudioManager mAudioManager = null;
    private HeadsetPlugReceiver headsetPlugReceiver;// 插孔插拔广播监听器

	private DocDownMng mDocDownMng = null;
    private SharedPreferences mSharedPreferences;
    public DocItem mCurDocItem;
	//视频质量
	class CameraPreviewParams
	{
		public CameraPreviewParams()
		{
			mGrade = -1;
			mRemoteNeedBitRate = 0;
		}
		
		/**
		 * Grade 2 and any unlisted grade fall through to 256 kbps. Grades 6 and 7 both give 1024
		 * kbps.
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
		 * Window sizes 2, 3 and any unlisted size give 256 kbps. Size 1 gives the lowest rate, 64
		 * kbps.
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
			CameraPreviewParams params = new CameraPreviewParams();
			// Rates below 64 kbps share the lowest tier. From 768 kbps up, the hardware encoder is
			// used with a frame interval of 2.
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
	
	private CameraPreviewParams mCameraParams = new CameraPreviewParams();
	
	private LocalTextureView mLocalTextureView;
	private RelativeLayout rLocalTextureView;
	
	private List<SaveCanvasPath> mSaveCanvasPathList;  //保存签字信息，用于切换显示
	private ArrayList<LineItem> mLineItemList;		    //保存所有签字信息，用于接收数据显示
	//保存转码图片 
	private Bitmap mDocBmp;
	
	private boolean saveFlag;
	private boolean flag=false;
	private CanvasAsyncTask canvasAsyncTask;
	private SketchpadView sketchadview;
	public boolean speechPatterns;
	public int mbmpWidth = 0;
	public int mbmpHeight = 0;
	public boolean isEqual = false;
	public int inSampleSize = 1;

	
	/**
	 * Maps a rate to the tier below it. For example, 300000 gives 256000, and anything above
	 * 1024000 gives 1024000.
	 */
	private int getSupportBitRate(int bitRate)
	{
		// 支持64K 128K 256K 384K 512K 768K 1024K
		int supportBitRate = 64 * 1000;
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
		else if (bitRate >= 768 * 1000 && bitRate <= 1024 * 1000) 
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
		// The encoder is stopped before FEC is reopened and the rate changed, so the restart below
		// takes the new settings.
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
	 * Records the rate as the remote request and also uses it as the FEC rate.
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
	 * Video needs API 16 or later, at least one capture device, local video turned on and speech
	 * mode off. In speech mode this also hides the local preview.
	 */
	boolean hasVideo()
	{
		boolean isTure = false;
		if (!speechPatterns ) {
			if (Build.VERSION.SDK_INT >= 16 && videoCaptureDevice != null
					&& videoCaptureDevice.NumberOfDevices() != 0
					&& bLocalVideo)
				isTure = true;
		} else {
			rLocalTextureView.setVisibility(View.GONE);
		
		}
		return isTure;
	}

	
	boolean StartCapture()
	{
	
		try {
			// When open fails, capture, encoding and the device are all torn down, so nothing is
			// left half open.
			if(!videoCaptureDevice.Open(currentCameraIndex))
			{
				videoCaptureDevice.StopCapture();
				videoCaptureDevice.stopEncode();
				videoCaptureDevice.Close();
				return false;
			}
            // With no saved "Quality" the grade is 1, which is 128 kbps.
            int videoSize = mSharedPreferences.getInt("Quality", 1);
            Log.d("MainActivity", String.format("VideoSize=%d", videoSize));
			
			int ret;
			mCameraParams.mRemoteNeedBitRate = 0;	// 清空远程要求码流
            int bitRate = mCameraParams.getBitRateByGrade(videoSize);
            mCameraParams.initByBitRate(bitRate);
			mediaManager.setSystemBitRate(bitRate);
			ret = videoCaptureDevice.StartCapture(mCameraParams.mWidth, mCameraParams.mHeight, mLocalTextureView.getSurfaceTexture());
			// A negative capture result only skips encoding. The method still returns true.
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
	 * Runs in the order stop capture, stop encode, close, then finalize. The field is set to null
	 * so a second call does nothing.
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

	void Exit()
	{
		// The handlers are detached before logout, so this activity gets no more messages from
		// either manager while teardown runs.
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
		wakeLock.acquire();
		updateViewTitle();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// This release pairs with the acquire in onResume.
		wakeLock.release();
		// Leaving the screen without finishing, for example going to the background, ends the
		// meeting.
		if(!isFinishing())
		{
			Exit();
		}
	}
	@Override
    protected void onStop() {  
  
        m_IsPrivateChat = false;
        
        
        // 保存当前音量，并恢复先前的系统音量
        if(mSharedPreferences != null)
        {
        	// The meeting volume is saved under "callVol", then the volume from before the meeting
        	// is put back.
        	mCulVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 

            mSharedPreferences.edit().putInt("callVol", mCulVol).commit(); 
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSystemVol, 0); 
  
        super.onStop();  
    }
	
	private void oldImgIsEqualBmp() {
		// Expects "sample,width,height". The comma must not come first, and there must be at least
		// three fields.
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
	   	 	// isEqual is true only when both width and height differ. For example, "2,1600,1200"
	   	 	// with an 800x600 bitmap sets inSampleSize 2 and isEqual true.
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
		if (mSaveCanvasPathList == null) {
			mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
		}
		if (mSaveCanvasPathList != null && mSaveCanvasPathList.size() > 0) {
			// saveFlag is cleared so the replay loop is not stopped at once. Any running task is
			// cancelled before the new one starts.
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
				// Clearing flag stops live line drawing. Setting saveFlag stops a saved-path
				// replay before the meeting is left.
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
		// A repeat count of 0 means holding Back opens only one dialog. Returning true keeps the
		// activity from closing right away.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Logout();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Type 1 replays params[0] saved paths. Any other type draws the received lines. Every stroke
	 * shares one Path.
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
			int k = params[0].intValue();
			if (type==1) {
				k=params[0].intValue();
			}else {
				// For live lines the count is the list size when the task starts, not the value
				// passed in.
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
            // The result is the start value plus the number of steps actually run.
            return String.valueOf(params[0] + i);   
	    }  
		/**
		 * Always takes the head of the list, whatever i is. Lines for another view or page, and
		 * null entries, are removed without being drawn.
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
		 * Takes the path at index i. Only paths for this task's view and page are drawn.
		 */
		private void SwitchCanvas(int i, SaveCanvasPath mSaveCanvasPath) {
			if ((mSaveCanvasPathList.size() > 0 ||i >= mSaveCanvasPathList.size())) {  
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
			// Only a replay clears the pad. Live lines are drawn on top of what is already there.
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
        	sketchadview.invalidate();
        	// Clearing the field shows that no task is running any more.
        	canvasAsyncTask=null;
            super.onPostExecute(result);  
        }  
    }

    private boolean IsExistPage(int page)
	{
		byte[] fieldid = mCurDocItem.getFileID();
		String field = null;
		String fieldName = DocUtils.getFileName(fieldid);
		// An empty file name means the page is treated as missing. Otherwise the page file is the
		// name plus "_" and the page number.
		if (!fieldName.isEmpty()) {
			field = "/sdcard/wsmeeting/datatemp/" + fieldName + "_" + page;
		}
		return field == null ?  false : isFileValid(field);
	    
	}
}
