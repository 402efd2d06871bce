/*
 * Serializable holder filled through setters; fields start at 0 and textName at null. Records for
 * one page are found by openDocId together with linePages, because page numbers repeat across open
 * documents.
 */
package com.ralritia;

import java.io.Serializable;

/**
 * 保存的批注 (STATE_LINE 的 "mSaveCanvasPathList"), 翻回该页时重绘.
 * 一个对象 (dObjectId) 可以有多段, 例如画笔的每一段; 擦除和移动按对象ID处理.
 * 坐标是页面图片的原始像素; types / moveType 的取值见 SketchpadView.
 */
public class SaveCanvasPath implements Serializable {

	private static final long serialVersionUID = 1L;

	// 文档视图ID
	private int openDocId;
	// 所在页 (从0开始)
	private int linePages;
	private int types;
	/**
	 * Same role as LineItem.sizes: it places this record within its stroke.
	 */
	private int moveType;
	/**
	 * Points are page-image pixels, the same space as LineItem's, so a received segment's
	 * coordinates can be copied in unchanged.
	 */
	private int startX;
	private int startY;
	private int stopX;
	private int stopY;
	// 文字批注的内容
	private String textName;
	// 批注对象ID
	private int dObjectId;

	public SaveCanvasPath() {
	}

	public int getOpenDocId() {
		return openDocId;
	}

	public void setOpenDocId(int openDocId) {
		this.openDocId = openDocId;
	}

	public int getLinePages() {
		return linePages;
	}

	public void setLinePages(int linePages) {
		this.linePages = linePages;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public int getMoveType() {
		return moveType;
	}

	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getStopX() {
		return stopX;
	}

	public void setStopX(int stopX) {
		this.stopX = stopX;
	}

	public int getStopY() {
		return stopY;
	}

	public void setStopY(int stopY) {
		this.stopY = stopY;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * Same ID space as EraserAndMoveObj.dwObjID, so an erase or a move applies to every record
	 * that carries this ID.
	 */
	public int getdObjectId() {
		return dObjectId;
	}

	public void setdObjectId(int dObjectId) {
		this.dObjectId = dObjectId;
	}
}
