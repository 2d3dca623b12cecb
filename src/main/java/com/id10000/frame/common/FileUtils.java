package com.id10000.frame.common;

import android.os.Environment;
import android.os.StatFs;
import android.widget.ImageView;

import com.id10000.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件与存储卡：建目录、建文件、删文件、重名改名、大小显示、类型图标。
 */
public class FileUtils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/** 存储卡剩余空间（MB） */
	@SuppressWarnings("deprecation")
	public static long getSDFreeSize() {
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			return freeBlocks * blockSize / 1024 / 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 目录不存在时建立（含上级目录） */
	public static File createDirFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 文件不存在时建立（含上级目录） */
	public static File createNewFile(String path) {
		return createNewFile(new File(path));
	}

	public static File createNewFile(File file) {
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	public static void delFile(String path) {
		if (path != null) {
			delFile(new File(path));
		}
	}

	public static void delFile(File file) {
		if (file != null && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 下载保存时避开重名：path 已存在时依次试 name(1).ext、name(2).ext……
	 * i 为本次序号，oldPath 为原始路径。
	 */
	public static String NewFileName(String path, int i, String oldPath) {
		if (!new File(path).exists()) {
			return path;
		}
		i++;
		int dot = oldPath.lastIndexOf(".");
		int sep = oldPath.lastIndexOf(File.separator);
		String newPath;
		if (dot > sep) {
			newPath = oldPath.substring(0, dot) + "(" + i + ")"
					+ oldPath.substring(dot);
		} else {
			newPath = oldPath + "(" + i + ")";
		}
		return NewFileName(newPath, i, oldPath);
	}

	/** 字节数显示为 B、K、M、G */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	private static String getExt(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf(".");
		if (dot < 0) {
			return "";
		}
		return filename.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	/** 列表里的文件类型小图标 */
	public static void getFileType(ImageView imageView, String filename) {
		String ext = getExt(filename);
		int res;
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
			res = R.drawable.file_type_word;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et")) {
			res = R.drawable.file_type_excel;
		} else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
			res = R.drawable.file_type_ppt;
		} else if (ext.equals("pdf")) {
			res = R.drawable.file_type_pdf;
		} else if (ext.equals("txt") || ext.equals("log")) {
			res = R.drawable.file_type_txt;
		} else if (ext.equals("rar") || ext.equals("7z")) {
			res = R.drawable.file_type_rar;
		} else if (ext.equals("zip") || ext.equals("gz") || ext.equals("tar")) {
			res = R.drawable.file_type_zip;
		} else if (ext.equals("exe") || ext.equals("apk")) {
			res = R.drawable.file_type_exe;
		} else if (ext.equals("psd")) {
			res = R.drawable.file_type_psd;
		} else if (ext.equals("eps")) {
			res = R.drawable.file_type_eps;
		} else if (isImage(ext)) {
			res = R.drawable.file_type_jpeg;
		} else if (isMusic(ext)) {
			res = R.drawable.file_type_music;
		} else if (isVideo(ext)) {
			res = R.drawable.file_type_vido;
		} else {
			res = R.drawable.file_type_no;
		}
		imageView.setImageResource(res);
	}

	/** 文件详情用的大图标资源 */
	public static int getFileType(String filename) {
		String ext = getExt(filename);
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
			return R.drawable.file_detail_word;
		} else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et")) {
			return R.drawable.file_detail_excel;
		} else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
			return R.drawable.file_detail_ppt;
		} else if (ext.equals("pdf")) {
			return R.drawable.file_detail_pdf;
		} else if (ext.equals("txt") || ext.equals("log")) {
			return R.drawable.file_detail_txt;
		} else if (ext.equals("rar") || ext.equals("7z")) {
			return R.drawable.file_detail_rar;
		} else if (ext.equals("zip") || ext.equals("gz") || ext.equals("tar")) {
			return R.drawable.file_detail_zip;
		} else if (ext.equals("exe") || ext.equals("apk")) {
			return R.drawable.file_detail_exe;
		} else if (ext.equals("eps")) {
			return R.drawable.file_detail_eps;
		} else if (isImage(ext)) {
			return R.drawable.file_detail_image;
		} else if (isMusic(ext)) {
			return R.drawable.file_detail_music;
		} else if (isVideo(ext)) {
			return R.drawable.file_detail_video;
		}
		return R.drawable.file_detail_file;
	}

	private static boolean isImage(String ext) {
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
				|| ext.equals("gif") || ext.equals("bmp");
	}

	private static boolean isMusic(String ext) {
		return ext.equals("mp3") || ext.equals("wav") || ext.equals("amr")
				|| ext.equals("aac") || ext.equals("ogg") || ext.equals("wma");
	}

	private static boolean isVideo(String ext) {
		return ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi")
				|| ext.equals("rmvb") || ext.equals("mkv") || ext.equals("mov")
				|| ext.equals("wmv");
	}
}
