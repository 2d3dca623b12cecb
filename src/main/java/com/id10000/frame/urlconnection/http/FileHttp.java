/*
 * Uploads a local file to the file server, and skips the upload when the server already has a copy
 * stored under the file's MD5. preUploadFile asks the server for a URL under that MD5. A hit is
 * reported at once, while a miss or a failed request hands upFile to PriorityAsyncTask. upFile
 * resumes from the length a HEAD request reports, streams a hand-built multipart body while
 * reporting progress, then records the MD5, size and URL through afterUploadFile. Results reach
 * the caller only as messages on mHandler, each carrying a Pair of the listener and a string.
 */
package com.id10000.frame.urlconnection.http;

import android.os.Message;
import android.util.Pair;

import com.id10000.frame.common.StringUtils;
import com.id10000.frame.jni.Liblksjni;
import com.id10000.frame.net.URI;
import com.id10000.frame.urlconnection.UrlConnectionUtil;
import com.id10000.frame.urlconnection.config.Config;
import com.id10000.frame.urlconnection.listener.FileUploadListener;
import com.id10000.frame.urlconnection.listener.HttpListener;
import com.id10000.frame.xutils.task.PriorityAsyncTask;
import com.id10000.httpCallback.discussion.SendImageResp;
import com.id10000.httpCallback.file.GetFileUrlResp;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import static com.id10000.frame.urlconnection.UrlConnectionUtil.mHandler;
import static com.id10000.frame.urlconnection.config.Config.CONNECTTIMEOUT;
import static com.id10000.frame.urlconnection.config.Config.GET;
import static com.id10000.frame.urlconnection.config.Config.HEAD;
import static com.id10000.frame.urlconnection.config.Config.HTTP_FILE_FAIL;
import static com.id10000.frame.urlconnection.config.Config.HTTP_FILE_LOADING;
import static com.id10000.frame.urlconnection.config.Config.HTTP_FILE_SUCCESS;
import static com.id10000.frame.urlconnection.config.Config.POST;
import static com.id10000.frame.urlconnection.config.Config.READTIMEOUT;

public class FileHttp {

