/*
 * Adapter that shows DocItem rows from a list which reset can swap out. Each row shows the item's
 * name, colored differently when the item is the same object as MainActivity.mCurDocItem, and
 * hides its delete button for type 0 items. A delete tap reads the row position stored in the
 * button tag and passes it to SelectDocDir.onDelButtonClick.
 */
package com.ralritia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.MainActivity;

import java.util.List;

public class DocAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DocItem> mDocList;
	private SelectDocDir mDocDirActivity;
	
	
	public DocAdapter(Context context, List<DocItem> docList, SelectDocDir docDirActivity){
		mDocDirActivity = docDirActivity;
		mContext = context;		
		mDocList = docList;
		mInflater = LayoutInflater.from(context);			
	}
	
	public void reset(List<DocItem> mDocList)
	{
		// A null list is ignored and the old one kept; reset does not notify the view, so the
		// caller must ask for a redraw.
		if(mDocList != null)
		{
			this.mDocList = mDocList;
		}
	}
	
	public int getCount() {

		return mDocList.size();
	}


	public Object getItem(int position) {

		return mDocList.get(position);
	}


	public long getItemId(int position) {

		return position;
	}
	/**
	 * Points at the holder of whichever row getView last bound; each row keeps its own holder in
	 * its view tag.
	 */
	private ListItemView  mListItemView;

	public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated and gets its click listener only once; recycled rows reuse the
			// holder from their tag.
			if (convertView==null) {
			
				mListItemView = new ListItemView();
				convertView = mInflater.inflate(R.layout.doc_item, null);
				mListItemView.mName = (TextView) convertView.findViewById(R.id.doc_name);
				mListItemView.mBtnDel = (Button) convertView.findViewById(R.id.del_btn);
				mListItemView.mBtnDel.setOnClickListener(delClickListener);
				
				convertView.setTag(mListItemView);
			} else {
				mListItemView = (ListItemView) convertView.getTag();
			} 
			if(mDocList != null){
				DocItem item = mDocList.get(position);
				if (item != null) {
						if (item.getType() == 0) { // 根目录不需要删除
							mListItemView.mBtnDel.setVisibility(View.INVISIBLE);
						} else {
							mListItemView.mBtnDel.setVisibility(View.VISIBLE);
						}
	
						// The tag is rewritten on every bind, so a recycled row's delete button
						// reports its current position.
						mListItemView.mBtnDel.setTag(position);
	
						String name = item.getName();
						// Set on every bind, even when empty, so a recycled row never keeps the
						// previous document's name.
						mListItemView.mName.setText(name);
	
						// Comparison is by reference, so only the exact object held as the current
						// item is highlighted, not an equal copy.
						if (item == ((MainActivity) mContext).mCurDocItem) {
	
							mListItemView.mName.setTextColor(mContext.getResources()
									.getColor(R.color.txt_list_name));
						} else {
							mListItemView.mName.setTextColor(mContext.getResources()
									.getColor(R.color.textColor));
						}
					} 
				}
			return convertView;
		}
	
	private View.OnClickListener delClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId(); 
			switch (id) {
			case R.id.del_btn:
				int position = (Integer) v.getTag();
				// Negative tags are skipped; every tag set in getView is a position of 0 or more.
				if (position >= 0) {	
					mDocDirActivity.onDelButtonClick(position);
				}
			}
		}
	};

	static class ListItemView{

	        public TextView mName;
	        public Button mBtnDel;
	}

}
