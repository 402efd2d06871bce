/*
 * Drives the document dialog through Robolectric against the DocShareManager and DocDataMng
 * singletons. start() fills the server's library, launches the app with presenter rights and opens
 * the dialog. Each test then clicks, taps, scrolls or pulls the dialog's ListView and checks three
 * things: the row names, DocDataMng's open list and the server's active view. Every helper idles
 * the main looper after acting, because AsyncTask results and server answers are only delivered
 * there. until() also sleeps, so DocDownMng's own thread can write page files into the cache
 * directory. start() must run first, since dialog, list, pic, folder and gamma are only set there.
 */
package com.ralritia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.AppStart;
import com.welrobex.meeting.MainActivity;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The document dialog, the library tree, open documents and page download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class DocumentsTest {
	/**
	 * Both are process-wide singletons; AppStart.joinMeeting() in start() clears the server's
	 * library, so each test's library is only what start() and the test itself add.
	 */
	private final DocShareManager server = DocShareManager.getInstance();
	private final DocDataMng docs = DocDataMng.getInstance();
	private MainActivity activity;
	private Dialog dialog;
	private ListView list;
	/**
	 * pic is the one PNG behind every page; folder and gamma keep the ids the server returned, so
	 * tests can add children under Folder or find Gamma's cached pages.
	 */
	private File pic;
	private byte[] folder, gamma;

	/**
	 * Library: Folder (d00..d44), Archive (Sub (Old)), Alpha (2 pages), Beta (1), Gamma (3) at the
	 * root; every page is one picture. The app starts, gets presenter rights, shows the data tab
	 * and opens the document dialog.
	 */
	private void start() throws Exception {
		// AsyncTasks run at once; their results and the server's answers wait for the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// joinMeeting() empties the server's library first, so the entries added below make up the
		// whole library.
		ConfManager conf = AppStart.joinMeeting();
		pic = AppStart.picture("doc-page", 320, 240);
		// root is the parent id passed for top-level entries, matching the tree in the Javadoc.
		byte[] root = new byte[16];
		folder = server.addFolder("Folder", root);
		// 45 documents fill more than two 20-row pages, so the folder test sees 20, then 40, then
		// 45 rows.
		for (int i = 0; i < 45; i++) {
			server.addDocument(String.format("d%02d", i), folder, pic);
		}
		server.addDocument("Old", server.addFolder("Sub", server.addFolder("Archive", root)), pic);
		server.addDocument("Alpha", root, pic, pic);
		server.addDocument("Beta", root, pic);
		gamma = server.addDocument("Gamma", root, pic, pic, pic);
		activity = AppStart.launch();
		// Gives user 8, this client in AppStart's meeting, the leading state 2 that opening
		// documents needs; withoutPresenterRightsNothingOpens takes it back with 0.
		conf.userLeading(8, 2);
		// The open-document button belongs to the data tab, so that tab is selected before
		// openDialog().
		activity.findViewById(R.id.btnBarData).performClick();
		openDialog();
	}

	/**
	 * Each click shows a new dialog, and after the looper runs the fields point at the latest one;
	 * tests call this again after closing to get a fresh dialog and list.
	 */
	private void openDialog() {
		activity.findViewById(R.id.btnOpenDoc).performClick();
		AppStart.idle(100);
		dialog = ShadowDialog.getLatestDialog();
		list = dialog.findViewById(R.id.doc_list);
	}

	private void click(int id) {
		dialog.findViewById(id).performClick();
		AppStart.idle(100);
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		// Position 0 is the pull-down header and the last position is the load-more footer, so
		// only the rows in between are entries.
		for (int i = 1; i < list.getCount() - 1; i++) {
			names.add(((DocItem) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private void tap(String name) {
		// A missing name gives indexOf -1, which becomes 0 and fails the assertion; otherwise 1 is
		// added back for the header row.
		int i = names().indexOf(name) + 1;
		assertTrue(name, i > 0);
		// No view is passed; the list's click listener gets the list position as both position and
		// id.
		list.performItemClick(null, i, i);
		AppStart.idle(100);
	}

	private View row(String name, int id) {
		// getChildAt counts only the rows on screen, so the list position is shifted by the first
		// visible position; a row scrolled out of view gives null and the call throws.
		return list.getChildAt(names().indexOf(name) + 1 - list.getFirstVisiblePosition()).findViewById(id);
	}

	private void delete(String name, int button) {
		row(name, button).performClick();
		AppStart.idle(100);
	}

	private void scrollToFooter() {
		// Selecting the last entry row scrolls the footer into view, which makes the list load the
		// next 20 rows of the folder.
		list.setSelection(list.getCount() - 2);
		AppStart.idle(100);
	}

	/** A finger drags the list down: it scrolls to the top first, then pulls the header out. */
	private void pullDown() {
		// Each pair is a MotionEvent action and a y coordinate, all at x 100. The drag from 10 to
		// 110 is short, the jump to 500 is long, and ACTION_UP at 500 lets go so the list acts on
		// the pull.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 110},
				{MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}};
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
		}
		AppStart.idle(100);
	}

	private List<String> open() {
		List<String> names = new ArrayList<>();
		for (DocItem item : docs.getDocOpen()) {
			names.add(item.getName());
		}
		return names;
	}

	private int view(String name) {
		// The view id comes from the first open item with that name; a name that is not open gives
		// index -1 and get throws.
		return docs.getDocOpen().get(open().indexOf(name)).getViewId();
	}

	private boolean serverHas(int viewId) {
		// The server fills a fresh DocItem for the view id; a name still null afterwards means the
		// server no longer holds that view, which is how the tests detect a closed document.
		DocItem probe = new DocItem();
		server.ReadCreateViewInfo(probe, viewId);
		return probe.getName() != null;
	}

	private String pageInfo() {
		return ((TextView) activity.findViewById(R.id.doc_page_info)).getText().toString();
	}

	private static File cache(byte[] fileId, int page) {
		// A cached page is DOWN_PATH_DATATEMP plus DocUtils' file name for the id, an underscore
		// and the zero-based page, so cache(gamma, 0) is Gamma's first page.
		return new File(DocUtils.DOWN_PATH_DATATEMP + DocUtils.getFileName(fileId) + "_" + page);
	}

	/** DocDownMng downloads on its own thread: run the looper until done holds. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms looper time and 20 ms of real sleep, about 10 s of looper
		// clock and 4 s of waiting, before the final assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			AppStart.idle(50);
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void docTypeButtonSwitchesBetweenOpenDocumentsAndLibrary() throws Exception {
		start();
		// The dialog opens on the open-documents view, with no rows because nothing is open yet.
		assertEquals("已打开文档", text(R.id.txtTitle));
		assertEquals(0, names().size());

		click(R.id.btn_doc_type);
		assertEquals("文档库", text(R.id.txtTitle));
		// The type button's label names the view it switches to, so it shows the open-documents
		// text while the library is listed.
		assertEquals("已打开文档", text(R.id.btn_doc_type));
		// The root lists only top-level entries in the order they were added; Folder's documents
		// and Archive's subtree stay inside them.
		assertEquals(Arrays.asList("Folder", "Archive", "Alpha", "Beta", "Gamma"), names());

		click(R.id.btn_doc_type);
		assertEquals("已打开文档", text(R.id.txtTitle));
		assertEquals(0, names().size());
	}

	@Test
	public void folderPagesItsChildrenAndHeadBarGoesBack() throws Exception {
		start();
		click(R.id.btn_doc_type);
		tap("Folder");
		// A folder's first load is 20 rows, and the remark line names the folder that was entered.
		assertEquals(20, names().size());
		assertEquals("d00", names().get(0));
		assertEquals("Folder", text(R.id.tv_remark));
		// The footer keeps its load-more text until the last rows have arrived, then changes to
		// its no-more text.
		assertEquals("上拉加载更多", text(R.id.refresh_foot_tip));
		scrollToFooter();
		assertEquals(40, names().size());
		scrollToFooter();
		assertEquals(45, names().size());
		assertEquals("没有更多了", text(R.id.refresh_foot_tip));

		// From a first-level folder the head bar goes back to the root, which hides the navigation
		// bar and restores the five root rows.
		click(R.id.headBar);
		assertEquals(View.GONE, dialog.findViewById(R.id.headNavigation).getVisibility());
		assertEquals(5, names().size());
	}

	@Test
	public void aSubfolderPagedInAfterTheDocumentsComesFirst() throws Exception {
		start();
		// Zoo is added after start(), so it is the server's 46th child of Folder and only arrives
		// with the third load, yet the list shows it before d00.
		server.addFolder("Zoo", folder);
		click(R.id.btn_doc_type);
		tap("Folder");
		scrollToFooter();
		scrollToFooter();
		assertEquals(46, names().size());
		assertEquals(Arrays.asList("Zoo", "d00"), names().subList(0, 2));
	}

	@Test
	public void pullDownRefreshesTheCurrentFolder() throws Exception {
		start();
		click(R.id.btn_doc_type);
		tap("Folder");
		// d45 is added after the first load, so only a reload can show it.
		server.addDocument("d45", folder, pic);
		pullDown();
		// After the pull the header is back to its resting text and the folder is read again from
		// its first 20 rows.
		assertEquals("下拉刷新", text(R.id.refresh_head_tip));
		assertEquals(20, names().size());
		scrollToFooter();
		scrollToFooter();
		// Index 45 is the 46th row: the reloaded folder has d45 after the original 45 documents.
		assertEquals("d45", names().get(45));
	}

	@Test
	public void openingADocumentShowsItsFirstPage() throws Exception {
		start();
		click(R.id.btn_doc_type);
		// Tapping a library document opens it: it joins DocDataMng's open list and its view
		// becomes the server's active view.
		tap("Gamma");
		assertEquals(Arrays.asList("Gamma"), open());
		assertEquals(view("Gamma"), server.getActiveViewId());
		// The first page lands in the cache and the page indicator shows page 1 of 3; afterwards
		// the last page, index 2, is fetched as well.
		until(() -> cache(gamma, 0).exists() && "1/3".equals(pageInfo()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.doc_layout).getVisibility());
		// The library row of an open document shows its open mark.
		assertEquals(View.VISIBLE, row("Gamma", R.id.tree_open_mark).getVisibility());
		until(() -> cache(gamma, 2).exists());
	}

	@Test
	public void openListTapShowsADocumentAndDeleteButtonsCloseThem() throws Exception {
		start();
		click(R.id.btn_doc_type);
		tap("Alpha");
		tap("Gamma");
		// After closing and reopening, the dialog shows the open-documents view, listing both
		// documents in the order they were opened.
		click(R.id.btn_close);
		openDialog();
		assertEquals(Arrays.asList("Alpha", "Gamma"), names());
		tap("Alpha");
		// Tapping an open document dismisses the dialog and makes that document the active view.
		assertFalse(dialog.isShowing());
		assertEquals(view("Alpha"), server.getActiveViewId());
		until(() -> "1/2".equals(pageInfo()));

		openDialog();
		int alpha = view("Alpha");
		// The row's delete button closes the document on the server; Gamma, the one left, becomes
		// active and its pages show.
		delete("Alpha", R.id.del_btn);
		assertFalse(serverHas(alpha));
		assertEquals(Arrays.asList("Gamma"), names());
		assertEquals(view("Gamma"), server.getActiveViewId());
		until(() -> "1/3".equals(pageInfo()));

		click(R.id.btn_doc_type);
		// The library row has its own delete button, which closes the last open document and hides
		// the document area.
		delete("Gamma", R.id.tree_del_btn);
		assertEquals(0, open().size());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.doc_layout).getVisibility());
	}

	@Test
	public void withoutPresenterRightsNothingOpens() throws Exception {
		start();
		click(R.id.btn_doc_type);
		// Leading state 0 takes away the rights start() gave; the looper runs so the app sees the
		// change before the taps.
		ConfManager.shareInstance().userLeading(8, 0);
		AppStart.idle(100);
		tap("Alpha");
		assertEquals("请先申请主讲权限", ShadowToast.getTextOfLatestToast());
		// The toast record is cleared, so the folder tap's toast is checked on its own.
		ShadowToast.reset();
		tap("Folder");
		assertEquals("请先申请主讲权限", ShadowToast.getTextOfLatestToast());
		// The refused folder tap does not enter the folder, and nothing was opened or activated.
		assertEquals(5, names().size());
		assertEquals(0, open().size());
		assertEquals(0, server.getActiveViewId());
	}

	@Test
	public void headBarGoesBackOneLevelFromASubfolder() throws Exception {
		start();
		click(R.id.btn_doc_type);
		tap("Archive");
		tap("Sub");
		// Archive holds only Sub and Sub holds only Old, so each level shows one row.
		assertEquals(Arrays.asList("Old"), names());
		// Going back from Sub lands in Archive, not the root: the remark names Archive and the
		// navigation bar stays visible.
		click(R.id.headBar);
		assertEquals(Arrays.asList("Sub"), names());
		assertEquals("Archive", text(R.id.tv_remark));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.headNavigation).getVisibility());
		click(R.id.headBar);
		assertEquals(5, names().size());
	}

	@Test
	public void headBarGoesBackOneLevelWhenTheServerListsChildrenFirst() throws Exception {
		start();
		// A is added at the root, B inside A, C inside B, and c0 inside C.
		byte[] a = server.addFolder("A", new byte[16]);
		server.addDocument("c0", server.addFolder("C", server.addFolder("B", a)), pic);
		click(R.id.btn_doc_type);
		// the server lists the library again, each folder after its children
		ArrayList<DocItem> items = new ArrayList<>(((SelectDocDir) dialog).getListItem());
		// Reversing the dialog's current items puts every folder after its children.
		Collections.reverse(items);
		Bundle b = new Bundle();
		b.putSerializable("mDocItemList", items);
		// The refresh event carries the reversed items in a Bundle under mDocItemList; the 5 and 0
		// are passed as they stand.
		server.raise(DocShareManager.DocManagerState.STATE_REFRESHFILE, 5, 0, b);
		AppStart.idle(100);
		tap("A");
		tap("B");
		tap("C");
		// Even with parents listed after their children, each head bar click goes up exactly one
		// level: from C to B, then from B to A.
		click(R.id.headBar);
		assertEquals(Arrays.asList("C"), names());
		assertEquals("B", text(R.id.tv_remark));
		click(R.id.headBar);
		assertEquals(Arrays.asList("B"), names());
		assertEquals("A", text(R.id.tv_remark));
	}

	@Test
	public void openingAgainReactivatesAndTheLimitClosesTheLastDocument() throws Exception {
		start();
		// With at most two open documents, opening a third one has to close one of them.
		server.setMaxOpenDocs(2);
		click(R.id.btn_doc_type);
		tap("Alpha");
		tap("Beta");
		// Tapping Alpha again adds no entry and makes Alpha the active view again.
		tap("Alpha");
		assertEquals(Arrays.asList("Alpha", "Beta"), open());
		assertEquals(view("Alpha"), server.getActiveViewId());
		int beta = view("Beta");

		// Gamma takes the place of Beta, the last in the open list, while the reactivated Alpha
		// stays open on the server.
		tap("Gamma");
		assertEquals(Arrays.asList("Alpha", "Gamma"), open());
		assertFalse(serverHas(beta));
		assertTrue(serverHas(view("Alpha")));
	}

	@Test
	public void downloadFetchesTheCurrentPageAndNeighboursFirstAndPlaceholdsAMissingPage() throws Exception {
		start();
		// The server keeps page files in this directory, so deleting one there makes that page's
		// download fail.
		File store = new File(System.getProperty("java.io.tmpdir"), "docshare-store");
		server.setStoreDir(store);
		File[] pages = new File[10];
		Arrays.fill(pages, pic);
		byte[] id = server.addDocument("Ten", new byte[16], pages);
		// the server lacks page 6 (its store names a page by the id in hex)
		new File(store, String.format("%032x", new BigInteger(1, id)) + "_6").delete();
		List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Arrived pages are recorded as their number and failed pages with a leading !; the list
		// is copy-on-write because the download thread adds to it while the test thread reads it.
		DocDownMng mng = new DocDownMng(new DocDownCallback() {
			public void DownCallBack(int page) {
				got.add("" + page);
			}

			public void DownFailBack(int page) {
				got.add("!" + page);
			}
		}, null, activity);
		// Starts the download at page 5 of 10 pages for the document id.
		mng.insert("Ten", 5, 10, id);
		// page 6 fails five times (200 ms apart), then gets the placeholder
		until(() -> got.size() == 5);
		// The thread stops after five results, so pages farther away, such as 2, never reach the
		// cache.
		mng.exitDownloadThread();
		// The expected order is the current page 5, then 6 (failed) and 7 after it, then 4 and 3
		// before it.
		assertEquals(Arrays.asList("5", "!6", "7", "4", "3"), got);
		assertFalse(cache(id, 2).exists());
		// The file cached for the missing page 6 must be byte for byte the nullbg drawable.
		byte[] nullbg = new byte[activity.getResources().openRawResource(R.drawable.nullbg).available()];
		activity.getResources().openRawResource(R.drawable.nullbg).read(nullbg);
		assertArrayEquals(nullbg, Files.readAllBytes(cache(id, 6).toPath()));
	}
}
