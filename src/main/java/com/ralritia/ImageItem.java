/*
 * AlbumHelper sets imagePath directly; the grid adapter reads it through getImagePath.
 */
package com.ralritia;

/**
 * One picture of the phone's album: the path of its file.
 */
public class ImageItem {
	public String imagePath;

	public String getImagePath() {
		return imagePath;
	}
}
