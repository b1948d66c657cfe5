/*
 * Caches downloaded audio files in an "AudioCach" folder on external storage, naming each file
 * after the last two url path pieces plus ".audiocach". downloadFromHttp returns the cached path
 * when the file exists. Otherwise it streams the HTTP body there and returns the path on success,
 * "" on a non-200 status or low free space, and null after an exception or with no body. Building
 * an instance first trims the folder through removeCache.
 */
package com.garsato.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AudioCache {
	/**
	 * In MB; removeCache cleans up when free space falls below this.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE  = 10 ;
	private static final int MB                             = 1  << 20;
	/**
	 * In MB, used both as the folder size limit and as the minimum free space needed for a
	 * download.
	 */
	private static final int CACHE_SIZE                     = 10;
	/**
	 * removeCache counts and deletes only files whose names contain this suffix.
	 */
	private static final String WHOLESALE_CONV              = ".audiocach";

	private static final String CACHDIR = "AudioCach";

	public AudioCache() {
		removeCache(getDirectory());	//首先执行一次清理文件措施
	}

	/**音乐下载*/
	public String downloadFromHttp(String url) {
		// Any file already at the path is returned as is, with no size or age check.
		if(isExit(url)){
			return this.getPath(url);
		}else{
			HttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);

			try {

				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// A non-200 status returns "" before anything is written, and the outer finally
				// still shuts the client down.
				if(statusCode!=200)
					return "";
				final HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream inputStream = null;
					FileOutputStream outputStream = null;
					File test = null;
					boolean done = false;
					try {
						inputStream = entity.getContent();
						// Checked after the body stream is opened; for example, 8 MB free is below
						// 10, so "" is returned, the stream is closed in finally and no file is
						// made.
						if(CACHE_SIZE > freeSpaceOnSd()){
							//sd卡内存储不足
							return "";
						}

						String fileName = convertUrlToFileName(url);
						String dir = getDirectory();

						File rootDir = new File(dir);
						if(!rootDir.exists())
							rootDir.mkdirs();

						test = new File(dir + "/" + fileName);
						// Passing false truncates any file left at this path.
						outputStream = new FileOutputStream(test, false);

						byte[] buffer = new byte[4096];
						int count = -1;

						while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
							outputStream.write(buffer, 0, count);
						}
						// done is set only after the whole body is written, so the finally block
						// deletes a partly written file when a read or write throws.
						done = true;
						return dir + "/" + fileName;
					} finally {
						// inputStream is assigned before outputStream, so output is never open
						// without input and is closed inside this check.
						if (inputStream != null) {
							inputStream.close();
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
						}
						if (!done && test != null) {
							test.delete();
						}
						entity.consumeContent();
					}

				}
			} catch (IOException e) {
				getRequest.abort();
				Log.w("", "I/O error while retrieving bitmap from " + url, e);
			} catch (IllegalStateException e) {
				getRequest.abort();
				Log.w("", "Incorrect URL: " + url);
			} catch (Exception e) {
				getRequest.abort();
				Log.w("", "Error while retrieving bitmap from " + url, e);
			} finally {
				client.getConnectionManager().shutdown();
			}
			// Reached after a caught exception, or when the response has no entity.
			return null;
		}
	}

	/**判断文件是否在sd卡中*/
	public Boolean isExit(String url) {
		String fileName = this.getPath(url);
		File file = new File(fileName);
		return file.exists();
	}

	/**将url转化成具体的文件路径*/
	public String getPath(String url) { 
		// Uses the same naming as downloadFromHttp, so this is exactly where that method writes
		// the file.
		return getDirectory() + "/" + convertUrlToFileName(url);
	}

	/**当文件达到一定量后采取的文件清理措施*/
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or is not a directory, which counts as
		// nothing to clean.
		if (files == null) {
			return true;
		}
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}

		int dirSize = 0;
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(WHOLESALE_CONV)) {
				dirSize += files[i].length();
			}
		}

		// Example: 15 MB of cached files is over 10 MB, or 5 MB free is under 10; either one
		// starts the cleanup.
		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			// Counted over every entry in the folder, not just cached files: 10 entries give
			// (int)(4.0 + 1) = 5 removals.
			int removeFactor = (int) ((0.4 * files.length) + 1);

			//对文件数组排序，文件越早存在越靠前，优先被删除
			Arrays.sort(files, new FileLastModifSort());

			if(removeFactor == 0)
				return false;

			// Only the oldest removeFactor entries are looked at; one without the suffix uses up a
			// slot but is not deleted.
			for (int i = 0; i < removeFactor; i++) {
				if(files.length > 0)
					if (files[i].getName().contains(WHOLESALE_CONV)) {
						files[i].delete();
					}

			}
		}

		// true only when more than 10 MB stays free; the constructor ignores the result.
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			return false;
		}

		return true;
	}

	/**获取sd卡的剩余空间*/
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size, truncated to whole MB: 1,000 blocks of 4096 bytes is
		// 4,096,000 bytes, which gives 3.
		double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**将url转化成具体的文件名*/
	private String convertUrlToFileName(String url) {
		// For a url ending in "/a/b.mp3" the last two pieces give "a_b.mp3.audiocach"; a string
		// with no "/" becomes "_" plus the whole string.
		String[] strs = url.split("/");
		if(strs.length >= 2)
			return strs[strs.length - 2] + "_"+strs[strs.length - 1] + WHOLESALE_CONV;
		else
			return "_"+strs[strs.length - 1] + WHOLESALE_CONV;
	}

	/**获得具体的缓存文件存放地址*/
	private String getDirectory() {
		return getSDPath() + "/" + CACHDIR;
	}

	/**获得sd卡路径*/
	private String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist){ 
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Gives "" when storage is not mounted, so getDirectory becomes "/AudioCach".
		return sdDir != null ? sdDir.toString() : "";
	}

	/**按文件最后修改时间排序*/
	private class FileLastModifSort implements Comparator<File> {
		/**
		 * Orders by lastModified with -1, 0 or 1, so an ascending sort puts the oldest file first.
		 */
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
