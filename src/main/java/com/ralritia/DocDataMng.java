/*
 * Keeps the document library and the documents open in the meeting in one shared instance. A
 * document opened on this phone enters the open list through addPhoneDocOpen with its new view ID.
 * The server's later create-view notice comes through addDocOpen, which finds that ID and leaves
 * the first entry in place. Lookups by view ID return the first match, while removal and page
 * updates apply to every match.
 */
package com.ralritia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 文档数据管理(单例): 文档库列表和会议中已打开的文档列表.
 * 已打开文档以视图ID区分, 同一视图只保留一项.
 */
public class DocDataMng {
	private static DocDataMng mInstance = null;
	/**文档库(名称和页数)*/
	private List<DocItem> mDocLib = new ArrayList<DocItem>();
	/**会议中已打开的文档*/
	private List<DocItem> mDocOpen = new ArrayList<DocItem>();

	private DocDataMng() {
	}

	public static synchronized DocDataMng getInstance() {
		if (mInstance == null) {
			mInstance = new DocDataMng();
		}
		return mInstance;
	}

	/**添加文档库: 名称及对应的页数*/
	public void addDocLib(String[] names, int[] pages) {
		// names and pages are parallel arrays; a pages array shorter than names throws
		// ArrayIndexOutOfBoundsException. Items are appended, so call clearDocLib first to replace
		// the library.
		for (int i = 0; i < names.length; i++) {
			DocItem item = new DocItem();
			item.setName(names[i]);
			item.setPages(pages[i]);
			mDocLib.add(item);
		}
	}

	public void clearDocLib() {
		mDocLib.clear();
	}

	public void clearOpenDocLib() {
		mDocOpen.clear();
	}

	/**
	 * 服务器通知新建视图(STATE_CREATE_VIEW). 本机打开时已用addPhoneDocOpen加入同一视图,
	 * 这时保留原来那一项(同一个对象), 不再重复添加.
	 */
	public void addDocOpen(DocItem item) {
		if (findItemInDocOpenByViewId(item.getViewId()) == null) {
			mDocOpen.add(item);
		}
	}

	/**本机打开文档: 以新视图ID加到已打开列表末尾, 新视图从第0页开始*/
	public void addPhoneDocOpen(DocItem item, int viewId) {
		// The item is changed even when the view ID is already listed and the item is not added.
		item.setViewId(viewId);
		item.setCurPage(0);
		if (findItemInDocOpenByViewId(viewId) == null) {
			mDocOpen.add(item);
		}
	}

	/**按视图ID查找已打开文档, 没有返回null*/
	public DocItem findItemInDocOpenByViewId(int viewId) {
		for (int i = 0; i < mDocOpen.size(); i++) {
			DocItem item = mDocOpen.get(i);
			if (item.getViewId() == viewId) {
				return item;
			}
		}
		return null;
	}

	public void removeDocOpenByViewId(int viewId) {
		// An Iterator lets matches be removed while the list is walked, without
		// ConcurrentModificationException.
		for (Iterator<DocItem> iterator = mDocOpen.iterator(); iterator.hasNext();) {
			if (iterator.next().getViewId() == viewId) {
				iterator.remove();
			}
		}
	}

	/**已打开文档列表(调用者直接使用这个列表)*/
	public List<DocItem> getDocOpen() {
		return mDocOpen;
	}

	public int getDocOpenCount() {
		return mDocOpen.size();
	}

	/**
	 * 该文件ID的文档是否已在会议中打开. 已打开时再次打开只需激活原视图,
	 * 不能再新建一个视图(已打开列表保持不变).
	 */
	public boolean removePhoneItemInOpenDoc(byte[] fileId) {
		for (int i = 0; i < mDocOpen.size(); i++) {
			if (Arrays.equals(mDocOpen.get(i).getFileID(), fileId)) {
				return true;
			}
		}
		return false;
	}

	/**更新已打开文档的页数(上传完成后服务器通知)*/
	public void updateFileCnt(byte[] fileId, int pages) {
		for (int i = 0; i < mDocOpen.size(); i++) {
			DocItem item = mDocOpen.get(i);
			if (Arrays.equals(item.getFileID(), fileId)) {
				item.setPages(pages);
			}
		}
	}
}
