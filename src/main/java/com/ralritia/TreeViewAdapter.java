/*
 * Binds the current folder's items to recycled rows and picks a folder or document icon by
 * dirType. For each document row it scans DocDataMng's live open list by fileID, so the row's open
 * mark and delete button follow that list on the next redraw. One shared listener serves every
 * delete button; it reads the row position from the button's tag and hands it to
 * SelectDocDir.onDelDocClick. mElementsData is only held and returned for the caller.
 */
package com.ralritia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文档库列表: 显示当前文件夹已加载的一页(文件夹和文档),
 * 已在会议中打开的文档带"已打开"标记和删除(关闭)按钮.
 */
public class TreeViewAdapter extends BaseAdapter {
	private Context mContext;
	/**当前显示的元素*/
	private ArrayList<DocItem> mElements;
	/**文档库全部元素(含各级文件夹)*/
	private ArrayList<DocItem> mElementsData;
	private LayoutInflater mInflater;
	private SelectDocDir mSelectDocDir;

	public TreeViewAdapter(Context context, ArrayList<DocItem> elements, ArrayList<DocItem> elementsData,
			LayoutInflater inflater, SelectDocDir selectDocDir) {
		mContext = context;
		mElements = elements;
		mElementsData = elementsData;
		mInflater = inflater;
		mSelectDocDir = selectDocDir;
	}

	/**重新设置显示的元素*/
	public void reset(ArrayList<DocItem> elements) {
		if (elements != null) {
			// A null argument keeps the current list. reset does not redraw, so
			// notifyDataSetChanged is needed afterwards.
			mElements = elements;
		}
	}

	public ArrayList<DocItem> getElements() {
		return mElements;
	}

	public ArrayList<DocItem> getElementsData() {
		return mElementsData;
	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public Object getItem(int position) {
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.doc_tree_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.tree_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tree_name);
			holder.openMark = (TextView) convertView.findViewById(R.id.tree_open_mark);
			holder.btnDel = (Button) convertView.findViewById(R.id.tree_del_btn);
			holder.btnDel.setOnClickListener(delClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DocItem item = mElements.get(position);
		holder.name.setText(item.getName());
		// Only dirType 1 is a folder; every other value, including 2, is shown as a document.
		if (item.getDirType() == 1) {// 文件夹
			holder.icon.setImageResource(R.drawable.folder_icon);
			holder.openMark.setVisibility(View.GONE);
			holder.btnDel.setVisibility(View.GONE);
		} else {// 文档
			holder.icon.setImageResource(R.drawable.doc_icon);
			if (isOpen(item.getFileID())) {
				holder.openMark.setVisibility(View.VISIBLE);
				holder.btnDel.setVisibility(View.VISIBLE);
			} else {
				holder.openMark.setVisibility(View.GONE);
				holder.btnDel.setVisibility(View.GONE);
			}
		}
		// Tagged again on every bind because rows are recycled, so a click reports the row's
		// current position.
		holder.btnDel.setTag(position);
		return convertView;
	}

	/**该文档是否已在会议中打开*/
	private boolean isOpen(byte[] fileId) {
		List<DocItem> docOpen = DocDataMng.getInstance().getDocOpen();
		for (int i = 0; i < docOpen.size(); i++) {
			// Arrays.equals compares contents, so a different array object holding the same ID
			// bytes still matches.
			if (Arrays.equals(docOpen.get(i).getFileID(), fileId)) {
				return true;
			}
		}
		return false;
	}

	/**删除按钮: 关闭会议中打开的该文档*/
	private View.OnClickListener delClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unboxes the Integer set in getView; the position indexes mElements, the list on
			// screen.
			int position = (Integer) v.getTag();
			mSelectDocDir.onDelDocClick(position);
		}
	};

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView openMark;
		Button btnDel;
	}
}
