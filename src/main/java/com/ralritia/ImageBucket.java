/*
 * AlbumHelper appends to imageList in the order the media store returns the pictures.
 */
package com.ralritia;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album folder (media store bucket).
 */
public class ImageBucket {
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
