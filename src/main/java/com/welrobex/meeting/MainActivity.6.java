package com.welrobex.meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.ralritia.DocDataMng;
import com.ralritia.DocDownMng;
import com.ralritia.DocItem;
import com.ralritia.DocUtils;
import com.ralritia.MatrixControl;
import com.ralritia.SaveCanvasPath;
import com.ralritia.SelectDocDir;
import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.MediaManager;
import com.welrobex.meeting.view.SketchpadView;
import com.util.bmp.DecodeBmp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Conference screen: switches between the video view and the data view (document, screen or media
 * share), and drives document page display, page download, sketch replay and encoder settings.
 */
public class MainActivity extends BaseActivity {

	ConfManager confManager = ConfManager.shareInstance();
	DocShareManager mDocShareManager;
	MediaManager mediaManager = null;

	View bottomBar, topBar, toolBar;
	CheckBox batBarData, batBarVideo;
	RadioButton radioDocShare, radioScreenShare, radioMediaShare;
	ProgressDialog pd;

	// 会议类型
	boolean bMediaShare = false;
	boolean bScreenShare = false;

	// 参数文档的数量
	private int docMax;
	private FrameLayout mDocLayout;

	private SelectDocDir selectDocDialog;
	private TextView mPageInfo;
	private SketchpadView spView;
	private SketchpadView sketchadview;

	private boolean isDestory;
	private boolean mDocShare;

	private short[] userids;
	private boolean m_IsAddVideo = false;
	private HashSet<Integer> openVideo = new HashSet<Integer>();
	private int mWinModes = 0;
	private short[] mOpenVideoShort = new short[37];
	public boolean mIsFullScreen = false;

	private DocDownMng mDocDownMng = null;
	// 关联视图视窗
	private DocViewMng mDocViewMng;
	private int docWidth = 0;
	private int docHeigth = 0;

	private List<SaveCanvasPath> mSaveCanvasPathList;
	public DocItem mCurDocItem;
	private int mScreenW = 0;
	private int mScreenH = 0;
	public int inSampleSize = 1;
	private MatrixControl mMatrixControl = null;

	private DocDataMng mDocDataMng = DocDataMng.getInstance();
	private CameraPreviewParams mCameraParams = new CameraPreviewParams();
	
