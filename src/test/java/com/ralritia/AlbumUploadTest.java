/*
 * Robolectric tests that drive the album upload from a started app. A content provider serves
 * generated pictures as the phone's media store. Helpers tap buttons, run the main looper and find
 * dialogs. Each test checks the album's pick limit, the order of the send checks, or a full upload
 * with its progress, completion or cancellation. The upload runs on another thread, so the helpers
 * poll and run queued main-thread messages until a condition holds.
 */
package com.ralritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.AppStart;
import com.welrobex.meeting.MainActivity;
import com.welrobex.meeting.sdk.ConfManager;
import com.welrobex.meeting.sdk.DocShareManager;
import com.welrobex.meeting.sdk.DocShareManager.DocManagerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Album pictures uploaded as a document, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AlbumUploadTest {
	/**
	 * Static because Robolectric creates the provider and cannot hand it the list; start refills
	 * it for each test.
	 */
	private static final List<String> sPictures = new ArrayList<String>();

	/** The phone's media store: the run's pictures, all in one bucket. */
	public static class MediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
			// Each row holds two values, the path and the bucket "1", so the query must ask for
			// exactly two columns; MatrixCursor rejects rows of any other length.
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String path : sPictures) {
				cursor.addRow(new Object[] { path, "1" });
			}
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
	}

	/** n pictures in the album, the app started; this phone (张三) the presenter. */
	private static MainActivity start(int n) throws Exception {
		sPictures.clear();
		for (int i = 0; i < n; i++) {
			sPictures.add(AppStart.picture("album_" + i, 400, 300).getPath());
		}
		// Registered under the authority "media", the one that media store URIs use, so the
		// album's query reaches this class.
		Robolectric.setupContentProvider(MediaStore.class, "media");
		AppStart.joinMeeting();
		// Empties the open-document list kept by the DocDataMng singleton, which would otherwise
		// carry over from an earlier test.
		DocDataMng.getInstance().clearOpenDocLib();
		MainActivity activity = AppStart.launch();
		// Status 2 is the presenter value also seen in ConfManagerDialog; the idle lets the
		// activity handle it.
		ConfManager.shareInstance().userLeading(8, 2);
		AppStart.idle(200);
		return activity;
	}

	private static Dialog open(View button) {
		button.performClick();
		AppStart.idle(200);
		// Assumes the click opened a dialog; otherwise this returns whatever dialog was shown
		// last.
		return ShadowDialog.getLatestDialog();
	}

	private static ToggleButton cell(Dialog album, int i) {
		// getChildAt counts laid-out children, so index i means cell i only while the grid is
		// scrolled to its top.
		return ((GridView) album.findViewById(R.id.myGrid)).getChildAt(i).findViewById(R.id.toggle_button);
	}

	private static void pick(Dialog album, int... cells) {
		for (int i : cells) {
			cell(album, i).performClick();
		}
	}

	private static String sendText(Dialog album) {
		return ((Button) album.findViewById(R.id.btn_doc_send)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The upload runs on DocUploadMng's thread: runs the main looper until done holds. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of a 20 ms sleep plus idling, a few seconds in all, before the
		// assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			AppStart.idle(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the main looper one message at a time until the first page's progress enables cancel: the upload has pages left. */
	private static void firstPage(Button cancel) throws InterruptedException {
		for (int i = 0; i < 500 && !cancel.isEnabled(); i++) {
			// Runs queued tasks one at a time, so it stops right after the task that enables
			// cancel while later pages' reports stay queued.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertTrue(cancel.isEnabled());
	}

	/** The upload's progress dialog, the last one shown. */
	private static Dialog progress() {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Identified by its msg_count view; the loop keeps the last match, which is the most
			// recently shown.
			if (dialog.findViewById(R.id.msg_count) != null) {
				found = dialog;
			}
		}
		return found;
	}

	/** The progress dialog's count after each STATE_PROCESSINFO, and whether it still shows. */
	private static List<String> recordProgress() {
		final List<String> counts = new ArrayList<String>();
		// Added to DocShareManager's handlers and never removed, so later reports in the same test
		// are recorded too.
		DocShareManager.getInstance().addHandler(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.getData().getInt("event") == DocManagerState.STATE_PROCESSINFO.ordinal()) {
					// Reads the dialog at each report and appends " closed" when it is no longer
					// showing.
					counts.add(((TextView) progress().findViewById(R.id.msg_count)).getText()
							+ (progress().isShowing() ? "" : " closed"));
				}
			}
		});
		return counts;
	}

	private static DocItem libraryItem(Dialog docs, String name) {
		ListView list = docs.findViewById(R.id.doc_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// The instanceof test skips entries that are not documents, such as the list footer.
			if (item instanceof DocItem && ((DocItem) item).getName().equals(name)) {
				return (DocItem) item;
			}
		}
		return null;
	}

	@Test
	public void uploadButtonOpensTheAlbumAndCountsThePicks() throws Exception {
		MainActivity activity = start(10);
		Dialog album = open(activity.findViewById(R.id.btnUploadingSpk));
		Button send = album.findViewById(R.id.btn_doc_send);
		assertTrue(album instanceof AlbumDialog);
		assertFalse(send.isEnabled());

		// Nine picks reach the limit, shown as nine of nine.
		pick(album, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		assertEquals("发送(9/9)", sendText(album));
		assertTrue(send.isEnabled());
		// A tenth pick is refused with a toast, stays unchecked and leaves the count unchanged.
		pick(album, 9);
		assertEquals("超出可选图片张数", toast());
		assertFalse(cell(album, 9).isChecked());
		assertEquals("发送(9/9)", sendText(album));

		album.findViewById(R.id.btn_cancel).performClick();
		// A second album is opened and cancelled as well. Afterwards no receiver for
		// "data.broadcast.action" may remain, so each cancelled album must leave none behind.
		open(activity.findViewById(R.id.btnUploadingSpk)).findViewById(R.id.btn_cancel).performClick();
		assertEquals(0, shadowOf(activity.getApplication())
				.getReceiversForIntent(new Intent("data.broadcast.action")).size());
	}

	@Test
	public void sendFromTheLibraryUploadsOpensAndSavesTheDocument() throws Exception {
		MainActivity activity = start(3);
		final Dialog docs = open(activity.findViewById(R.id.btnOpenDoc));
		docs.findViewById(R.id.btn_doc_type).performClick();
		final String library = activity.getString(R.string.doc_lib_str);
		// Switching to the library loads it asynchronously; the title changes once the library is
		// shown.
		waitFor(() -> ((TextView) docs.findViewById(R.id.txtTitle)).getText().toString().equals(library));
		ListView list = docs.findViewById(R.id.doc_list);
		list.performItemClick(null, list.getCount() - 1, 0); // the empty library's footer opens nothing
		Dialog album = open(docs.findViewById(R.id.upload_doc));
		pick(album, 0, 1, 2);

		album.findViewById(R.id.btn_doc_send).performClick();
		// Registered before the looper runs again after the send, so no page report has been
		// handled yet.
		List<String> counts = recordProgress();
		waitFor(() -> libraryItem(docs, "album_0") != null);

		// One report per page; the last one finds the progress dialog already closed.
		assertEquals(Arrays.asList("1/3", "2/3", "3/3 closed"), counts);
		// The three pictures became one three-page document named after the first picture.
		assertEquals(3, libraryItem(docs, "album_0").getPages());
		assertEquals("album_0", DocDataMng.getInstance().getDocOpen().get(0).getName());
		// The uploaded document was opened at its first page with its picture shown.
		assertEquals("1/3", ((TextView) activity.findViewById(R.id.doc_page_info)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.SketchadView)).getDrawable());
		assertEquals("上传完成", toast());
	}

	@Test
	public void sendNeedsSaveOrOpenAndOpenNeedsThePresenter() throws Exception {
		MainActivity activity = start(1);
		Dialog album = open(activity.findViewById(R.id.btnUploadingSpk));
		pick(album, 0);
		// Both boxes are toggled off, and the toast shows that send refuses when neither is
		// checked.
		album.findViewById(R.id.cb_save).performClick();
		album.findViewById(R.id.cb_open).performClick();
		album.findViewById(R.id.btn_doc_send).performClick();
		assertEquals("请选择保存或打开文档！", toast());

		album.findViewById(R.id.cb_open).performClick();
		// Status 0 removes presenter rights, so sending with open checked is refused and the album
		// stays open.
		ConfManager.shareInstance().userLeading(8, 0);
		AppStart.idle(200);
		album.findViewById(R.id.btn_doc_send).performClick();
		assertEquals("你不是主讲，不能立即打开！", toast());
		assertTrue(album.isShowing());
	}

	@Test
	public void cancelInTheProgressDialogCancelsTheUpload() throws Exception {
		MainActivity activity = start(9);
		Dialog album = open(activity.findViewById(R.id.btnUploadingSpk));
		pick(album, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		album.findViewById(R.id.btn_doc_send).performClick();
		// Lets the send start the upload and show the progress dialog before it is looked up.
		AppStart.idle(50);
		final Dialog progress = progress();
		final Button cancel = progress.findViewById(R.id.process_btn_cancel);
		firstPage(cancel);

		cancel.performClick();
		waitFor(() -> "取消上传".equals(toast()));
		// Extra time lets the upload thread and its last messages finish. The toast must then
		// still be the cancel one, not a completion message.
		Thread.sleep(100);
		AppStart.idle(500);
		assertFalse(progress.isShowing());
		assertEquals("取消上传", toast());
	}

	@Test
	public void deletingTheDocumentBeingUploadedCancelsTheUpload() throws Exception {
		MainActivity activity = start(9);
		Dialog album = open(activity.findViewById(R.id.btnUploadingSpk));
		pick(album, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		album.findViewById(R.id.btn_doc_send).performClick();
		AppStart.idle(50);
		final Button cancel = progress().findViewById(R.id.process_btn_cancel);
		firstPage(cancel);
		// the document shown is the one uploading, as the server describes it: an equal id in another array
		DocItem shown = new DocItem();
		// ReadCreateViewInfo fills a new DocItem for the current view id, so the deletion has to
		// match the document by id rather than by object.
		DocShareManager.getInstance().ReadCreateViewInfo(shown, activity.mCurDocItem.getViewId());
		activity.mCurDocItem = shown;
		synchronized (DocShareManager.getInstance()) { // the stand-in's next report waits for the tap
			progress().cancel();
			ListView list = open(activity.findViewById(R.id.btnOpenDoc)).findViewById(R.id.doc_list);
			// Child index 1 minus the first visible position is the row at adapter position 1,
			// however the list is scrolled.
			list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.del_btn).performClick();
		}
		waitFor(() -> "取消上传".equals(toast()));
	}

	@Test
	public void atTheLimitAPickedPictureCanBeDroppedAndNoneLeftDisablesSend() throws Exception {
		MainActivity activity = start(10);
		Dialog album = open(activity.findViewById(R.id.btnUploadingSpk));
		pick(album, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		// At the limit, a picked cell can still be unpicked, which frees one place.
		pick(album, 0);
		assertEquals("发送(8/9)", sendText(album));
		assertFalse(cell(album, 0).isChecked());
		// The freed place lets cell 9 be picked.
		pick(album, 9);
		assertEquals("发送(9/9)", sendText(album));
		assertTrue(cell(album, 9).isChecked());

		// Unpicks the other eight and cell 9, leaving none picked; the button then shows no count
		// and is disabled.
		pick(album, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertEquals("发送", sendText(album));
		assertFalse(album.findViewById(R.id.btn_doc_send).isEnabled());
	}

	@Test
	public void sendChecksThePresenterThenARunningUploadThenSaveOrOpen() throws Exception {
		MainActivity activity = start(1);
		Dialog album = open(activity.findViewById(R.id.btnUploadingSpk));
		pick(album, 0);
		// With fileFinish false and fileCount 1, the activity treats an upload as running.
		activity.fileFinish = false; // as while another upload runs
		activity.fileCount = 1;
		album.findViewById(R.id.cb_save).performClick();
		album.findViewById(R.id.cb_open).performClick();
		// Presenter, upload running, neither box checked: the running-upload toast shows that this
		// check comes before save-or-open.
		album.findViewById(R.id.btn_doc_send).performClick();
		assertEquals("正在上传，请稍等。。。", toast());

		album.findViewById(R.id.cb_open).performClick();
		ConfManager.shareInstance().userLeading(8, 0);
		AppStart.idle(200);
		// Not presenter while the upload still runs: the presenter toast shows that this check
		// comes first.
		album.findViewById(R.id.btn_doc_send).performClick();
		assertEquals("你不是主讲，不能立即打开！", toast());
	}
}
