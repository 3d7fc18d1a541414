/*
 * Downloads a stock code list from a server, keeps it in static arrays, and drives a dialog that
 * filters that list by prefix as the user types. keyboardElvesOpen reads the on/off preference,
 * picks the date to send, clears the done flag and calls reqKeyboardElves to send the request.
 * parserKeyboardEntrance stores the response bytes and the KFMinister in static fields and starts
 * KeyboardElvesService. parserKeyboardElvesBody applies the added and deleted records, rebuilds
 * the display arrays, sets keyboardElvesParserThreadOverTag to 1 and stops that service. The
 * dialog side shares every field statically, so only one dialog's state exists at a time: the text
 * watcher fills showStockArray with pages of showNumber matches, and commitStockList renders that
 * page and sets the paging buttons.
 */
package kds.keyboardElves;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import mf.KFMinister;
import mf.KingHelper;

import network.Request;
import network.Response;

import util.KUtils;
import util.StringUtils;

/*键盘精灵*/ 
public class KeyboardElves  {	 
	/**
	 * Parsed from the "keyboardElvesState" preference; download and filtering run only when it
	 * equals 1.
	 */
	public static int keyboardElves =0;
	public static int ID_REQUEST_KEYBOARD = 88890;
	public static short	HQ_CodeList		= 0x7;
	/**
	 * Stays 0 until the first open; every later open sends today's date instead of 0.
	 */
	public static int keyboardElves_UseStatus = 0;
	/**
	 * Sent as the Int32 date field of the request: 0 on the first open, otherwise an eight-digit
	 * yyyyMMdd integer.
	 */
	public static int keyboardElves_initializeDate =0;
	public static String[] keyboardElves_StockInfoShowText = null;
	/**
	 * Display entries in "code name pinyin" order; deletions remove them by rebuilding exactly the
	 * same string.
	 */
	public static ArrayList<String> keyboardElves_ArrayListStockInfoShowText = new ArrayList<String>();
	public static String[] keyboardElves_PinyinShowText = null;
	/**
	 * Holds stockInfo strings in "pinyin name code" order, so pinyin prefixes match from the
	 * start.
	 */
	public static ArrayList<String> keyboardElves_ArrayListPinyinStockInfoShowText = new ArrayList<String>();
	/**解包集合*/
	public static int[] stockCode = null;
	/**
	 * Parallel to stockCode: the entry at index i describes the code at stockCode[i].
	 */
	public static String[] stockInfo = null;
	public static Thread keyboardElvesParserThread = null;
 	/**
 	 * Set to 0 before each request and to 1 only after a whole response is parsed; the text
 	 * watcher will not filter until it is 1.
 	 */
 	public static int keyboardElvesParserThreadOverTag = 0;
 	/**
 	 * Response body kept here so that it outlives parserKeyboardEntrance once the service is
 	 * started.
 	 */
 	public static  byte[] bytes = null;
	static ArrayAdapter<String> listAdapter = null;
	static ListView mListView = null;
	static EditText input = null;
	static View siView = null;  
	static ImageButton btn_upPage = null;
	static ImageButton btn_downPage = null;
	/**
	 * Matches currently shown, in list order; null or empty hides the list.
	 */
	static String[] showStockArray = null;
	/**
	 * indexNumBegin and indexNumEnd are the two slots of arrayIndexName: first and last shown
	 * entry.
	 */
	static int indexNumBegin = 0;
	static int indexNumEnd = 1;
	static String[] arrayIndexName = null;
	/**
	 * 0 after a fresh search, 1 after a next-page press, 2 after a previous-page press;
	 * commitStockList uses it to choose button visibility.
	 */
	static int  btnState = 0;
	static String[] dataArray = null;
	/**
	 * Prefix the paging buttons keep matching against; set whenever the watcher filters.
	 */
	static String inputStockInfoText = "";
	static String strUpBeginStock = "";
	/**
	 * Page size: at most this many matches are listed at once.
	 */
	static int showNumber = 24;
	/**
	 * Positions in inputTypeArray of the first and last shown entry; the paging buttons scan from
	 * just outside them.
	 */
	static int beginIndexNum = 0;
	static int endIndexNum = 0;
	/**
	 * 0 when the input is all digits (code list, first token picked), 1 otherwise (pinyin list,
	 * last token picked).
	 */
	static int inputType = 0;
	static String[] inputTypeArray = null;
	static AlertDialog.Builder builder = null;
	static String KEY_EVENT_INPUT = null ;
	static int dlg_id = 0;
	static String TAG = "KeyboardElvesService";
	/**
	 * Next write position when added records are appended to stockCode and stockInfo.
	 */
	static int stockDataLength=0;
	static KeyboardElvesService keyboardElvesService; 
 
	
	/**
	 * 键盘精灵 工作流程
	 * */
	public static void keyboardElvesOpen(KFMinister mn){
		
		// The stored value is a string; anything that is not an integer makes parseInt throw.
		String kbe = (String) mn.getPreference("mf_system_data", "keyboardElvesState", 2);
		keyboardElves = Integer.parseInt(kbe);  
		if(keyboardElves==1){
			// A first open sends date 0, while a repeat open sends the current local date.
			if(keyboardElves_UseStatus==0){
				keyboardElves_initializeDate = 0;
			}else{/*如果已经初始化了键盘精灵，只需要获取本地时间*/
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				int date = Integer.parseInt(sdf.format(new Date()));
				keyboardElves_initializeDate = date;		
			}
			keyboardElves_UseStatus=1;
			// Cleared before the request so the dialog reports "downloading" until the new
			// response has been parsed.
			keyboardElvesParserThreadOverTag = 0;
			/*开始初始化键盘精灵*/
			reqKeyboardElves(mn);
		}		
	}
/**
 * 发送键盘精灵
 * */
	public static void reqKeyboardElves(KFMinister mn){ 
		//获取服务器地址和端口
		String url = "http://" + getString(mn,"keyboardElves_IP");
		Request.requestRegisterBasic(mn, url);
		Request.setRequestID(777);
		// The add calls write fields in order, so this sequence fixes the payload layout: Int32
		// date, then a short market ID from a string resource.
		Request.addInt32( keyboardElves_initializeDate );
		Request.addShort((short) Integer.parseInt(mn.getRes().getString(mn.getResIdentifier("keyboardElves_marketID", "string"))));
		Request.packGZIP((short)1, HQ_CodeList);
		Request.startNetWork();
		Log.i("********reqKeyboardElves********",String.format(":::::[%s]","!!!!requestOver!!!!"));		
	}
	/**
	 * 解析键盘精灵
	 * */
	 public static void parserKeyboardEntrance(byte[] responseBytes,KFMinister mm){
		 // The Intent below carries only the class, so the data reaches the service through static
		 // fields instead.
		 bytes = responseBytes;
		 KeyboardElvesService.mm = mm;
		 Intent mIntent = new Intent(mm.pleaseKing(),KeyboardElvesService.class);
		 mm.pleaseKing().startService(mIntent);
	 }
	 
