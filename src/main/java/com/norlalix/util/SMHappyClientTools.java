/*
 * Static client helpers, mostly for talking to the app's server. A request method builds an XML
 * body with SendProtocol, and post sends it to a servlet name under the base address and returns
 * the raw response stream. A matching getReturn method then parses that stream with SaxReadXml
 * into entities. Both steps return null instead of throwing, so a failed request turns into a null
 * result. The rest cover connectivity, saving and downloading images, free storage, the device IP,
 * time formatting and pulling links out of HTML-style text.
 */
package com.norlalix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.norlalix.entity.Comment;
import com.norlalix.entity.Joke;
import com.norlalix.entity.Picture;
import com.norlalix.entity.User;
import com.norlalix.entity.Video;
import com.norlalix.protocol.parse.SaxReadXml;
import com.norlalix.protocol.send.SendProtocol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SMHappyClientTools {

	private static final String TAG = "SMHappyClientTools";

	// 登录方法
	public static InputStream login(String account, String password) {
		// The request text from SendProtocol is encoded with the platform default charset and
		// posted to "loginServlet". register and the two comment methods follow the same pattern
		// with their own servlet names.
		return post(new ByteArrayEntity(SendProtocol.login(account,
				password).getBytes()), "loginServlet");
	}

	// 注册方法
	public static InputStream register(String userName, String password) {
		return post(new ByteArrayEntity(SendProtocol.register(userName,
				password).getBytes()), "registerServlet");
	}

	// 评论图片方法
	public static InputStream commentPicture(String username, String content,
			String imageid) {
		return post(new ByteArrayEntity(SendProtocol.commentPicture(
				username, content, imageid).getBytes()), "imageReviewServlet");
	}

	// 评论视频方法
	public static InputStream commentVideo(String username, String content,
			String videoid) {
		return post(new ByteArrayEntity(SendProtocol.commentVideo(
				username, content, videoid).getBytes()), "videoReviewServlet");
	}

	/**
	 * Builds the URL as the base address plus methodName and posts the entity with a "Connection:
	 * close" header. Any exception during execute or reading the entity is swallowed and the
	 * method returns null. The caller owns the returned stream.
	 */
	public static InputStream post(ByteArrayEntity reqEntity, String methodName) {
		// 定义HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();
		// 定义HttpPost对象
		HttpPost httpPost = new HttpPost(ConstValues.SMHAPPY_URL + methodName);
		// 请求结束后关闭连接
		httpPost.setHeader("Connection", "close");
		// 定义输入流
		InputStream inputStream = null;
		// 定义HttpResponse对象
		HttpResponse response;
		// The body is tagged as XML so the server reads it as the protocol document.
		reqEntity.setContentType("application/xml");
		httpPost.setEntity(reqEntity);
		try {
			// 返回post数据
			response = httpclient.execute(httpPost);
			// 得到服务器返回的数据
			inputStream = response.getEntity().getContent();
		} catch (Exception e) {

		}
		return inputStream;
	}

	/**
	 * Same as the entity version but sends an empty POST, for servlets that need no parameters;
	 * failures also give null.
	 */
	public static InputStream post(String methodName) {
		// 定义HttpClient对象
		HttpClient httpclient = new DefaultHttpClient();
		// 定义HttpPost对象
		HttpPost httpPost = new HttpPost(ConstValues.SMHAPPY_URL + methodName);
		// 请求结束后关闭连接
		httpPost.setHeader("Connection", "close");
		// 定义输入流
		InputStream inputStream = null;
		// 定义HttpResponse对象
		HttpResponse response;
		try {
			// 返回post数据
			response = httpclient.execute(httpPost);
			// 得到服务器返回的数据
			inputStream = response.getEntity().getContent();
		} catch (Exception e) {

		}
		return inputStream;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static User getReturnUserInformation(InputStream inputStream) {
		// 定义User对象
		User user = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			user = null;
		} else {
			try {
				// The other getReturn methods repeat this shape, each with its own SaxReadXml
				// reader and result type.
				user = SaxReadXml.readUserXml(inputStream);
			} catch (Exception e) {

			}
		}
		return user;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static ArrayList<Picture> getReturnPictureInformation(
			InputStream inputStream) {
		// 定义Picture列表
		ArrayList<Picture> pictureList = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			pictureList = null;
		} else {
			try {
				pictureList = SaxReadXml.readPictureXml(inputStream);
			} catch (Exception e) {

			}
		}
		return pictureList;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static ArrayList<Video> getReturnVideoInformation(
			InputStream inputStream) {
		// 定义Video列表
		ArrayList<Video> videoList = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			videoList = null;
		} else {
			try {
				videoList = SaxReadXml.readVideoXml(inputStream);
			} catch (Exception e) {

			}
		}
		return videoList;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static Comment getReturnCommentInformation(InputStream inputStream) {
		// 定义Comment对象
		Comment comment = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			comment = null;
		} else {
			try {
				comment = SaxReadXml.readCommentXml(inputStream);
			} catch (Exception e) {

			}
		}
		return comment;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static Comment getReturnCommentStatusInformation(InputStream inputStream) {
		// 定义Comment对象
		Comment comment = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			comment = null;
		} else {
			try {
				comment = SaxReadXml.readCommentStatusXml(inputStream);
			} catch (Exception e) {

			}
		}
		return comment;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static ArrayList<Comment> getReturnCommentListInformation(
			InputStream inputStream) {
		// 定义Comment列表
		ArrayList<Comment> commentList = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			commentList = null;
		} else {
			try {
				commentList = SaxReadXml.readCommentListXml(inputStream);
			} catch (Exception e) {

			}
		}
		return commentList;
	}

	// 使用Sax解析InputStream，获取XML信息
	public static ArrayList<Joke> getReturnJokeInformation(
			InputStream inputStream) {
		// 定义Joke对象
		ArrayList<Joke> jokeList = null;
		// Sax解析处理类实例
		if (inputStream == null) {
			jokeList = null;
		} else {
			try {
				jokeList = SaxReadXml.readJokeXml(inputStream);
			} catch (Exception e) {

			}
		}
		return jokeList;
	}

	// 判断当前是否存在网络
	public static boolean hasNetwork(Context context) {
		boolean flag = false;
		// 获取ConnectivityManager对象
		ConnectivityManager network = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 取ConnectivityManager中的网络状态信息，返回NetworkInfo
		NetworkInfo networkInfo = network.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			flag = true;
		}
		return flag;
	}

	// 获取保存到本地的图
	public static Bitmap savePicture2Sdcard(String name, String id, String type) {
		Bitmap comparePic = null;
		Drawable drawable2Share = null;
		FileOutputStream fos = null;
		// 获取网络图片作为分享图片
		// 判断SD卡是否已挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 进行try，Catch异常处理
			try {
				// 输出流关联图片保存的路径和名称
				File baseDir = Environment.getExternalStorageDirectory();
				// id and type go straight into the file name, so the canonical-path check below
				// keeps the target inside the storage root.
				File target = new File(baseDir, "share_" + id + "." + type);
				String basePath = baseDir.getCanonicalPath();
				// The trailing separator stops a sibling such as a root name followed by "X" from
				// passing the prefix test.
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				// An id like "../x" resolves outside the root, so this throws; the catch below
				// then returns null.
				if (!target.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Invalid file name: " + target.getName());
				}
				fos = new FileOutputStream(target);
				// The output file is already created at this point, so a failed download leaves an
				// empty file behind.
				drawable2Share = loadImageFromNetwork(name);
				// 把Drawable转换成Bitmap
				comparePic = drawable2Bitmap(drawable2Share);
				if (comparePic != null) {
					// 把Bitmap类型的图片保存到本地
					comparePic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					// 关闭文件输出流
					fos.flush();
					// The finally block closes the stream again; any error from that second close
					// is ignored.
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				comparePic = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return comparePic;
	}

	// 获取SDCard路径
	public static String getSDPath() {
		// 判断SD卡是否已挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Returns the root with a trailing separator, so callers can append a file name
			// directly; null means not mounted.
			return Environment.getExternalStorageDirectory() + File.separator;

		} else {
			return null;
		}
	}

	// 下载图片
	public static void downloadImage(String urlstr, String filename)
			throws Exception {
		// Copies the response into filename in 1024-byte chunks, and every exception goes to the
		// caller. The input stream is opened before the try, so it is still closed in finally even
		// if creating the output file fails.
		URL url = new URL(urlstr);
		URLConnection con = url.openConnection();
		InputStream is = con.getInputStream();
		byte[] bs = new byte[1024];
		int len;
		OutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
		} finally {
			if (os != null) {
				os.close();
			}
			is.close();
		}

	}

	// 获取内部存储还剩多少空间
	public static long getAvailableInternalMemorySize() {
		// 获取内存存储路径
		File path = Environment.getDataDirectory();
		// 获取该路径所在文件系统的状态信息
		StatFs stat = new StatFs(path.getPath());
		// 配置信息，每个簇的大小
		long blockSize = stat.getBlockSize();

		// 可供程序使用的簇的数量
		long availableBlocks = stat.getAvailableBlocks();

		// Both factors are long, so the product does not overflow. For example, 100000 blocks ×
		// 4096 bytes gives 409600000 bytes.
		return availableBlocks * blockSize;
	}

	/**
	 * A null url or any failure opening or decoding the stream gives null. The stream is closed
	 * whether or not decoding succeeds.
	 */
	public static Drawable loadImageFromNetwork(String url) {
		Drawable drawable = null;
		if (url != null) {
			try {
				InputStream is = new URL(url).openStream();
				try {
					drawable = Drawable.createFromStream(is, "");
				} finally {
					is.close();
				}
			} catch (Exception e) {
			}
		}

		return drawable;
	}

	// Drawable转换成Bitmap
	public static Bitmap drawable2Bitmap(Drawable drawable) {

		if (drawable == null) {
			return null;
		} else {
			// A non-opaque drawable gets ARGB_8888 so transparency is kept, and an opaque one gets
			// the smaller RGB_565. The intrinsic width and height must be positive, or
			// createBitmap throws IllegalArgumentException.
			Bitmap bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must match the bitmap size, or draw would render at the drawable's old
			// bounds instead of filling the canvas.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		}
	}

	// Bitmap转换成byte字节流转换
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect here.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		}
	}

	// 获取手机IP
	public static String getPhoneIP() throws SocketException {
		// 定义枚举
		Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces();
		// Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6.
		// It falls back to the loopback literal only when every address on every interface is
		// loopback.
		while (en.hasMoreElements()) {
			NetworkInterface networkInterface = en.nextElement();
			for (Enumeration<InetAddress> ipAddr = networkInterface.getInetAddresses(); ipAddr
					.hasMoreElements();) {
				InetAddress ipaddress = ipAddr.nextElement();
				if (!ipaddress.isLoopbackAddress()) {
					return ipaddress.getHostAddress();
				}
			}
		}
		// 未找到时返回本地回路地址
		return "127.0.0.1";
	}

	public static String UTFToString(String argStr)
			throws UnsupportedEncodingException {
		// URL-decodes the text as UTF-8, so percent escapes become characters and '+' becomes a
		// space; null passes through unchanged.
		return argStr == null ? null
				: URLDecoder.decode(argStr, "UTF-8");
	}

	/**
	 * Input is in milliseconds. For example, 3725000 becomes 3725 s, giving hour 1, remainder 125,
	 * second 5 and minute 2, so the result is "01:02:05". Hours do not wrap at 24, and any
	 * negative input gives "--:--:--".
	 */
	public static String getTimeString(int sTime) {
		String strTime = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		if (sTime < 0) {
			strTime = "--:--:--";
		} else {
			sTime = sTime / 1000;
			hour = sTime / 3600;
			minute = sTime % 3600;
			second = minute % 60;
			minute = minute / 60;
			strTime = String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return strTime;
	}

	/*
	 * 获取链接标题
	 */
	public static String getLinkTitle(String log) {
		// 正则判断
		String regexURL = "<a href=\"http://.*?\".*?>.*?/a>";
		// 定义Pattern对象
		Pattern pattern = Pattern.compile(regexURL);
		// 定义Matcher对象
		Matcher matcher = pattern.matcher(log);

		// 判断对象
		if (matcher.find()) {
			// The first match is the first http anchor in log, taken lazily up to the first "/a>".
			String str = matcher.group();

			// Takes everything from the anchor's first '>' to the first "</a>". The replace step
			// then strips '>', "</a>" and font tags, so an anchor whose text is "<font
			// ...>Hi</font>" yields "Hi".
			String regexTitle = ">.*?</a>";
			Matcher titleMatcher = Pattern.compile(regexTitle).matcher(str);
			if (titleMatcher.find()) {
				return titleMatcher.group().replaceAll(
						">|</a>|<font.*?>|</font>", "");
			}

		}
		return null;
	}

	/*
	 * 获取链接地址
	 */
	public static String getLinkAddress(String log) {
		// 装取链接时，先获取检查<a href=\"http://.*?\" 的内容是否存在，存在则替换，不存在则不变
		String regexURL = "<a href=\"http://.*?\".*?>.*?/a>";
		// 定义Matcher对象
		Matcher ma = Pattern.compile(regexURL).matcher(log);
		// 定义String对象
		String hrefStr = "";

		// 判断Matcher有无相应内容
		if (ma.find()) {
			// hrefStr stays empty when log has no http anchor, and it decides below whether
			// anything is replaced.
			hrefStr = ma.group();
		}

		// 取出链接中的http地址
		String regexAddress = "http://.*?\"";
		// 定义Matcher对象
		Matcher matcher = Pattern.compile(regexAddress).matcher(log);
		// 判断给starURLStr赋值
		if (matcher.find()) {
			String newstr = matcher.group();
			// 字符不为空的话，
			if (newstr != null && newstr.length() > 0) {
				// With an anchor present, the whole anchor is replaced by its address with one
				// space on each side. Without one, log comes back unchanged. The method returns
				// null only when log has no quoted http address at all.
				newstr = newstr.replace("\"", "");
				// 按原文替换链接标签，无链接标签时内容不变
				return hrefStr.length() > 0 ? log.replace(hrefStr, " " + newstr + " ") : log;
			}
		}
		return null;
	}
}
