/*
 * Lets the user choose train classes and departure and arrival time windows, kept in the
 * "bsttraindata" preferences through BstUtil. onCreate reads the saved values, ticks the matching
 * boxes and buttons, and wires listeners so the first "all" box follows the others. Each time
 * group holds a single choice. Nothing is written until train_chose is pressed, which saves all
 * three values and closes the screen.
 */
package org.welsarex.train;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class TrainYupiaoChose extends Activity {

	private String trainclass;
	private String trainktime;
	private String traindtime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainchose);

		
		// A "train_g_only" value of "0" falls back to the full GCDZTKQ set, and any other value to
		// GCD. A stored trainclass overrides both.
		String defaultclass = "%23GCD%23";
		String s = BstUtil.getShareData("bstshezhi", "train_g_only", "0", TrainYupiaoChose.this);
		if (s.equalsIgnoreCase("0")) {
			defaultclass = "%23GCDZTKQ%23";
		}

		trainclass = BstUtil.getShareData("bsttraindata", "trainclass", defaultclass, TrainYupiaoChose.this);

		trainktime = BstUtil.getShareData("bsttraindata", "trainktime", "00%3A00--24%3A00", TrainYupiaoChose.this);
		traindtime = BstUtil.getShareData("bsttraindata", "traindtime", "00%3A00--24%3A00", TrainYupiaoChose.this);

		// Index 0 is the all box with the empty code, so it adds nothing when codes are joined on
		// save.
		final int classarr[] = { R.id.train_chose_type0, R.id.train_chose_type1, R.id.train_chose_type2,
				R.id.train_chose_type3, R.id.train_chose_type4, R.id.train_chose_type5, R.id.train_chose_type6 };
		final String classcodearr[] = { "", "GC", "D", "Z", "T", "K", "Q" };
		for (int i = 0; i < classarr.length; i++) {
			final CheckBox class_now = (CheckBox) findViewById(classarr[i]);

			if (i == 0) {
				// The all box starts checked only when the stored string equals the full set
				// exactly.
				if (trainclass.equalsIgnoreCase("%23GCDZTKQ%23")) {
					class_now.setChecked(true);
				}
			} else {
				if (trainclass.contains(classcodearr[i])) {
					class_now.setChecked(true);
				}

				// Checking a class box ticks the all box only when every class box is checked;
				// unchecking one clears it.
				class_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						CheckBox class_all = (CheckBox) findViewById(classarr[0]);
						if (arg1) {
							boolean checkif = true;

							for (int i = 1; i < classarr.length; i++) {
								CheckBox classbox_now = (CheckBox) findViewById(classarr[i]);
								if (!classbox_now.isChecked()) {
									checkif = false;
								}
							}

							class_all.setChecked(checkif);
						} else {
							class_all.setChecked(arg1);
						}

					}
				});
			}

		}

		final CheckBox class_all = (CheckBox) findViewById(classarr[0]);
		// setChecked does not fire a click listener, so the class boxes updating this box do not
		// cascade back to all of them.
		class_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean checkif = class_all.isChecked();
				for (int i = 1; i < classarr.length; i++) {
					CheckBox class_now = (CheckBox) findViewById(classarr[i]);
					class_now.setChecked(checkif);
				}
			}
		});

		final int timearr[] = { R.id.train_chose_time0, R.id.train_chose_time1, R.id.train_chose_time2,
				R.id.train_chose_time3, R.id.train_chose_time4 };
		final int dtimearr[] = { R.id.train_chose_dtime0, R.id.train_chose_dtime1, R.id.train_chose_dtime2,
				R.id.train_chose_dtime3, R.id.train_chose_dtime4 };

		String timecodearr[] = { "00%3A00--24%3A00", "00%3A00--06%3A00", "06%3A00--12%3A00", "12%3A00--18%3A00",
				"18%3A00--24%3A00" };
		for (int i = 0; i < timearr.length; i++) {
			final RadioButton time_now = (RadioButton) findViewById(timearr[i]);
			time_now.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The group is cleared before the clicked button is checked. The value comes
					// from the button text with ":" encoded as %3A and "(默认)" removed. The text
					// must therefore match timecodearr to be re-selected when the screen reopens.
					for (int j = 0; j < timearr.length; j++) {
						RadioButton timeRadio = (RadioButton) findViewById(timearr[j]);
						timeRadio.setChecked(false);
					}

					time_now.setChecked(true);
					trainktime = time_now.getText().toString().replace(":", "%3A").replace("(默认)", "");
				}
			});
			if (trainktime.equalsIgnoreCase(timecodearr[i])) {
				time_now.setChecked(true);
			}
		}

		for (int i = 0; i < dtimearr.length; i++) {
			final RadioButton dtime_now = (RadioButton) findViewById(dtimearr[i]);
			dtime_now.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					for (int j = 0; j < dtimearr.length; j++) {
						RadioButton dtimeRadio = (RadioButton) findViewById(dtimearr[j]);
						dtimeRadio.setChecked(false);
					}

					dtime_now.setChecked(true);
					traindtime = dtime_now.getText().toString().replace(":", "%3A").replace("(默认)", "");
				}
			});
			if (traindtime.equalsIgnoreCase(timecodearr[i])) {
				dtime_now.setChecked(true);
			}
		}

		Button train_chose = (Button) findViewById(R.id.train_chose);
		train_chose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String trainclassnow = "";
				for (int i = 0; i < classarr.length; i++) {
					CheckBox class_now = (CheckBox) findViewById(classarr[i]);
					if (class_now.isChecked()) {
						// For example, only GC and D checked gives "%23GCD%23", and none checked
						// gives "%23%23".
						trainclassnow = trainclassnow + classcodearr[i];
					}
				}
				trainclassnow = "%23" + trainclassnow + "%23";

				BstUtil.setShareData("bsttraindata", "trainclass", trainclassnow, TrainYupiaoChose.this);
				BstUtil.setShareData("bsttraindata", "trainktime", trainktime, TrainYupiaoChose.this);
				BstUtil.setShareData("bsttraindata", "traindtime", traindtime, TrainYupiaoChose.this);

				TrainYupiaoChose.this.finish();
			}
		});
	}
}