	/**
	 * Response is read strictly in sequence, so the reads below must follow the wire order: date,
	 * four shorts, add records, pinyin pairs, delete records, delete-pinyin pairs.
	 */
	public static void parserKeyboardElvesBody(final byte[] responseBytes,final KFMinister mm){
			Response r = new Response( responseBytes );
			int nDate = r.getInt();
			int nTotalCount = r.getShort();
			int nAddCount = r.getShort();
			int nDelCount = r.getShort();
			// Only nAddCodeNum drives parsing here; the other header values are just logged.
			int nAddCodeNum = r.getShort();							
			Log.i("nDate",String.format("::[%s]",nDate));
			Log.i("nTotalCount",String.format("::[%s]",nTotalCount));
			Log.i("nAddCount",String.format("::[%s]",nAddCount));
			Log.i("nDelCount",String.format("::[%s]",nDelCount));
			Log.i("nAddCodeNum",String.format("::[%s]",nAddCodeNum));
			if(nAddCodeNum>0){
				// On a later download the arrays grow by nAddCodeNum with the old entries copied
				// to the front, and stockDataLength starts at the old length so the new records
				// append; for example 100 existing plus 5 added gives 105 slots, filled at 100 to
				// 104.
				if((stockCode!=null)&&(stockInfo!=null)){
					int[] codeCopy = new int [ stockCode.length];			
					System.arraycopy( stockCode, 0, codeCopy, 0,codeCopy.length );
					String[] infoCopy = new String [ stockInfo.length];
					System.arraycopy( stockInfo, 0, infoCopy, 0, infoCopy.length );
					stockDataLength= stockCode.length;
					stockCode = null;
					stockInfo = null;						
					stockCode = new int[nAddCodeNum + codeCopy.length ];
					stockInfo = new String[nAddCodeNum +infoCopy.length   ];
					System.arraycopy(codeCopy, 0, stockCode, 0,codeCopy.length);
					System.arraycopy(infoCopy, 0, stockInfo, 0, infoCopy.length);		
				}else{
					stockCode = new int[nAddCodeNum ];
					stockInfo = new String[nAddCodeNum   ];					
				}	 
				for(int i=0; i<nAddCodeNum; i++)
				{ 	
					// Every field is read even when unused, because skipping one would shift all
					// later reads.
					int	nChangeMarketID		= r.getShort();
					int nColumnID			= r.getShort();					
					int iCodeValue= r.getInt();							
					String pszCode= r.getString();
					String pszPYCode = r.getString();
					String pszName = r.getUnicodeString();										
					// Both branches above leave the arrays non-null, so records are written at
					// stockDataLength, which advances once per record.
					if((stockCode!=null)&&(stockInfo!=null)){	
						stockCode[stockDataLength]  = iCodeValue; 						
						// Stored as "pinyin name code", the reverse of the display list, so pinyin
						// input matches from the start of these entries.
						stockInfo[stockDataLength] =   pszPYCode+" "+pszName+" "+pszCode;	
						stockDataLength ++;	
					}else{
						stockCode[i]  = iCodeValue; 
						stockInfo[i] =    pszPYCode+" "+pszName+" "+pszCode;	
					}
					keyboardElves_ArrayListStockInfoShowText.add(pszCode+" "+pszName+" "+pszPYCode);
				}	
			}
			// Each pinyin record is two Int32s; the first is looked up linearly in stockCode and
			// the second is read only to advance the cursor.
			int nAddPinyinNum=r.getShort();				  
			Log.i("nAddPinyinNum",String.format("::[%s]",nAddPinyinNum));
			if(nAddPinyinNum>0){
				for(int j=0; j<nAddPinyinNum; j++)
				{					
					final int	nMarketID		= r.getInt();
					final int	nPinyinValue	= r.getInt();				
					for(int s=0;stockCode!=null&&s<stockCode.length;s++){
						if(stockCode[s]==nMarketID){
							keyboardElves_ArrayListPinyinStockInfoShowText.add(stockInfo[s]);
							break;
						}
					} 
				} 		
			} 		
			int nDelCodeNum 	 = r.getShort(); 
			Log.i("nDelCodeNum",String.format("::[%s]",nDelCodeNum));
			// Delete records share the add layout; a display entry goes only when code, name and
			// pinyin rebuild the identical string, remove drops just its first occurrence, and
			// stockCode and stockInfo are never shrunk.
			if(nDelCodeNum!=0){
				for(int k=0; k<nDelCodeNum; k++)
				{
					int nChangeMarketID    =  r.getShort();
					int nColumnID          =  r.getShort();
					int iCodeValue         =  r.getInt();							
					String pszCode         =  r.getString();
					String pszPYCode       =  r.getString();
					String pszName         =  r.getUnicodeString();	
					Log.i("nDelCodeNumStock",String.format("nDelCodeNumStock::[%s]",pszCode+" "+pszName+" "+pszPYCode));
					keyboardElves_ArrayListStockInfoShowText.remove(pszCode+" "+pszName+" "+pszPYCode);				
				} 		
			}
			Log.i(":::keyboardElves_ArrayListStockInfoShowText.size",String.format(":::[%s]",keyboardElves_ArrayListStockInfoShowText.size()));			
			int nDelPinyinNum = r.getShort();	
			Log.i("nDelPinyinNum",String.format("nDelPinyinNum::[%s]",nDelPinyinNum));
			if(nDelPinyinNum>0){
				for(int m=0; m<nDelPinyinNum; m++)
				{					
					final int	nMarketID		= r.getInt();
					final int	nPinyinValue	= r.getInt();	
					// Same linear lookup as for added pinyin; only the first equal string in the
					// pinyin list is removed.
					for(int s=0;stockCode!=null&&s<stockCode.length;s++){
						if(stockCode[s]==nMarketID){
							keyboardElves_ArrayListPinyinStockInfoShowText.remove(stockInfo[s]);							
							break;
						}
					} 
				}
			}
			// Snapshots both lists into arrays, which are what the text watcher filters.
			keyboardElves_StockInfoShowText = new String[keyboardElves_ArrayListStockInfoShowText.size()];
			for(int i=0;i<keyboardElves_ArrayListStockInfoShowText.size();i++){
				keyboardElves_StockInfoShowText[i] = keyboardElves_ArrayListStockInfoShowText.get(i);
			}
			keyboardElves_PinyinShowText = new String[keyboardElves_ArrayListPinyinStockInfoShowText.size()];
			for(int i=0;i<keyboardElves_ArrayListPinyinStockInfoShowText.size();i++){
				keyboardElves_PinyinShowText[i] = keyboardElves_ArrayListPinyinStockInfoShowText.get(i);
			}
			// The done flag is raised before the service is stopped; the dialog checks only this
			// flag.
			keyboardElvesParserThreadOverTag = 1;
			Intent mIntent = new Intent(mm.pleaseKing(),KeyboardElvesService.class);
			mm.pleaseKing().stopService(mIntent);
			Log.e("XXXXXXXXXXXXkeyboardElvesDownloadDataOverXXX",String.format("XXXkeyboardElvesDownloadDataOverXXX"));
		
		
	}
		
