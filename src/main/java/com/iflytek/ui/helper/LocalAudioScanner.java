/*
 * Scans two storage folders on a background thread for mp3 files whose names carry the app-name
 * marker, and reports the parsed entries through a callback. startScan stores the callback and
 * starts the thread, so it works only once per instance. run fails unless at least one of the ring
 * folder and the root folder exists and is non-empty. It then collects matches from the ring
 * folder, then the root folder, and calls back with the combined list. cancelScan drops the
 * callback and stops collection at the next file.
 */
package com.iflytek.ui.helper;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LocalAudioScanner extends Thread {
	
	public static interface ScanCallback {
		public void onScanComplete(final ArrayList<AudioInfo> audios);
		public void onScanFailed();
	}

	/**
	 * Checked before each file and before every callback; once it is set, no callback fires.
	 */
	private boolean cancelled = false;
	private ScanCallback listener;
	private ArrayList<AudioInfo> scannedAudios = new ArrayList<AudioInfo>();
	
	private AudioInfo parseAudioInfo(final File file) {
		AudioInfo result = null;
		AudioInfo audio = new AudioInfo();
		String appName = "_" + MyApplication.getInstance().getApplicationContext().getString(R.string.app_name) + '_';
		String name = file.getName();
		// The name needs more than seven characters and a dot exactly four characters from the
		// end, as with a three-letter extension. The marker must start after position 0, so the
		// title is never empty.
		if(name.length()>7 && name.lastIndexOf(".") == name.length() - 4) {
			int pos = name.indexOf(appName);
			if(pos>0) {
				audio.setName(name.substring(0, pos),true);
				audio.mPath = file.getAbsolutePath();
				// The singer is the text between the app-name marker and the last 7 characters,
				// i.e. the 3-character suffix plus ".mp3". Example: "song_App_jay001.mp3" gives
				// the singer "jay"; a shorter rest gives no singer.
				audio.mSinger = name.substring(pos+appName.length(), Math.max(pos+appName.length(), name.length()-4-3));
				result = audio;
			}
		}
		return result;
	}
	
	private void collectAudioFiles(final File []files) {
		if(null != files && files.length>0) {
			ArrayList<AudioInfo> audios = new ArrayList<AudioInfo>();
			AudioInfo audio = null;
			for(File file : files) {
				if(cancelled) {
					break;
				}
				if(file.isFile()) {
					if(file.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith(".mp3") && (audio=parseAudioInfo(file))!=null) {
						audios.add(audio);
					}
				}
			}
			int count = audios.size();
			if(count>0) {
				// Each folder's matches are appended in reverse listing order, with the ring
				// folder's entries first.
				for(int i=count-1;i>=0;--i) {
					this.scannedAudios.add(audios.get(i));
				}
			}
		}
	}
	
	private void notifyScanFailed() {
		if(null != listener && !cancelled) {
			listener.onScanFailed();
		}
	}
	private void notifyScanComplete() {
		if(null != listener && !cancelled) {
			listener.onScanComplete(scannedAudios);
		}
	}
	
	public void cancelScan() {
		cancelled = true;
		listener = null;
	}
	
	public void startScan(ScanCallback listener) {
		this.listener = listener;
		cancelled = false;
		this.start();
	}

	@Override
	public void run() {
		super.run();
		scannedAudios.clear();
		String ringDir = PathManager.getInstance().getRingDir();
		File ringDirFile = new File(ringDir);
		// The scan fails here only when neither folder exists as a directory.
		boolean err = !ringDirFile.exists() || ringDirFile.isFile();
		ringDir = PathManager.getInstance().getRootDir();
		ringDirFile = new File(ringDir);
		err = err && (!ringDirFile.exists() || ringDirFile.isFile());
		if(err) {
			notifyScanFailed();
			return;
		}
		ringDirFile = new File(PathManager.getInstance().getRingDir());
		File[] rootFiles = null;
		File[] ringFiles = null;
		err = true;
		if(ringDirFile.exists() && !ringDirFile.isFile()) {
			ringFiles = ringDirFile.listFiles();
			err = ringFiles==null || ringFiles.length<=0;
		}
		ringDirFile = new File(PathManager.getInstance().getRootDir());
		if(ringDirFile.exists() && !ringDirFile.isFile()) {
			rootFiles = ringDirFile.listFiles();
			// err stays true only if both listings are missing or empty. A folder that is absent
			// leaves its array null, and collectAudioFiles skips it.
			err = err && (rootFiles==null || rootFiles.length<=0);
		}
		if(err) {
			notifyScanFailed();
		}
		else {
			collectAudioFiles(ringFiles);
			collectAudioFiles(rootFiles);
			notifyScanComplete();
		}
	}

}