	/**
	 * Each share radio is enabled only while its share is active, and unchecked otherwise. The
	 * first active share is then checked in priority order: document, media, screen.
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
	
		// With no share active the video view is shown; otherwise the data view is shown.
		if (!mDocShare && !bMediaShare && !bScreenShare) {
			SwitchVideoView();
		} else {
			SwitchDataView();
		}
		
		
	}
	// 更新全屏时缩放的文档
	private void showDocImgForFullScreen() {
		// Returns before touching mCurDocItem when no document is open.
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
			// The stored translation is realigned for full-screen size and written back, so the
			// following setMatrix(1) uses it.
			curMatrix = mMatrixControl.getTranslateForFullScreen(curMatrix);
			mCurDocItem.setMatrix(curMatrix); // 将其重新设置进去
			mDocViewMng.setImage(path);
			mDocViewMng.setMatrix(1);
			mDocViewMng.setPageInfo((mCurDocItem.getCurPage() + 1) + "/" + mCurDocItem.getPages());
		}
	}

	// 当前文件路径得到
	private String getCurDocPath() {
		if (mCurDocItem == null) {
			return null;
		}
		byte[] fieldid = mCurDocItem.getFileID(); // 得到该文件的文件ID
		String fieldIdName = DocUtils.getFileName(fieldid);
		// Page images are cached per file and page index, for example page index 2 gives
		// "<name>_2". The index is zero-based; page info shows it plus one, so "3/N".
		return "/sdcard/wsmeeting/datatemp/" + fieldIdName + "_" + mCurDocItem.getCurPage();
	}

	private CanvasAsyncTask canvasAsyncTask;

	// 重新创建文档图片
	public void showReCreatDocImg(DocItem docItem) {
		int currentPage = docItem.getCurPage();
		String currentName = docItem.getName();
		int totalPage = docItem.getTotalPage();
		byte[] fileID = docItem.getFileID();
		mCurDocItem = docItem;
		AsyncTask(currentPage);// 异步加载文档线程

		// 判断下载的图片是否存在
		boolean boolExist = IsExistPage(currentPage);
		// A missing page image is queued for download instead of being shown.
		if (!boolExist) {
			if (mDocDownMng == null) {
				mDocDownMng = new DocDownMng(mDocDownCallback, mDocServerIsNull, MainActivity.this);
			}
			mDocDownMng.insert(currentName, currentPage, totalPage, fileID);
		} else {
			float[] values = mCurDocItem.getMatrix(); // 获取当前页数的对应的矩阵移动量
			if (values != null) {
				// 这个地方应该是根据当前的图片所在的位置进行移动
				PointF pf = mMatrixControl.getTranslate(values[0]);
				values[2] = pf.x;
				values[5] = pf.y;
				mCurDocItem.setMatrix(values);
				showDocImg(0);
			}
		}

	}

	// 意味着可用的文档有多少
	public void docRadioEnable() {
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
				// A position at or past the end is clamped to the last index, for example size 3
				// and position 3 gives 2.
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
							// isDestory is checked again on the background thread because the
							// activity may be destroyed after the task is queued.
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
						PointF pf = mMatrixControl.getTranslate(values[0]);
						values[2] = pf.x;
						values[5] = pf.y;
						mCurDocItem.setMatrix(values);
					}
					showDocImg(0);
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

	private void hideDocImg() {
		mDocViewMng.hide();
	}

	private void CanvasAsyncTaskCancel() {
		if (mSaveCanvasPathList != null && mSaveCanvasPathList.size() > 0 && canvasAsyncTask != null) {
			canvasAsyncTask.cancel(true);
			// The sketchpad is cleared only if the cancel took effect, after a 100 ms pause on the
			// calling thread.
			if (canvasAsyncTask.isCancelled()) {
				SystemClock.sleep(100); // 线程睡眠100ms
				sketchadview.clear();
			}
		}
	}

	private void drawCanvas(int mViewId, int currentPage, int sizes, int types) {
		String filePath = getCurDocPath();// 当前的文档路径
		// The canvas is sized from the page image first, so the replay task draws onto the right
		// size. Replay runs only if the page file exists.
		createBitmap(filePath);
		if (isFileValid(filePath)) {
			canvasAsyncTask = new CanvasAsyncTask(mViewId, currentPage, types);
			canvasAsyncTask.execute(sizes);
		}
	}

	// 根据文档图片尺寸设置画布大小
	private void createBitmap(String filePath) {
		// The screen size is read once and cached; later calls reuse it.
		if (mScreenH == 0 || mScreenW == 0) {
			WindowManager wm = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			mScreenW = display.getWidth();
			mScreenH = display.getHeight();
		}

		DecodeBmp.decodeSampledBitmapFromSdcardFile(filePath, mScreenW, mScreenH); // 得到压缩尺寸

		if (DecodeBmp.getInSampleSize() != null) {
			// The sample info is read as "sampleSize,width,height", for example "2,1240,1754".
			// Parsing is skipped unless a comma appears after the first character.
			if (DecodeBmp.getInSampleSize().indexOf(",") > 0) {
				String[] SampleSize = DecodeBmp.getInSampleSize().split(",");
				inSampleSize = Integer.parseInt(SampleSize[0]);
				int imgW = Integer.parseInt(SampleSize[1]);
				int imgH = Integer.parseInt(SampleSize[2]);
				Log.w("tag", "imgW = " + imgW + ",imgH = " + imgH + ",imgH/mScreenH = " + (imgH / mScreenH) + ",inSampleSize = " + inSampleSize);
				// This is integer division. An image five or more screens tall is clamped to four
				// screen heights. For example, screen 1280 and image 7000 gives 7000/1280 = 5, so
				// imgH becomes 5120.
				if (imgH / mScreenH >= 5) {
					//一张图片相当于5个文档的高度就按4个测高度来处理
					imgH = mScreenH * 4;
				}
				// The canvas is resized only when both width and height differ from the last size
				// set; a change in just one of them keeps the old canvas.
				if (docWidth != imgW && docHeigth != imgH) {
					spView.setCanvasSize(imgW, imgH, new Matrix());
					docWidth = imgW;
					docHeigth = imgH;
				}

			}
		}
		
		
	}

	private boolean isFileValid(String path) {
		if (path == null || path.isEmpty()) {
			return false;
		}
		File fp = new File(path);
		return fp.exists();
	}

	/**
	 * The bit rate is looked up with the unclamped grade. Only the grade reported to the
	 * conference is capped at 6 and sent one-based, so it is in 1..7 for grades 0..6.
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

	public void setLayoutView(final int Winmode, final int DisplayMode, final short[] mUserIds, final int size, final int bIsFullMode, final int wFullVideoID) {
		// Layout is sent only by the speaker and only while the activity is not destroyed. The
		// request runs off the UI thread.
		if (this.getSpeakMan() && isDestory == false) {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					confManager.RequestTransmitData(Winmode, DisplayMode, mUserIds, size, bIsFullMode, wFullVideoID);
					return null;
				}
			}.execute();
		}
	}

	private void loginCallback(int result) {
		// A non-zero result retries the document login after 500 ms on the looper of the thread
		// that created the Handler.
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

	private void getDocLibList(String docLibInfo, int docCount) {
		if (docCount > 0) {
			mDocDataMng.clearDocLib();
			// The split limit caps the result at docCount names, so the last name keeps any
			// remaining spaces. For example, "a b c" with docCount 2 gives ["a", "b c"]. Page
			// counts are then fetched by index 0..docCount-1. A count of zero or less leaves the
			// library list untouched.
			String[] name = docLibInfo.split(" ", docCount); // docLibInfo的名称
			int[] pages = new int[docCount];
			for (int i = 0; i < docCount; i++) { // 通过索引方式
				pages[i] = mDocShareManager.GetFilePages(i); // 获取相对应的文档页数
			}
			mDocDataMng.addDocLib(name, pages);
		}
	}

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
			// A null name becomes a single space before the item is added to the open list.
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
		mDocDataMng.removeDocOpenByViewId(viewId);
		// Removing the last open document disables and unchecks the document radio and hides the
		// view. The current item's matrix is cleared in every case.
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
		DocItem item = mDocDataMng.findItemInDocOpenByViewId(viewId);
		if (item != null) {
			item.setCurPage(pageIdx);
			mCurDocItem = item;
			if (mCurDocItem != null) {
				float[] values = mCurDocItem.getMatrix(); // 获取当前页数的对应的矩阵移动量
				if (values != null) {
					if (mMatrixControl != null) {
						PointF pf = mMatrixControl.getTranslate(values[0]);
						values[2] = pf.x;
						values[5] = pf.y;
						mCurDocItem.setMatrix(values);
					}
					String filePath = getCurDocPath();
					// A cached page is shown at once. The download is still queued in every case,
					// and the loading dialog appears only when the data tab is showing and the
					// file is missing.
					if (isFileValid(filePath)) {
						Log.i("docmng", "file is exist in view page");
						showDocImg(0);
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
				// Unlike viewPage, this passes 1 to showDocImg as the matrix mode.
				showDocImg(1);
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

			// Saved sketches are replayed for the newly active page: the running replay is
			// cancelled, then after 50 ms the pad is cleared and redrawn with type 1.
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
		if (mDocDataMng != null) {
			mDocDataMng.updateFileCnt(fileId, pages);
		}
		if (mDocViewMng != null && mCurDocItem != null) {
			// Page info is shown one-based over the total, for example "1/12".
			mDocViewMng.setPageInfo((mCurDocItem.getCurPage() + 1) + "/" + mCurDocItem.getPages());
		}
	}

	// 显示需要展示的文档图片
	private void showDocImg(int docType) {
		String path = getCurDocPath(); // 更新路径文件
		if (path == null) {
			Log.e("docmng", "path is null in showDocImgd");
			return;
		}
		// Closes any loading dialog opened while the page was missing.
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

	public void clearSaveCanvas(List<DocItem> docItems, int position) {
		// 下面将资源释放
		if (mSaveCanvasPathList == null) {
			mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
		}
		// The sketchpad is cleared and any replay cancelled before entries are removed.
		if (mSaveCanvasPathList.size() > 0 && mSaveCanvasPathList != null) {
			sketchadview.clear();
			CanvasAsyncTaskCancel();
			// Removing at i shifts later items down, so i-- re-checks the same index. Without it,
			// an item straight after a removed one would be skipped. All saved paths whose
			// open-doc id equals that document's viewId are dropped.
			for (int i = 0; i < mSaveCanvasPathList.size(); i++) {
				SaveCanvasPath clearAcp = mSaveCanvasPathList.get(i);
				if (clearAcp.getOpenDocId() == docItems.get(position).getViewId()) {// 如果等于文档库集合里的该文档的viewId
					mSaveCanvasPathList.remove(i);// 移除初始点信息的对象
					i--;
				}
			}
		}
	}

	private void fullScreenDouble() {
		toolBar.setVisibility(View.INVISIBLE);
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		MediaManagerHandler.removeMessages(9999);// 以下3行说明是全屏是无操作状态
		mIsFullScreen = true;
		if (mDocLayout.getVisibility() == View.VISIBLE) {
			showDocImgForFullScreen();
		}
		m_IsAddVideo = false;
		UpdateLayout(false);
	}

	private void phoneIsFullRequestTransmitData(int bIsFullMode, int wFullVideoID) {
		// The video tab sends display mode 2 with the open video ids. The data tab sends mode 4
		// with the user list, using an empty list if none exists. If neither tab is checked,
		// nothing is sent.
		if (batBarVideo.isChecked()) {
			setLayoutView(mWinModes, 2, mOpenVideoShort, openVideo.size(), bIsFullMode, wFullVideoID);
		} else if (batBarData.isChecked()) {
			if (userids == null) {
				userids = new short[0];
			}
			setLayoutView(0, 4, userids, 0, bIsFullMode, 0);
		}
	}

	public void switchPcAudioLib(int usePcAudioLib) {
		mediaManager.SwitchAudioLib(usePcAudioLib);
	}
}