	/**
	 * 上传文件前调用，检查服务器中是否已经有该文件了
	 *
	 * @param filepath 文件真实路径
	 * @param listener http回调函数
	 */
	public static void preUploadFile(final String filepath, final FileUploadListener listener) {

		// The MD5 from the native library is the lookup key; upFile computes the same value again
		// for the upload URL and for afterUploadFile.
		String md5 = Liblksjni.getInstance().lksgetfilemd5(filepath);
		String url = URI.getRequestUrl(URI.Address.GETFILEURL);
		Map<String, String> map = new HashMap<>();
		map.put("key", md5);
		UrlConnectionUtil.http(GET, url, map, new HttpListener() {
			@Override
			public void sucess(String json) {
				try {
					//获取XmlPullParserFactory实例
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					//获取XmlPullParser的实例
					XmlPullParser xmlParser = factory.newPullParser();

					String s = json;
					StringReader stringReader = new StringReader(s);
					//设置输入流
					xmlParser.setInput(stringReader);

					GetFileUrlResp callback = new GetFileUrlResp();
					String urlpath = callback.httpCallBack(xmlParser);
					if (StringUtils.isNotEmpty(urlpath)) {
						if (!"cdn.".equals(urlpath.substring(7, 11))) {
							urlpath = urlpath.substring(0, 7) + "cdn." + urlpath.substring(7);
						}
						// A known file counts as uploaded straight away, so no progress messages
						// are sent and afterUploadFile is not called.
						Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, urlpath);
						Message msg = mHandler.obtainMessage(HTTP_FILE_SUCCESS, pair);
						msg.sendToTarget();
					} else {
						// An empty URL means the server has no copy, so the full upload runs on a
						// background task.
						PriorityAsyncTask.execute(new Runnable() {
							@Override
							public void run() {
								upFile(filepath, listener);
							}
						});
					}
				} catch (Exception e) {
					// Parse errors are logged here and reported to the listener as a failure.
					e.printStackTrace();
					Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, "上传失败");
					mHandler.obtainMessage(HTTP_FILE_FAIL, pair).sendToTarget();
				}
			}

			@Override
			public void fail(int result, String e) {
				// A failed lookup is not reported to the listener; the upload is attempted anyway.
				PriorityAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						upFile(filepath, listener);
					}
				});
			}
		});

	}

	/**
	 * 上传完文件后调用，提交文件信息
	 *
	 * @param md5     文件md5码
	 * @param size    文件大小
	 * @param urlpath 文件在服务器上的地址
	 */
	public static void afterUploadFile(String md5, String size, String urlpath) {

		String url = URI.getRequestUrl(URI.Address.SETFILEMD5);
		Map<String, String> map = new HashMap<>();
		map.put("key", md5);
		map.put("size", size);
		map.put("url", urlpath);
		// With a null listener the server's reply is neither parsed nor reported.
		UrlConnectionUtil.http(GET, url, map, null);

	}

	/**
	 * 传文件
	 *
	 * @param filepath 文件真实路径
	 * @param listener 上传回调
	 */
	public static void upFile(String filepath, FileUploadListener listener) {

		// The current time plus a random UUID makes the boundary unlikely to appear inside the
		// file's bytes.
		String BOUNDARY = System.currentTimeMillis() + UUID.randomUUID().toString();
		//内容 边界标示
		String PREFIX = "--", LINE_END = "\r\n";
		//内容类型
		String CONTENT_TYPE = "multipart/form-data";
		OutputStream out = null;
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			File file = new File(filepath);
			Map<String, String> path = StringUtils.getFileUpPath();
			// The extension is whatever follows the last dot in the path, or "file" when the path
			// has no dot.
			String url = path.get("url") + "/api?c=file&m=upFile&access=0&uid=" + StringUtils.getUid() + "&md=" + Liblksjni.getInstance().lksgetfilemd5(filepath) + "&ext=" + (filepath.lastIndexOf(".") != -1 ? filepath.substring(filepath.lastIndexOf(".") + 1) : "file");
			//文件起
			int start = getLastLength(url);
			//文件长度
			long size = file.length();

			//内容头
			byte[] headByte = (PREFIX + BOUNDARY + LINE_END).getBytes();
			// This line already ends with a CRLF, so the extra LINE_END written after it supplies
			// the blank line that closes the part headers.
			byte[] head2Byte = ("Content-Disposition:form-data;name=\"filename\";" + "filename=\"" + file.getName() + "\"" + LINE_END).getBytes();
			//注意最后有个换行
			byte[] footByte = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			// 1. 得到URL，检查合法性
			URL u = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			// 2.设置连接的参数
			conn.setDoInput(true);
			conn.setDoOutput(true);
			//不允许使用缓存
			conn.setUseCaches(false);
			//设置连接方法为post，还有get方法
			conn.setRequestMethod(POST);
			conn.setReadTimeout(READTIMEOUT);
			conn.setConnectTimeout(CONNECTTIMEOUT);

			// 3.设置发送请求内容的格式为长度
			long contentLength = headByte.length + head2Byte.length + (size - start) + footByte.length + 2 * LINE_END.length();
			// The declared length must match the bytes written exactly: the header lines, the
			// blank-line CRLF, the file from start onward, the CRLF before the footer, and the
			// footer, hence 2 * LINE_END.length() = 4. For header lines of 40 and 60 bytes, a
			// 1000-byte file resumed at 200 and a 50-byte footer, this gives 40 + 60 + 800 + 50 +
			// 4 = 954. A value past the int range wraps to a negative number,
			// setFixedLengthStreamingMode then throws, and the upload ends in the failure message.
			conn.setFixedLengthStreamingMode((int) contentLength);

			//设置头消息
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", Config.CHAR_SET);
			// 设置边界
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

			// 4.正式创建连接
			out = conn.getOutputStream();

			// 5.输出内容信息
			out.write(headByte);
			out.write(head2Byte);
			out.write(LINE_END.getBytes());

			// 6.输出文件
			raf = new RandomAccessFile(file, "r");
			// start is the length that a HEAD request on the same upload URL reported, so only the
			// bytes after it are sent; with 0 the whole file goes.
			raf.seek(start);
			int length;
			byte[] b = new byte[1024];
			long totalLength = file.length();
			// done begins at the resume offset, so progress includes bytes the server already
			// holds; the message text is "done,total", for example "4096,10240".
			long done = start;
			long startTime = System.currentTimeMillis();
			while ((length = raf.read(b)) != -1) {
				out.write(b, 0, length);
				done += length;
				// Progress is limited to about one message per second, so a file that finishes
				// within the first second sends none.
				if (System.currentTimeMillis() - startTime >= 1000) {
					Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, done + "," + totalLength);
					mHandler.obtainMessage(HTTP_FILE_LOADING, pair).sendToTarget();
					startTime = System.currentTimeMillis();
				}
			}

			out.write(LINE_END.getBytes());
			out.write(footByte);
			out.flush();

			// 7.关闭流操作
			out.close();
			// The whole declared body must be written before getInputStream waits for the reply.
			raf.close();

			in = conn.getInputStream();
			StringBuffer buffer = new StringBuffer();
			int ch;
			while ((ch = in.read()) != -1) {
				// Each byte is appended as one char, so the reply is read as if one byte were one
				// character.
				buffer.append((char) ch);
			}
			//获取XmlPullParserFactory实例
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			//获取XmlPullParser的实例
			XmlPullParser xmlParser = factory.newPullParser();

			String s = buffer.toString();
			StringReader stringReader = new StringReader(s);
			//设置输入流
			xmlParser.setInput(stringReader);

			SendImageResp sendMessageResp = new SendImageResp();
			String urlpath = sendMessageResp.httpCallBack(xmlParser);
			// The caller gets the CDN base joined to the returned path, while the server record
			// below stores the plain upload base.
			Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, path.get("urlcdn") + "/" + urlpath);
			mHandler.obtainMessage(HTTP_FILE_SUCCESS, pair).sendToTarget();
			// The MD5 is computed again here, and the size sent is the file's full length rather
			// than the resumed part.
			afterUploadFile(Liblksjni.getInstance().lksgetfilemd5(filepath), file.length() + "", path.get("url") + "/" + urlpath);

			in.close();

		} catch (Exception e) {
			e.printStackTrace();
			Pair<FileUploadListener, String> pair = new Pair<FileUploadListener, String>(listener, "上传失败");
			mHandler.obtainMessage(HTTP_FILE_FAIL, pair).sendToTarget();
		} finally {
			// On success, out and raf were already closed above; closeQuietly skips streams that
			// were never opened and swallows any error from closing again.
			closeQuietly(out);
			closeQuietly(raf);
			closeQuietly(in);
		}

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 获得已经上传的长度
	 */
	public static int getLastLength(String path) {
		int lastLength = 0;
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(HEAD);
			conn.setReadTimeout(READTIMEOUT);
			conn.setConnectTimeout(CONNECTTIMEOUT);
			// getContentLength gives -1 when the length is unknown; that case and any exception
			// both become 0, so the upload then starts from the first byte.
			lastLength = conn.getContentLength();
			if (lastLength < 0) lastLength = 0;
		} catch (Exception e) {
			e.printStackTrace();
			lastLength = 0;
		}

		return lastLength;

	}

}
