/*
 * Defines the app's folder paths on external storage as string constants, each made by appending
 * one segment to its parent path, so all of them sit under ztproverty.
 */
package com.zt.proverty.utils;

import android.os.Environment;

/**
 * 文件夹字段设置工具类
 * 
 *
 */
public class FileUtil {

	/**SD卡地址*/
	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getPath();

	/**项目根目录*/
	public static final String PATH_ROOT = PATH_SDCARD + "/ztproverty";
	
	/**图片文件夹*/
	public static final String PATH_IMAGE_DIRS = PATH_ROOT + "/image";

	/**文件文件夹*/
	public static final String PATH_FILES_DIRS = PATH_ROOT + "/file";
	
	/**录音文件夹*/
	public static final String PATH_RECORD_DIRS = PATH_ROOT + "/record";
	
	/**缓存文件夹*/
	public static final String PATH_CACHE = PATH_ROOT + "/cache";

	/**缓存图像文件夹*/
	public static final String PATH_IMAGE_CACHE = PATH_CACHE + "/cache_image";

	/**图片压缩文件夹*/
	public static final String PATH_IMAGE_COMPRES_CACHE = PATH_IMAGE_CACHE+"/cache_image_compres";

	/**
	 * Holds the six subfolder paths, with parents listed before the folders nested inside them.
	 */
	private static String[] paths = {PATH_IMAGE_DIRS,PATH_FILES_DIRS,PATH_RECORD_DIRS,PATH_CACHE,PATH_IMAGE_CACHE,PATH_IMAGE_COMPRES_CACHE};
			
}
