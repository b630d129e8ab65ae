/*
 * Lets the user delete chosen entries from a saved history or favourites list. The intent extras
 * pick a SharedPreferences file and the key holding a comma-separated string. BindData splits that
 * string into hisarr and builds readable labels for the list. After a confirmation dialog,
 * getSelected turns the ticked rows into a comma list of positions, and the delete handler
 * rebuilds the string without those indexes, saves it and calls BindData again.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeleteHistory extends Activity{
	EditText edittext1;
	EditText edittext2;
	FrameLayout tabFrame;
	ListView listviewResult;
	
	String hisnow;
	/**
	 * Raw entries in stored order; list positions are used as indexes into this array when
	 * deleting.
	 */
	String[] hisarr;
	String hisstring;
	String hisstringname;
	ArrayList<String> hisarrshow = null;
	private SharedPreferences history;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.deletehistory);
		// historyType names the preferences file and must be present, since BindData calls
		// equalsIgnoreCase on it; historyName is the key inside that file.
		hisstring = getIntent().getStringExtra("historyType");
		hisstringname = getIntent().getStringExtra("historyName");
		
		BindData();

//------------------全选------------------
		View delhis_all = this.findViewById(R.id.delhis_all);
		delhis_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkboxAll(true);
			}
		});
//------------------全不选------------------
		View delhis_none = this.findViewById(R.id.delhis_none);
		delhis_none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkboxAll(false);
			}
		});
//------------------删除选定------------------
		View delhis_do = this.findViewById(R.id.delhis_do);
		delhis_do.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources res = getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(DeleteHistory.this);
				
				builder.setMessage("确定要删除吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor hiseditor = history.edit();

						String hishold = "";
						String dellist = getSelected();
						// Keeps each entry whose index BstUtil.hisExist does not find in dellist;
						// for example with hisarr a,b,c and dellist "1", hishold becomes "a,c".
						for (int i=0; i<hisarr.length; i++) {
							String n=""+i;
							if (!BstUtil.hisExist(n,dellist)) {
								if (hishold == "") {
									hishold = hisarr[i];
								}else{
									hishold = hishold+","+hisarr[i];
								}
						    }
						}
						// When every entry is deleted the empty string is saved, which BindData
						// later reads as no entries.
						hiseditor.putString(hisstringname,hishold);
						hiseditor.commit();
						// Reloading from preferences makes hisarr and the row positions match the
						// string just saved, so a second delete uses fresh indexes.
						BindData();
					}
				});
	    		builder.setNegativeButton(res.getString(R.string.cancel), null);
	    		builder.show();
			}
		});
	}
    private void BindData() {
		history = this.getSharedPreferences(hisstring, MODE_PRIVATE);
		hisarrshow = new ArrayList<String>();
		// Starting from an empty array means the delete loop does nothing when the type is not one
		// of the handled ones or the stored value is empty.
		hisarr = new String[0];
		
		if (hisstring.equalsIgnoreCase("youhuwzhis")) {
			hisnow = history.getString(hisstringname,"");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i=0; i<hisarr.length; i++) {
					// Entries hold six fields joined by "---" and the label shows the third and
					// fourth; "a---b---c---d---e---f" gives "c d".
					Pattern p =  Pattern.compile("(.*)---(.*)---(.*)---(.*)---(.*)---(.*)");
					Matcher m = p.matcher(hisarr[i]);
					if(m.find()) {
						hisarrshow.add(m.group(3) + " " + m.group(4));
					}
				}
			}
		}else if (hisstring.equalsIgnoreCase("youhukdhis")) {
			hisnow = history.getString(hisstringname,"");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i=0; i<hisarr.length; i++) {
					// Entries look like "x - y - z" and the label keeps the first two parts, "x -
					// y".
					Pattern p =  Pattern.compile("(.*) - (.*) - (.*)");
					Matcher m = p.matcher(hisarr[i]);
					if(m.find()) {
						hisarrshow.add(m.group(1) + " - " + m.group(2));
					}
				}
			}
		}else if (hisstring.equalsIgnoreCase("welsarex_changtuhis")) {
			hisnow = history.getString(hisstringname,"");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i=0; i<hisarr.length; i++) {
					hisarrshow.add(hisarr[i]);
				}
			}
		}else if (hisstring.equalsIgnoreCase("bstjdorderdata")){//hotel orders
			hisnow = history.getString(hisstringname,"");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i=0; i<hisarr.length; i++) {
		            Pattern p=Pattern.compile("(.*)_(.*)_(.*)_(.*)");
		            Matcher m=p.matcher(hisarr[i]);
		            if(m.find()) {
		            	// Fields are split on underscores; the label shows field 3 as the order
		            	// number, field 4 as the time and fields 1 and 2 as the hotel.
		            	hisarrshow.add("订单号："+ m.group(3) +"\n时间："+ m.group(4) +"\n酒店："+ m.group(1) +"　"+ m.group(2));
		            }
				}
			}
		}else if (hisstring.equalsIgnoreCase("youhubaikefav")){//bkfav
			hisnow = history.getString(hisstringname,"");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i=0; i<hisarr.length; i++) {
					// The stored list holds ids only; each title is read from its own key
					// "bkfav_t_" plus the id, and is empty when that key is missing.
					hisarrshow.add(history.getString("bkfav_t_"+hisarr[i],""));
				}
			}
		}else if (hisstring.equalsIgnoreCase("youhushopfav")){//tbfav
			hisnow = history.getString(hisstringname,"");
			if (!hisnow.equals("")) {
				hisarr = hisnow.split(",");
				for (int i=0; i<hisarr.length; i++) {
					hisarrshow.add(history.getString("tbfav_t_"+hisarr[i],""));
				}
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.deletehistoryitem,R.id.delhisitem, hisarrshow);
		listviewResult = (ListView) this.findViewById(R.id.listviewhis);
		listviewResult.setAdapter(adapter);
		// A zero cache colour hint makes the hint transparent, so the list background stays
		// visible while scrolling.
		listviewResult.setCacheColorHint(0);
    }

    /**
     * Walks only the row views currently attached to the ListView; in each row layout the first
     * CheckBox found is set and the inner loop stops.
     */
    public void checkboxAll(boolean val) {
    	int count = listviewResult.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout layout = (LinearLayout) listviewResult.getChildAt(i);
			int c = layout.getChildCount();
			for (int j = 0; j < c; j++) {
				View view = layout.getChildAt(j);
				if (view instanceof CheckBox) {
					if (val) {
						((CheckBox) view).setChecked(true);
					}else{
						((CheckBox) view).setChecked(false);
					}
					break;
				}
			}
		}
    }
    public String getSelected() {
    	String selectedlist = "";
    	int count = listviewResult.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout layout = (LinearLayout) listviewResult.getChildAt(i);
			int c = layout.getChildCount();
			for (int j = 0; j < c; j++) {
				View view = layout.getChildAt(j);
				if (view instanceof CheckBox) {
					if (((CheckBox) view).isChecked()) {
						// Turns the child index into an adapter position; with the first visible
						// position 5 and child 2 the value is "7".
						String n=""+(listviewResult.getFirstVisiblePosition()+i);
						if (selectedlist.equalsIgnoreCase("")) {
							selectedlist=n;
						}else{
							selectedlist=selectedlist+","+n;
						}
					}
					break;
				}
			}
		}
		return selectedlist;
    }
    @Override 
	protected void onDestroy() {
		// Sets "refresh" to "1" in the bstshezhi preferences every time the screen closes, whether
		// or not anything was deleted.
		BstUtil.setShareData("bstshezhi","refresh","1",this);
		super.onDestroy();
    }
}
