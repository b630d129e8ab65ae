/*
 * Shows one full-screen image decoded from /sdcard/Baishitong/<cityCode>.gif, where cityCode is
 * the launching intent's "cityCode" extra. If the file is missing or cannot be decoded, decodeFile
 * returns null and the view stays empty.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public class MetroDisplay extends Activity {
        /** Called when the activity is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                String cityCode = this.getIntent().getStringExtra("cityCode");
                ImageView imageView = new ImageView(getApplicationContext());
                String imageUrl = "/sdcard/Baishitong/"+cityCode+".gif";
                Bitmap bm = BitmapFactory.decodeFile(imageUrl);
                imageView.setImageBitmap(bm);
                setContentView(imageView);
        }
}