	/**
	 * Dialog开启键盘精灵
	 */	 
	public KeyboardElves(AlertDialog.Builder builder,String KEY_EVENT_INPUT,int dlg_id){
		KeyboardElves.builder = builder;
		KeyboardElves.KEY_EVENT_INPUT = KEY_EVENT_INPUT;
		KeyboardElves.dlg_id = dlg_id;
	}
	
	/**
	 * Inflates the input layout by resource name, wires the paging buttons, the list click and the
	 * text watcher, then attaches the view and OK/Cancel buttons to the stored builder and returns
	 * it without showing it.
	 */
	public AlertDialog.Builder openKeyboardElves(final KFMinister mn){ 
		final KFMinister mm = mn;
		// 以下是键盘精灵事件
		int layout_input = mm.getResIdentifier(
				"mf_keyboard_elves_stockinput", "layout");  
		int title_input = mm.getResIdentifier("king_title_input", "string");
		int widget_input = mm.getResIdentifier("user_stockinput", "id");
		int widget_upPage = mm.getResIdentifier("btn_upPage", "id");
		int widget_downPage = mm.getResIdentifier("btn_downPage", "id");		 
		siView = LayoutInflater.from(mm.pleaseKing()).inflate(layout_input, null);
		input = (EditText) siView.findViewById(widget_input);
		/*上翻*/
		btn_upPage = (ImageButton) siView.findViewById(widget_upPage);
		btn_upPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Walks backward from just before the first shown entry, counting up to showNumber
				// matches, then fills the array from its end so the page stays in ascending order;
				// for example with beginIndexNum 30 and matches at 5, 12 and 29 the page is [5,
				// 12, 29].
				int count = 0;
				for (int j = beginIndexNum - 1; j >= 0 && count < showNumber; j--) {
					String tsj = inputTypeArray[j];
					if (inputStockInfoText.equalsIgnoreCase(tsj.substring(0,
							inputStockInfoText.length()))) {
						count++;
					}
				}
				showStockArray = null;
				showStockArray = new String[count];
				int index = count;
				for (int j = beginIndexNum - 1; j >= 0 && index > 0; j--) {
					String tsj = inputTypeArray[j];
					if (inputStockInfoText.equalsIgnoreCase(tsj.substring(0,
							inputStockInfoText.length()))) {
						index--;
						showStockArray[index] = tsj;
					}
				}
				btnState = 2;
				commitStockList(mm);				
			}
		});
		/*下翻*/
		btn_downPage = (ImageButton) siView.findViewById(widget_downPage);
		btn_downPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = 0;
				// Scans forward from just after the last shown entry and stops counting at
				// showNumber, then copies those same matches in order.
				for (int j = endIndexNum + 1; j < inputTypeArray.length; j++) {
					String tsj = inputTypeArray[j];
					if (inputStockInfoText.equalsIgnoreCase(tsj.substring(0,
							inputStockInfoText.length()))) {
						count++;
						if (count == showNumber) {
							break;
						}
					}
				}
				showStockArray = null;
				showStockArray = new String[count];
				int i = 0;
				for (int j = endIndexNum + 1; j < inputTypeArray.length && i < count; j++) {
					String str = inputTypeArray[j];
					if (inputStockInfoText.equalsIgnoreCase(str.substring(0,
							inputStockInfoText.length()))) {
						showStockArray[i] = str;
						i++;
					}
				}
				btnState = 1;
				commitStockList(mm);				
			}
		});		 
		mListView = (ListView) siView.findViewById(mm.getResIdentifier("keyboardElves_text_listView", "id"));
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) { 
						// Entries are space-separated; digit mode takes the first token and pinyin
						// mode takes the last, which is the code in both formats. Setting the text
						// runs the watcher again, so a six-digit code then completes the dialog.
						String value[] = showStockArray[position].split(" ");
						String trueValue="";
						if(inputType==0){/*如果按数字输入*/
							trueValue = value[0].trim();
						}else{/*如果按拼音输入*/
							trueValue = value[value.length-1].trim();							
						}
 						Log.e("::::inputType,trueValue,value.length",String.format(":::[%s][%s][%s]",inputType,trueValue,value.length));
  						input.setText(trueValue);
 						input.invalidate();
					}

				});
		
		input.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				// Labelled so that the under-six-character branch can break past the six-digit
				// completion check.
				capture: {
					String inputCode = input.getText().toString().trim(); 
					if (StringUtils.isEmpty(inputCode)){
						mListView.setVisibility(View.INVISIBLE);                                                                                                 
						btn_upPage.setVisibility(View.INVISIBLE);
						btn_downPage.setVisibility(View.INVISIBLE);
						mListView.invalidate();
						btn_upPage.invalidate();
						btn_downPage.invalidate();
					}
					else if (inputCode.length() < 6) {
						/*判断键盘精灵是否初始化完毕*/
						if(keyboardElvesParserThreadOverTag!=1&&keyboardElves==1){
							Toast.makeText(mm.pleaseKing(), "正在下载键盘精灵数据...", Toast.LENGTH_SHORT).show();
						}
						if(keyboardElvesParserThreadOverTag==1&&keyboardElves==1){

							// All-digit input filters the code-first display list; anything else
							// filters the pinyin-first list.
							if (KUtils.isNum(inputCode)) {
								inputTypeArray=null;
								inputTypeArray = new String[keyboardElves_StockInfoShowText.length];
								inputTypeArray = keyboardElves_StockInfoShowText;
								inputType = 0;
							} else {
								inputTypeArray=null;
								inputTypeArray = new String[keyboardElves_PinyinShowText.length];
								inputTypeArray = keyboardElves_PinyinShowText;
								inputType = 1;
							}
							int count = 0;
							boolean tag = false;

							// The first pass counts matches up to showNumber; the second copies
							// those same first matches. For example a prefix with 30 matches stops
							// counting at 24 and lists 24.
							for (int i = 0; i < inputTypeArray.length; i++) {
								String ts1 = inputTypeArray[i];
								if (inputCode.equalsIgnoreCase(ts1.substring(0,
										inputCode.length()))) {
									count++;
									if (count == showNumber) {

										break;
									}
								}

							}

							if (count >= 1 && count <= showNumber) {

								int gg = 0;
								showStockArray = new String[count];
								for (int j = 0; j < inputTypeArray.length; j++) {
									String xx = inputTypeArray[j];

									if (inputCode.equalsIgnoreCase(xx.substring(
											0, inputCode.length()))) {
										showStockArray[gg] = inputTypeArray[j];
										gg++;
										tag = true;
										if (gg == showNumber) {
											break;
										}
									}
								}
							}

							// No match leaves showStockArray null, so commitStockList hides the
							// list and shows the no-data toast.
							if (tag == false) {
								showStockArray = null;
							}
							// Remember the prefix for the paging buttons and mark this as a fresh
							// search.
							inputStockInfoText = inputCode;
							btnState = 0;
							commitStockList(mm);
						}
						break capture;
					}

					// Exactly six digits counts as a complete code: the list is hidden, the code
					// is passed back under KEY_EVENT_INPUT and the dialog is cleared. Longer
					// input, or six non-digit characters, does nothing.
					if (!StringUtils.isEmpty(inputCode) && inputCode.length() == 6
							&& KUtils.isNum(inputCode)) {
						mListView.setVisibility(View.INVISIBLE);                                                                                                 
						btn_upPage.setVisibility(View.INVISIBLE);
						btn_downPage.setVisibility(View.INVISIBLE);
						mListView.invalidate();
						btn_upPage.invalidate();
						btn_downPage.invalidate();
						Bundle data = new Bundle();
						data.putString(
								KEY_EVENT_INPUT,
								inputCode);
						mm.onCallBackEventHandle(KingHelper.getDialogEventOK(),
								data);
						KingHelper.clearDialog(null, mm, dlg_id);
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) { 

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {  
			}

		});

		builder.setView(siView).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					// OK passes back the raw text whatever its length, with no check against the
					// list.
					public void onClick(DialogInterface dialog, int id) {
						Log.i("^^^^^^stockInfo", String.format(
								"^^^^^^stockInfo=[%s]", input.getText()
										.toString()));
						Bundle data = new Bundle();
						data.putString(
								KEY_EVENT_INPUT,
								input.getText()
										.toString());
						mm.onCallBackEventHandle(KingHelper.getDialogEventOK(),
								data);
						KingHelper.clearDialog(dialog, mm, dlg_id);
					}
				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Cancel reports event 21 with no data before clearing the dialog.
						mm.onCallBackEventHandle(21, null);
						KingHelper.clearDialog(dialog, mm, dlg_id);
					}
				});
		return builder;
	}
	
	/*键盘精灵信息重画*/
	public static void commitStockList(final KFMinister mm) {

		// A null or empty page hides the list and both buttons and shows a toast instead.
		if (showStockArray != null && showStockArray.length > 0) {
			arrayIndexName = null;
			arrayIndexName = new String[2];
			// Records the first and last shown entries so their positions in inputTypeArray can be
			// found below.
			arrayIndexName[indexNumBegin] = showStockArray[0];
			arrayIndexName[indexNumEnd] = showStockArray[showStockArray.length - 1];
			mListView.setVisibility(View.VISIBLE);                                                                                                 
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); // 准备要添加的数据条目
			for (int i = 0; i < showStockArray.length; i++) { // 生成要添加的数据条目
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("keyboardElvesListItemTitle", showStockArray[i]);
				listItem.add(map);
			}

			SimpleAdapter listItemAdapter = new SimpleAdapter(
					mm.pleaseKing(), listItem, mm.getResIdentifier(
							"list_items", "layout"), new String[] {
							"keyboardElvesListItemTitle" },
					new int[] {
							mm.getResIdentifier("keyboardElvesListItemTitle",
									"id")
					});
			mListView.setAdapter(listItemAdapter);   
			mListView.invalidate();
 
			// Positions are found by string equality from the start, stopping at the last entry's
			// match. A fresh search never shows the up button; down shows only if a match exists
			// after the page.
			if (btnState == 0) {  
				int gx = 0;
				for (int i = 0; i < inputTypeArray.length; i++) {
					if (arrayIndexName[indexNumBegin].equalsIgnoreCase(inputTypeArray[i])) {
						beginIndexNum = i;
					}
					if (arrayIndexName[indexNumEnd].equalsIgnoreCase(inputTypeArray[i])) {
						endIndexNum = i;
						break;
					}
				}
				for (int j = endIndexNum + 1; j < inputTypeArray.length; j++) {
					String tsj = inputTypeArray[j];
					if (inputStockInfoText.equalsIgnoreCase(tsj.substring(0,
							inputStockInfoText.length()))) {
						gx++;
						if (gx == showNumber) {
							break;
						}
					}
				}
				if (gx >= 1 && gx <= showNumber) {			
					btn_upPage.setVisibility(View.INVISIBLE);
					btn_downPage.setVisibility(View.VISIBLE);
					btn_upPage.invalidate();
					btn_downPage.invalidate();
				} else {
					btn_upPage.setVisibility(View.INVISIBLE);
					btn_downPage.setVisibility(View.INVISIBLE);
					btn_upPage.invalidate();
					btn_downPage.invalidate();
				}
			}
			 
			// After a next-page press, up is always shown and down only if more matches follow.
			if (btnState == 1) {
				int gz = 0;
				for (int i = 0; i < inputTypeArray.length; i++) {
					if (arrayIndexName[indexNumBegin].equalsIgnoreCase(inputTypeArray[i])) {
						beginIndexNum = i;
					}
					if (arrayIndexName[indexNumEnd].equalsIgnoreCase(inputTypeArray[i])) {
						endIndexNum = i;
						break;
					}
				}

				for (int j = endIndexNum + 1; j < inputTypeArray.length; j++) {
					String tsj = inputTypeArray[j];
					if (inputStockInfoText.equalsIgnoreCase(tsj.substring(0,
							inputStockInfoText.length()))) {
						tsj = inputTypeArray[j];
						gz++;
						if (gz == showNumber) {
							break;
						}
					}
				}
				if (gz >= 1 && gz <= showNumber) {
					btn_upPage.setVisibility(View.VISIBLE);
					btn_downPage.setVisibility(View.VISIBLE);
					btn_upPage.invalidate();
					btn_downPage.invalidate();
				} else {
					btn_upPage.setVisibility(View.VISIBLE);
					btn_downPage.setVisibility(View.INVISIBLE);
					btn_upPage.invalidate();
					btn_downPage.invalidate();
				}
			} 	
			// After a previous-page press, down is always shown and up only if matches exist
			// before the page.
			if (btnState == 2) { 
				int gz = 0;
				for (int i = 0; i < inputTypeArray.length; i++) {
					if (arrayIndexName[indexNumBegin].equalsIgnoreCase(inputTypeArray[i])) {
						beginIndexNum = i;
					}
					if (arrayIndexName[indexNumEnd].equalsIgnoreCase(inputTypeArray[i])) {
						endIndexNum = i;
						break;
					}
				}
				for (int j = beginIndexNum - 1; j >= 0 && gz < showNumber; j--) {
					// 前面不足一页时没有上一页
					if (inputStockInfoText.equalsIgnoreCase(inputTypeArray[j].substring(0, inputStockInfoText.length()))) {
						gz++;
					}
				}
				if (gz >= 1 && gz <= showNumber) {
					btn_upPage.setVisibility(View.VISIBLE);
					btn_downPage.setVisibility(View.VISIBLE);
					btn_upPage.invalidate();
					btn_downPage.invalidate();				
				} else {
					btn_upPage.setVisibility(View.INVISIBLE);
					btn_downPage.setVisibility(View.VISIBLE);
					btn_upPage.invalidate();
					btn_downPage.invalidate();
				} 
			} 
		} else {
 			mListView.setVisibility(View.INVISIBLE);                                                                                                 
			btn_upPage.setVisibility(View.INVISIBLE);
			btn_downPage.setVisibility(View.INVISIBLE);
			mListView.invalidate();
			btn_upPage.invalidate();
			btn_downPage.invalidate();
 			Toast.makeText(mm.pleaseKing(), "没有符合条件的数据！",
					Toast.LENGTH_SHORT).show();
		}
	}
 
	/**
	 * Looks up a string resource by name through the KFMinister's resources.
	 */
	public static String getString(KFMinister mm,String string_id) {

		final int id_res = mm.getResIdentifier(string_id, "string");
		return mm.getRes().getString(id_res);
	}

}
