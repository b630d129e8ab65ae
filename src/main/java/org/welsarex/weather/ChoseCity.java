/*
 * Lets the user choose a city, either by typing a name or by tapping one of the preset cities
 * shown in a grid, and sends both choices through AddCity. AddCity turns away a city that
 * WeatherUtils already manages. It accepts a city that the weather city lookup recognises: it adds
 * the city, refreshes weather, broadcasts an update action and opens WeatherActivity. Any other
 * name gets an error toast. onResume and onPause report the page to MobclickAgent.
 */
package org.welsarex.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.welsarex.baishitong.DBHelper;
import org.welsarex.baishitong.R;

public class ChoseCity extends Activity
{
	private Button changeCityButton;
	private EditText inputCity;
	
	/**
	 * Preset city names in the order of the famousCity string array; the adapter is built on this
	 * same list, so a grid position indexes it directly.
	 */
	ArrayList<String> lstItem;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		 super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        setContentView(R.layout.citychoose); 
	     
	        String DATABASE_FILENAME = "newbst.db";  
	      // The object is not kept; only what its constructor does with the database file name
	      // matters here.
	      new DBHelper(this, DATABASE_FILENAME);//创建一个DBHelper对象
	       
	    	changeCityButton = (Button) findViewById(R.id.changeCity_button);
	    	inputCity = (EditText) findViewById(R.id.inputCity);
	    	
	    	
	    	
	    	changeCityButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The typed text is passed on untrimmed, so an empty or padded name still goes
					// through both existence checks.
					String city = inputCity.getText().toString();
					AddCity(city);
				}
			});
	    	
	    	GridView gridAddCity = (GridView)findViewById(R.id.gridAddCity);
			  
			  //基础数据的ArrayList  
	    	lstItem = new ArrayList<String>();
			//添加并且显示  
			String[] famousCity = this.getResources().getStringArray(R.array.famousCity);    
			for( int i=0;i<famousCity.length;i++){
				lstItem.add(famousCity[i]);
			}  
			              
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.citychooseitem,  
			R.id.addcity,lstItem);      
			gridAddCity.setAdapter(adapter);
			
			gridAddCity.setOnItemClickListener(new AdapterView.OnItemClickListener()
			  {
				   @Override
				   public void onItemClick(AdapterView<?> adapterView, View v, int position,
			                   long id)
				    {
					 
					  String	city = lstItem.get(position);
			            AddCity(city);
		              
			        }
			  });
	    	gridAddCity.requestFocus();
	    	
    }
    
	@Override
    public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		// 友盟统计页面
		
	}
	@Override
	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
    
    
    /**
     * The managed-city check runs before the lookup check, so a city already managed gets the
     * "already exists" toast even if the lookup would accept it.
     */
    private void AddCity(String city){
    	WeatherUtils weatherUtils = new WeatherUtils(this);
		 //城市已经存在配置文件之中
		if(weatherUtils.managedCityExist(city,this)){
			Toast.makeText(ChoseCity.this, "城市已经存在，请重新选择", Toast.LENGTH_LONG).show();
		}else{
			 //城市存在于天气API城市库中
			if( weatherUtils.weatherCityExist(city) ){
				//将新城市更新到配置文件
				weatherUtils.addManagedCity(city,this);
				//将所有城市天气更新
				weatherUtils.updateWeather(this);
				
				//发送广播修改插件
				 Intent i = new Intent();
				 i.setAction("org.welsarex.baishitong.UPDATE_APP");
				 sendBroadcast(i);
				 
				 // The same Intent is reused: it was broadcast with only the action set, and now
				 // gains a target class before it starts the activity, keeping that action.
				 i.setClass(ChoseCity.this, WeatherActivity.class);
				 startActivity(i);
			    
			     // Finishing here means Back from WeatherActivity does not return to the picker.
			     ChoseCity.this.finish();
			}else{
				Toast.makeText(ChoseCity.this, "您所选择的城市不准确，请重新输入试试", Toast.LENGTH_LONG).show();
			}
		}
    }
}
