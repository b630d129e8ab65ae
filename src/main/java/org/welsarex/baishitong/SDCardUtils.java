/*
 * Reports whether external storage is mounted and has more than 20 MB free, and creates a
 * "baishitong" directory there when it does.
 */
package org.welsarex.baishitong;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {
	public static boolean isSdCard()
	{
		boolean isHave=false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{  
		       File path=Environment.getExternalStorageDirectory();  
		       StatFs statfs=new StatFs(path.getPath());  
		       long blocSize=statfs.getBlockSize();
		       long blockCount=statfs.getBlockCount();
		       long availaBlock=statfs.getAvailableBlocks();
		       // Free bytes are the available blocks times the block size. For example, 5120
		       // blocks of 4096 bytes make exactly 20971520, which fails the strict test below.
		       long fsize=availaBlock*blocSize;
		       // require more than 20 MB free
		       if(fsize>20971520)
		       {
		    	   isHave=true;
		    	   FileUtils fileUtil=new FileUtils();
		    	   if(fileUtil.isFileExist("baishitong")==false)
		    	   {
		    		   fileUtil.createSDDir("baishitong");
		    	   }
		       }
		} 
		return isHave;
	}
}
