/*
 * Builds HTML fragments for a metro information page from a local SQLite database. The fragments
 * cover the city list, the lines of a city, each line's station timetable, a station's exit
 * details and route plans between two stations with up to three transfers. The constructor opens
 * one database handle that every method shares, and most query methods close it in their finally
 * block, so an instance serves one such call. getLineInfo packs a station's timetable into an
 * underscore-joined string that the page stores, and getStationInfo splits that string back apart.
 * getHuanCheng collects the lines serving each end station, then tries direct, one-, two- and
 * three-transfer routes in turn, and asks getHcInfo to describe each leg.
 */
package org.welsarex.baishitong;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MetroUtil {
	
	private String DATABASE_NAME = "metro.db";
    private DBHelper dbHelper;
    /**
     * Opened once in the constructor and shared by every method; getDBVersion, getCity,
     * getCityLines, getLineInfo, getStationInfo, getLineOption, getStationOption and getHuanCheng
     * close it in their finally block.
     */
    private SQLiteDatabase db;
    
    /**
     * Opens the writable database right away, so any failure to open surfaces to the caller of the
     * constructor, not inside a query method.
     */
    public MetroUtil(Context context){
        dbHelper = new DBHelper(context, DATABASE_NAME);
        db = dbHelper.getWritableDatabase();
    }
    
    /**
     * Returns the ver column of the first t_version row. An empty table makes getString throw on
     * the unpositioned cursor, and that case, like a missing table, returns "error".
     */
    public String getDBVersion(){
    	
        Cursor cursor = null;
        String sql = "";
        String back = "";
        
        try{
	        sql = "select ver from t_version";
	        cursor = db.rawQuery(sql, null);
	        cursor.moveToFirst();
	        back = cursor.getString(0);
	        cursor.close();
        } catch (Exception e){
        	back = "error";
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        
        return back;
    }
    
    /**
     * Returns the city names and codes as two comma lists joined by "__", in the same row order,
     * so position k in each list is the same city; rows (1,X),(2,Y) give "X,Y__1,2", and an empty
     * table gives "__". Exceptions are swallowed, so a failure midway returns whatever was
     * collected.
     */
    public String getCity(){
    	
        Cursor cursor = null;
        String sql = "";
        String citylist = "";
        String codelist = "";
        
        try{
	        sql = "select code,name from metro_city ";
	        cursor = db.rawQuery(sql, null);
	        int i = 1;
	        while (cursor.moveToNext()) {
	        	
	        	String code = cursor.getString(0);
	        	String name = cursor.getString(1);
	        	
	        	// The first row gets no leading comma; every later row is prefixed with one.
	        	citylist = citylist + (i==1 ? "" : ",") + name;
	        	codelist = codelist + (i==1 ? "" : ",") + code;
	        	i++;
	        	
	        }
	        cursor.close();
        } catch (Exception e){
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        
        return citylist+"__"+codelist;
    }
    
    /**
     * Lists the city's lines in seq order, each with its first and last station by seq shown as
     * the termini. A line with no stations makes getString throw, and the catch then replaces the
     * whole output with the error text.
     */
    public String getCityLines(String city){
    	
        Cursor cursor = null;
        Cursor cursor2 = null;
        String sql = "";
        String back = "";
        String mStartStation = "";
        String mEndStation = "";
        
        try{
        	
        	sql = "select id,name,seq from metro_line where city=? order by seq";
        	cursor = db.rawQuery(sql, new String[]{city});
        	int j = 1;
        	while (cursor.moveToNext()) {	        		
        		
        		String lid = cursor.getString(0);
        		String lname = cursor.getString(1);
        		
        		// lid is concatenated straight into the SQL text; its value comes from the id
        		// column of the outer query.
        		sql = "select b.name from metro_info a ,metro_station b  "
    				+" where lid='"+lid+"' and a.sid=b.id order by a.seq";
        		cursor2 = db.rawQuery(sql, null);
        		cursor2.moveToFirst();
        		mStartStation = cursor2.getString(0);
        		cursor2.moveToLast();
        		mEndStation = cursor2.getString(0);
        		cursor2.close();
        		
        		// Math.random()*8 truncates to 0..7, so BstUtil.numbg must hold at least eight
        		// entries; the badge style is picked per row, while j is the 1-based number shown.
        		int randomNum = (int) (Math.random()*8);
		        // Clicking a line stores its id under 'lid' in localStorage before metro_info.html
		        // opens.
		        back += "<a class=metro_line href=metro_info.html onclick=localStorage.setItem('lid','"+lid+"')>"
		        	   +"<table><tr><th width=40% class=metro_num><span class="+BstUtil.numbg[randomNum]+">"+j+"</span>"
		        	   +lname+"</th><td align=right width=25%>"+mStartStation+"</td><td width=6>-</td>"
		        	   +"<td width=25%>"+mEndStation+"</td><td width=15><img src=images/gt.png /></td></tr></table></a>";
		        j++;
            }
	        cursor.close();
        } catch (Exception e) {
        	back = "\u67e5\u8be2\u51fa\u9519!\u8bf7\u68c0\u67e5\u5e76\u66f4\u65b0\u6570\u636e\u3002";
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (cursor2 != null) {
        		cursor2.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        return back;
    }
    
    /**
     * Runs the station query twice. The first pass takes the first and last station names as the
     * two termini, and the second builds one row per station with its timetable toward each
     * terminus.
     */
    public String getLineInfo(String lid){
    	
        Cursor cursor = null;
        String sql = "";
        String back = "";
        String sname = "";
        String ename = "";
        
        try{
	        sql = "select a.starttime0,a.endtime0,a.starttime1,a.endtime1,b.name,a.sid from metro_info a ,metro_station b  "
	      	    +" where lid=? and a.sid=b.id order by a.seq";
	        cursor = db.rawQuery(sql, new String[]{lid});
			
			cursor.moveToFirst();
    		sname = cursor.getString(4);
    		cursor.moveToLast();
    		ename = cursor.getString(4);
    		cursor.close();
	        
	        // The first cursor was closed after reading the termini, so the same query is run
	        // again to walk the rows from the start.
	        cursor = db.rawQuery(sql, new String[]{lid});
	        while (cursor.moveToNext()) {	        		
	        	String start0 = cursor.getString(0);
	        	// Empty or null timetable cells become &nbsp; so the table cells keep their size.
	        	// This also keeps each field non-empty for the split in getStationInfo.
	        	if (start0 == null || start0.equals("")) {
	        		start0 = "&nbsp;";
	        	}
	        	String end0 = cursor.getString(1);
	        	if (end0 == null || end0.equals("")) {
	        		end0 = "&nbsp;";
	        	}
	        	String start1 = cursor.getString(2);
	        	if (start1 == null || start1.equals("")) {
	        		start1 = "&nbsp;";
	        	}
	        	String end1 = cursor.getString(3);
	        	if (end1 == null || end1.equals("")) {
	        		end1 = "&nbsp;";
	        	}		        	
	        	String name = cursor.getString(4);
	        	String sid = cursor.getString(5);
	        	// getStationInfo reads these eight fields by position (arr[0] to arr[7]), e.g.
	        	// "12_A_X_06:00_23:00_Y_05:30_22:30", so no field may contain "_" or the positions
	        	// shift.
	        	String sidPara = sid+"_"+name+"_"+sname+"_"+start0+"_"+end0+"_"+ename+"_"+start1+"_"+end1;
		        back += "<a class=metro_line href=metro_station.html onclick=localStorage.setItem('sid','"+sidPara+"')>"
		        	   +"<table><tr><th>"+name+"<br/>"
				       +"<table><tr><td>\u5f80 <span class=metro_c1>"+sname+"</span></td>"
		        	   +"<td align=right  class=metro_c1>"+start0+"</td>"
		        	   +"<td width=6>-</td>"
				       +"<td class=metro_c1>"+end0+"</td></tr>"
				       +"<tr><td>\u5f80 <span class=metro_c2>"+ename+"</span></td>"
		        	   +"<td align=right class=metro_c2>"+start1+"</td>"
		        	   +"<td width=6>-</td>"
				       +"<td class=metro_c2>"+end1+"</td></tr></table>"
				       +"</th>"
				       +"<td width=15><img src=images/gt.png /></td></tr></table></a>";
            }
        } catch (Exception e) {
        	back = "\u67e5\u8be2\u51fa\u9519!\u8bf7\u68c0\u67e5\u5e76\u66f4\u65b0\u6570\u636e\u3002";
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        return back;
    }
    
    /**
     * The timetable header is built from sidPara alone, without the database. The database is used
     * only to look up the city name and the station's exits.
     */
    public String getStationInfo(String sidPara,String cityid){
    	
    	// The split runs outside the try, so a sidPara with fewer than eight fields throws
    	// ArrayIndexOutOfBoundsException to the caller instead of returning the error text.
    	String[] arr = sidPara.split("_");
    	String sid = arr[0];
    	String back = "<h2 class=metro_s_t>"+arr[1]+"</h2>";
    	back = back+ "<div class=metro_line><table><tr><th>\u9996\u672b\u73ed\u65f6\u95f4<br/>"
 		           +"<table><tr><td>\u5f80 <span class=metro_c1>"+arr[2]+"</span></td>"
        	   	   +"<td align=right  class=metro_c1>"+arr[3]+"</td>"
        	   	   +"<td width=6>-</td>"
 		           +"<td class=metro_c1>"+arr[4]+"</td></tr>"
 		           +"<tr><td>\u5f80 <span class=metro_c2>"+arr[5]+"</span></td>"
        	       +"<td align=right class=metro_c2>"+arr[6]+"</td>"
        	       +"<td width=6>-</td>"
 		           +"<td class=metro_c2>"+arr[7]+"</td></tr></table>"
 		           +"</th></tr></table></div>";

    	back += "<div class=metro_s><ul> <li class=t>\u51fa\u53e3\u4fe1\u606f</li>";
        
        Cursor cursor = null;
        Cursor cursor2 = null;
        String sql = "";
        
        try{
			
        	sql = "select name from metro_city where code=?";
	        cursor2 = db.rawQuery(sql, new String[]{cityid});
        	String cityname = "";
        	// An unknown city code leaves cityname empty, and the exits are still listed.
        	if (cursor2.getCount()>0){
        		cursor2.moveToFirst();
        		cityname=cursor2.getString(0);
        	}
	        sql = "select guide_bus,name,guide,guide_street from metro_exit where sid=?";	        
	        cursor = db.rawQuery(sql, new String[]{sid});
	        
			// A station with no exit rows gets one placeholder item and the list is closed in this
			// branch; the else branch closes it after its loop.
			if (cursor.getCount()==0){
				back += "<li class=textcenter>\u6682\u65e0\u4fe1\u606f\u3002</li></ul></div>";
			}else{
				while (cursor.moveToNext()) {	        		
	        		
	        		String guide_bus = cursor.getString(0);
        			String exitname = cursor.getString(1);
	        		String guide = cursor.getString(2);
	        		String guide_street = cursor.getString(3);
	        		// Two other separator characters are replaced with ASCII commas, so busClick
	        		// receives one comma-separated list while the displayed text keeps the
	        		// original.
	        		String guide_buspara = guide_bus.replace("\uff0c", ",").replace("\u3001", ",");
	        		
	        		back += "<li><b>"+exitname+"\u51fa\u53e3</b><br/>";
	        		// equalsIgnoreCase(null) is always false, so only the empty-string test
	        		// filters here. A null column value throws instead, and the catch replaces the
	        		// whole page with the error text.
	        		if (!guide.equalsIgnoreCase("") && !guide.equalsIgnoreCase(null)){
	        			back += "<span class=color1>\u5468\u8fb9\uff1a"+guide+"</span>";
	        		}
	        		if (!guide_street.equalsIgnoreCase("") && !guide_street.equalsIgnoreCase(null)){
	        			back += "<span class=color2>\u8857\u9053\uff1a"+guide_street+"</span>";
	        		}
	        		if (!guide_bus.equalsIgnoreCase("") && !guide_bus.equalsIgnoreCase(null)){
	        			// Clicking calls busClick on window.myjs with the city name and the
	        			// normalized bus list, each wrapped in single quotes inside the handler.
	        			back += "<span class=color3 onclick=window.myjs.busClick('"+cityname+"','"+guide_buspara+"')>\u53ef\u6362\u4e58\uff1a"+guide_bus+"</span>";
	        		}	
	        		back += "</li>";
	            }
		        back += "</ul></div>";
			}
        } catch (Exception e) {
        	back = "\u67e5\u8be2\u51fa\u9519!\u8bf7\u68c0\u67e5\u5e76\u66f4\u65b0\u6570\u636e\u3002";
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (cursor2 != null) {
        		cursor2.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        
        return back;
    }

    /**
     * Returns true only when the first column of the first result row equals "1", ignoring case.
     * An empty table leaves message empty, giving false, and a missing table is caught, also
     * giving false. Unlike its neighbours it leaves the database open.
     */
    public boolean dbExist(){
    	
        Cursor cursor = null;
        String sql = "select * from result";
        String message = "";
        boolean back = false;
        
        try{
	        cursor = db.rawQuery(sql, null);
	        if (cursor.moveToFirst()) {
	        	message = cursor.getString(0);
	        }
	        cursor.close();
	        if (message.equalsIgnoreCase("1")) {
	        	back = true;
	        } else {
	        	back = false;
	        }
        } catch (Exception e){
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
        
        return back;
    }
    
    /**
     * Builds option elements valued by line id, in seq order. An unknown city yields an empty
     * string, and errors return whatever options were built before the failure.
     */
    public String getLineOption(String cityid){
    	
        Cursor cursor = null;
        String sql = "";
        String option = "";
        
        try{
	        sql = "select id,name from metro_line where city = ? order by seq";
	        cursor = db.rawQuery(sql, new String[]{cityid});
	        while (cursor.moveToNext()) {
	        	String lid = cursor.getString(0);
        		String lname = cursor.getString(1);
        		option += "<option value='"+lid+"'>"+lname+"</option>";
	        }
	        cursor.close();
        } catch (Exception e) {
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        return option;
    }
    
    /**
     * Builds option elements for the line's stations in seq order, valued by station id.
     */
    public String getStationOption(String lineid){
    	
        Cursor cursor = null;
        String sql = "";
        String option = "";
        
        try{
	        sql = "select a.sid,b.name from metro_info a ,metro_station b  "
	        		 +" where a.lid=? and a.sid=b.id order by a.seq";
	        cursor = db.rawQuery(sql, new String[]{lineid});
	        while (cursor.moveToNext()) {
	        	String sid = cursor.getString(0);
        		String sname = cursor.getString(1);
        		option += "<option value='"+sid+"'>"+sname+"</option>";
	        }
	        cursor.close();
        } catch (Exception e) {
        	
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        return option;
    }
    
    /**
     * qid and zid are the start and end station ids, and qname is only displayed. Each stage
     * returns as soon as it finds any plan, so a route with more transfers is tried only when
     * every shorter kind found nothing.
     */
    public String getHuanCheng(String qid,String qname,String zid,String zname) {
    	
    	String back = "";
    	Cursor cursor = null;
    	Cursor cursorq = null;
    	Cursor cursorz = null;
    	Cursor cursor1 = null;
    	Cursor cursor2 = null;
    	Cursor cursor3 = null;
    	Cursor cursorline1 = null;
    	Cursor cursorline2 = null;
    	
    	try {
    		
    		// Joins the ids of all lines through the start station into a comma list that is later
    		// pasted unquoted into IN (...) clauses.
    		String sqlq = "select lid from metro_info where sid = ?";
			cursorq = db.rawQuery(sqlq, new String[]{qid});
			String qlist = "";
			for (int i = 0; i < cursorq.getCount(); i++) {
				cursorq.moveToPosition(i);
				qlist += (qlist.equalsIgnoreCase("") ? cursorq.getString(0) : ","+cursorq.getString(0));
			}
			cursorq.close();
    		
			String sqlz = "select lid from metro_info where sid = ?";
			cursorz = db.rawQuery(sqlz, new String[]{zid});
			String zlist = "";
			for (int i = 0; i < cursorz.getCount(); i++) {
				cursorz.moveToPosition(i);
				zlist += (zlist.equalsIgnoreCase("") ? cursorz.getString(0) : ","+cursorz.getString(0));
			}
			cursorz.close();
			
			//直达
    		String sql = "select t1.id from (select id from metro_line where id in ("+qlist+")) t1, "+
    				     "(select id from metro_line where id in ("+zlist+")) t2 where t1.id = t2.id";
			cursor = db.rawQuery(sql, null);
    		if (cursor.getCount()>0){
    			int i = 1;
    			while (cursor.moveToNext()){
    				// getHcInfo describes riding the given line from qid to zid.
    				back += "<div class=hc_t>\u65b9\u6848"+i+"\uff1a</div>\u4ece<span class=hc_1>"+qname+"</span>\u4e58\u5750"+getHcInfo(cursor.getString(0),qid,zid);
    				i++;
    			}
    			cursor.close();
    			return back;
    		}
    		
    		//一次换乘
    		String sql1 = "select sid,l1,l2 from huancheng where l1 in ("+qlist+") and l2 in ("+zlist+")";
    		// Each huancheng row is used as a transfer at station sid from line l1 to line l2.
    		// Here l1 must serve the start station and l2 the end station.
    		cursor1 = db.rawQuery(sql1, null);
    		if (cursor1.getCount() > 0) {
    			int i = 1;
    			while (cursor1.moveToNext()) {
    				back += "<div class=hc_t>\u65b9\u6848"+i+"\uff1a</div>\u4ece<span class=hc_1>"+qname+"</span>\u4e58\u5750";
    				// The first leg runs from the start to the transfer station sid on l1; the
    				// second runs from sid to the end station on l2.
    				back += getHcInfo(cursor1.getString(1), qid, cursor1.getString(0));
    				back += "\u6362\u4e58"+getHcInfo(cursor1.getString(2), cursor1.getString(0), zid);
    				i++;
    			}
    			cursor1.close();
    			return back;
    		}
    		
    		//二次换乘
    		String sql2 = "select sid,l1,l2 from huancheng where l1 in "+
    				      "(select l2 from huancheng where l1 in ("+qlist+")) and l2 in ("+zlist+")";
    		// Outer rows are the final transfer into a line serving the end station. For each one,
    		// the inner query finds the first transfers from a start line into that row's l1, and
    		// the plan number i keeps counting across every combination.
    		cursor2 = db.rawQuery(sql2, null);
    		if (cursor2.getCount() > 0) {
    			int i = 1;
    			while (cursor2.moveToNext()) {
    				String sqlline1 = "select sid,l1,l2 from huancheng where l1 in ("+qlist+") and l2 = '"+cursor2.getString(1)+"'";
    		        cursorline1 = db.rawQuery(sqlline1, null);
    		        while (cursorline1.moveToNext()) {
    		        	back += "<div class=hc_t>\u65b9\u6848"+i+"\uff1a</div>\u4ece<span class=hc_1>"+qname+"</span>\u4e58\u5750";
    		        	back += getHcInfo(cursorline1.getString(1), qid, cursorline1.getString(0));
	    				back += "\u6362\u4e58"+getHcInfo(cursorline1.getString(2), cursorline1.getString(0), cursor2.getString(0));
	    				back += "\u6362\u4e58"+getHcInfo(cursor2.getString(2), cursor2.getString(0), zid);
    		        	i++;
    		        }
    		        cursorline1.close();
    			}
    			cursor2.close();
    			return back;
    		}
    		
    		//三次换乘
    		String sql3 = "select sid,l1,l2 from huancheng where l1 in "+
    				      "(select l2 from huancheng where l1 in (select l2 from huancheng where l1 in ("+qlist+"))) "+
    				      "and l2 in ("+zlist+")";
    		cursor3 = db.rawQuery(sql3, null);
    		if (cursor3.getCount() > 0) {    			
    			int i = 1;
    			while (cursor3.moveToNext()) {
    				// Walks back from the last transfer: the middle transfers feed cursor3's l1,
    				// and for each of them the first transfers feed the middle l1, giving four
    				// legs per plan.
    				String sqlline2 = "select sid,l1,l2 from huancheng where l1 in (select l2 from huancheng where l1 in ("+qlist+")) and l2 = '"+cursor3.getString(1)+"'";
    				cursorline2 = db.rawQuery(sqlline2, null);
    				while (cursorline2.moveToNext()) {
    					String sqlline1 = "select sid,l1,l2 from huancheng where l1 in ("+qlist+") and l2 = '"+cursorline2.getString(1)+"'";
    		        	cursorline1 = db.rawQuery(sqlline1, null);
    		        	while (cursorline1.moveToNext()) {
    		        		back += "<div class=hc_t>\u65b9\u6848"+i+"\uff1a</div>\u4ece<span class=hc_1>"+qname+"</span>\u4e58\u5750";
    		        		back += getHcInfo(cursorline1.getString(1), qid, cursorline1.getString(0));
	    					back += "\u6362\u4e58"+getHcInfo(cursorline1.getString(2), cursorline1.getString(0), cursorline2.getString(0));
	    					back += "\u6362\u4e58"+getHcInfo(cursorline2.getString(2), cursorline2.getString(0), cursor3.getString(0));
	    					back += "\u6362\u4e58"+getHcInfo(cursor3.getString(2), cursor3.getString(0), zid);
	    					i++;
	    				}
    		        }
    			}
    			return back;
    		}
    		
    		// Reached only when none of the four searches returned a row.
    		return "<div class=hc_none>\u672a\u627e\u5230\u5408\u9002\u7684\u4e58\u8f66\u65b9\u6848\u3002</div>";
    		
    	} catch (Exception e) {
    		// Any exception in any stage returns the error div. The finally block then closes
    		// every cursor and the shared database.
    		return "<div class=hc_none>\u67e5\u8be2\u51fa\u9519!\u8bf7\u68c0\u67e5\u5e76\u66f4\u65b0\u6570\u636e\u3002</div>";
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (cursorq != null) {
        		cursorq.close();
        	}
        	if (cursorz != null) {
        		cursorz.close();
        	}
        	if (cursor1 != null) {
        		cursor1.close();
        	}
        	if (cursor2 != null) {
        		cursor2.close();
        	}
        	if (cursor3 != null) {
        		cursor3.close();
        	}
        	if (cursorline1 != null) {
        		cursorline1.close();
        	}
        	if (cursorline2 != null) {
        		cursorline2.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
    }
    
    // Leaves the database open: getHuanCheng calls this repeatedly and closes it itself.
    public String getHcInfo(String lid,String qid,String zid) {
    	
    	Cursor cursor1 = null;
    	Cursor cursor2 = null;
    	// Returned unchanged if any step below throws, e.g. an unknown lid, whose empty cursor
    	// fails on getString.
    	String back = " \u67e5\u8be2\u9519\u8bef";
    	
    	try {
			// iscircular is read as text; only "1" selects the ring calculation below.
			String sql1 = "select name,iscircular from metro_line where id = ? limit 1";
			cursor1 = db.rawQuery(sql1, new String[]{lid});
			cursor1.moveToFirst();
			String lname = cursor1.getString(0);
			String lcir = cursor1.getString(1);
			cursor1.close();
			
			String sql2 = "select a.sid,a.seq,b.name from metro_info a,metro_station b "+
					      "where a.sid = b.id and a.lid = ? order by a.seq";
			cursor2 = db.rawQuery(sql2, new String[]{lid});
			String fangxiang = "";
			String zname = "";
			int qseq = 0;
			int zseq = 0;
			int num = 0;
			int j = 0;
			if (cursor2.getCount()>0){
				while (cursor2.moveToNext()){
					// Scans every station of the line for the seq values of both stations. A
					// station not on the line leaves its seq at 0, and zname stays empty if zid is
					// absent.
					if (cursor2.getString(0).equalsIgnoreCase(qid)){qseq = Integer.parseInt(cursor2.getString(1));}
					if (cursor2.getString(0).equalsIgnoreCase(zid)){zname = cursor2.getString(2);zseq = Integer.parseInt(cursor2.getString(1));}
				}
				// On a ring, num1 is the gap one way and num2 the gap the other way, using the
				// station count as the ring length. For example, with 10 stations, qseq 2 and zseq
				// 9, num1 is 7 and num2 is 3, so num is 3.
				if ("1".equals(lcir)){
					int num1 = Math.abs(qseq - zseq);
					int num2 = cursor2.getCount() - Math.abs(qseq - zseq);
					num = Math.min(num1, num2);
					for (int i = 0; i<cursor2.getCount(); i++){
						cursor2.moveToPosition(i);
						// Matches the seq text against qseq's decimal form, so stored seq values
						// must be plain integers for the start position to be found.
						if (cursor2.getString(1).equalsIgnoreCase(qseq+"")){
							// j becomes the neighbour of the start in the shorter direction. In
							// the example, qseq<zseq and num1>=num2, so j=i-1, and travel runs
							// backward.
							if (qseq<zseq){
								if (num1<num2){
									j = i+1;
									
								}else{
									j = i-1;	
								}
							}else{
								if (num1<num2){
									j = i-1;
								}else{
									j = i+1;
								}
							}
						}
					}
					// Wraps j around the ring: one before the first row goes to the last, and one
					// past the last goes to the first.
					if (j<0){
						j=cursor2.getCount()-1;
					}
					if (j==cursor2.getCount()){
						j=0;
					}
					cursor2.moveToPosition(j);
					// On a ring the direction is named by the next station in the travel
					// direction.
					fangxiang = cursor2.getString(2);
				} else {
					// On a non-ring line the direction is named by the terminus being travelled
					// toward: the last station when seq increases, otherwise the first.
					num = Math.abs(qseq - zseq);
					if (qseq<zseq){
						cursor2.moveToLast();
						fangxiang = cursor2.getString(2);
					} else {
						cursor2.moveToFirst();
						fangxiang = cursor2.getString(2);
					}
				}	
				cursor2.close();
			}
			back = "<span class=hc_2>"+lname+"</span>\u5f80<span class=hc_1>"+fangxiang+"</span>\u65b9\u5411("+
						num+"\u7ad9)\uff0c\u5230\u8fbe<span class=hc_1>"+zname+"</span><br/>";
    	} catch (Exception e) {
    		
        } finally {
        	if (cursor1 != null) {
        		cursor1.close();
        	}
        	if (cursor2 != null) {
        		cursor2.close();
        	}
        }
		return back;
	}
    
    /**
     * Case-insensitive linear scan that checks every element without stopping early. A null
     * element throws NullPointerException, and an empty array gives false.
     */
    public boolean inArray(String searching,String[] nums){
    	boolean inarray = false;
    	for (int i = 0; i < nums.length; i++){
	  	    if (nums[i].equalsIgnoreCase(searching)){
	  	    	inarray = true;
			}
	  	}
    	return inarray;
    }
}
