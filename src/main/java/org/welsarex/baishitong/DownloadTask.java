/*
 * Downloads a file in the background while showing its progress in a notification, then unzips it
 * on the UI thread. The constructor posts the notification with an empty bar. doInBackground asks
 * a size service for the expected length, streams the body into a file named by its second
 * parameter and publishes percentages. It returns that name, or "0" on failure. onPostExecute
 * marks the status key "ok", unzips and removes the archive on success, shows a toast and cancels
 * the notification.
 */
package org.welsarex.baishitong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * Static, so it is shared by all instances and holds the id passed to the most recently
     * constructed task.
     */
    private static int NOTIFICATION_ID;
    private Context context;
    private NotificationManager manager;
    private Notification notification;
    /**
     * Key in the bstshezhi preferences that is set to "ok" when the task finishes, success or
     * failure.
     */
    private String statuskey = "";
    /**
     * Filled in by getDownloadFileSize during doInBackground; onPostExecute needs it to locate the
     * archive.
     */
    private String filename;
    
    public DownloadTask(int notification_id, Context cx, String dtitle, String ssk) {
        notification = new Notification(R.drawable.app_s, dtitle, System.currentTimeMillis());
        notification.icon = R.drawable.app_s;
        notification.contentView = new RemoteViews(cx.getPackageName(), R.layout.down_notification);
        // Tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(cx, 0, new Intent(cx, MainActivity.class), 0);
        notification.contentIntent = contentIntent;
        notification.contentView.setProgressBar(R.id.downloadBar, 100, 0, false);
        notification.contentView.setViewVisibility(R.id.downloadBar, View.VISIBLE);
        notification.contentView.setTextViewText(R.id.noti_t, dtitle);
        
        manager = (NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        NOTIFICATION_ID = notification_id;
        this.context = cx;
        statuskey = ssk;
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream is = null;
        FileOutputStream fos = null;
        
        // params[0] is the download URL and params[1] the output file name.
        String urlString = params[0];
        String dbname = params[1];

        try {
            URL url = new URL(urlString);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            
            // A size of zero, from a failed lookup or a non-numeric reply, skips the download and
            // makes the result "0".
            int fileSize = getDownloadFileSize(urlString);
            int downloadSize=0;
            int fractionSize=0;
            String PATH = "";
            
            if (SDCardUtils.isSdCard()) {
            	PATH = Environment.getExternalStorageDirectory() + "/baishitong/";
    		}else{
    			PATH = "/data"+ Environment.getDataDirectory().getAbsolutePath() +"/org.welsarex.baishitong/databases/";
    		}
            if(fileSize != 0){
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, dbname);
                fos = new FileOutputStream(outputFile);
                is = c.getInputStream();
                byte[] buffer = new byte[512*1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                	downloadSize+=len1;
                	fractionSize+=len1;
                	fos.write(buffer, 0, len1);
                	// Progress goes out roughly every 100000 bytes; with fileSize 1000000 and
                	// 120000 bytes read, 12 is published.
                	if (fractionSize>100000) {
                		publishProgress(downloadSize*100/fileSize);
                		fractionSize=0;
                	}
                }
                fos.close();
                is.close();
            }else{
            	dbname="0";
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	// Any exception maps to the failure result "0".
        	dbname="0";
        }
        return dbname;
    }

    //获取要下载文件的大小
    private int getDownloadFileSize(String url){
    	int temp=0;
        String[] path=url.split("/");
        // The last URL segment becomes the file name, so ".../data/bus.zip" gives "bus.zip".
        filename = path[path.length-1];
        
        try {
        	String urlString = "http://wap.dbhost.example/getdbsize.php?name="+ filename;
        	// The reply body is parsed as an integer; if parsing throws, temp stays 0.
        	temp= Integer.parseInt(HttpDownloader.download(urlString));
        }catch (Exception e) {
        	e.printStackTrace();
        }
        
        return temp;
    }

    @Override
    protected void onPostExecute(String result) {
    	SharedPreferences bstshezhi = context.getSharedPreferences("bstshezhi",Context.MODE_PRIVATE);
        SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
        // Recorded before the result is checked, so a failed download also marks the key "ok".
        bstshezhieditor.putString(statuskey,"ok");
        bstshezhieditor.commit();
        
        String showstr;
        if(result == "0") {
        	showstr="下载失败，请检查网络连接后重试。";
    	}else{
    		showstr="下载完毕";
    	}
    	if (showstr.contains("完毕")) {
    		// The archive path comes from BstUtil.getDBPath(filename) and it is extracted into
    		// BstUtil.getPathCommonlyUse().
    		String path=BstUtil.getDBPath(filename);
        	String folderPath=BstUtil.getPathCommonlyUse();
        	File zipFile = new File(path);
        	BstUtil.decompZipFile(zipFile, folderPath);
        	String[] wenjianming;
    		// wjm is the text before the first dot, so "bus.zip" gives "bus".
    		wenjianming = filename.split("\\.");
    		String wjm=wenjianming[0];
            // Only for the gongjiao_db_status key, the file at the base name's path is renamed and
            // deleted before the archive itself is removed.
            if(statuskey.equalsIgnoreCase("gongjiao_db_status")){//如果是公交数据库，需要删除压缩文件名
            	String lujing=BstUtil.getDBPath(wjm);
    	        File wenjian = new File(lujing);
    	        try {
    	        	BstUtil.renameFile(wenjian, wjm);
    		        BstUtil.deleteFile(wenjian);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
            BstUtil.deleteFile(zipFile);
    	}
        Toast.makeText(context, showstr, 100).show();
        manager.cancel(NOTIFICATION_ID);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Reposting under the same id redraws the existing notification with the new percentage.
        notification.contentView.setProgressBar(R.id.downloadBar, 100, values[0], false);
    	manager.notify(NOTIFICATION_ID, notification);
    }
}
