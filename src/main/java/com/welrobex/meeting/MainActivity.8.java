package com.welrobex.meeting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralritia.DocDownMng;
import com.ralritia.DocItem;
import com.ralritia.MatrixControl;
import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.view.SketchpadView;
import com.util.bmp.DecodeBmp;

public class MainActivity extends BaseActivity {
    private SketchpadView sketchadview,spView;
    
    private boolean m_IsAddVideo = false;

    View topBar,toolBar, bottomBar;
    boolean isDouble = false;
    private boolean isDestory;
    ProgressDialog pd;
    private boolean isClick=false;
    DocShareManager mDocShareManager;
    public boolean mIsFullScreen = false;
    public DocItem mCurDocItem; // 当前演示的文档
    private DocDownMng mDocDownMng=null;
    private FrameLayout mDocLayout;
    private MatrixControl mMatrixControl=null;
    private Bitmap mDocBmp;
    private int mScreenW=0;
    private int mScreenH=0;
    private int mWidth = 640;
    private int mHeight = 480;
    private class DocViewMng {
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
            if (View.INVISIBLE == mFrameLayout.getVisibility()) {
                mFrameLayout.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            mFrameLayout.setVisibility(View.INVISIBLE);
        }

        private Bitmap bmp;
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
        
        public void setImage(String filePath) {
            if (mDocBmp != null && !mDocBmp.isRecycled()) {
            	mWidth = mDocBmp.getWidth();
            	mHeight = mDocBmp.getHeight();
                mDocBmp.recycle();
                System.gc();
            }

            // The old bitmap's size is saved before it is recycled, so a failed decode falls back
            // to a blank bitmap the size of the previous page (640x480 if no page was shown yet).
            // Recycling before decoding keeps two full pages from being in memory at once.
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
           
            // Decoded at most at screen size, so a large page is down-sampled rather than loaded
            // at full resolution.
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
				spView.setAnimation((AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.push_right_in)));
			}
        }
        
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
            // A new scale is needed when there is no control yet or the page size changed.
            // Otherwise the page keeps the zoom stored in the document item.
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
            float[] curMatrix = mCurDocItem.getMatrix();
            
            float scale = curMatrix[0];
            
            if (docType == DocViewMng.DOC_TYPE_NEXT_PAGE) {
            	if(!needInit){
                	// A stored scale of 0 means this item has no matrix yet, so the fitted initial
                	// scale is saved for later pages and gestures.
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

            // The page is centered vertically only when its scaled height fits. For example,
            // screen 1000, page 800 at scale 1.0 gives transy = 100. A taller page stays
            // top-aligned at 0.
            if (mScreenH >= scaleh) {
                transy = ((ScreenH - (bmpH * values[Matrix.MSCALE_Y])) / 2);
            }
            // Horizontal centering always applies and goes negative when the page is wider. For
            // example, (1080 - 1600 * 1.0) / 2 = -260.
            transx = (ScreenW - (bmpW * values[Matrix.MSCALE_X])) / 2;

            matrix.postScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
            matrix.postTranslate(transx, transy);
            spView.setImageMatrix(matrix);
        }

        public void setPageInfo(String pageInfo) {
            mPageInfo.setVisibility(View.VISIBLE);
            mPageInfo.setText(pageInfo);
        }
    }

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
				// This counts as a double tap only if the finger has not moved more than 30 px
				// since the last down, because ACTION_MOVE sets isDouble. It only enters full
				// screen and never leaves it.
				if (drag.doubleClickTime(System.currentTimeMillis()) && !isDouble) {
					if (!mIsFullScreen) {//非全屏时双击进入全屏
						toolBar.setVisibility(View.INVISIBLE);
						topBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						MediaManagerHandler
								.removeMessages(9999);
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
					// Drag starts from the view's current matrix, so each gesture continues from
					// the last pan or zoom.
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
				// Pinch points closer than 10 px are ignored, because the scale ratio endDis /
				// startDis would become unstable.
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
				if (mode == MODE_DRAG) {
					// Only horizontal travel counts toward a page turn. Here distance is |dx|.
					float distance = FloatMath.sqrt(dx * dx);
					if (mMatrixControl != null) {
						if (mMatrixControl.docIsFull(matrix)) {
							if (mMatrixControl.getIsFull()) {
								// After a pinch (isUp is false), the first release only re-arms
								// isUp. Only a later swipe longer than 250 px turns the page.
								if (isUp) {
									if (distance > 250) {
										matrixTop();
										// A finger moving left (dx < 0) goes to the next page, and
										// a finger moving right goes back.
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
						// On the first page swiping right, or on the last page swiping left, there
						// is nowhere to go. The page snaps back horizontally only.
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
						float[] values = mMatrixControl.getScaleByUpEvent(matrix);
						matrix.setValues(values);
						sketchadview.setImageMatrix(matrix);
						// The settled zoom is stored in the document item, so setMatrix reuses it
						// for the next page of the same size.
						mCurDocItem.setMatrix(values);
					}
					mode = 0;
					return true;
				} else {
					mode = 0;

					// A release within a 30 px box counts as a tap and is not consumed.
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
						float scale = endDis / startDis;

						if (mMatrixControl != null) {
							PointF pf = mMatrixControl.getScreenMidPoint();
							PointF pf1 = mMatrixControl.getTranslate(matrix);
							matrix.postTranslate(pf1.x, pf1.y);
							matrix.postScale(scale, scale, pf.x, pf.y);
						}
						// The reference distance is reset on every move, so each step applies an
						// incremental factor. For example, going from 200 to 220 px scales by 1.1
						// this step.
						startDis = distance(event);

					}
				}

				sketchadview.setImageMatrix(matrix);
				return true;
			}
			return true;
		}
		
		/**
		 * The translation is recomputed for the stored scale before a flip, so the new page opens
		 * at that zoom with valid offsets.
		 */
		private void matrixTop() {//按当前缩放比例重新计算文档的平移
            float[] values = mCurDocItem.getMatrix();
            if(values != null){
                PointF pf = mMatrixControl.getTranslate(values[Matrix.MSCALE_X]);
                values[Matrix.MTRANS_X] = pf.x;
                values[Matrix.MTRANS_Y] = pf.y;
                
                mCurDocItem.setMatrix(values);
            }
        }

		/**
		 * Turning pages requires presenter rights. The page index stays within 0 to getPages() -
		 * 1.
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
							// The current page is updated before showDocImg and the loading calls,
							// which all read it.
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
		
		private void flipPage(final int curpages,final int type) {
			// No background page request starts once the activity is destroyed.
			if (!isDestory) {
				new AsyncTask<Void, Void, Void>(){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
						@Override
						protected Void doInBackground(Void... params) {
							// This runs off the UI thread. It asks the share manager for the page
							// and queues a download through the lazily created DocDownMng when
							// IsExistPage reports false.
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
		
		private void PerformPage(int curPage, int type) {
			mDocShareManager.GetNextPages(mCurDocItem.getViewId(), curPage);
			int currentPage = 0;
			if (type == 0) {
				// Type 0 is a backward flip and looks two pages back. Type 1 looks two pages
				// ahead. Any other type checks page 0.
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
		
		private void PageLoading(int curPage) {
			boolean boolExist = IsExistPage(curPage);
			if (!boolExist) {
				// The loading dialog appears only when the page is not already present.
				pd.setTitle("加载数据...");
				pd.show();
				// The custom layout is set after show(), because showing a ProgressDialog builds
				// its default layout first.
				pd.setContentView(R.layout.refresh_loading_dialog);
			}
		}

		/**
		 * Pointer index 1 must exist. This is called only in zoom mode, after a second finger is
		 * down.
		 */
		private float distance(MotionEvent event) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			return FloatMath.sqrt(dx * dx + dy * dy);
		}

		private PointF mid(MotionEvent event) {
			float midx = (event.getX(1) + event.getX(0)) / 2;
			float midy = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midx, midy);
		}

	}
}
