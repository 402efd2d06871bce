package com.ralritia;

import com.welrobex.meeting.sdk.DocShareManager;

/**
 * 已打开文档列表中选中一个文档时的回调.
 */
public interface DocItemClick {
	/**
	 * @param position 文档在已打开列表中的位置
	 * @param item 选中的文档
	 * @param mng 文档服务*/
	void OnSelectItem(int position, DocItem item, DocShareManager mng);
}
