/*
 * Builds file-system paths under one base folder on external storage and creates the subfolders
 * written into. Every path starts from rootDir, which is fixed at class load from the external
 * storage directory and a folder-name resource. rootDir ends in a separator, so subfolder names
 * are appended directly. get methods only build a path, while ensure methods also create the
 * folder through ensureDirectory. The class also has recursive delete and size helpers and checks
 * for mounted storage with free space.
 */
package com.iflytek.ui.helper;

import android.os.Environment;
import android.os.StatFs;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.Md5Util;

import java.io.File;

/**
 * 文件路径管理
 * 
 */
public class PathManager {
	
	/**
	 * Evaluated when the class loads, so the application instance must already exist, and later
	 * storage changes do not alter this path.
	 */
	public final static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApplication.getInstance().getString(R.string.folder_base_dir )+ File.separator;
	private static PathManager instance = null;
	// 根目录
	private static String rootDir = basePath;

	public static PathManager getInstance() {
		if (null == instance) {
			instance = new PathManager();
		}
		return instance;
	}

	/**
	 * 确保目录的存在
	 * 
	 * @param dirName
	 *            目录名
	 * @return
	 */
	public static boolean ensureDirectory(String dirName) {
		File dirFile = new File(dirName);
		if (dirFile.exists()) {
			if (dirFile.isDirectory()) {
				return true;
			} else {
				// A plain file that holds the directory's name is deleted so mkdirs can create the
				// directory in its place. mkdirs returns false if the directory still cannot be
				// made.
				dirFile.delete();
			}
		}
		return dirFile.mkdirs();
	}

	/**
	 * 创建文件名
	 * 
	 * @param uri
	 *            url
	 * @return
	 */
	public String buildFileName(String uri, String extend) {
		if (uri != null) {
			// The name comes from Md5Util.md5 of the URI, so the same URI always maps to the same
			// file name. A missing leading dot is added to the extension, so "mp3" becomes ".mp3".
			String fileName = Md5Util.md5(uri);
			if (fileName == null) {
				return null;
			} else {
				if (extend != null) {
					if (!extend.startsWith(".")) {
						extend = "." + extend;
					}
					fileName += extend;
				}

				return fileName;
			}
		}

		return null;
	}

	/**
	 * 递归删除文件
	 * 
	 * @param f
	 */
	public void deleteRecursively(File f) {
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] dirs = f.listFiles();
			// Only files are deleted. Directories, including empty ones, stay in place after their
			// contents are removed.
			if (dirs == null || dirs.length == 0)
				return;
			for (File temp : dirs) {
				deleteRecursively(temp);
			}
		}
	}

	/**
	 * 递归计算文件占用空间的大小
	 * 
	 * @param f
	 * @return
	 */
	public long getSizeRecursively(File f) {
		long size = 0;
		if (f.isFile()) {
			size = f.length();
		} else if (f.isDirectory()) {
			File[] dirs = f.listFiles();
			if (dirs == null || dirs.length == 0)
				return 0;
			for (File temp : dirs) {
				size += getSizeRecursively(temp);
			}
		}
		return size;
	}

	/**
	 * 获得存储根目录
	 * 
	 * @return
	 */
	public String getRootDir() {
		return rootDir;
	}

	/**
	 * 获取文件的缓存文件名
	 *
	 * @param uri
	 * @return
	 */
	public String getAudioCacheFile(String uri) {
		// Passing "" gives a name that ends in a lone dot, because buildFileName adds a dot to any
		// extension that lacks one.
		return getAudioCacheFileWithExt(uri, "");
	}
	public String getAudioCacheFileWithExt(String uri, String extend) {
		String dirPath = rootDir + "audio_cache" + "/";
		ensureDirectory(dirPath);
		return dirPath + buildFileName(uri, extend);
	}

	public String getRingDir() {
		return rootDir + "ring" + "/";
	}

	public String getMyWorksAacFile(String fileName) {
		String dirPath = ensureMyWorksDir();
		dirPath = dirPath + fileName + ".aac";
		return dirPath;
	}

	public String getTimestampedWorkFile(String path, String extression) {
		String dirPath = ensureMyWorksDir();
		// The current time in milliseconds is placed between the prefix and the extension. For
		// example, prefix rec and ".mp4" give rec<millis>.mp4 inside my_works.
		dirPath = dirPath + path + System.currentTimeMillis() + extression;
		return dirPath;
	}

	public String getMyWorksPcmFile(String fileName) {
		String dirPath = ensureMyWorksDir();
		dirPath = dirPath + fileName + ".pcm";
		return dirPath;
	}

	public boolean ensureRingDir() {
		String dirPath = getRingDir();
		return ensureDirectory(dirPath);
	}

	public String getPicDir() {
		return rootDir + "pic" + "/";
	}

	public String getTimestampedPcmFile(String name) {
		String dirPath = ensureMyWorksDir();
		dirPath = dirPath + name + System.currentTimeMillis() + ".pcm";
		return dirPath;
	}
	
    /**
     * 获取loading图存放位置
     * 
     * @return
     */
    public String getSplashDir() {
        return rootDir + "splash" + "/";
    }

    /**
     * 确保splash目录存在
     * 
     * @return
     */
    public String ensureSplashDir() {
    	String dirPath = getSplashDir();
        ensureDirectory(dirPath);
        return dirPath;
    }
    /**
	 * 查看sdcard是否可用
	 * 
	 * @return true-可用，false-不可用
	 */
	public boolean isStorageAvailable() {
		boolean status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(status) {
			// Mounted storage with zero free bytes is reported as unavailable.
			return getAvailableBytes() > 0;
		}
		return false;
	}
	
    /**
     * 获取sdcard剩余空间
     * @return          long，剩余空间字节数
     */
    public long getAvailableBytes() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        // The result is assigned to long variables and multiplied as long, so the byte total does
        // not overflow int on large storage.
        return availableBlocks * blockSize;
    }
	/**
	 * 确保背景音乐文件目录存在
	 * 
	 * @return
	 */
	public String ensureBgmDir() {
		String dirPath = rootDir + "bgm" + "/";
		ensureDirectory(dirPath);
		return dirPath;
	}
	
	/**
	 * 获取试听音频缓存目录
	 * 
	 * @return
	 */
	public String getAudioCacheDir() {
		return rootDir + "audio_cache" + "/";
	}
	
	/**
	 * 确保“我的作品”目录存在
	 * 
	 * @return
	 */
	public String ensureMyWorksDir() {
		String oldFile = rootDir + "my_works";
		File f = new File(oldFile);
		if(f.exists() && f.isFile()){
			//先移除同名的文件
			f.delete();
		}
		String dirPath = rootDir + "my_works" + "/";
		ensureDirectory(dirPath);
		return dirPath;
	}
	
	/**
	 * 裁剪后的静态背景图片目录
	 * @return
	 */
	public String ensureCropImgDir() {
		String dirPath = rootDir + "cropimg" + "/";
		ensureDirectory(dirPath);
		return dirPath;
	}
	
	/**
	 * 存储视频中间音效文件
	 * @return
	 */
	public String ensureAudioEffDir() {
		String dirPath = rootDir + "audio_eff" + "/";
		ensureDirectory(dirPath);
		return dirPath;
	}
	
	/**
	 * 确保app目录存在
	 * @return
	 */
	public String ensureAppDir() {
		String dirPath = rootDir + "app" + "/";
		ensureDirectory(dirPath);
		return dirPath;
	}
	
	public String getLogIniPath() {
		return rootDir + "log.ini";
	}
}
