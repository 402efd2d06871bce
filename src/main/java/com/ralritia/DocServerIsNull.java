/*
 * Implementations run on the download thread, so view updates must be done on the main thread.
 */
package com.ralritia;

/**
 * 文档服务器地址不可用(RecFileByIndex返回-2)时的回调, 由DocDownMng的下载线程调用.
 */
public interface DocServerIsNull {
	void DocServerIpIsNullCallback();
}
