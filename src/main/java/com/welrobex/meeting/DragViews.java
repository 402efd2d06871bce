/*
 * Positions the video views held in MainActivity's dragViewsMap inside the mTextureView
 * RelativeLayout by setting each view's width, height and top-left margins. The order of entries
 * in that map is the slot order. MainActivity.radioType picks one of three layouts: a grid
 * (locateView), one large view beside two small ones (sixDragView), or picture-in-picture
 * (ViewRadioP2P). A null view handed to a layout method means take it from the map, give it new
 * params and add it to the container. Only SetVideoRenderLayout, getViewP2P and move load the
 * dragViewsMap field, so one of them must run before getView, closeDrawView or doubleClick. move,
 * the hit tests and doubleClick let taps swap or enlarge views, and doubleClickTime spots double
 * taps from timestamps.
 */
package com.welrobex.meeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DragViews {
	/**
	 * Holds the same map object as MainActivity, so any reorder or removal here is seen there too.
	 */
	private LinkedHashMap<Integer, View> dragViewsMap;
	/**
	 * Scratch map that move fills in the new order and clears after each use.
	 */
	private LinkedHashMap<Integer, View> dragViewsMapCopy;
	private Context mContext;
	/**
	 * Container size in pixels, overwritten by every locateViews and doubleClick call.
	 */
	private int containerWidth, containerHeight;

	/**
	 * Time of the last unpaired tap; it is reset to 0 after a double tap, so a third quick tap
	 * starts a new pair.
	 */
	private long mLastTime;
	/**
	 * Smallest and largest tap gap, both inclusive, that doubleClickTime counts as a double tap,
	 * in the caller's timestamp units.
	 */
	private final long MIN_TIME_SPACE = 10;
	private final long MAX_TIME_SPACE = 500;

	/**
	 * Leaves mContext null, so any method that casts it to MainActivity would throw.
	 */
	public DragViews() {
	}

	/**
	 * The context must be a MainActivity, because layout, hit testing and removal all cast it to
	 * read shared fields.
	 */
	public DragViews(Context context, int width, int height) {
		mContext = context;
		containerWidth = width;
		containerHeight = height;
	}

	public void SetVideoRenderLayout(int openVideoInfo,int width, int height,int type) {
		locateViews(openVideoInfo,width, height, type);
	}

	/**
	 * Walks the map in insertion order, and index is the slot the view gets. With type != 0 every
	 * view keeps its current params. With type == 0 exactly one slot gets null, so that view is
	 * added to the container, usually the last slot; openVideoInfo changes which slot that is in
	 * the special cases below.
	 */
	private void locateViews(int openVideoInfo,int width, int height,int type) {
		containerWidth = width;
		containerHeight = height;

		// Read on every call, so a new radioType takes effect on the next layout pass.
		int radioType = ((MainActivity) mContext).radioType;

		dragViewsMap = ((MainActivity) mContext).dragViewsMap;
		int index = 0;
		int sizeDrawView = dragViewsMap.size();
		
		Iterator<Map.Entry<Integer, View>> iter = dragViewsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			Integer key = entry.getKey();
			// Each layout pass makes the local user's view visible through MainActivity.
			if(key == ((MainActivity) mContext).localUserID){
				((MainActivity) mContext).setVisiLocal();
			}
			View views = entry.getValue();

			if (radioType == 0) {
				// With 4 views and openVideoInfo 3, or 6 views and 5, the second-to-last slot is
				// the one added, not the last.
				if((sizeDrawView==4&&openVideoInfo==3)||(sizeDrawView==6&&openVideoInfo==5)){
					if(type!=0){
						//有视频
						locateView(views, sizeDrawView, key, index);
					}else{
						//无视频
						if(sizeDrawView-2!=index){
							locateView(views, sizeDrawView, key, index);
						}else{
							locateView(null, sizeDrawView, key, index);
						}
					}
				}else{
					if(type!=0){
						//有视频
						locateView(views, sizeDrawView, key, index);
					}else{
						//无视频
						if(sizeDrawView-1!=index){
							locateView(views, sizeDrawView, key, index);
						}else{
							locateView(null, sizeDrawView, key, index);
						}
					}
				}	
			} else if (radioType == 1) {
				// With three views, openVideoInfo 1 adds slot 0, 2 adds slot 1, and any other
				// value adds slot 2.
				if(sizeDrawView==3){
					if(openVideoInfo==1||openVideoInfo==2){
						if(openVideoInfo==1){
							if(type!=0){
								//有视频
								sixDragView(views, sizeDrawView, key, index);
							}else{
								//无视频
								if(sizeDrawView-3!=index){
									sixDragView(views, sizeDrawView, key, index);
								}else{
									sixDragView(null, sizeDrawView, key, index);
								}
							}
						}else if(openVideoInfo==2){
							if(type!=0){
								//有视频
								sixDragView(views, sizeDrawView, key, index);
							}else{
								//无视频
								if(sizeDrawView-2!=index){
									sixDragView(views, sizeDrawView, key, index);
								}else{
									sixDragView(null, sizeDrawView, key, index);
								}
							}
						}
					}else{
						if(type!=0){
							//有视频
							sixDragView(views, sizeDrawView, key, index);
						}else{
							//无视频
							if(sizeDrawView-1!=index){
								sixDragView(views, sizeDrawView, key, index);
							}else{
								sixDragView(null, sizeDrawView, key, index);
							}
						}
					}
				}else{
					if(type!=0){
						//有视频
						sixDragView(views, sizeDrawView, key, index);
					}else{
						//无视频
						if(sizeDrawView-1!=index){
							sixDragView(views, sizeDrawView, key, index);
						}else{
							sixDragView(null, sizeDrawView, key, index);
						}
					}
				}
				
			} else {
				// Here the test is reversed: with two views and openVideoInfo 1, slot 0 gets null
				// and is added, while slot 1 keeps its params.
				if(sizeDrawView==2 &&openVideoInfo == 1){
					if(type!=0){
						//有视频
						ViewRadioP2P(views, sizeDrawView, key, index);
					}else{
						//无视频
						if(sizeDrawView-1==index){
							ViewRadioP2P(views, sizeDrawView, key, index);
						}else{
							ViewRadioP2P(null, sizeDrawView, key, index);
						}
					}
				}else{
					if(type!=0){
						//有视频
						ViewRadioP2P(views, sizeDrawView, key, index);
					}else{
						//无视频
						if(sizeDrawView-1!=index){
							ViewRadioP2P(views, sizeDrawView, key, index);
						}else{
							ViewRadioP2P(null, sizeDrawView, key, index);
						}
					}
				}
			}

			// Counts slots in map order, so reordering the map moves views between slots.
			index = index + 1;

		}
	}

	private void locateView(View view, int viewCount, int key, int index) {
		boolean isInit = false;
		RelativeLayout.LayoutParams layout_params = null;
		if (view == null) {
			isInit = true;
			view = dragViewsMap.get(key);
			layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		} else {
			layout_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		}
		int left_margin = 0, top_margin = 0;
		if (viewCount == 1) {
			// One view: a full-height 4:3 frame centred across the width, e.g. 1920x1080 gives
			// 1440x1080 at left 240.
			layout_params.width = containerHeight*4/3;
			layout_params.height = containerHeight;
			left_margin = (containerWidth - containerHeight*4/3)/2;
		} else if (viewCount == 2) {
			// Two views sit side by side at half width with a 4:3 height, centred vertically, e.g.
			// 1920x1080 gives 960x720 at top 180.
			layout_params.width = containerWidth / 2;
			layout_params.height = containerWidth / 2 * 3 / 4;
			if (index == 0) {
				left_margin = 0;
			} else
				left_margin = containerWidth / 2;
			top_margin = (containerHeight - containerWidth / 2 * 3 / 4) / 2;
		} else if (viewCount == 3 || viewCount == 4) {
			// Three or four views form a 2x2 grid of half-height 4:3 tiles that meet at the
			// centre, e.g. 1920x1080 gives 720x540 tiles at x 240 and 960, y 0 and 540.
			int tmpwidth = containerHeight/2*4/3;
			layout_params.width = tmpwidth;
			layout_params.height = containerHeight/2;

			if (index == 0) {
				left_margin = containerWidth/2-tmpwidth;
			} else if (index == 1) {
				left_margin = containerWidth / 2;
			} else if (index == 2) {
				left_margin = containerWidth/2-tmpwidth;
				top_margin = containerHeight / 2;
			} else if (index == 3) {
				// Raises the fourth tile above its siblings.
				view.bringToFront();
				left_margin = containerWidth/2;
				top_margin = containerHeight / 2;
			}
		} else {
			int height;	
			// Five or more views form two rows of three third-width 4:3 tiles that meet at the
			// vertical midline, e.g. 1920x1080 gives 640x480 tiles, top row at y 60 and bottom row
			// at 540.
			if(((MainActivity) mContext).mIsFullScreen){
				layout_params.width = containerWidth / 3;
				layout_params.height = containerWidth / 3 * 3 / 4;
				
				height = (containerHeight/2-containerWidth/3*3/4);
				if (index == 0) {
					left_margin = 0;
					top_margin = height;
				} else if(index == 1){
					left_margin = containerWidth / 3;
					top_margin = height;
				} else if(index == 2){
					left_margin = containerWidth / 3*2;
					top_margin = height;
				} else if (index == 3) {
					left_margin = 0;
					top_margin = containerHeight/2;
				}else if(index == 4){
					left_margin = containerWidth / 3;
					top_margin = containerHeight/2;
				}else if(index == 5){
					left_margin = containerWidth / 3*2;
					top_margin = containerHeight/2;
				}else{
					// Slots past the sixth get zero size, which hides them.
					layout_params.width = 0;
					layout_params.height = 0;
				}
			}else{
				int tmpwidth = containerHeight/2*4/3;
				layout_params.width = tmpwidth;
				layout_params.height = containerHeight/2;
				// The half-height tiles are centred in each third of the width with this padding,
				// e.g. 2400x1080 gives 720x540 tiles, padding 40 and lefts of 120, 840 and 1559.
				height = (containerWidth/3-tmpwidth)/2;
				if (index == 0) {
					left_margin = containerWidth/3-tmpwidth+height;
					top_margin = 0;
				} else if(index == 1){
					left_margin = containerWidth / 3+height;
				} else if(index == 2){
					left_margin = containerWidth / 3*2-height-1;
					top_margin = 0;
				} else if (index == 3) {
					left_margin = containerWidth/3-tmpwidth+height;
					top_margin = containerHeight/2;
				}else if(index == 4){
					left_margin = containerWidth / 3+height;
					top_margin = containerHeight/2;
				}else if(index == 5){
					left_margin = containerWidth / 3*2-height-1;
					top_margin = containerHeight/2;
				}else{
					layout_params.width = 0;
					layout_params.height = 0;
				}
			}
		}

		// Only left and top place the view; right and bottom stay 0.
		layout_params.setMargins(left_margin, top_margin, 0, 0);
		view.setLayoutParams(layout_params);
		// Only views passed as null are added to mTextureView here; a view passed in directly is
		// only repositioned.
		if (isInit) {
			RelativeLayout mTextureView = ((MainActivity) mContext).mTextureView;
			mTextureView.addView(view);
		}
	}

	/**6宫格旋转方法
	 * 
	 * @param view   null 表示从 dragViewsMap 取出并添加到容器
	 * @param viewCount  用户数量
	 * @param key        userId
	 * @param index      排序
	 */
	private void sixDragView(View view ,int viewCount, int key, int index){
		// Lays out slot 0 large with slots 1 and 2 stacked small to its right. Any later slot gets
		// zero size.
		boolean isInit = false;
		RelativeLayout.LayoutParams layout_params = null;
		if (view == null) {
			isInit = true;
			view = dragViewsMap.get(key);
			layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		} else {
			layout_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		}
		int left_margin = 0, top_margin = 0;
		// The else branch runs only when not in full screen and integer width/height equals 2, for
		// example 2400x1080.
		if((((MainActivity) mContext).mIsFullScreen)||(!((MainActivity) mContext).mIsFullScreen&&containerWidth/containerHeight!=2)){
			// Slot 0 is two thirds of the width at 4:3, and the smaller tiles fill the right
			// third, e.g. 1920x1080 gives 1280x960 at top 60 and 640x480 tiles at x 1280, y 60 and
			// 540.
			int height= (containerHeight - containerWidth / 3 * 2 * 3 / 4)/2;
			if(index==0){
				layout_params.width = containerWidth/3*2;
				layout_params.height = containerWidth/3*2*3/4;
				left_margin = 0;
				top_margin = height;
			}else if(index==1){
				layout_params.width = containerWidth/3;
				layout_params.height = containerWidth/3*3/4;
				left_margin = containerWidth/3*2;
				top_margin = height;
			}else if(index==2){
				layout_params.width = containerWidth/3;
				layout_params.height = containerWidth/3*3/4;
				left_margin = containerWidth/3*2;
				top_margin = containerHeight / 2;
			}else{
				layout_params.width = 0;
				layout_params.height = 0;
			}
		}else{
			// Slot 0 is a full-height 4:3 frame, and this is the spare width in the left two
			// thirds, e.g. 2400x1080 gives 1440x1080 with spare 160, left 107, and half-height
			// tiles at left 1547 that touch its right edge.
			int height= containerWidth / 3 * 2 - containerHeight*4/3;
			if(index==0){
				layout_params.width = containerHeight*4/3;
				layout_params.height = containerHeight;
				left_margin = height*2/3+1;
			}else if(index==1){
				layout_params.width = containerHeight/2*4/3;
				layout_params.height = containerHeight/2;
				left_margin = containerWidth/3*2-height*1/3;
				top_margin = 0;
			}else if(index==2){
				layout_params.width = containerHeight/2*4/3;
				layout_params.height = containerHeight/2;
				left_margin = containerWidth/3*2-height*1/3;
				top_margin = containerHeight / 2;
			}else{
				layout_params.width = 0;
				layout_params.height = 0;
			}
		}
		layout_params.setMargins(left_margin, top_margin, 0, 0);
		view.setLayoutParams(layout_params);
		if (isInit) {
			RelativeLayout mTextureView = ((MainActivity) mContext).mTextureView;
			mTextureView.addView(view);
		}
	}
	
	//P2P画面处理  画中画
	private void ViewRadioP2P(View view ,int viewCount, int key, int index){
		// Slot 0 fills the height at 4:3, centred. Slot 1 is a third-height inset in slot 0's
		// bottom-right corner, e.g. 1920x1080 gives the main view at left 240 and a 480x360 inset
		// at left 1200, top 720. Other slots are hidden.
		boolean isInit = false;
		RelativeLayout.LayoutParams layout_params = null;
		if (view == null) {
			isInit = true;
			view = dragViewsMap.get(key);
			layout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		} else {
			layout_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		}
		int left_margin = 0, top_margin = 0;
		if(index==0){
			layout_params.width = containerHeight*4/3;
			layout_params.height = containerHeight;
			left_margin = (containerWidth - containerHeight*4/3)/2;
		}else if(index == 1){
			layout_params.width = containerHeight/3*4/3;
			layout_params.height = containerHeight/3;
			left_margin = (containerWidth - containerHeight*4/3)/2+containerHeight*4/3-containerHeight/3*4/3;
			top_margin = containerHeight / 3*2;
			// Puts the inset above the main view so it stays visible.
			view.bringToFront();
		}else{
			layout_params.width = 0;
			layout_params.height = 0;
		}
		
		layout_params.setMargins(left_margin, top_margin, 0, 0);
		view.setLayoutParams(layout_params);
		if (isInit) {
			RelativeLayout mTextureView = ((MainActivity) mContext).mTextureView;
			mTextureView.addView(view);
		}
		
	}

	/**
	 * Always drops the entry from the shared map, but only detaches the view from the container
	 * when isEx is true.
	 */
	public void closeDrawView(int wUserID,boolean isEx) {
		View view = dragViewsMap.get(wUserID);
		dragViewsMap.remove(wUserID);
		if(isEx){
			RelativeLayout mTextureView = ((MainActivity) mContext).mTextureView;
			mTextureView.removeView(view);
		}
		
	}

	/**
	 * Treats the first two map entries as the main view and the inset. It returns null if there
	 * are fewer than two or they share an id. A point on the main view outside an inset-sized
	 * bottom-right corner returns the main view, a point on the inset returns the inset, and any
	 * other point returns null.
	 */
	@SuppressLint("NewApi") 
	protected View getViewP2P(int pointX, int pointY,int flag) {

		View views = null;
		View viewsTwo = null;
		dragViewsMap = ((MainActivity) mContext).dragViewsMap;
		int index = 0;
		Iterator<Map.Entry<Integer, View>> iter = dragViewsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			View view = entry.getValue();
			if (index == 0) {
				views = view;
			} else if(index == 1) {
				viewsTwo = view;
			}
			index = index + 1;
		}
		
		if(views == null || viewsTwo == null){
			return null;
		}
		
		if(views.getId() == viewsTwo.getId()){
			return null;
		}
		
		//大
		if ((pointX >= views.getX() && pointX <= views.getX() + views.getWidth()
				&& pointY >= views.getY() && pointY <= views.getY() + views
				.getHeight()-viewsTwo.getHeight())||
				(pointY >= views.getY()
						&& pointY <= views.getY() + views.getHeight()
						&& pointX >= views.getX() && pointX <= views.getX()
						+ views.getWidth()-viewsTwo.getWidth())) {
			// 落在大画面中未被小画面覆盖的区域，返回大画面
		} else if (pointX >= viewsTwo.getX()
				&& pointX <= viewsTwo.getX() + viewsTwo.getWidth()
				&& pointY >= viewsTwo.getY()
				&& pointY <= viewsTwo.getY() + viewsTwo.getHeight()) {
			views = viewsTwo;
		} else {
			views = null;
		}

		return views;
	}
	
	/**
	 * Returns the first view, in map order, whose current bounds contain the point, edges
	 * included, so the earlier entry wins where views overlap.
	 */
	@SuppressLint("NewApi") 
	public View getView(int pointX, int pointY) {
		Iterator<Map.Entry<Integer, View>> iter = dragViewsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			View views = entry.getValue();
			if (pointX >= views.getX() && pointX <= views.getX() + views.getWidth()
					&& pointY >= views.getY() && pointY <= views.getY() + views
							.getHeight()) {
				return views;
			}
		}
		return null;

	}

	/**
	 * Scans the entries and returns the view whose unboxed key equals wUser, or null if none does.
	 */
	@SuppressLint("NewApi") 
	public View getView(int wUser) {
		Iterator<Map.Entry<Integer, View>> iter = dragViewsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			Integer key = entry.getKey();
			View value = entry.getValue();
			if (key == wUser) {
				return value;
			}
		}
		return null;

	}
	
	/**
	 * Swaps the slots of two views by rebuilding the map in order, e.g. A,B,C with move(A,C)
	 * becomes C,B,A. The swapped entries are re-keyed by view id.
	 */
	public void move(View viewStart, View viewEnd) {
		if (viewStart == null || viewEnd == null)
			return;
		if (viewStart.getId() == viewEnd.getId()) {
			return;
		}
		if (dragViewsMapCopy == null) {
			dragViewsMapCopy = new LinkedHashMap<Integer, View>();
		}
		dragViewsMap = ((MainActivity) mContext).dragViewsMap;
		Iterator<Map.Entry<Integer, View>> iter = dragViewsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			Integer key = entry.getKey();
			View views = entry.getValue();
			if (views == viewStart) {
				dragViewsMapCopy.put(viewEnd.getId(), viewEnd);
			}

			if (views == viewEnd) {
				dragViewsMapCopy.put(viewStart.getId(), viewStart);
			}

			if (views != viewStart && views != viewEnd) {
				dragViewsMapCopy.put(key, views);
			}
		}
		// Clears and refills the map instead of replacing it, so MainActivity keeps the same map
		// object.
		dragViewsMap.clear();
		dragViewsMap.putAll(dragViewsMapCopy);
		dragViewsMapCopy.clear();
		
		// Passing the size as openVideoInfo and type 1 makes every view keep its params, so none
		// is added again.
		locateViews(dragViewsMap.size(),containerWidth, containerHeight, 1);

	}

	/**
	 * Enlarges the view to a full-height 4:3 frame centred across the width. Every entry whose key
	 * differs from the view's id gets zero size until the next layout pass.
	 */
	public void doubleClick(View view, int width, int height) {
		containerWidth = width;
		containerHeight = height;
		RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		int left_margin = (containerWidth - containerHeight*4/3)/2;
		layout_params.width = containerHeight*4/3;
		layout_params.height = containerHeight;
		
		layout_params.setMargins(left_margin, 0, 0, 0);
		view.setLayoutParams(layout_params);
		
		Iterator<Map.Entry<Integer, View>> iter = dragViewsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, View> entry = iter.next();
			Integer key = entry.getKey();
			View noTouchView = entry.getValue();
			if (key != view.getId()) {
				RelativeLayout.LayoutParams layout_params1 = (RelativeLayout.LayoutParams) noTouchView
						.getLayoutParams();
				layout_params1.width = 0;
				layout_params1.height = 0;
				layout_params1.setMargins(0, 0, 0, 0);
				noTouchView.setLayoutParams(layout_params1);
			}

		}
	}

	/**
	 * A gap within 10 to 500 counts as a double tap and clears mLastTime; any other gap stores
	 * this tap as a new first tap. For example, taps at 1000 and 1200 give true, and a tap at 1300
	 * then gives false.
	 */
	public boolean doubleClickTime(long mstime) {
		boolean isDoubleClick = false;
		long spaceTime = mstime - mLastTime;
		if (spaceTime < MIN_TIME_SPACE || spaceTime > MAX_TIME_SPACE) {
			mLastTime = mstime;

		} else {
			mLastTime = 0;
			isDoubleClick = true;
		}

		return isDoubleClick;
	}

}
