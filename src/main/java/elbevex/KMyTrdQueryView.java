/*
 * Drives a trading query screen whose behaviour depends on modeID. action() resets the title and
 * grid for the mode. For modes 0 to 4 it then builds and sends a request from the Sys account
 * fields at once; modes 5 to 8 first open dialog 5 and send their request from onHandleEvent once
 * event 1 delivers a date range. Replies come back through onHandleData, which routes each mode to
 * its own parser to fill the grid. Each request runs requestRegister, addArray, an optional
 * setCmd, packDES and then startNetWork in that order.
 */
package elbevex;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import mf.KFMinister;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

public class KMyTrdQueryView extends KTrdQueryView{
	public KMyTrdQueryView(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void action(int action)
	{		
		// Title and column headers are looked up by modeID, so modeID must be a valid index into
		// titles and gridTitles; the grid is rebuilt empty before any request goes out.
		mm.setTitle(titles[modeID]);
		gTitle=gridTitles[modeID];
		initGrid(gTitle, gTitle.length,0);
		invalidate();
		// The same modeID < 5 test guards startNetWork below, so registration and start always
		// happen together.
		if (modeID < 5)
			Request.requestRegister(mm, 8);
		switch (modeID) {
		case 0:
		case 1:
			// Setting the id to 2913 lets onHandleData tell the grid reply (requestID 2913) apart
			// from any other reply in modes 0 and 1.
			Request.setRequestID(2913);
			// Mode 0 puts "1" and mode 1 puts "0" in this slot; otherwise both modes send the same
			// 2913 request.
			String hisFlag=modeID==0?"1":"0";
			String []hpa={Sys.accountType, Sys.tradeAccount, Sys.tradePassword,
					null,null,null,"2",hisFlag,Sys.deptID,Sys.customerID,Sys.tradePassword};
			Request.addArray(hpa, 0, false);
			Request.setCmd(1);
			Request.packDES((short) 2, (short) 2913);
			break;
		case 2:
			String[] param5=new String[]{Sys.accountType, Sys.tradeAccount, Sys.tradePassword,
					null,null,null,"2",Sys.deptID,Sys.customerID};
			Request.addArray(param5, 0, false);
			Request.setCmd(1);
			Request.packDES((short) 2, (short) 2915);
			break;
		case 3:
			String[] param1 = new String[] { Sys.accountType, Sys.tradeAccount,
					Sys.tradePassword, Sys.deptID, Sys.customerID };
			Request.addArray(param1, 0, false);
			Request.setCmd(1);
			Request.packDES((short) 2, (short) 2908);
			break;
		case 4:
			Log.i("%%%%%", String.format("at:%s,ta:%s,tp:%s,did:%s,cid:%s"
					,Sys.accountType,Sys.tradeAccount,"******",Sys.deptID,Sys.customerID));
			
			ykbl = mm.getRes().getInteger(mm.getResIdentifier("ykbl","dimen"));
			String[] param2 = new String[] { Sys.accountType, Sys.tradeAccount,
					Sys.tradePassword, null, null, "2","0", Sys.deptID,
					Sys.customerID };
			Request.addArray(param2, 0, false);
			Request.setCmd(1);
			Request.packDES((short) 2, (short) 2907);
			break;
		case 5:
			// Modes 5 to 8 all open dialog 5 and send nothing yet; their query is built in
			// onHandleEvent when event 1 supplies date_begin and date_end.
			mm.showDialog(5);
			break;
		case 6:
			mm.showDialog(5);
			break;
		case 7:
			mm.showDialog(5);
			break;
		case 8:
			mm.showDialog(5);
			break;
		default:
			break;
		}
		if (modeID < 5)
			Request.startNetWork();
	}
	
	
	@Override
	public void onHandleData(RequestInfo resp) {
		String mes;
		switch (modeID) {
		case 0:
		case 1:
			if(resp.requestID==2913)
				handleCDCX(resp.revData,resp.getServerCmdVersion());
			else{
				// Any reply other than 2913 is read as a length at offset 0 followed by message
				// text. The message is shown, the query class is reopened in the same mode and
				// this view closes.
				int pos = 0;
				int len = KUtils.bytes2Integer(resp.revData, pos);
				 mes = KUtils.bytes2String(resp.revData, pos, len);
				mm.showMessage(mes);
				mm.send(getString("class_trd_query"), null, modeID);
				mm.close();
			}
			break;
		case 2:
			
			handleCJCX(resp.getServerCmdVersion(), resp.revData, false, false);
			break;
		case 3:
			handleZJCX(resp.revData,resp.getServerCmdVersion());
			break;
		case 4:
			handleGFCX(resp.revData,resp.getServerCmdVersion());
			break;
		case 5:
			handleRunningFund(resp.revData);
			break;
		case 6:
			handleBidQuery(resp.revData,resp.getServerCmdVersion());
			break;
		case 7:
		case 8:
			// Modes 7 and 8 share the trade parser with the third flag set; the fourth argument is
			// true only for mode 8.
			handleCJCX(resp.getServerCmdVersion(), resp.revData, true, modeID == 8);
			break;
		}
	}
	
	@Override
	public void handleRunningFund(byte[] bytes) {
		
		int pos = 0;
		
		// The record count is a 2-byte short at offset 0; zero or negative shows a message and
		// leaves the grid untouched.
		final int count = KUtils.bytes2Short(bytes, pos);
		if(count<=0){
			mm.showMessage("\u6ca1\u6709\u6ee1\u8db3\u6761\u4ef6\u6570\u636e...");
		}else{
		
		pos += 2;
		// tmpData is indexed by display column first and record second; increases holds one colour
		// per record, with -1 meaning no colour.
		String[][] tmpData = new String[fundDetail.length][count];
		int[] increases = new int[count];
			for (int i = 0; i < count; i++) {

				increases[i]=-1;
				// Each record has exactly 30 fields, read in order. Fields whose mapping index is
				// -1 are not shown but must still be read so that pos stays aligned with the next
				// field.
				for (int j = 0; j < 30; j++) {
					int index = KTool.getMappingIndex(j,
							fundDetailIndexs);
					int strLengthZ = 0;

					switch (j) {
					case 3:
					case 6:
					case 8:
					case 10:
					case 18:
					case 20:
					case 22:
						// These seven fields advance pos by one byte more than strLengthZ (pos++
						// here plus pos += strLengthZ below).
						strLengthZ = KUtils.bytes2Stringlen(bytes, pos);
						if (index != -1) {
							tmpData[index][i] = KUtils.bytes2String(bytes, pos, strLengthZ);
						}
						pos++;
						break;
					case 11:
						strLengthZ = KUtils.bytes2StringZlen(bytes, pos);
						if (index != -1) {
							tmpData[index][i] = KUtils.bytes2StringZ(
									bytes, pos, strLengthZ);
						}
						// The field 11 text sets the row colour: a leading '-' gives GREEN, a
						// positive non-zero value gives RED, and zero, empty or other text leaves
						// -1. Each break here leaves only the switch, so pos still advances below.
						String yk=KUtils.bytes2StringZ(bytes, pos, strLengthZ);
						if(yk==null||yk.length()==0)
							break;
						int ikDian_yk=yk.indexOf(".");
						// A value starting with the dot gets a leading zero: ".5" becomes "0.5"
						// with the dot at index 1, giving left 0 and ri 5, so RED.
						if(ikDian_yk==0){
							yk="0"+yk;
							ikDian_yk++;
						}
						// Without a dot, "-3" gives GREEN, "12" gives RED, and "0" or text
						// starting with any other character keeps -1.
						if(ikDian_yk<0){
							if(yk.charAt(0)=='-')
								increases[i]=Color.GREEN;
							else if(Character.isDigit(yk.charAt(0))){
								if(Integer.parseInt(yk)==0)
									break;
								increases[i]=Color.RED;
								break;
							}
							break;
							
						}
						
						if (yk.charAt(0) == '-')
							increases[i]=Color.GREEN;
						else {
							// With a dot, the integer and fraction parts are tested separately:
							// "0.00" keeps -1, "1.20" gives RED.
							int left = Integer.parseInt(yk.substring(0,
									ikDian_yk));
							int ri = Integer.parseInt(yk.substring(ikDian_yk + 1));
							if (left > 0 || ri > 0)
								increases[i]=Color.RED;
						}
						break;

					default:
						strLengthZ = KUtils.bytes2StringZlen(bytes, pos);
						if (index != -1) {
							tmpData[index][i] = KUtils.bytes2StringZ(
									bytes, pos, strLengthZ);
						}
						break;
					}
					
					pos += strLengthZ;

				}
			}
			setGridData(tmpData,new int[][]{increases},
					new int[]{0, 0, 1, 1, 1, 0, 0, 1, 0, 1, 1, 1, 1, 1, 1}, 2);
		}
	}
	
	@Override
	public void onHandleEvent(int id,Bundle data) {
		// Events 5 and 362 act on the selected row, and only once grid data exists.
		if ((id == 5 || id == 362) && gridData != null) {
			// Mode 4 opens the entrust class with the selected row's key and closes this view,
			// then returns at the next check because 4 is above 1.
			if (modeID == 4) {
				mm.send2(getString("class_trd_entrust"), getKey(selectIndex),
						(short) 4, 1);
				mm.close();

			}
			if (!(modeID <= 1))
				return;
			// selectIndex must lie in [0, itemIndex) to name a filled row.
			if (selectIndex >= itemIndex)
				return;
			
			if (selectIndex < 0)
				return;
			// Rows whose column 6 status equals either of these two values get no revoke dialog.
			if ("\u5df2\u64a4".equals(gridData[6][selectIndex])||"\u5df2\u6210".equals(gridData[6][selectIndex]))
				return;
			StringBuilder sb = new StringBuilder();
			sb.append("\u8bc1\u5238\u4ee3\u7801\uff1a");
			// Each field is found through wtCancelIndexs; when the index is negative, only the
			// label is appended.
			int ii = KTool.getMappingIndex(10, wtCancelIndexs);
			if (ii >= 0)
				sb.append(gridData[ii][selectIndex]);
			sb.append("\n\u8bc1\u5238\u540d\u79f0\uff1a");
			ii = KTool.getMappingIndex(11, wtCancelIndexs);
			if (ii >= 0)
				sb.append(gridData[ii][selectIndex]);
			sb.append("\n\u59d4\u6258\u4ef7\u683c\uff1a");
			ii = KTool.getMappingIndex(15, wtCancelIndexs);
			if (ii >= 0)
				sb.append(gridData[ii][selectIndex]);
			sb.append("\n\u59d4\u6258\u6570\u91cf\uff1a");
			ii = KTool.getMappingIndex(14, wtCancelIndexs);
			if (ii >= 0)
				sb.append(gridData[ii][selectIndex]);
			
			sb.append("\n\u59d4\u6258\u7f16\u53f7\uff1a");
			ii = KTool.getMappingIndex(9, wtCancelIndexs);
			if (ii >= 0)
				sb.append(gridData[ii][selectIndex]);
			sb.append("\n\u786e\u5b9a\u64a4\u9500\u5417\uff1f");
			
			// The row is saved before the dialog, which answers later as event 17 (calls onSubmit
			// below) or 18.
			currSelectIndex=selectIndex;
			
			mm.showYesNoDialog("\u64a4\u5355\u786e\u8ba4",sb.toString(), "\u786e\u8ba4", "\u53d6\u6d88", 17, 18);
		}
		if(( modeID==5 || modeID==6 ||modeID==7||modeID==8)&& id==1)
		{
			String begin =data.getString("date_begin");
			String end = data.getString("date_end");
				
			Log.e(":::::::::::begin time,end time,getDays(begin,end)",":::::"
					+String.format("[%s],[%s],[%s]",begin,end,getDays(begin,end)));
			// A span is accepted only when getDays yields 1 to 7, so a zero result (same day or an
			// uncounted span) gets the toast.
			if (getDays(begin, end) != 0 && getDays(begin, end) <= 7 && getDays(begin, end) >= 0) {
				Request.requestRegister(mm, 8);
					// Mode 5 sends 2925, mode 6 sends 2924 without setCmd, mode 8 sends 2921 and
					// mode 7 sends 2922; each clears the screen first.
					if(modeID==5){
						String param3[] = new String[] { Sys.accountType,
								Sys.tradeAccount, begin, end,
								null, Sys.tradePassword, Sys.deptID,
								Sys.customerID };
						Request.addArray(param3, 0, false);
						Request.setCmd(1);						
						Request.packDES((short) 2, (short)2925);		
						clearScreen();
					}else if(modeID == 6) {
						
						String param4[] = new String[] { Sys.accountType,
								Sys.tradeAccount, Sys.tradePassword,"2",
								null,null, begin, end,
								null,Sys.deptID, Sys.customerID };
						Request.addArray(param4, 0, false);
						Request.packDES((short) 2, (short)2924);	
						clearScreen();
					}else{
						String[] param5 = new String[] { Sys.accountType, Sys.tradeAccount,
								Sys.tradePassword, null, null, null,
								null,begin,end,null,Sys.deptID, Sys.customerID };
						Request.addArray(param5, 0, false);
						if(modeID==8){
							Request.packDES((short) 2, (short)2921);
						}
						else
							Request.packDES((short) 2, (short)2922);
						clearScreen();
					}
				Request.startNetWork();
			} else {
				Toast.makeText(mm.pleaseKing(), "\u67e5\u8be2\u65e5\u671f\u9519\u8bef\uff0c\u6709\u6548\u95f4\u9694\u4e3a7\u5929\uff01", Toast.LENGTH_SHORT).show();
				
			}
		}
	
		if (id >= 364 && id <= 367)
		{
				// Events 364 to 367 reopen the query class in modes 2, 1, 7 and 8; for example,
				// 366 gives index 2 and mode 7.
				mm.send(getString("class_trd_query"), null, new int[]{2,1,7,8}[id-364]);
		}
		else if(id==368)
		{
			mm.showDialog(5);
		}
		if (id == 17) {
			onSubmit();

		} else if (id == 23)
		{
			// After logout, a trade page goes home; any other page calls setTradeFalseLogo2.
			Sys.loginOut();
			if(mm.nowPageisTradePage())
				mm.home();
			else
			Sys.setTradeFalseLogo2(mm);
		}
	
	}

	/**
	 * Both arguments are yyyyMMdd strings; shorter input throws from substring and non-digits
	 * throw from parseInt. Only the same month, adjacent months of one year, or December into
	 * January are counted; every other span returns 0.
	 */
	public static int getDays(String beginTime, String endTime) {  
	    int days = 0;  
	    String beginTimeYear;  
	    String beginTimeMonth;  
	    String beginTimeDay;  
	    String endTimeYear;  
	    String endTimeMonth;  
	    String endTimeDay;    
	    beginTimeYear = beginTime.substring(0, 4);  
	    beginTimeMonth = beginTime.substring(4, 6);  
	    beginTimeDay = beginTime.substring(6, 8);  
	    endTimeYear = endTime.substring(0, 4);  
	    endTimeMonth = endTime.substring(4, 6);  
	    endTimeDay = endTime.substring(6, 8);  

	    boolean beginTimeYearFlag = KMyTrdQueryView.isLeapYear(beginTimeYear);  
	    boolean endTimeYearFlag = KMyTrdQueryView.isLeapYear(endTimeYear);  
	    
	    
	    // beginDay is the number of days left in the begin month after the begin day; endDay is
	    // the same for the end month, and day2 is that month's length.
	    int beginDay = 0;
	    int endDay = 0;
	    // number of days in the end month
	    int day2 = 0;
        if(beginTimeYearFlag){
        	if(beginTimeMonth.equalsIgnoreCase("02")) {
        		beginDay = 29 - Integer.parseInt(beginTimeDay);
        	} 
        } else {
        	if (beginTimeMonth.equalsIgnoreCase("02")) {
        		beginDay = 28 - Integer.parseInt(beginTimeDay);
        	}
        }
	    
        if(beginTimeMonth.equalsIgnoreCase("01") || beginTimeMonth.equalsIgnoreCase("03")  || beginTimeMonth.equalsIgnoreCase("05") 
        		|| beginTimeMonth.equalsIgnoreCase("07") || beginTimeMonth.equalsIgnoreCase("08")|| beginTimeMonth.equalsIgnoreCase("10")
        		|| beginTimeMonth.equalsIgnoreCase("12")){
        	beginDay = 31 - Integer.parseInt(beginTimeDay);
        }else if (beginTimeMonth.equalsIgnoreCase("04") || beginTimeMonth.equalsIgnoreCase("06") 
        		|| beginTimeMonth.equalsIgnoreCase("09")  || beginTimeMonth.equalsIgnoreCase("11")){
        	beginDay = 30 - Integer.parseInt(beginTimeDay);
        }
        
         if(endTimeYearFlag){
        	if(endTimeMonth.equalsIgnoreCase("02")){
        		endDay = 29 - Integer.parseInt(endTimeDay);  
        		day2 = 29;
        	}
        }else {
        	if(endTimeMonth.equalsIgnoreCase("02")){
        		endDay = 28 - Integer.parseInt(endTimeDay);
        		day2 = 28;
        	}
        }
        
        if(endTimeMonth.equalsIgnoreCase("01") || endTimeMonth.equalsIgnoreCase("03")  
        		|| endTimeMonth.equalsIgnoreCase("05") || endTimeMonth.equalsIgnoreCase("07") 
        		|| endTimeMonth.equalsIgnoreCase("08") || endTimeMonth.equalsIgnoreCase("10") 
        		|| endTimeMonth.equalsIgnoreCase("12")){
        	endDay = 31 - Integer.parseInt(endTimeDay); 
        	day2 = 31;
        } else if( endTimeMonth.equalsIgnoreCase("04") || endTimeMonth.equalsIgnoreCase("06")
        		|| endTimeMonth.equalsIgnoreCase("09") || endTimeMonth.equalsIgnoreCase("11")){
        	endDay = 30 - Integer.parseInt(endTimeDay);
        	day2 = 30;
        }
        
        Log.e("::::beginTimeYear,beginTimeMonth,beginTimeDay", ":::"+String.format("[%s],[%s],[%s]", 
       		beginTimeYear,beginTimeMonth,beginTimeDay));
       Log.e("::::endTimeYear,endTimeMonth,endTimeDay",":::"+String.format("[%s],[%s],[%s]", 
        		endTimeYear,endTimeMonth,endTimeDay));
       Log.e("::::beginTimeYearFlag,endTimeYearFlag",":::"+String.format("[%s],[%s]", 
        		beginTimeYearFlag,endTimeYearFlag));
      
      
        
        if(endTimeYear.equalsIgnoreCase(beginTimeYear)){
        	if ((Integer.parseInt(beginTimeMonth) < Integer.parseInt(endTimeMonth))){
                
                if (Integer.parseInt(endTimeMonth) - Integer.parseInt(beginTimeMonth) <= 1){
                	
                	// Adjacent months add the rest of the begin month to the end day: 20240228 to
                	// 20240302 gives 29-28=1 plus 2, so 3.
                	days = beginDay + Integer.parseInt(endTimeDay);  
                	
                } else {
                	days = 0;
                }
                  
            }else if(Integer.parseInt(beginTimeMonth) == Integer.parseInt(endTimeMonth)){
            	
            	// The same month is a plain difference: 20240105 to 20240110 gives 5; an end day
            	// before the begin day gives a negative result.
            	days = Integer.parseInt(endTimeDay) - Integer.parseInt(beginTimeDay);  
            } else if(Integer.parseInt(beginTimeMonth) > Integer.parseInt(endTimeMonth))  {
            	days = 0;  
             }
        		
         } else if(Integer.parseInt(endTimeYear) - Integer.parseInt(beginTimeYear) == 1 ){
        	 if(Integer.parseInt(beginTimeMonth) == 12){
        		 if(Integer.parseInt(endTimeMonth) > 1) {
        			 days = 0;
        		 } else {
        			 // ed2 works out to the end day: 20231230 to 20240102 gives beginDay 1 and ed2
        			 // 31-29=2, so 3.
        			 int ed2 = day2 - endDay;
        			 days = beginDay + ed2;  
        		 }
        	 }else {
        		 days = 0;
        	 }
        	 
         }else if(Integer.parseInt(endTimeYear) - Integer.parseInt(beginTimeYear) > 1) {
        	 days = 0;
         } else {
        	 days = 0;
         }
        
	    return days;  
	}
	  
	public static boolean isLeapYear(String year) {  	  
		  int mYear = Integer.parseInt(year);
		  // This is the Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		  if (mYear%4 == 0 && (mYear%100 != 0||mYear%400==0)) {  
		   return true; 
		  } else {  
		   return false;  
		  }  
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuId;
		// Modes 3 and 4 inflate nothing and return false.
		switch (modeID) {
		case 0:
			menuId = mm.getResIdentifier("menu_revoke", "menu");
			break;
		case 1:
			menuId = mm.getResIdentifier("menu_ask", "menu");
			break;
		case 2:
			menuId = mm.getResIdentifier("menu_close", "menu");
			break;
		case 5:
		case 6:
			menuId = mm.getResIdentifier("menu_edit_date", "menu");
			break;
		case 7:
			menuId = mm.getResIdentifier("menu_close_his", "menu");
			break;
		case 8:
			menuId = mm.getResIdentifier("menu_ask_his", "menu");
			break;
			default:
				return false;
		}
		inflater.inflate(menuId, menu);
		return true;
	}

}
