/*
 * Binds each album picture to a recycled grid cell, decoding a downsampled preview once and
 * keeping it in a memory-bounded cache keyed by file path. getView reads the shared selection list
 * on every bind to set the toggle and the mark, and stores the cell's current position in its
 * holder. The single click listener made for each cell reads that position when tapped and passes
 * it, with the toggle's new state, to the OnItemClickListener. setOnItemClickListener has to be
 * called before any cell can be tapped, because the click path calls the listener directly.
 */
package com.ralritia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.gdunicom.wstemeeting.R;

import java.util.ArrayList;

/**
 * One grid cell per album picture: a small preview, a ToggleButton over it and a mark shown on
 * chosen pictures. The selected list is the caller's own (AlbumDialog keeps it up to date), so
 * each redraw shows the cells as that list holds them.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;
	private int mThumbSize; // 预览图边长(px)
	/**
	 * Bitmaps keyed by file path; sizeOf counts bytes, so the limit given in the constructor is a
	 * byte budget.
	 */
	private LruCache<String, Bitmap> mThumbCache;

	public interface OnItemClickListener {
		/**
		 * A cell's ToggleButton was tapped; isChecked is its new state and chooseBt the cell's mark.
		 */
		public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked,
				Button chooseBt);
	}

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		// 100 dp in pixels, e.g. density 2.0 gives 200 px; getThumb downsamples toward this edge
		// length.
		mThumbSize = (int) (100 * context.getResources().getDisplayMetrics().density);
		// 预览图缓存占可用内存的1/8
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// Example: a 256 MB heap limit gives a 32 MB cache, and the least recently used previews
		// are dropped first when a new one would go over it.
		mThumbCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.album_grid_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_preview);
			viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			viewHolder.markButton = (Button) convertView.findViewById(R.id.btn_mark);
			viewHolder.toggleButton.setOnClickListener(new ToggleClickListener(viewHolder));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled cell keeps the holder and listener from its earlier
		// position.
		viewHolder.position = position;
		ImageItem item = dataList.get(position);
		viewHolder.imageView.setImageBitmap(getThumb(item.getImagePath()));
		// ImageItem has no equals of its own, so this matches only the very object held in
		// dataList.
		boolean chosen = selectedDataList.contains(item);
		viewHolder.toggleButton.setChecked(chosen);
		viewHolder.markButton.setVisibility(chosen ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * The preview of a picture, decoded at about the cell size.
	 */
	private Bitmap getThumb(String path) {
		Bitmap bmp = mThumbCache.get(path);
		if (bmp != null) {
			return bmp;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Fills outWidth and outHeight only; no pixels are allocated on this pass.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halve while both sides stay at least the cell size.
		while (options.outWidth / (sample * 2) >= mThumbSize
				&& options.outHeight / (sample * 2) >= mThumbSize) {
			// Example with a 200 px cell: a 4000x3000 picture stops at 8 (500x375), since 16 would
			// give a 187 px height.
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bmp = BitmapFactory.decodeFile(path, options);
		// A failed decode returns null and is not cached, so the next bind tries again, and
		// setImageBitmap(null) leaves the cell empty.
		if (bmp != null) {
			mThumbCache.put(path, bmp);
		}
		return bmp;
	}

	private class ToggleClickListener implements View.OnClickListener {
		private ViewHolder holder;

		ToggleClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The ToggleButton has already switched its state when onClick runs.
			mOnItemClickListener.onItemClick(holder.toggleButton, holder.position,
					holder.toggleButton.isChecked(), holder.markButton);
		}
	}

	private class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button markButton;
		int position;
	}
}
