/*
 * Serializable holder filled field by field through setters; an object whose offsets are never set
 * keeps objCx and objCy at 0.
 */
package com.ralritia;

import java.io.Serializable;

/**
 * 擦除或移动的批注对象 ("eraserAndMoveObjs"): 对象ID, 移动时的位移 (页面像素).
 */
public class EraserAndMoveObj implements Serializable {

	private static final long serialVersionUID = 1L;

	// 对应 SaveCanvasPath 的 dObjectId
	private int dwObjID;
	private int objCx;
	private int objCy;

	public EraserAndMoveObj() {
	}

	public int getDwObjID() {
		return dwObjID;
	}

	public void setDwObjID(int dwObjID) {
		this.dwObjID = dwObjID;
	}

	public int getObjCx() {
		return objCx;
	}

	public void setObjCx(int objCx) {
		this.objCx = objCx;
	}

	public int getObjCy() {
		return objCy;
	}

	public void setObjCy(int objCy) {
		this.objCy = objCy;
	}
}
