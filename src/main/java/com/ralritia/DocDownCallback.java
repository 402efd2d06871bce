package com.ralritia;

/**
 * 文档页下载结果回调, 由DocDownMng的下载线程调用.
 */
public interface DocDownCallback {
	/**第downFilePageIdx页下载完成*/
	void DownCallBack(int downFilePageIdx);

	/**第downFilePageIdx页多次下载失败, 已用空白图代替*/
	void DownFailBack(int downFilePageIdx);
}
