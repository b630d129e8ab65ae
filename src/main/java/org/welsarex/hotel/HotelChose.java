/*
 * Static helpers that fill the advanced-filter popup built in Hotel and keep each choice in the
 * "bstchuxingdata" shared store. Each filter pairs a label array shown to the user with a value
 * array that is stored, matched by index; index 0 holds the empty value meaning no filter. The
 * setters read the stored value to set the initial selection and install listeners that save every
 * change at once. choseReset writes empty values and returns each control to index 0.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.welsarex.baishitong.BstUtil;

public class HotelChose 
{
	/**
	 * Each _txt array must stay the same length as its _v array, because a position in one is used
	 * as a position in the other.
	 */
	public static String[] price_txt={"不限","150以下","151-300","301-450","451-600","601-1000","1000以上"};
	public static String[] price_v={"","0-150","151-300","301-450","451-600","601-1000","1000-5000"};
	
	public static String[] star_txt={"全部","经济型","三星级","四星级","五星级"};
	public static String[] star_v={"","2","3","4","5"};
	
	public static String[] pinpai_txt={"全部","如家","汉庭","7天","速8","锦江之星","格林豪泰"};
	public static String[] pinpai_v={"","1","5","3","4","2","7"};
	
	//关键词
	public static void setKey(Activity activity,EditText hotel_key)
	{
		String key_now=BstUtil.getShareData("bstchuxingdata","hotel_key","",activity);
		hotel_key.setText(key_now);
	}
	
	//价格
	public static void setPrice(final Activity activity,final Spinner hotel_price)
	{
		//设置价格
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item,price_txt);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hotel_price.setAdapter(adapter1);
		String price_now=BstUtil.getShareData("bstchuxingdata","hotel_price","",activity);
		// The index BstUtil.inArray returns for the stored price is used directly as the spinner
		// position.
		int price_pos=BstUtil.inArray(price_now,price_v);
		hotel_price.setSelection(price_pos,true);
		hotel_price.setOnItemSelectedListener(new OnItemSelectedListener()
		{
	          @Override
	          public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
	          {
	        	  // arg2 is the spinner position used to pick the stored value; position 1 saves
	        	  // "0-150" and position 6 saves "1000-5000".
	        	  BstUtil.setShareData("bstchuxingdata","hotel_price",price_v[arg2],activity);
	          }
	          @Override
	          public void onNothingSelected(AdapterView<?> arg0) {}
	    });
	}
	
	//星级
	public static void setStar(final Activity activity,final LinearLayout hotel_star)
	{
		// The row's children must be TextViews and must not outnumber star_txt, since child i
		// takes label i and value i.
		for(int i=0;i<hotel_star.getChildCount();i++)
		{
			final int n=i;
			final TextView star = (TextView)hotel_star.getChildAt(i);
			star.setText(star_txt[i]);
			// An empty stored value matches star_v[0], so child 0 is highlighted when no star
			// filter has been chosen.
			String star_now=BstUtil.getShareData("bstchuxingdata","hotel_star","",activity);
			if(star_now.equalsIgnoreCase(star_v[i]))
			{
				star.setBackgroundColor(0xffd57c8e);
			}else
			{
				star.setBackgroundColor(0xff62c6c7);
			}
			star.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					// Every child returns to the unselected colour before the tapped one is
					// highlighted, so one child at a time shows as chosen. n holds this child's
					// index; tapping the third child saves "3".
					for(int j=0;j<hotel_star.getChildCount();j++)
					{
						View now=hotel_star.getChildAt(j);
						now.setBackgroundColor(0xff62c6c7);
					}
					star.setBackgroundColor(0xffd57c8e);
					BstUtil.setShareData("bstchuxingdata","hotel_star",star_v[n],activity);
				}
				
			});
		}
	}
	
	//品牌
	public static void setPinpai(final Activity activity,final LinearLayout hotel_pinpai)
	{
		// Same scheme as setStar for the brand row. Here the stored codes do not follow child
		// order: tapping child 2 saves "5".
		for(int i=0;i<hotel_pinpai.getChildCount();i++)
		{
			final int n=i;
			final TextView pinpai = (TextView)hotel_pinpai.getChildAt(i);
			pinpai.setText(pinpai_txt[i]);
			String pinpai_now=BstUtil.getShareData("bstchuxingdata","hotel_pinpai","",activity);
			if(pinpai_now.equalsIgnoreCase(pinpai_v[i]))
			{
				pinpai.setBackgroundColor(0xffd57c8e);
			}else
			{
				pinpai.setBackgroundColor(0xff62c6c7);
			}
			pinpai.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					for(int j=0;j<hotel_pinpai.getChildCount();j++)
					{
						View now=hotel_pinpai.getChildAt(j);
						now.setBackgroundColor(0xff62c6c7);
					}
					pinpai.setBackgroundColor(0xffd57c8e);
					BstUtil.setShareData("bstchuxingdata","hotel_pinpai",pinpai_v[n],activity);
				}
			});
		}
	}
	
	//重置
	public static void choseReset(Activity activity,EditText hotel_key,Spinner hotel_price,LinearLayout hotel_star,LinearLayout hotel_pinpai)
	{
		BstUtil.setShareData("bstchuxingdata","hotel_key","",activity);
		BstUtil.setShareData("bstchuxingdata","hotel_price","",activity);
		BstUtil.setShareData("bstchuxingdata","hotel_star","",activity);
		BstUtil.setShareData("bstchuxingdata","hotel_pinpai","",activity);
		
		hotel_key.setText("");
		
		// Moving the spinner to 0 may also fire its listener, which would save price_v[0], the
		// same empty value written above.
		hotel_price.setSelection(0,true);
		
		for(int i=0;i<hotel_star.getChildCount();i++)
		{
			View now=hotel_star.getChildAt(i);
			// Child 0 is highlighted because its value is the empty one just stored.
			if(i==0)
			{
				now.setBackgroundColor(0xffd57c8e);
			}else
			{
				now.setBackgroundColor(0xff62c6c7);
			}
		}
		
		for(int i=0;i<hotel_pinpai.getChildCount();i++)
		{
			View now=hotel_pinpai.getChildAt(i);
			if(i==0)
			{
				now.setBackgroundColor(0xffd57c8e);
			}else
			{
				now.setBackgroundColor(0xff62c6c7);
			}
		}
	}
}
