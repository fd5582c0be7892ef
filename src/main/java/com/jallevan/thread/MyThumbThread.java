/*
 * Builds and prunes JPEG thumbnails in the cache folder for video files, working on a background
 * thread. In mode 0 it walks a directory tree and makes a thumbnail for each file that has none.
 * It then deletes each cached thumbnail whose video is not found in any subfolder of the Video
 * folder. Mode 1 makes thumbnails only for the direct children of one folder, and any other mode
 * does nothing. Cache entries are linked to videos only by file name plus ".jpg".
 */
package com.jallevan.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;

import com.jallevan.utils.UserData;

import java.io.File;
import java.io.FileOutputStream;

public class MyThumbThread extends Thread {
	Context mContext;
	String mPath;
	/**
	 * CheckThumb looks exactly one level down, at Video/<subfolder>/<name>.
	 */
	String VideoPath = UserData.SavePath + "/Video/";
	/**
	 * A cache entry is named after the video's file name, e.g. clip.mp4 becomes clip.mp4.jpg.
	 */
	String CachePath = UserData.SavePath + "/.Cache/";
	int mode = 0;

	// 模式0：扫描目录并清理无对应视频的缩略图
	// 模式1：为目录下的文件创建缩略图
	public MyThumbThread(Context c, String FilePath, int mode) {
		mContext = c;
		this.mode = mode;
		mPath = FilePath;
	}

	@Override
	public void run() {

		// Creation runs before pruning, so the pruning pass also covers thumbnails made just now.
		if (mode == 0) {
			InitScan(mPath);
			CheckThumb();
		} else if (mode == 1) {
			File ff = new File(mPath);
			if (ff.exists()) {
				File[] files = ff.listFiles();
				if (files.length > 0) {
					// Not recursive: only the direct children of mPath are passed on.
					for (File f : files) {
						CreateFileThumb(f.getPath());
					}
				}
			}
		}
	}

	// 初始检测缩略图
	private void InitScan(String path) {

		File mf = new File(path);
		if (mf.exists() && mf.isDirectory()) {
			File[] files = mf.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					if (f.isDirectory()) {
						InitScan(f.getPath());
					} else {
						// This must match the name CreateFileThumb writes, or every scan would
						// rebuild the thumbnail.
						String cPath = CachePath + f.getName() + ".jpg";

						File cFile = new File(cPath);
						if (!cFile.exists()) {
							CreateFileThumb(f.getPath());
						}
					}
				}
			}
		}
	}

	// 检测缩略图
	private void CheckThumb() {
		File CacheFile = new File(CachePath);

		if (CacheFile.exists()) {
			File[] files = CacheFile.listFiles();

			if (files.length > 0) {
				for (File f : files) {
					// Drops only the last extension, so clip.mp4.jpg gives clip.mp4 to look up.
					String fileName = f.getName().substring(0,
							f.getName().lastIndexOf("."));

					int i = 0;// 文件的存在个数

					File VideoFile = new File(VideoPath);

					File[] vf = VideoFile.listFiles();
					// Without a Video folder no thumbnail has its video.
					if (vf == null) {
						vf = new File[0];
					}

					// Only whether i is zero matters; a match in any one subfolder keeps the
					// thumbnail.
					for (File ff : vf) {
						File file = new File(ff.getPath() + "/" + fileName);
						if (file.exists()) {
							i++;
						}
					}
					if (i == 0) {
						f.delete();
					}
				}

			}
		}
	}

	// 创建缩略图
	private void CreateFileThumb(String FilePath) {
		// The text after the last '/', or the whole path if it has no '/'.
		String name = FilePath.substring(FilePath.lastIndexOf("/") + 1,
				FilePath.length());

		File file = new File(CachePath + name + ".jpg");

		if (!file.exists()) {
			try {
				Bitmap bit = getVideoThumbnail(FilePath);
				if (bit != null) {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// JPEG at quality 80.
						bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);
						
						fos.flush();
					} finally {
						fos.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes a micro-kind frame from the video and scales and crops it to 90x90;
	 * OPTIONS_RECYCLE_INPUT recycles the source frame.
	 */
	private Bitmap getVideoThumbnail(String videoPath) {
		int width = 90;
		int height = 90;
		int kind = Images.Thumbnails.MICRO_KIND;
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
