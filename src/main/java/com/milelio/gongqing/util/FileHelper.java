/*
 * Static helpers to check, create, delete and write files; createFile makes missing parent
 * directories and backs the whole-file writer.
 */
package com.milelio.gongqing.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件读写工具
 */
public class FileHelper {

	public static boolean isFileExist(File file) {
		return file != null && file.exists();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/** 删除文件，是目录时连同其下的全部文件 */
	public static void delAllFile(String path) {
		File file = new File(path);
		// listFiles gives null for a plain or missing file, which is then deleted directly; a
		// directory's children go first because only an empty directory can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delAllFile(child.getPath());
			}
		}
		file.delete();
	}

	/** 创建文件及其上级目录 */
	public static File createFile(String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// An existing file is left as it is; if creation fails, the error is printed and the
			// File is still returned.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** 追加写入，返回写入的长度，失败时返回 -1 */
	public static int writeFile(RandomAccessFile file, byte[] data) {
		try {
			// Seeking to the current length makes every write an append.
			file.seek(file.length());
			file.write(data);
			return data.length;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static void writeFile(byte[] data, String path) throws IOException {
		// FileOutputStream truncates an existing file, so this replaces its contents.
		FileOutputStream out = new FileOutputStream(createFile(path));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
