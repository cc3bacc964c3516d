/*
 * Checks external storage: whether it is mounted, and how many bytes are free, computed as block
 * size times available blocks. isSdCardAvailable and checkStorageSpace show a toast when the check
 * fails; checkSdCard shows one only if asked. getStorageStatus returns plain ints 0, 1 or 2,
 * because its named constants are private.
 */
package com.iflytek.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.iflytek.essentialring.R;

import java.io.File;

public class StorageUtils {
	
	public static final long getAvailableSize(){
		Long avaSize = (long) 0 ;
		File data=Environment.getExternalStorageDirectory();
		StatFs status=new StatFs(data.getPath());
		long blockSize=status.getBlockSize();
		long count=status.getAvailableBlocks();
		// Both factors are longs, so the product is computed in 64 bits.
		avaSize = blockSize * count ;
		return avaSize;
	}
	
	public final static boolean isSdCardAvailable(Context context){
		return checkSdCard(context,true);
	}
	
	public final static boolean checkSdCard(Context context,boolean tips){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		else{
			if (tips){
				Toast.makeText(context, R.string.sd_check_tips,Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
	
	public static final boolean checkStorageSpace(Context context){
		boolean isAvailable = false ;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			long availSize = getAvailableSize() ;
			// The result is true only when storage is mounted and at least one byte is free.
			if (availSize<=0){
				Toast.makeText(context, R.string.sd_no_storage_tips,Toast.LENGTH_LONG).show();
			}
			else{
				isAvailable = true ;
			}
		}
		else{
			Toast.makeText(context, R.string.sd_check_tips,Toast.LENGTH_LONG).show();
		}
		return isAvailable ;
	}
	
	private static final int  SDCARD_MORE_MEMORY=0; 
	private static final int  SDCARD_FULL_MEMORY=1; 
	private static final int  SDCARD_NO_MEMORY=2;
	
	public static final int  getStorageStatus(Context context){
		int  status;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			long availSize = getAvailableSize() ;
			// The threshold is 1280 bytes: 1281 free gives 0, while 1280 gives 1.
			if (availSize>1024+256)
				status=SDCARD_MORE_MEMORY;
			else
				status=SDCARD_FULL_MEMORY;
		}else{
			status=SDCARD_NO_MEMORY;
		}
		return status;
	}
}
