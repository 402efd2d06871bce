/*
 * Serializable holder filled through setters; each field starts at 0 and textName at null, so a
 * reader sees only what the sender set. Unlike SaveCanvasPath it carries no object ID.
 */
package com.ralritia;

import java.io.Serializable;

/**
 * 收到的一条批注 (STATE_LINE 的 "mLineItemList"), 坐标是页面图片的原始像素.
 * types 是批注种类, sizes 是画笔在一笔中的位置 (moveType), 见 SketchpadView.
 */
public class LineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	// 文档视图ID
	private int viewId;
	// 所在页 (从0开始)
	private int linePage;
	/**
	 * The segment runs from (startx, starty) to (stopx, stopy), in the same page-pixel space as
	 * SaveCanvasPath's points, so a received annotation can be stored without conversion.
	 */
	private int startx;
	private int starty;
	private int stopx;
	private int stopy;
	// 文字批注的内容
	private String textName;
	private int types;
	private int sizes;

	public LineItem() {
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public int getLinePage() {
		return linePage;
	}

	public void setLinePage(int linePage) {
		this.linePage = linePage;
	}

	public int getStartx() {
		return startx;
	}

	public void setStartx(int startx) {
		this.startx = startx;
	}

	public int getStarty() {
		return starty;
	}

	public void setStarty(int starty) {
		this.starty = starty;
	}

	public int getStopx() {
		return stopx;
	}

	public void setStopx(int stopx) {
		this.stopx = stopx;
	}

	public int getStopy() {
		return stopy;
	}

	public void setStopy(int stopy) {
		this.stopy = stopy;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public int getSizes() {
		return sizes;
	}

	public void setSizes(int sizes) {
		this.sizes = sizes;
	}
}
