/*
 * Stand-in for the native document-sharing SDK and its document server, which cannot be had here.
 * It keeps the server's state in memory: the document library (folders and documents with 16-byte
 * ids, an all-zero parent id meaning the root), each document page as a file in a store folder of
 * its own, the documents open in the meeting (view id, current page) and the uploads in progress.
 * Calls change that state and answer the way the server does, as Messages whose Bundle holds
 * "event" = the DocManagerState ordinal plus the keys the handlers read, sent to every added
 * handler. What other participants do (annotate, erase, move) is raised through the raise* members.
 *
 * "param2": SelectDocDir reads "param2" of every event as the meeting's open-document limit, so
 * every event carries the limit there, except the three where param2 means something else:
 * STATE_VIEW_PAGE (the page), STATE_LOGIN_RESULT (the result, 0; a 0 limit makes SelectDocDir fall
 * back to MainActivity's) and START_SEND_FILE (the file password; the upload's STATE_PROCESSINFO
 * and STATE_CANCELINFO that always follow it carry the limit again).
 */
package com.welrobex.meeting.sdk;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralritia.DocItem;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DocShareManager {

	public enum DocManagerState {
		STATE_LOGIN_RESULT,
		STATE_REFRESHFILE,
		STATE_CREATE_VIEW,
		STATE_ACTIVE_VIEW,
		STATE_DEL_VIEW,
		STATE_VIEW_PAGE,
		STATE_LINE,
		STATE_ERASER,
		STATE_MOVEOBJINFO,
		START_SEND_FILE,
		STATE_PROCESSINFO,
		STATE_CANCELINFO,
		STATE_UPDATE_FILE_COUNT
	}

	private static final String TAG = "DocShareManager";
	private static final String SERVER_IP = "127.0.0.1";
	private static DocShareManager sInstance;

	private final List<Handler> mHandlers = new ArrayList<Handler>();
	private boolean mLoggedIn;
	/** 会议文档打开上限 */
	private int mMaxOpenDocs = 5;
	private File mStoreDir = new File(System.getProperty("java.io.tmpdir"), "docshare-store");
	/** 文档库: folders and documents, in the order they were added */
	private final List<DocItem> mLibrary = new ArrayList<DocItem>();
	/** 会议中打开的文档: view id -> item (its curPage is the view's page) */
	private final Map<Integer, DocItem> mViews = new LinkedHashMap<Integer, DocItem>();
	private int mActiveViewId;
	/** 上传: file id name -> pending upload */
	private final Map<String, Upload> mUploads = new HashMap<String, Upload>();
	private int mNextPwd = 0x1001;

	private static class Upload {
		String name;
		byte[] fileId;
		byte[] parentId;
		int pwd;
		boolean save;
		boolean cover;
		int width, height;
		volatile boolean cancelled;
	}

	public static synchronized DocShareManager getInstance() {
		if (sInstance == null) {
			sInstance = new DocShareManager();
		}
		return sInstance;
	}

	/* ---------------- settings and the host's part ---------------- */

	/** Folder where the server keeps the page files. */
	public synchronized void setStoreDir(File dir) {
		mStoreDir = dir;
	}

	/** The most documents the meeting opens at once. */
	public synchronized void setMaxOpenDocs(int max) {
		mMaxOpenDocs = max;
	}

	/** Adds a folder to the library under parentId (16 zero bytes = root); returns its new id. */
	public synchronized byte[] addFolder(String name, byte[] parentId) {
		byte[] id = newId();
		mLibrary.add(new DocItem(name, 1, id, (byte) 0, 0, 0, parentId.clone(), 1, 0, 0, 0, 0, SERVER_IP));
		return id;
	}

	/**
	 * Adds a document to the library under parentId; each given file is copied into the store as
	 * page 0..n-1. Returns the new file id.
	 */
	public byte[] addDocument(String name, byte[] parentId, File... pages) throws IOException {
		byte[] id = newId();
		for (int i = 0; i < pages.length; i++) {
			Files.copy(pages[i].toPath(), pageFile(id, i).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pages[0].getPath(), opts);
		synchronized (this) {
			mLibrary.add(new DocItem(name, 1, id, (byte) 0, pages.length, pages.length, parentId.clone(), 2,
					opts.outWidth, opts.outHeight, 0, 0, SERVER_IP));
		}
		return id;
	}

	public synchronized boolean isLoggedIn() {
		return mLoggedIn;
	}

	/** A new meeting: empties the library, the open documents and the uploads, and logs out. */
	public synchronized void clear() {
		finalize();
		mLibrary.clear();
		mViews.clear();
		mUploads.clear();
		mActiveViewId = 0;
		mMaxOpenDocs = 5;
	}

	/** The view last opened or made active, 0 when none. */
	public synchronized int getActiveViewId() {
		return mActiveViewId;
	}

	/** Raises any event, as the server does when another participant acts. */
	public void raise(DocManagerState state, int param2, int param3, Bundle extras) {
		send(state, param2, param3, extras);
	}

	/** Another participant annotated view viewId (LineItem and SaveCanvasPath lists). */
	public void raiseLine(int viewId, ArrayList<? extends Serializable> lineItems,
			ArrayList<? extends Serializable> canvasPaths) {
		Bundle b = new Bundle();
		b.putSerializable("mLineItemList", lineItems);
		b.putSerializable("mSaveCanvasPathList", canvasPaths);
		send(DocManagerState.STATE_LINE, limit(), viewId, b);
	}

	/** Another participant erased annotations (EraserAndMoveObj list). */
	public void raiseEraser(int viewId, ArrayList<? extends Serializable> objs) {
		Bundle b = new Bundle();
		b.putSerializable("eraserAndMoveObjs", objs);
		send(DocManagerState.STATE_ERASER, limit(), viewId, b);
	}

	/** Another participant moved annotations (EraserAndMoveObj list). */
	public void raiseMoveObj(int viewId, ArrayList<? extends Serializable> objs) {
		Bundle b = new Bundle();
		b.putSerializable("eraserAndMoveObjs", objs);
		send(DocManagerState.STATE_MOVEOBJINFO, limit(), viewId, b);
	}

	/* ---------------- the SDK's calls ---------------- */

	public synchronized void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	public void Login(long confHandle) {
		synchronized (this) {
			mLoggedIn = true;
		}
		send(DocManagerState.STATE_LOGIN_RESULT, 0, 0, null);
	}

	/** 退出文档服务: logs out and drops the handlers; the instance can log in again. */
	@Override
	public void finalize() {
		synchronized (this) {
			mLoggedIn = false;
			mHandlers.clear();
		}
	}

	public void RequestRefreshFile() {
		ArrayList<DocItem> list = new ArrayList<DocItem>();
		synchronized (this) {
			for (DocItem item : mLibrary) {
				list.add(copy(item));
			}
		}
		Bundle b = new Bundle();
		b.putSerializable("mDocItemList", list);
		send(DocManagerState.STATE_REFRESHFILE, limit(), 0, b);
	}

	public synchronized int GetFilePages(int index) {
		return mLibrary.get(index).getPages();
	}

	public void NewCreateDoc(int viewId, String name, int nameLen, int realFileCount, int pages, int filePwd,
			byte[] fileId, String serIp, int picWidth, int picHeight) {
		synchronized (this) {
			DocItem item = new DocItem(name, 1, fileId.clone(), (byte) 0, pages, realFileCount, parentOf(fileId), 2,
					picWidth, picHeight, filePwd, 0, serIp);
			item.setViewId(viewId);
			mViews.put(viewId, item);
			mActiveViewId = viewId;
		}
		send(DocManagerState.STATE_CREATE_VIEW, limit(), viewId, null);
		send(DocManagerState.STATE_ACTIVE_VIEW, limit(), viewId, null);
	}

	/** Fills the empty item with the document open in viewId. */
	public synchronized void ReadCreateViewInfo(DocItem item, int viewId) {
		DocItem view = mViews.get(viewId);
		if (view == null) {
			return;
		}
		item.setName(view.getName());
		item.setType(1);
		item.setFileID(view.getFileID().clone());
		item.setPages(view.getPages());
		item.setViewId(viewId);
		item.setCurPage(view.getCurPage());
	}

	/** flag 0 closes the view, 1 makes it the active one. */
	public void ExitOpenDoc(int viewId, int flag) {
		synchronized (this) {
			if (!mViews.containsKey(viewId)) {
				return;
			}
			if (flag == 0) {
				mViews.remove(viewId);
				if (mActiveViewId == viewId) {
					mActiveViewId = 0;
				}
			} else {
				mActiveViewId = viewId;
			}
		}
		send(flag == 0 ? DocManagerState.STATE_DEL_VIEW : DocManagerState.STATE_ACTIVE_VIEW, limit(), viewId, null);
	}

	public void GetNextPages(int viewId, int page) {
		synchronized (this) {
			DocItem view = mViews.get(viewId);
			if (view == null) {
				return;
			}
			view.setCurPage(page);
		}
		send(DocManagerState.STATE_VIEW_PAGE, page, viewId, null);
	}

	/** Copies page pageIdx of the document to path: its length, -1 none, -2 not logged in. */
	public int RecFileByIndex(byte[] fileId, int pageIdx, String path) {
		File src;
		synchronized (this) {
			if (!mLoggedIn) {
				return -2;
			}
			src = pageFile(fileId, pageIdx);
		}
		if (!src.exists()) {
			return -1;
		}
		try {
			Files.copy(src.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.w(TAG, "down fail " + path, e);
			return -1;
		}
		return (int) src.length();
	}

	/** A page is copied in one go, so there is no transfer to stop. */
	public void ExitDownDoc() {
	}

	/** btemp 0 = save in the library, 1 = open only; serverCover replaces a same-named document. */
	public void UploadPhoneFilesMessage(int viewId, byte[] parentIds, int fileCount, int btemp, int fileAttr,
			boolean serverCover, int picWidth, int picHeight, String name, int confId) {
		Upload up = new Upload();
		synchronized (this) {
			up.name = name;
			up.fileId = newId();
			up.parentId = parentIds.clone();
			up.pwd = mNextPwd++;
			up.save = btemp == 0;
			up.cover = serverCover;
			up.width = picWidth;
			up.height = picHeight;
			mUploads.put(idName(up.fileId), up);
		}
		Bundle b = new Bundle();
		b.putByteArray("rootId", up.fileId.clone());
		b.putInt("m_bMaxOpenDocs", limit());
		send(DocManagerState.START_SEND_FILE, up.pwd, 0, b);
	}

	/**
	 * Stores the files listed in "p0||p1||" as pages 0..count-1 of the announced document, one at
	 * a time as a real transfer does: the next file goes once the main looper has handled the last
	 * progress, so a cancel from the progress dialog can still arrive.
	 */
	public void UploadPhoneFiles(int confId, byte[] fileId, int filePwd, String localFiles, int count,
			boolean b1, boolean b2, boolean b3) {
		Upload up;
		synchronized (this) {
			up = mUploads.get(idName(fileId));
		}
		String[] paths = localFiles.split("\\|\\|");
		for (int i = 0; i < count; i++) {
			if (up.cancelled) {
				dropUpload(fileId, i);
				return;
			}
			File dst = pageFile(fileId, i);
			try {
				Files.copy(new File(paths[i]).toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Log.w(TAG, "upload fail " + paths[i], e);
				dropUpload(fileId, i);
				send(DocManagerState.STATE_CANCELINFO, limit(), 0, typefile(1));
				return;
			}
			Bundle b = new Bundle();
			b.putInt("uReadLen", (int) dst.length());
			b.putInt("fileLen", (int) dst.length());
			b.putInt("m_Index", i + 1);
			send(DocManagerState.STATE_PROCESSINFO, limit(), 0, b);
			CountDownLatch shown = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(shown::countDown);
			try {
				shown.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (up.cancelled) {
				dropUpload(fileId, count);
				return;
			}
			mUploads.remove(idName(fileId));
			if (up.save) {
				if (up.cover) {
					for (Iterator<DocItem> it = mLibrary.iterator(); it.hasNext();) {
						DocItem item = it.next();
						if (item.getDirType() == 2 && item.getName().equals(up.name)
								&& Arrays.equals(item.getRootID(), up.parentId)) {
							it.remove();
						}
					}
				}
				mLibrary.add(new DocItem(up.name, 1, up.fileId, (byte) 0, count, count, up.parentId, 2,
						up.width, up.height, up.pwd, 0, SERVER_IP));
			}
		}
		Bundle b = new Bundle();
		b.putInt("pages", count);
		b.putByteArray("fileId", fileId.clone());
		send(DocManagerState.STATE_UPDATE_FILE_COUNT, limit(), 0, b);
		send(DocManagerState.STATE_CANCELINFO, limit(), 0, typefile(2));
	}

	/** Stops the upload of fileId (pwd is not checked). */
	public void CancelUpload(byte[] fileId, int pwd) {
		synchronized (this) {
			Upload up = mUploads.get(idName(fileId));
			if (up != null) {
				up.cancelled = true;
			}
		}
		send(DocManagerState.STATE_CANCELINFO, limit(), 0, typefile(0));
	}

	/* ---------------- inside ---------------- */

	private synchronized int limit() {
		return mMaxOpenDocs;
	}

	private void send(DocManagerState state, int param2, int param3, Bundle extras) {
		Bundle b = extras == null ? new Bundle() : new Bundle(extras);
		b.putInt("event", state.ordinal());
		b.putInt("param2", param2);
		b.putInt("param3", param3);
		Handler[] handlers;
		synchronized (this) {
			handlers = mHandlers.toArray(new Handler[0]);
		}
		for (Handler h : handlers) {
			Message msg = h.obtainMessage();
			msg.setData(new Bundle(b));
			h.sendMessage(msg);
		}
	}

	private static Bundle typefile(int type) {
		Bundle b = new Bundle();
		b.putInt("typefile", type);
		return b;
	}

	/** A new 16-byte id; the first byte is never 0 (DocDownMng treats that as "no file"). */
	private static byte[] newId() {
		UUID u = UUID.randomUUID();
		byte[] id = new byte[16];
		for (int i = 0; i < 8; i++) {
			id[i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
			id[8 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
		}
		if (id[0] == 0) {
			id[0] = 1;
		}
		return id;
	}

	private static String idName(byte[] id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			sb.append(String.format("%02x", id[i]));
		}
		return sb.toString();
	}

	private synchronized File pageFile(byte[] fileId, int page) {
		mStoreDir.mkdirs();
		return new File(mStoreDir, idName(fileId) + "_" + page);
	}

	/** Forgets a cancelled or failed upload and the pages stored so far. */
	private synchronized void dropUpload(byte[] fileId, int stored) {
		mUploads.remove(idName(fileId));
		for (int i = 0; i < stored; i++) {
			pageFile(fileId, i).delete();
		}
	}

	/** The parent of a library entry, all zero when the document is not in the library. */
	private byte[] parentOf(byte[] fileId) {
		for (DocItem item : mLibrary) {
			if (Arrays.equals(item.getFileID(), fileId)) {
				return item.getRootID().clone();
			}
		}
		Upload up = mUploads.get(idName(fileId));
		return up != null ? up.parentId.clone() : new byte[16];
	}

	/** Clients get copies, so what they change stays out of the library. */
	private static DocItem copy(DocItem item) {
		return new DocItem(item.getName(), item.getType(), item.getFileID().clone(), (byte) 0,
				item.getPages(), item.getRealFileCount(), item.getRootID().clone(), item.getDirType(),
				item.getPicWidth(), item.getPicHeight(), item.getFilePwd(), 0, item.getSerIp());
	}
}
