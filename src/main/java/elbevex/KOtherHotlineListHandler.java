/*
 * Shows a list of hotline entries, either from arrays passed in the task bundle or fetched from
 * the network first. In mode 0 with req_event set, onBind sends a request keyed by Sys.cpid.
 * onHandleData parses the reply in deptListHandleInfoEx, opens a new list page through
 * KTool.showHotlineList and closes this one. Without req_event, onBind turns the parallel arrays
 * into display strings for MyListAdapter. Tapping a row either requests the sub-list of a non-leaf
 * entry or pulls a phone number out of the row text and opens the dialer.
 */
package elbevex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KOtherHotlineListHandler extends KingHandler implements AdapterView.OnItemClickListener {
	
	/**
	 * Display strings built in onBind, one per row in the same order as listIDs, so onItemClick
	 * can split the tapped row's text; stays null on the request path, where no adapter is set.
	 */
	private String adapterListItems[] = null;
	//界面相关
	private ListView list;
	/**
	 * Parallel arrays read from the bundle: index i of each describes the same entry, and
	 * listIsLeafs holds "0" for dialable entries and any other value for entries that have a
	 * sub-list.
	 */
	private String[] listIDs, listItems, listPhones, listIsLeafs,listAddress;
	/**
	 * Only 0 is handled by onBind, onHandleData and onItemClick; any other value leaves the list
	 * empty and ignores taps.
	 */
	private int modeID;
	private String title;
	/**
	 * When true, onBind fetches the data instead of showing the bundle arrays, and the page closes
	 * once the reply has been handled.
	 */
	private boolean hasReqEvent;
	
	public KOtherHotlineListHandler(KFMinister.KToken token) {
		super(token);
		
		// All values are read once here, before onBind runs; a missing array key leaves its field
		// null.
		title = token.task.getString("title");
		listIDs = token.task.getStringArray("list_ids");
		listItems = token.task.getStringArray("list_items");
		listPhones = token.task.getStringArray("list_phones");
		listIsLeafs = token.task.getStringArray("list_isLeafs");
		listAddress = token.task.getStringArray("list_address");
		modeID = token.task.getInt("mode_id");
		hasReqEvent = token.task.getBoolean("req_event");
	}
	
	public static KListHandler getKingPeople(KFMinister.KToken token) {
		return new KListHandler(token);
	}
	
	@Override
	public void onBind() {		
		//标题
		if(title != null && !"".equals(title)) mm.setTitle(title);
		// textTitle is made visible only on the request path below.
		TextView textTitle = (TextView) mm.findWidget(mm.getResIdentifier("text_title", "id"));
		list = (ListView) mm.findWidget(mm.getResIdentifier("list_content", "id"));
		list.setEnabled(true);
		list.setClickable(true);
		list.setOnItemClickListener(this);
		
		switch(modeID) {
		case 0:
			// The top-level key carries only the cpid; onItemClick appends yydm to ask for one
			// entry's sub-list.
			String sKey ="CPID=" + Sys.cpid;
				
				if(hasReqEvent) {
					textTitle.setVisibility(View.VISIBLE);
					// A request ID of -1 leaves the ID unset and cmd 1 is applied; the reply comes
					// back through onHandleData.
					request(-1, 1, sKey);
					
				}else {					
					adapterListItems = null;
					// Sized to match listItems so row positions line up with listIDs and
					// listIsLeafs when a row is tapped.
					adapterListItems= new String[listItems.length];
					
	     			Log.e(":::listItems.length", String.format(":::[%s]", listItems.length));
					for(int i=0;i<listItems.length;i++) {
						// Any value other than "0" marks a parent, whose row shows only its name;
						// an empty name leaves that slot null.
						if(!listIsLeafs[i].equalsIgnoreCase("0")) {  //如果是父节点
							if(StringUtils.isEmpty(listItems[i])) continue;							
							adapterListItems[i]= listItems[i];
						} else {
							// Leaf rows join "名称：", "地址：" and "电话：" lines in that order; e.g. name
							// A, address B, phone 123 gives three lines that later split on "："
							// into four pieces, with "123" last.
							if(StringUtils.isEmpty(listAddress[i])) {
								if(StringUtils.isEmpty(listPhones[i])) {
									adapterListItems[i]= "名称：" + listItems[i];
								} else {
									adapterListItems[i]= "名称：" + listItems[i] + '\n' + "电话：" + listPhones[i];
								}
								continue;	
							}
							if(StringUtils.isEmpty(listPhones[i])) {
								adapterListItems[i]= "名称：" + listItems[i] + '\n'+ "地址：" + listAddress[i];
							} else {
								adapterListItems[i]= "名称：" + listItems[i] +'\n'+ "地址：" + listAddress[i] + '\n' +"电话：" + listPhones[i];
							}
						}
					}
					list.setAdapter(new MyListAdapter(mKContext, adapterListItems));
				}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onHandleData(RequestInfo requestInfo) {
		switch (modeID) {
		case 0:
			// Replies from both the onBind request and a row tap end here; only the onBind case
			// closes the current page, after a new list page has been opened from the reply.
			deptListHandleInfoEx(requestInfo);
			if(hasReqEvent) {
				mm.close();
			}
			break;
		}
	}

	/**
	 * Drives the static Request builder in order: register with server 2, optionally set the ID
	 * and command, add the key, pack with GZIP, then start. A requestID of -1 or a cmd of 0 skips
	 * that setting.
	 */
	private void request(int requestID, int cmd, String sKey) {
		Request.requestRegister(mm, 2);
		if (requestID != -1)
			Request.setRequestID(requestID);
		Request.addString(sKey, false);
		if (cmd != 0)
			Request.setCmd(cmd);
		Request.packGZIP((short) 4, (short) 2015);
		Request.startNetWork();
	}
	
	public void deptListHandleInfoEx(RequestInfo requestInfo) {
    	// The reply holds a short count followed by count records of five fields in fixed order
    	// (ID, name, phone, leaf flag, address). Name and address are read with getUnicodeString
    	// and the rest with getString, so reading out of order would shift every later field.
    	Response r = new Response(requestInfo.revData);
    	int count = r.getShort();
    	Log.e(":::::::::count", String.format("::::[%s]", count));
    	if(count > 0) {
    		String[] list_id = new String[count];
        	String[] list_title = new String[count];
        	String[] list_phone = new String[count];
        	String[] list_isLeaf = new String[count];
        	String[] list_address = new String[count];
    		for(int i= 0; i<count;i++) {
    			//部门编码
    			String sYYBDM = r.getString();
    			//名称
    			String sYYBName = r.getUnicodeString();
    			//电话
    			String sPhone = r.getString();
    			//是否是目录节点
    			String IsLeaf = r.getString();
    			//地址
    			String sYYBAddress = r.getUnicodeString();
    			
    			list_id[i] = sYYBDM;
    			list_title[i]= sYYBName;
    			list_phone[i]=sPhone;
    			list_isLeaf[i]=IsLeaf;
    			list_address[i]=sYYBAddress;
    		}
    		//跳转到显示营业厅列表
    		KTool.showHotlineList(title, list_id, list_title, list_phone,list_isLeaf,list_address, modeID,mm);
    	}else {
    		// A count of zero or less shows a text page with this title and a no-data message
    		// instead of a list.
    		mm.sendWithText("elbevex.KTextInfoHandler", title, "没有相关信息...");
    	}
	}
	
	@Override
	public void onHandleEvent(int position, Bundle params) {
		// Event 23 logs out, then goes home if the current page is a trade page, or else calls
		// Sys.setTradeFalseLogo2.
		if(position == 23){
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);			
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		String s;
		String sKey = "";
		switch(modeID) {
		case 0:
			// Taps are ignored when the bundle had no IDs or the position is past the end of
			// listIDs.
			if(listIDs!=null) {
				if(pos<listIDs.length) {
					s= listIDs[pos];
					//不是子节点，请求下级列表
					if(!listIsLeafs[pos].equalsIgnoreCase("0") ){  
						// The sub-list reply opens a new list page through onHandleData. This page
						// stays open because rows are only clickable when hasReqEvent is false.
						sKey = "cpid="+Sys.cpid + "&yydm=" +listIDs[pos];
						request(-1, 1, sKey);
					} else {
						// The phone is recovered from the display text rather than from
						// listPhones. Splitting on the full-width colon leaves the appended phone
						// as the last piece, while a name-plus-address row also gives three pieces
						// with the address last.
						String[] items = adapterListItems[pos].split("：");
						Log.e(":::::items.length", String.format(":::[%s]", items.length));
						
						
						String tel = "";
						// Name-only rows split into two pieces and never reach the dialer, and a
						// three-piece row ending in an address is used only if it passes the
						// checks below.
						if((items.length == 4 || items.length == 3) && !StringUtils.isEmpty(items[items.length - 1])) {
							//电话在最后
							if(KUtils.isNum(items[items.length-1])) {
								tel = items[items.length - 1].trim();
							}else if(items[items.length - 1].indexOf(",")!= -1 || items[items.length - 1].indexOf("，") != -1) {
								String[] tels;
								// When both comma kinds appear, the ASCII comma is the one split
								// on.
								if(items[items.length - 1].indexOf(",") != -1) {
									tels = items[items.length - 1].split(",");
								}else {
									tels = items[items.length - 1].split("，");
								}
								if(!StringUtils.isEmpty(tels[0])) {
									if(KUtils.isNum(tels[0]) || tels[0].indexOf("-") != -1) {
										tel = tels[0].trim();
									}else {
										if(!StringUtils.isEmpty(tels[tels.length - 1])
												&& (KUtils.isNum(tels[tels.length - 1]) || tels[tels.length - 1].indexOf("-") != -1)) {
											tel = tels[tels.length - 1].trim();
										}
									}
								}else {
									if(!StringUtils.isEmpty(tels[tels.length - 1])
											&& (KUtils.isNum(tels[tels.length - 1]) || tels[tels.length - 1].indexOf("-") != -1)) {
										tel = tels[tels.length - 1].trim();
									}
								}			
							}else if(items[items.length - 1].indexOf("-") != -1) {
								Log.e("::::13", String.format(":::[%s]", true));
								tel = items[items.length - 1].trim();
							}
						}
						Log.w("::::tel", String.format(":::[%s]", tel));
						// Nothing happens when no number was found; otherwise ACTION_DIAL opens
						// the dialer with the number filled in but does not place the call.
						if(!StringUtils.isEmpty(tel)) {
							Uri uri = Uri.parse("tel:" +tel);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							mm.send(intent);
						}
					}
				}
			}
			break;
		}
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public int getUID() {
		return mm.getResIdentifier("user_list", "layout");
	}

	@Override
	public int getUIType() {
		return 1;
	}

	@Override
	public void onRefreshUI() {
		
	}
	
	/**
	 * Shows each display string in a text item, and getItem returns the position rather than the
	 * string.
	 */
	private class MyListAdapter extends BaseAdapter{

		private Context mContext;
		private String[] listData;
		
		public MyListAdapter(Context c, String[] data) {
			mContext = c;
			listData = data;
		}
		
		@Override
		public int getCount() {
			return listData.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Reused rows skip inflation but still reset the text and size, so a recycled view
			// never keeps an earlier row's content.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				int layout_item = mm.getResIdentifier("user_list_item_text", "layout");
				v = inflater.inflate(layout_item, null);
				int id_item = mm.getResIdentifier("text_item", "id");
				TextView tv = (TextView) v.findViewById(id_item);
				tv.setText(listData[position]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
			} else {
				v = convertView;
				int id_item = mm.getResIdentifier("text_item", "id");
				TextView tv = (TextView) v.findViewById(id_item);
				tv.setText(listData[position]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
			}
			return v;
		}
		
	}
}
