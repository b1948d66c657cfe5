/*
 * Keeps images as files in an ImgCach folder on external storage, each named from the last two
 * segments of its URL plus a .cach suffix. downloadBitmap streams an HTTP response into that file,
 * saveBitmap writes a Bitmap there as JPEG, and getImage decodes the file, optionally downsampled,
 * and refreshes its modification time. Constructing an instance runs eviction: when the .cach
 * files exceed 10 MB or free space falls under 10 MB, the oldest-modified files are deleted. The
 * time set on each successful read therefore decides which files survive.
 */
package com.garsato.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片缓存
 * 本地缓存大小超过10M时，清除最后查询时间较前的40%图片缓存
 */
public class ImageFileCache {
	private static final String WHOLESALE_CONV = ".cach";//图片存储后缀
	private static final String CACHDIR = "ImgCach";//图片存储目录
	private static final int CACHE_SIZE = 10;//存储空间大小MB
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;//最小保留空间大小MB
	private static final int MB = 1024*1024;//1MB

	/**
	 * 清理缓存
	 */
	public ImageFileCache() {
		//清理文件缓存
		removeCache(getDirectory());
	}

	/**
	 * 从网络获取图片并写入本地缓存
	 * @param url 网络链接
	 * @return 本地文件路径
	 */
	public String downloadBitmap(String url) {
		// A new client is built per call and its connection manager is shut down in the outer
		// finally, so no connection is reused between downloads.
		final HttpClient client = new DefaultHttpClient();
		final HttpGet getRequest;
		try {
			getRequest = new HttpGet(url);
		} catch (Exception e) {
			Log.w("", "url err "+url, e);
			// An empty string comes back for a URL the request rejects, a non-200 status or too
			// little free space; exceptions during the transfer and a response without an entity
			// fall through to null instead.
			return "";
		}
		Log.e("","url="+url);
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return "";
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				FileOutputStream fos = null;
				try {
					inputStream = entity.getContent();
					// This check runs after the content stream is opened, so the inner finally
					// still closes it and consumes the entity on this early return; free space is
					// whole megabytes, e.g. 7.8 MB truncates to 7, which is below the 10 MB floor.
					if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
						return "";//SD没空间
					}
					String filename = convertUrlToFileName(url);
					String dir = getDirectory();
					File dirFile = new File(dir);
					if(!dirFile.exists())
						dirFile.mkdirs();
					// The name matches what getPath and getImage compute for the same URL, and
					// opening with append false overwrites any earlier copy.
					File file = new File(dir +"/"+ filename);
		            fos = new FileOutputStream(file,false);
		            //开始读取图片        
		            byte[] temp = new byte[1024*4];        
		            int i = 0;        
		            while ((i = inputStream.read(temp,0,temp.length)) > 0) {        
		                fos.write(temp, 0, i);        
		            }        
		            return dir +"/"+ filename;
				} finally {
					// The file stream is flushed and closed only inside this branch, after the
					// input stream is closed.
					if(inputStream!=null){
						inputStream.close();
						if(fos!=null){
							fos.flush();
							fos.close();
						}
					}
					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Aborting releases the request's connection before the finally block shuts the client
			// down.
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
		return null;
	}

	/***
	 * 从本地缓存读取图片，读取失败时删除缓存文件
	 * @param url 网络链接
	 * @param userSampleSize 是否按150像素缩小采样
	 * @return bitmap
	 */
	public Bitmap getImage(final String url, boolean userSampleSize)  {
		// The URL must be non-null; an empty one returns null without touching storage.
		if(url.equals("")) return null;
		final String path = getDirectory() + "/" + convertUrlToFileName(url);
		final File file = new File(path);
		if (file.exists()) {
			Bitmap bmp;
				BitmapFactory.Options options = new BitmapFactory.Options();
				if(userSampleSize){
			        // This first pass reads only the dimensions, so the sample factor can be
			        // chosen before any pixels are decoded.
			        options.inJustDecodeBounds = true;  
			        BitmapFactory.decodeFile(path, options);
			        int be = 0;
			        // The factor is the shorter side divided by 150, floored and at least 1: 600
			        // wide by 400 high gives 400/150 = 2 and decodes at about half size, while a
			        // 100-pixel side gives 0, which is raised to 1.
			        if(options.outHeight>options.outWidth){
			        	be = (int) (options.outWidth / (float) 150);
			        	if (be <= 0) {
			        		be = 1;
			        	}
			        }else{
			        	be = (int) (options.outHeight / (float) 150);
			        	if (be <= 0) {
			        		be = 1;
			        	}
			        }
			        Log.e("","inSampleSize"+be);
			        options.inSampleSize = be;
			        options.inJustDecodeBounds = false;
			        // RGB_565 stores two bytes per pixel instead of four and drops alpha.
			        options.inPreferredConfig = Bitmap.Config.RGB_565;
			        options.inPurgeable = true;
				}

				bmp = BitmapFactory.decodeFile(path,options);
				if (bmp != null){
					// Touching the file marks it as recently used, so removeCache sorts it after
					// older entries and evicts it later.
					updateFileTime(path);
					return bmp;
				} else{
					// A file that fails to decode is deleted, so later calls miss the cache and
					// the image can be stored again.
					file.delete();
				}
		} 
		return null;
	}

