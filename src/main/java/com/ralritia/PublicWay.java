package com.ralritia;

/**
 * Shared album settings.
 */
public class PublicWay {
	// 一次上传最多可选的图片张数
	public static int num = 9;
}
