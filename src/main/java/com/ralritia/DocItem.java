/*
 * Plain value holder whose getters and setters read and write the fields directly. Array fields
 * are stored and returned as the same array objects, so a change made through one reference shows
 * in the item. The no-argument constructor leaves fileID and rootID as 16 zero bytes and matrix as
 * nine zeros; viewId, curPage and matrix are set later through setters. The library and open lists
 * compare items by fileID content with Arrays.equals.
 */
package com.ralritia;

import java.io.Serializable;

/**
 * 文档项: a folder or document of the library, or a document open in the meeting.
 * It travels in Bundles, so it is Serializable.
 */
public class DocItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int type;
	private byte[] fileID = new byte[16];
	// 总页数
	private int pages;
	private int realFileCount;
	// 父目录ID, 全0为根目录
	private byte[] rootID = new byte[16];
	// 1 目录, 2 文档
	private int dirType;
	private int picWidth;
	private int picHeight;
	private long filePwd;
	// 文档服务器地址
	private String serIp;
	// 会议中打开的视图ID
	private int viewId;
	private int curPage;
	// 当前页的3x3矩阵, 缩放为0表示还没有
	private float[] matrix = new float[9];

	public DocItem() {
	}

	public DocItem(String name, int type, byte[] fileID, byte serialzDot, int pages, int realFileCount,
			byte[] rootID, int dirType, int picWidth, int picHeight, long filePwd, long userId, String serIp) {
		this.name = name;
		this.type = type;
		this.fileID = fileID;
		this.pages = pages;
		this.realFileCount = realFileCount;
		this.rootID = rootID;
		this.dirType = dirType;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
		this.filePwd = filePwd;
		this.serIp = serIp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getFileID() {
		return fileID;
	}

	public void setFileID(byte[] fileID) {
		this.fileID = fileID;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	/**
	 * Returns the same field as getPages.
	 */
	public int getTotalPage() {
		return pages;
	}

	public int getRealFileCount() {
		return realFileCount;
	}

	public byte[] getRootID() {
		return rootID;
	}

	public int getDirType() {
		return dirType;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public long getFilePwd() {
		return filePwd;
	}

	public String getSerIp() {
		return serIp;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public float[] getMatrix() {
		return matrix;
	}

	/**
	 * Keeps the caller's array itself, not a copy.
	 */
	public void setMatrix(float[] matrix) {
		this.matrix = matrix;
	}

	/**
	 * A fresh zero array has scale 0, which MatrixControl.getTranslateForFullScreen returns
	 * unchanged.
	 */
	public void cleanMatrix() {
		matrix = new float[9];
	}
}
