package com.id10000.frame.common;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 存在缓存目录里的小缓存：字符串或可序列化对象，可带有效期（秒）。
 * 每个键一个文件，过期的在读取时删除。
 */
public class ACacheUtil {

	private static final String DIR = "ACache";
	private final File cacheDir;

	private ACacheUtil(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACacheUtil get(Context context) {
		return new ACacheUtil(new File(context.getCacheDir(), DIR));
	}

	private File file(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		write(key, value, -1);
	}

	public void put(String key, Serializable value) {
		write(key, value, -1);
	}

	/** saveTime 秒后过期 */
	public void put(String key, Serializable value, int saveTime) {
		write(key, value, saveTime);
	}

	public String getAsString(String key) {
		Object o = read(key);
		return o instanceof String ? (String) o : null;
	}

	public Object getAsObject(String key) {
		return read(key);
	}

	public boolean remove(String key) {
		return file(key).delete();
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private void write(String key, Serializable value, int saveTime) {
		ObjectOutputStream out = null;
		try {
			long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime
					* 1000L : -1;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeLong(deadline);
			out.writeObject(value);
			out.flush();
			FileOutputStream fos = new FileOutputStream(file(key));
			fos.write(bos.toByteArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private Object read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			FileInputStream fis = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			while (off < data.length) {
				int n = fis.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			fis.close();
			in = new ObjectInputStream(new ByteArrayInputStream(data));
			long deadline = in.readLong();
			if (deadline > 0 && System.currentTimeMillis() > deadline) {
				in.close();
				in = null;
				f.delete();
				return null;
			}
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