	/***
	 * 根据网络链接，获取缓存的本地地址
	 * @param url 网络链接
	 * @return path
	 */
	public String getPath(String url) {
		// This only builds the path; the file may not exist.
		return getDirectory() + "/" + convertUrlToFileName(url);
	}

	//写图片缓存   
    public void saveBitmap(Bitmap bm, String url) {   
        if(bm == null){   
            return ;
        }
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;//SD没空间
		}
		String filename = convertUrlToFileName(url);
		String dir = getDirectory();
		File dirFile = new File(dir);
		if(!dirFile.exists())
			dirFile.mkdirs();
		File file = new File(dir +"/"+ filename);
		try {
			file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);   
            // Writes a quality-100 JPEG under the same name downloadBitmap uses, so getImage reads
            // either source alike.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);   
        
            outStream.flush();   
            outStream.close();   
        
		} catch (FileNotFoundException e) {   
			Log.w("ImageFileCache", "FileNotFoundException");   
        } catch (IOException e) {   
        	Log.w("ImageFileCache", "IOException");   
        } 
    }   

	/**
	 * 清除缓存
	 */
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// A missing or empty directory counts as success without checking storage.
		if (files == null||files.length == 0) {
			return true;
		}
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Only names containing .cach count toward the 10 MB limit.
			int dirSize = 0;
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().contains(WHOLESALE_CONV)) {
					dirSize += files[i].length();
				}
			}
			if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// The count covers every listed file, e.g. 10 files give (int)(4 + 1) = 5; after
				// sorting oldest first, each of those first entries is deleted only if its name
				// contains .cach.
				int removeFactor = (int) ((0.4 * files.length) + 1);
				Arrays.sort(files, new FileLastModifSort());
				for (int i = 0; i < removeFactor; i++) {
					if (files[i].getName().contains(WHOLESALE_CONV)) {
						files[i].delete();
					}
				}
			}
			// Returns false when free space in whole MB is still 10 or less after eviction, and
			// also when storage is not mounted; the constructor ignores the result.
			if (freeSpaceOnSd() <= CACHE_SIZE) {
				return false;
			}
			return true;
		}
		return false;
	}


	/**
	 * 修改文件的最后修改时间
	 */
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 计算SD卡上的剩余空间
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size, divided by MB and truncated to whole megabytes.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 将url转成文件名
	 * http://news/ref 得到 news_ref.cach
	 */
	private String convertUrlToFileName(String url) {
		String[] strs = url.split("/");
		return strs[strs.length - 2] + "_" + strs[strs.length - 1] + WHOLESALE_CONV;
	}


	/**
	 * Orders by ascending modification time, so the oldest files come first in the sorted array.
	 */
	private class FileLastModifSort implements Comparator<File> {

		@Override
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified())
				return 1;
			else if (arg0.lastModified() == arg1.lastModified())
				return 0;
			else
				return -1;
		}
	}

	/**
	 * 获取缓存目录 得到 路径/CACHDIR
	 */
	private String getDirectory() {
		// When storage is not mounted getSDPath gives an empty string, so the path becomes
		// /ImgCach.
		return getSDPath() + "/" + CACHDIR;
	}

	/**
	 * 取SD卡路径
	 **/
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		}
		return sdDir != null ? sdDir.toString() : "";
	}

}
