/*
 * Tests the document page view with native graphics on a 1024x600 landscape screen. open() joins
 * and launches, has the document service open a three-page document in view VIEW, and waits for
 * page 0. Tests then drive the view with real touch events and server callbacks. They read the
 * image matrix, the page counter, the server's page for the view and pixels drawn into a bitmap,
 * using until() to keep the looper and background threads running until each state appears. The
 * last tests call MatrixControl and DecodeBmp directly.
 */
package com.welrobex.meeting;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.ralritia.DocDataMng;
import com.ralritia.DocItem;
import com.ralritia.DocUtils;
import com.ralritia.EraserAndMoveObj;
import com.ralritia.LineItem;
import com.ralritia.MatrixControl;
import com.ralritia.SaveCanvasPath;
import com.util.bmp.DecodeBmp;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.view.SketchpadView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The page view (fit, zoom, pan, page turns, full screen, annotations). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageViewTest {

	/**
	 * View id for the document, for annotations meant for it and for reading the server's page;
	 * annotations tagged 8 belong to another view.
	 */
	private static final int VIEW = 7;
	/**
	 * Set by open(); cached page files are named from it.
	 */
	private byte[] fileId;
	private ImageView page;
	private TextView info;

	/** From the app's start: another participant opens pages 2400x1800, 600x2000, 2400x1800; the data view shows page 1. */
	private MainActivity open(boolean presenter) throws Exception {
		// Page 1 is 2400x1800 and shows decoded at 1200x900, hence the 900 px check for page 0 and
		// s = 0.5 in red(); the tall page shows at full size, s = 1.
		AppStart.joinMeeting();
		MainActivity app = AppStart.launch();
		if (presenter) {
			// User 8 is made presenter before the document opens, so swipes can turn pages.
			ConfManager.shareInstance().userLeading(8, 2);
		}
		File wide = AppStart.picture("pv_wide", 2400, 1800);
		// Files are wide, tall, wide; one wide file serves pages 1 and 3.
		fileId = DocShareManager.getInstance().addDocument("报告", new byte[16], wide, AppStart.picture("pv_tall", 600, 2000), wide);
		DocShareManager.getInstance().NewCreateDoc(VIEW, "报告", 6, 3, 3, 0, fileId, "127.0.0.1", 2400, 1800);
		AppStart.idle(100);
		app.findViewById(R.id.btnBarData).performClick();
		page = app.findViewById(R.id.SketchadView);
		info = app.findViewById(R.id.doc_page_info);
		until(() -> shown(0, 900));
		return app;
	}

	/** Runs the app until cond holds (bounded), then lets what is queued run. */
	private static void until(BooleanSupplier cond) throws InterruptedException {
		// Each round gives the looper 50 ms and background threads 50 ms of real time, for up to
		// 200 rounds (about 10 s); a timeout does not fail here, the caller's asserts do. The
		// final sleep and 300 ms idle let work queued after the condition turned true finish.
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			AppStart.idle(50);
			Thread.sleep(50);
		}
		Thread.sleep(50);
		AppStart.idle(300);
	}

	/** The server has the view at page p and the page picture shown is h pixels high. */
	private boolean shown(int p, int h) {
		DocItem item = new DocItem();
		DocShareManager.getInstance().ReadCreateViewInfo(item, VIEW);
		// A null drawable counts as not shown.
		return item.getCurPage() == p && page.getDrawable() != null && page.getDrawable().getIntrinsicHeight() == h;
	}

	private void assertMatrix(float scale, float x, float y) {
		float[] v = new float[9];
		page.getImageMatrix().getValues(v);
		// Compares only scale x, translate x and translate y, within 0.01.
		assertArrayEquals(new float[] { scale, x, y }, new float[] { v[0], v[2], v[5] }, 0.01f);
	}

	/** Sends to the page view as the window does: nothing more once a down is refused. */
	private boolean send(int action, float... xy) {
		// One pointer per (x, y) pair, ids from 0, all sharing one down and event time.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[pp.length];
		for (int i = 0; i < pp.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return page.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void drag(float x0, float y0, float x1, float y1) {
		if (send(MotionEvent.ACTION_DOWN, x0, y0)) {
			send(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
			send(MotionEvent.ACTION_MOVE, x1, y1);
			send(MotionEvent.ACTION_UP, x1, y1);
		}
	}

	/** Whether annotation red shows within 3 px of page point (x, y); s = picture pixels per page pixel. */
	private boolean red(float s, float x, float y) {
		// Page point (100, 600) with s = 0.5 becomes picture point (50, 300), then the image
		// matrix maps it to the screen; a pixel counts when its red exceeds its blue, and the 7x7
		// window absorbs rounding of the mapped point.
		Bitmap b = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(b));
		float[] p = { x * s, y * s };
		page.getImageMatrix().mapPoints(p);
		for (int i = -3; i <= 3; i++) {
			for (int j = -3; j <= 3; j++) {
				int c = b.getPixel((int) p[0] + i, (int) p[1] + j);
				if (Color.red(c) > Color.blue(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A vertical line at x from y 300 to 900: as received, and as saved under object id obj. */
	private static LineItem line(int view, int pg, int x) {
		LineItem l = new LineItem();
		l.setViewId(view);
		l.setLinePage(pg);
		l.setTypes(SketchpadView.TYPE_LINE);
		l.setStartx(x);
		l.setStarty(300);
		l.setStopx(x);
		l.setStopy(900);
		return l;
	}

	private static SaveCanvasPath path(int view, int pg, int obj, int x) {
		SaveCanvasPath p = new SaveCanvasPath();
		p.setOpenDocId(view);
		p.setLinePages(pg);
		p.setdObjectId(obj);
		p.setTypes(SketchpadView.TYPE_LINE);
		p.setStartX(x);
		p.setStartY(300);
		p.setStopX(x);
		p.setStopY(900);
		return p;
	}

	private static EraserAndMoveObj obj(int id, int cx) {
		EraserAndMoveObj o = new EraserAndMoveObj();
		o.setDwObjID(id);
		o.setObjCx(cx);
		return o;
	}

	@Test
	public void pageFitsWithItsNumberAndFullScreenRefitsIt() throws Exception {
		MainActivity app = open(false);
		// Fit of 1200x900 in the 1024x504 area: scale 504/900 = 0.56, width 672, x (1024 - 672) /
		// 2 = 176.
		assertEquals("1/3", info.getText().toString());
		assertEquals(504, page.getHeight());
		assertMatrix(0.56f, 176, 0);

		// Full screen gives 600 px: scale 600/900 = 2/3, width 800, x (1024 - 800) / 2 = 112.
		app.findViewById(R.id.btn_right).performClick();
		until(() -> page.getHeight() == 600);
		assertMatrix(2 / 3f, 112, 0);
		assertEquals("1/3", info.getText().toString());
	}

	@Test
	public void swipesTurnPagesForThePresenterWithinTheDocument() throws Exception {
		open(false);
		// A 400 px left swipe without presenter rights shows a toast and keeps page 1.
		drag(700, 250, 300, 250);
		assertEquals("需要申请主讲权限才可翻页", ShadowToast.getTextOfLatestToast());
		assertEquals("1/3", info.getText().toString());

		ConfManager.shareInstance().userLeading(8, 2);
		drag(300, 250, 700, 250); // nothing before the first page
		assertEquals("1/3", info.getText().toString());
		// Cache file of page index 1; deleting it shows the next turn fetches it again.
		File cached = new File(DocUtils.DOWN_PATH_DATATEMP + DocUtils.getFileName(fileId) + "_1");
		until(cached::exists);
		assertTrue(cached.delete()); // the next page must be fetched again
		drag(700, 250, 300, 250);
		until(() -> shown(1, 2000));
		assertEquals("2/3", info.getText().toString());
		assertTrue(cached.exists());
		// The tall 600x2000 page fits the height: 504/2000 = 0.252, width 151.2, x (1024 - 151.2)
		// / 2 = 436.4.
		assertMatrix(0.252f, 436.4f, 0);

		drag(700, 250, 300, 250);
		until(() -> shown(2, 900));
		assertEquals("3/3", info.getText().toString());
		assertMatrix(0.56f, 176, 0);
		drag(700, 250, 300, 250); // nothing after the last page
		drag(400, 250, 600, 250); // too short
		AppStart.idle(500);
		assertEquals("3/3", info.getText().toString());
		assertTrue(shown(2, 900));
		drag(300, 250, 700, 250);
		until(() -> shown(1, 2000));
		assertEquals("2/3", info.getText().toString());
		assertMatrix(0.252f, 436.4f, 0);
	}

	@Test
	public void pinchZoomsAboutTheCentreAndDragPansInBounds() throws Exception {
		open(true);
		// two fingers left of the centre spread from 100 to 200 px apart
		send(MotionEvent.ACTION_DOWN, 250, 100);
		// The second finger's down is ACTION_POINTER_DOWN with pointer index 1 in the index bits.
		send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 250, 100, 350, 100);
		send(MotionEvent.ACTION_MOVE, 200, 100, 400, 100);
		send(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 400, 100);
		send(MotionEvent.ACTION_UP, 200, 100);
		// 100 to 200 px doubles 0.56 to 1.12; the 1344x1008 picture centres on (512, 252): x 512 -
		// 672 = -160, y 252 - 504 = -252. The open document item stores the same matrix.
		assertMatrix(1.12f, -160, -252);
		assertArrayEquals(new float[] { 1.12f, 0, -160, 0, 1.12f, -252, 0, 0, 1 },
				DocDataMng.getInstance().findItemInDocOpenByViewId(VIEW).getMatrix(), 0.01f);

		// A pan of (500, 450) would pass the top-left edge and stops at 0, 0; the pan of (-800,
		// -650) stops where the right and bottom edges meet the view.
		drag(400, 250, 900, 700);
		assertMatrix(1.12f, 0, 0);
		drag(900, 700, 100, 50);
		assertMatrix(1.12f, 1024 - 1344, 504 - 1008);

		// pinched back to 1.1x fit: the page (554 px) is taller than the area between the bars, so it shows from the top
		send(MotionEvent.ACTION_DOWN, 200, 100);
		// 200 to 110 px scales by 0.55: 1.12 x 0.55 = 0.616, width 739.2, x (1024 - 739.2) / 2 =
		// 142.4.
		send(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 400, 100);
		send(MotionEvent.ACTION_MOVE, 245, 100, 355, 100);
		send(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 245, 100, 355, 100);
		send(MotionEvent.ACTION_UP, 245, 100);
		// After ExitOpenDoc(VIEW, 1) the test waits for page 0 again; the matrix read then still
		// carries the pinched scale.
		DocShareManager.getInstance().ExitOpenDoc(VIEW, 1);
		until(() -> shown(0, 900));
		assertMatrix(0.616f, 142.4f, 0);
	}

	@Test
	public void annotationsAreDrawnErasedMovedAndReplayedPerPage() throws Exception {
		open(true);
		DocShareManager.getInstance().raiseLine(VIEW,
				new ArrayList<>(Arrays.asList(line(VIEW, 0, 100), line(VIEW, 0, 200), line(VIEW, 1, 500))),
				new ArrayList<>(Arrays.asList(path(VIEW, 0, 1, 100), path(VIEW, 0, 2, 200), path(VIEW, 1, 3, 500))));
		until(() -> red(0.5f, 100, 600) && red(0.5f, 200, 600));

		// Erasing object 1 removes the x 100 line and leaves the other.
		DocShareManager.getInstance().raiseEraser(VIEW, new ArrayList<>(Arrays.asList(obj(1, 0))));
		until(() -> !red(0.5f, 100, 600) && red(0.5f, 200, 600));
		assertFalse(red(0.5f, 100, 600));

		DocShareManager.getInstance().raiseMoveObj(VIEW, new ArrayList<>(Arrays.asList(obj(2, 200))));
		until(() -> !red(0.5f, 200, 600) && red(0.5f, 400, 600));
		assertTrue(red(0.5f, 400, 600));

		// Page 1 shows only its own line; turning back replays page 0 with the erase and move
		// applied and without page 1's line.
		drag(700, 250, 300, 250);
		until(() -> shown(1, 2000) && red(1, 500, 600));
		assertFalse(red(1, 400, 600));
		drag(300, 250, 700, 250);
		until(() -> shown(0, 900) && red(0.5f, 400, 600));
		assertFalse(red(0.5f, 500, 600));
		assertFalse(red(0.5f, 100, 600));
	}

	@Test
	public void fitScaleAndTheBoundsOfPanAndZoom() {
		// a wide page fits the width, centred; a tall one fits the height, at the top
		assertArrayEquals(new float[] { 0.512f, 0, 0, 0, 0.512f, 124, 0, 0, 1 },
				new MatrixControl(0, 0, 1024, 504, 2000, 500).getInitScale(), 0.01f);
		// Wide case: 1024/2000 = 0.512, height 256, y (504 - 256) / 2 = 124. Tall case: 504/2000 =
		// 0.252, x 436.4.
		assertArrayEquals(new float[] { 0.252f, 0, 436.4f, 0, 0.252f, 0, 0, 0, 1 },
				new MatrixControl(0, 0, 1024, 504, 600, 2000).getInitScale(), 0.01f);

		// 800x600 fits at min(1024/800, 504/600) = 0.84, 672 wide at x 176.
		MatrixControl mc = new MatrixControl(0, 0, 1024, 504, 800, 600);
		Matrix m = new Matrix();
		m.setValues(mc.getInitScale());
		// At the fit scale a pan request of (50, 50) yields no net movement.
		PointF pf = mc.getTranslate(50, 50, m);
		assertEquals(0, pf.x + pf.y, 0.01f);
		// At 1.68, twice the fit, the picture is 1344x1008 at (-60, -152); a request of (1000,
		// -1000) is cut to 60, bringing the left edge to 0, and to -352, bringing the bottom edge
		// to 504.
		m.setScale(1.68f, 1.68f);
		m.postTranslate(-60, -152);
		pf = mc.getTranslate(1000, -1000, m);
		assertArrayEquals(new float[] { 60, -352 }, new float[] { pf.x, pf.y }, 0.01f);

		// a pinch settles between the fit scale and four times it, about the centre
		m.setValues(mc.getInitScale());
		// 10x the fit is 8.4, above 4 x 0.84 = 3.36, so it settles at 3.36 with the 2688x2016
		// picture centred on (512, 252): -832, -756.
		m.postScale(10, 10, 512, 252);
		float[] v = mc.getScaleByUpEvent(m);
		assertArrayEquals(new float[] { 3.36f, -832, -756 }, new float[] { v[0], v[2], v[5] }, 0.01f);
		// 0.42, below the fit, is raised to 0.84 at its fitted offset 176, 0.
		m.setScale(0.42f, 0.42f);
		v = mc.getScaleByUpEvent(m);
		assertArrayEquals(new float[] { 0.84f, 176, 0 }, new float[] { v[0], v[2], v[5] }, 0.01f);
	}

	@Test
	public void pagesDecodeBySampleSizeAndReportTheirSize() throws Exception {
		// 2048x1200 asked for at 1024x600 decodes with sample size 2 to 1024 wide; getInSampleSize
		// reports sample size, width and height joined by commas.
		Bitmap b = DecodeBmp.decodeSampledBitmapFromSdcardFile(AppStart.picture("pv_big", 2048, 1200).getPath(), 1024, 600);
		assertEquals(1024, b.getWidth());
		assertEquals("2,2048,1200", DecodeBmp.getInSampleSize());
		// 2000x1300 keeps sample size 1; a failed decode returns null and leaves the last report
		// unchanged.
		DecodeBmp.decodeSampledBitmapFromSdcardFile(AppStart.picture("pv_mid", 2000, 1300).getPath(), 1024, 600);
		assertEquals("1,2000,1300", DecodeBmp.getInSampleSize());
		assertNull(DecodeBmp.decodeSampledBitmapFromSdcardFile("/nonexistent.png", 1024, 600));
		assertEquals("1,2000,1300", DecodeBmp.getInSampleSize());
	}

	@Test
	public void onlyThisViewAndPageAreDrawnAndReplayed() throws Exception {
		open(false);
		// lines for another view (x 200), another page (600) and this page (1400); saved: the same but 1000 for 1400
		DocShareManager.getInstance().raiseLine(VIEW,
				new ArrayList<>(Arrays.asList(line(8, 0, 200), line(VIEW, 1, 600), line(VIEW, 0, 1400))),
				new ArrayList<>(Arrays.asList(path(8, 0, 1, 200), path(VIEW, 1, 2, 600), path(VIEW, 0, 3, 1000))));
		// Only the received line for this view and page is drawn.
		until(() -> red(0.5f, 1400, 600));
		assertFalse(red(0.5f, 200, 600) || red(0.5f, 600, 600) || red(0.5f, 1000, 600));

		// After ExitOpenDoc(VIEW, 1) the page is redrawn from the saved paths, so its line moves
		// to 1000 while the other view's and page's paths stay undrawn.
		DocShareManager.getInstance().ExitOpenDoc(VIEW, 1);
		until(() -> red(0.5f, 1000, 600) && !red(0.5f, 1400, 600));
		assertFalse(red(0.5f, 200, 600) || red(0.5f, 600, 600) || red(0.5f, 1400, 600));
	}
}
