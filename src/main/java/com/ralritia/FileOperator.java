/*
 * Stateless helper; getWordCount walks the string once by char index and adds 1 or 2 for each
 * position.
 */
package com.ralritia;

/**
 * 文件名相关的工具.
 */
public class FileOperator {

	/**
	 * 文档名称的字数(字节长度): 单字节字符(0-255)算1, 中文等双字节字符算2,
	 * 与文档服务器按多字节编码保存名称时的长度一致. 例如 "会议a" 为 5.
	 */
	public static int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255) {
				length++;
			} else {
				length += 2;
			}
		}
		return length;
	}
}
