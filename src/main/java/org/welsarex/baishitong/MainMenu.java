/*
 * Static helpers that activities share for the options menu and the About dialog. They inflate
 * R.menu.menu, handle the Exit item, and build an About dialog from string resources.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MainMenu {
    // 键盘和屏幕部分
    public static boolean onCreateOptionsMenu(Activity context, Menu menu) {
        MenuInflater inflater = context.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    public static boolean onMenuItemSelected(Activity context,MenuItem item) {
        final Resources res = context.getResources();
        Intent mIntent = new Intent();
        // Only the Exit item does anything here; every other id falls through, and the method
        // still returns true, so the event is reported as handled.
        switch (item.getItemId()) {
            case R.id.itemExit:
                context.finish();
                // After finish(), killing the current process ends the whole app, not only this
                // activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                break;
        }
        return true;
    }
    
    public static AlertDialog createAboutDialog(Context context) {
        final Resources res = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.app);
        builder.setTitle(res.getString(R.string.app_name));
        // A null listener means this button only closes the dialog.
        builder.setNegativeButton(res.getString(R.string.turnback), null);
        // The message is six resource strings, each ended by a newline.
        String dia_msg = "";
        dia_msg += res.getString(R.string.version) + "\n";
        dia_msg += res.getString(R.string.publishDate) + "\n";
        dia_msg += res.getString(R.string.officialSite) + "\n";
        dia_msg += res.getString(R.string.support) + "\n";
        dia_msg += res.getString(R.string.qqgroup) + "\n";
        dia_msg += res.getString(R.string.weibo) + "\n";
        builder.setMessage(dia_msg);
        return builder.create();
    }
}
