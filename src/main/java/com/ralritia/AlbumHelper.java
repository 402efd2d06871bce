/*
 * Keeps one shared instance that lists every external-storage picture, grouped by media-store
 * bucket, and builds that grouping lazily. init must run before the first getImagesBucketList,
 * because only init sets the resolver that the query uses. The first call, or any call with
 * refresh set, rebuilds the map from a fresh query; other calls hand back a new list over the same
 * bucket objects.
 */
package com.ralritia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's pictures (path and bucket) from the media store and groups them by bucket.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	// bucket id -> bucket, in the order the media store lists the pictures
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set even when the query returned null, so an empty result is not queried again until refresh
	 * is requested.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		// The application's resolver, so the singleton holds no Activity.
		cr = context.getApplicationContext().getContentResolver();
	}

	/**
	 * The buckets read last time; the media store is read again when refresh is set or it was
	 * never read.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Cleared first so that a refresh does not append every picture a second time.
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, null);
		// query() gives null when there is no media provider.
		if (cur != null) {
			int dataColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int bucketColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
			while (cur.moveToNext()) {
				String bucketId = cur.getString(bucketColumn);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = cur.getString(dataColumn);
				bucket.imageList.add(item);
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}
}
