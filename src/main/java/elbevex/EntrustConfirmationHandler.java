/*
 * Shows a buy or sell order for the user to confirm, sends it to the trading server and reports
 * the result. The constructor copies the order fields from the task bundle, and onBind fills the
 * screen and prepares two timer threads. onClick and onSubmit send the request, and onHandleData
 * and onHandleEvent react to the reply or to a failure. A "page" preference under "mf_system_data"
 * tracks the stage: 1 while a request is pending, 2 while waiting for reconfirmation after an
 * earlier failure, and 0 otherwise. Failure details are also kept in preferences, so a later
 * submit of a similar order, or a new instance of this screen, can react to them.
 */
package elbevex;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mf.KFMinister;
import mf.KingView;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class EntrustConfirmationHandler extends KingView implements View.OnClickListener{
	/**
	 * Message code used by both handlers; each handler acts only on messages carrying this value.
	 */
	private static final int my_key = 0x1234;
	/**
	 * Seconds left before the automatic return. It is static, so onBind resets it to 5 for each
	 * new screen.
	 */
	private static int num = 0;
	/**
	 * The tick counter and the dot string are static and are never reset in onBind, so the dot
	 * cycle carries on from any earlier instance.
	 */
	private static int num2 = 0;
	private static String suspensionpoints = "";
	/**
	 * Both arrays are indexed by modeID, so modeID must be 0 (buy, sent as "B") or 1 (sell).
	 */
	public static final String[] BSTitle = new String[] { "买入委托", "卖出委托" };
	public static final int[] BSColors = new int[] { Color.RED, 0xff00ff00 };
	TextView txt_entrust_mode;
	TextView txt_stockholder_code;
	TextView txt_stock_code;
	TextView txt_entrust_price;
	TextView txt_stock_amount;
	TextView txt_entrust_confirmation_prompt2;
	TextView txt_entrust_confirmation_prompt1;
	Button btn_entrust_confirmation_submit;
	Button btn_entrust_confirmation_back;
	LinearLayout mLinearLayoutMessage;
	TextView id_string_stock_amount;

	String submitWay = "";
	String submitHolderCode = "";
	String stkName = "";
	String submitStkCode = "";
	String submitPrice = "";
	String submitNum = "";
	int submitTypeIndex = 0;
	int modeID = 0;
	int purchasesaleDirection = 0;
	String usablenessAmount = "";
	String usablenessMoney = "";
	String wtTypeid = "";
	String submitMarketID = "";
	
	/**
	 * Set only after a 3900 reply has been shown in a dialog; event 16 navigates away only while
	 * this is true.
	 */
	boolean isSubmit = false;
	int  trade_submit_error = 0;
	
	/**
	 * Pair 1 drives the five-second return countdown and pair 2 animates the waiting dots. All
	 * four are created in onBind, so onBind must run before onClick or onHandleEvent touches them.
	 */
	private Handler myHandler1 = null; 
	private Thread myThread1 = null;
	private Handler myHandler2 = null; 
	private Thread myThread2 = null;
	/**
	 * Loop flags for the two worker threads. Once cleared they are never set back to true, so a
	 * stopped worker cannot be resumed in this instance.
	 */
	boolean runflag = true;
	boolean runflag2 = true;
	
	public boolean isPortrait = true;

	/**
	 * Reads every order field from the task bundle. The keys must match those the calling screen
	 * stored, or the Bundle getters return null or 0.
	 */
	public EntrustConfirmationHandler(KFMinister.KToken token) {
		super(token);
		modeID           = token.task.getInt("modeID");
		stkName          = token.task.getString("stkName");
		wtTypeid         = token.task.getString("wtTypeid");
		submitMarketID   = token.task.getString("submitMarketID");
		submitHolderCode = token.task.getString("submitHolderCode");
		submitTypeIndex  = token.task.getInt("submitTypeIndex");
		submitWay        = token.task.getString("submitWay");
		submitStkCode    = token.task.getString("submitStkCode");
		submitPrice      = token.task.getString("submitPrice");
		submitNum        = token.task.getString("submitNum");
		purchasesaleDirection = token.task.getInt("purchasesaleDirection");
		usablenessAmount = token.task.getString("usablenessAmount");
		usablenessMoney  = token.task.getString("usablenessMoney");

		Log.w("::::::EntrustConfirmationHandler", String.format("::::[%s]", "true"));
	}

	/**
	 * Synchronized together with getRunflag1, so the worker thread sees the cleared flag on its
	 * next loop check.
	 */
	public synchronized void stopThread1() {
		runflag = false;
	}

	public synchronized boolean getRunflag1() {
		return runflag;
	}

	public boolean getRunflag2() {
		return runflag2;
	}

	public void stopThread2() {
	    runflag2 = false;
	}
	
	
	@Override
	public void onBind() {
		Log.w("::::::onBind", String.format("::::[%s]", "onBind"));
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Log.w("::::::isPortrait1", String.format("::::[%s]", isPortrait));
		
		// The title prefix and colour both come from the BSTitle and BSColors entries at index
		// modeID.
		mm.setTitle(BSTitle[modeID] + "-" + stkName, BSColors[modeID]);
		
		
		txt_entrust_mode                    = (TextView) mm.findWidget(getID("txt_entrust_mode"));
		txt_stockholder_code                = (TextView) mm.findWidget(getID("txt_stockholder_code"));
		txt_stock_code                      = (TextView) mm.findWidget(getID("txt_stock_code"));
		txt_entrust_price                   = (TextView) mm.findWidget(getID("txt_entrust_price"));
		txt_stock_amount                    = (TextView) mm.findWidget(getID("txt_stock_amount"));
		txt_entrust_confirmation_prompt1    = (TextView) mm.findWidget(getID("txt_entrust_confirmation_prompt1"));
		txt_entrust_confirmation_prompt2    = (TextView) mm.findWidget(getID("txt_entrust_confirmation_prompt2"));
		btn_entrust_confirmation_submit     = (Button) mm.findWidget(getID("btn_entrust_confirmation_submit"));
		btn_entrust_confirmation_back       = (Button) mm.findWidget(getID("btn_entrust_confirmation_back"));
		mLinearLayoutMessage                = (LinearLayout) mm.findWidget(getID("linearLayoutMessage"));
		id_string_stock_amount                = (TextView) mm.findWidget(getID("id_string_stock_amount"));

		txt_entrust_mode.setText(submitWay);
		txt_stockholder_code.setText(submitHolderCode);
		txt_stock_code.setText(submitStkCode);
		txt_entrust_price.setText(submitPrice);
		txt_stock_amount.setText(submitNum);

		// The quantity label depends on direction: modeID 0 uses the buy wording and any other
		// value uses the sell wording.
		if (modeID == 0){
			id_string_stock_amount.setText(getString("string_buy_stock_amount"));
		}else{
			id_string_stock_amount.setText(getString("string_sale_stock_amount"));
		}
		
		id_string_stock_amount.invalidate();
		
		
		// A non-empty value other than "0" is a failure message saved by an earlier attempt. It is
		// shown in place of the normal prompt and the submit button is hidden, so only Back
		// remains.
		String  error_message = (String)mm.getPreference("mf_system_data", "txt_entrust_confirmation_prompt2", 2);
		if (error_message.equalsIgnoreCase("0") || "".equalsIgnoreCase(error_message)){
			mLinearLayoutMessage.setVisibility(View.GONE);
			txt_entrust_confirmation_prompt1.setVisibility(View.VISIBLE);

			txt_entrust_confirmation_prompt1.setText(getString("string_entrust_confirmation_prompt1"));
			txt_entrust_confirmation_prompt2.setText("");	
			
			btn_entrust_confirmation_submit.setVisibility(View.VISIBLE);
		}else{
			mLinearLayoutMessage.setVisibility(View.VISIBLE);
			txt_entrust_confirmation_prompt1.setVisibility(View.GONE);
			txt_entrust_confirmation_prompt2.setVisibility(View.VISIBLE);
			txt_entrust_confirmation_prompt2.setText(error_message);
			txt_entrust_confirmation_prompt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			txt_entrust_confirmation_prompt2.setTextColor(Color.YELLOW);	
			
			btn_entrust_confirmation_submit.setVisibility(View.GONE);
		}
		
		btn_entrust_confirmation_back.setVisibility(View.VISIBLE);
      		
        btn_entrust_confirmation_submit.setOnClickListener(this);         
        btn_entrust_confirmation_back.setOnClickListener(this);

		txt_entrust_mode.invalidate();
		txt_stockholder_code.invalidate();
		txt_stock_code.invalidate();
		txt_entrust_price.invalidate();
		txt_stock_amount.invalidate();
		txt_entrust_confirmation_prompt1.invalidate();
		txt_entrust_confirmation_prompt2.invalidate();
		mLinearLayoutMessage.invalidate();
		btn_entrust_confirmation_submit.invalidate();
		btn_entrust_confirmation_back.invalidate();
		
		            

		// Five one-second ticks make the prompt count 4, 3, 2, 1, 0. At 0 the screen leaves, about
		// five seconds after myThread1 starts.
		num = 5;
		myHandler1 = new Handler() {
            public void handleMessage(Message msg) 
            {
                switch (msg.what) 
                {
                  case my_key:
                        
						num--;
						if (num >= 0) {
							try {
								mLinearLayoutMessage.setVisibility(View.VISIBLE);
								mLinearLayoutMessage.setBackgroundColor(mm.getResIdentifier("color_entrust_mode_bg", "color"));
								mLinearLayoutMessage.invalidate();
								txt_entrust_confirmation_prompt2.setText(getString("string_entrust_confirmation_prompt3") + num + "秒后将自动返回.");

								txt_entrust_confirmation_prompt2.setTextColor(Color.YELLOW);
								txt_entrust_confirmation_prompt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
								txt_entrust_confirmation_prompt2.invalidate();
							} catch (Exception e) {
								num = 0;
							}
							
							/*
							 * 以下为5秒后执行的语句
							 */
							if (num==0){ //返回委托页面或交易登录页面
								// Returns to the entrust screen in the same direction while the
								// trade session is logged in, otherwise to the trade login screen.
								if(Sys.getTradeLoginStatus()){
									mm.send(getString("class_trd_entrust"),null,modeID);	
								}
								else{
									mm.send(mm.getResIdentifier("class_trd_login", "string"));
								}
								// The ticker is stopped before closing so no further countdown
								// messages act on the closed screen.
								stopThread1();
								mm.close();
							}
						}
					break;
                }
                
                super.handleMessage(msg);
            };
        };
        
        myHandler2 = new Handler() {
            public void handleMessage(Message msg) 
            {
                switch (msg.what) 
                {
                  case my_key:
                        
						num2++;
						// After a reset the text holds one dot and gains one every 400 ms up to
						// six dots, then drops back to one.
						if (num2 >= 6) {
							num2 = 0;
							suspensionpoints = ".";
						} else {
							suspensionpoints = suspensionpoints + ".";

						}
						txt_entrust_confirmation_prompt1.setText(getString("string_entrust_confirmation_prompt2") + suspensionpoints);
						txt_entrust_confirmation_prompt1.invalidate();
					break;
                    
                }
                
                super.handleMessage(msg);
            };
        };
        
        
        // Only created here. It is started when a reply or a Back press ends a pending request.
        myThread1 = new Thread(new Thread() {
            
            @Override
            public void run() {
                try {
                    
                    // Each loop sleeps one second and then posts one tick to myHandler1 on the
                    // main thread. An interrupt ends the loop through the catch.
                    while (getRunflag1()) {

                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = my_key;
                        myHandler1.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        
        
        // Started when the user submits, and stopped whenever a reply, a failure or navigation
        // ends the wait.
        myThread2 = new Thread(new Thread() {
            
            @Override
            public void run() {
                try {
                    
                    while (getRunflag2()) {

                        Thread.sleep(400);
                        Message msg = new Message();
                        msg.what = my_key;
                        myHandler2.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		
	}

	@Override
	public void onClick(View v) {
		// "page" is read as an Integer (type 1), while the failure record below is read as strings
		// (type 2).
		int pages = ((Integer) mm.getPreference("mf_system_data", "page", 1)).intValue();
		if (v.getId() == getID("btn_entrust_confirmation_submit")) {
			//判断是否为当前界面的再次提交
			if (pages==0){
				
				// Starts the waiting dots at once; the submit button is hidden so the order cannot
				// be sent twice from this press.
				myThread2.start();

				txt_entrust_confirmation_prompt1.setText(getString("string_entrust_confirmation_prompt2"));
				txt_entrust_confirmation_prompt1.invalidate();
				btn_entrust_confirmation_submit.setVisibility(View.GONE);
				btn_entrust_confirmation_submit.invalidate();
				
					//上一次提交出现异常时，先提示，需再次确认后才能提交
				String  old_trade_submit_error = (String)mm.getPreference("mf_system_data", "trade_submit_error", 2);
				String  old_usablenessAmount   = (String)mm.getPreference("mf_system_data", "usablenessAmount", 2);
				String  old_usablenessMoney    = (String)mm.getPreference("mf_system_data", "usablenessMoney", 2);
				String  old_submitStkCode      = (String)mm.getPreference("mf_system_data", "submitStkCode", 2);
				String  old_modeID             = (String)mm.getPreference("mf_system_data", "modeID", 2);
				// The comparison below runs only when a failure record with non-blank values
				// exists; otherwise the order is sent straight away.
				if (old_trade_submit_error.trim().length()>0
					&&old_usablenessAmount.trim().length()>0
					&&old_usablenessMoney.trim().length()>0
					&&old_submitStkCode.trim().length()>0
					&&old_modeID.trim().length()>=0
					){
					
					
					// Sends at once unless the record is flagged "1" for the same stock and
					// direction, with both usable amount and usable money different from the
					// current values. Only that case asks for a second confirmation.
					if (!old_trade_submit_error.equalsIgnoreCase("1")
						||old_usablenessAmount.equalsIgnoreCase(usablenessAmount)
						||old_usablenessMoney.equalsIgnoreCase(usablenessMoney)
						||!old_submitStkCode.equalsIgnoreCase(submitStkCode)
						||!old_modeID.equalsIgnoreCase(""+modeID)
						){
						pages = 1;
						
						mm.setPreference("mf_system_data", "page", pages);
						onSubmit();
					}else{
						// In stage 2 the next submit press skips these checks and sends.
						pages = 2;
						
						mm.setPreference("mf_system_data", "page", pages);
						
						mLinearLayoutMessage.setVisibility(View.VISIBLE);
						
							txt_entrust_confirmation_prompt2.setText(getString("string_entrust_confirmation_prompt4"));
				
						
						txt_entrust_confirmation_prompt2.setTextColor(Color.YELLOW);
						txt_entrust_confirmation_prompt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						txt_entrust_confirmation_prompt2.invalidate();
						
						
						btn_entrust_confirmation_submit.setVisibility(View.VISIBLE);
						btn_entrust_confirmation_submit.invalidate();
						btn_entrust_confirmation_back.setVisibility(View.VISIBLE);
						btn_entrust_confirmation_back.invalidate();
						
						
						// Storing the warning makes onBind show it and hide submit if this screen
						// is opened again.
						mm.setPreference("mf_system_data", "txt_entrust_confirmation_prompt2", getString("string_entrust_confirmation_prompt4"));

						stopThread2();
						txt_entrust_confirmation_prompt1.setText("");
						txt_entrust_confirmation_prompt1.invalidate();

						// The flag is set back to "0" so the warning appears once per failure; the
						// current values replace the old record.
						mm.setPreference("mf_system_data", "trade_submit_error", "0");						
						mm.setPreference("mf_system_data", "usablenessAmount", usablenessAmount);
						mm.setPreference("mf_system_data", "usablenessMoney", usablenessMoney);
						mm.setPreference("mf_system_data", "submitStkCode", submitStkCode);
						mm.setPreference("mf_system_data", "modeID", ""+modeID);


					}
				}else{
					pages = 1;
					mm.setPreference("mf_system_data", "page", pages);
					onSubmit();
				}


			}else if (pages == 2){
				// A Thread can be started only once. After the first press already started it,
				// calling start again would throw IllegalThreadStateException, so the state is
				// checked first.
				if (myThread2.getState() == Thread.State.NEW) {
					myThread2.start();
				}
				
				pages = 1;
				mm.setPreference("mf_system_data", "page", pages);
				onSubmit();
				
			}
		} else if (v.getId() == getID("btn_entrust_confirmation_back")) {
			// With no request pending, Back leaves for the entrust screen, or for login if the
			// trade session has ended, and stops both workers.
			if (pages == 0||pages == 2){
				mm.setPreference("mf_system_data", "page", pages);
				if(Sys.getTradeLoginStatus()){
					mm.send(getString("class_trd_entrust"),null,modeID);	
				}
				else{
					mm.send(mm.getResIdentifier("class_trd_login", "string"));
				}
				stopThread1();
				stopThread2();
				mm.close();
			}else if(pages == 1){
				// While a request is pending, Back does not leave. It drops the stage to 0 and
				// starts the countdown, so the screen returns by itself about five seconds later.
				btn_entrust_confirmation_submit.setVisibility(View.GONE);
				btn_entrust_confirmation_submit.invalidate();
				btn_entrust_confirmation_back.setVisibility(View.VISIBLE);
				btn_entrust_confirmation_back.invalidate();
				pages = 0;
				
				mm.setPreference("mf_system_data", "page", pages);

				myThread1.start();
				stopThread2();
				txt_entrust_confirmation_prompt1.setText("");
				txt_entrust_confirmation_prompt1.invalidate();
			}
		}
	}

	/**
	 * Builds and sends one order request. Type index 0 sends the seven core fields followed by
	 * trade mark, department and customer IDs as request 3900. Any other type packs thirteen
	 * fields, including wtTypeid and the trade account, into one array as request 7971.
	 */
	public void onSubmit() {
		Request.requestRegister(mm,8);
		if (submitTypeIndex == 0) { // 限价委托
		Request.addArray(new String[] { submitMarketID,
										submitHolderCode, 
										Sys.tradePassword, 
										(modeID == 0 ? "B":"S"),
										submitStkCode,
										submitNum,
										submitPrice
		}, 0, false);
		Request.addString(null, true);
		Request.addString(Sys.tradeMark, false);
		Request.addString(Sys.deptID, false);
		Request.addString(Sys.customerID, false);
		
		Request.setRequestID(3900);
		Request.packDES((short) 2, (short) 3900);
		} else { // 其他委托类型
		Request.addArray(new String[] { submitMarketID,
										submitHolderCode, 
										Sys.tradePassword, 
										(modeID == 0 ? "B":"S"),
										submitStkCode,
										null,
										submitNum,
										wtTypeid,
										"",
										Sys.tradeMark,
										Sys.deptID,
										Sys.customerID,
										Sys.tradeAccount
		}, 256, false);
		Request.setCmd(1);
		Request.setRequestID(7971);
		Request.packDES((short) 2, (short) 7971);
		}

		// Sends the request assembled above; the reply arrives later through onHandleData or
		// onHandleEvent.
		Request.startNetWork();

	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		
		Log.w("::::onHandleEvent eventID", String.format("::::[%s]", eventID));

		// Re-read on every event because onClick, onHandleData and the branches below all change
		// it.
		int pages = ((Integer) mm.getPreference("mf_system_data", "page", 1)).intValue();
		// For events 1000 and 14 the action depends on the stage: a pending request starts the
		// countdown, and stages 0 and 2 leave at once.
		if (eventID == 1000 | eventID == 14) {

			if (pages == 1) {
				btn_entrust_confirmation_submit.setVisibility(View.GONE);
				btn_entrust_confirmation_submit.invalidate();
				btn_entrust_confirmation_back.setVisibility(View.VISIBLE);
				btn_entrust_confirmation_back.invalidate();
				pages = 0; 
				
				mm.setPreference("mf_system_data", "page", pages);

				myThread1.start();
				stopThread2();
				txt_entrust_confirmation_prompt1.setText("");
				txt_entrust_confirmation_prompt1.invalidate();
			}else if(pages == 0||pages == 2){
				mm.setPreference("mf_system_data", "page", pages);

				stopThread1();
				stopThread2();
				if(Sys.getTradeLoginStatus()){
					mm.send(getString("class_trd_entrust"),null,modeID);	
				}
				else{
					mm.send(mm.getResIdentifier("class_trd_login", "string"));
				}
				mm.close();
			}
		} else if (eventID == 16) {
			
			// Acts only after onHandleData has shown a 3900 reply; before that the event is
			// ignored.
			if (isSubmit) {
				isSubmit = false;
				mm.setPreference("mf_system_data", "page", pages);
				
				if(Sys.getTradeLoginStatus()){
					mm.send(getString("class_trd_entrust"),null,modeID);	
				}
				else{
					mm.send(mm.getResIdentifier("class_trd_login", "string"));
				}
				stopThread1();
				stopThread2();
				mm.close();
			}

		} else if (eventID == 31 || eventID == 33 || eventID == 11||eventID == 555) {

			// Failure events: the dots stop, the message is shown, and the stage returns to 0 with
			// only Back available.
			stopThread2();
			
			txt_entrust_confirmation_prompt1.setText("");
			txt_entrust_confirmation_prompt1.invalidate();
		

			
			String msg ;
			if(eventID != 33 && eventID != 555 ){
				msg = data.getString("msg");
				Log.w("::::!StringUtils.isEmpty(msg),msg.equalsIgnoreCase('Socket is not connected').msg.indexOf('http://')!=-1", String.format("::::[%s][%s][%s]", !StringUtils.isEmpty(msg),"Socket is not connected".equalsIgnoreCase(msg),msg != null && msg.indexOf("http://")!=-1));
				if (StringUtils.isEmpty(msg)){
					msg = getString("string_entrust_confirmation_prompt5");
		
				}
				else if(msg.equalsIgnoreCase("Socket is not connected")||msg.indexOf("http://")!=-1){
					msg = getString("string_entrust_confirmation_prompt5");
		
				}

			}else{
				// Events 33 and 555 always use prompt5 and record the failure with flag "1" and
				// the current values, which the next submit compares against.
				msg = getString("string_entrust_confirmation_prompt5");
				mm.setPreference("mf_system_data", "trade_submit_error", "1");
				mm.setPreference("mf_system_data", "usablenessAmount", usablenessAmount);
				mm.setPreference("mf_system_data", "usablenessMoney", usablenessMoney);
				mm.setPreference("mf_system_data", "submitStkCode", submitStkCode);
				mm.setPreference("mf_system_data", "modeID", ""+modeID);
			}
			
			
			mLinearLayoutMessage.setVisibility(View.VISIBLE);

			
			
			txt_entrust_confirmation_prompt2.setText(msg);
			txt_entrust_confirmation_prompt2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

			txt_entrust_confirmation_prompt2.setTextColor(Color.YELLOW);
			txt_entrust_confirmation_prompt2.invalidate();
			
			// Saved so a reopened screen shows the same message and hides submit.
			mm.setPreference("mf_system_data", "txt_entrust_confirmation_prompt2", msg);

			
			btn_entrust_confirmation_submit.setVisibility(View.GONE);
			btn_entrust_confirmation_submit.invalidate();
			btn_entrust_confirmation_back.setVisibility(View.VISIBLE);
			btn_entrust_confirmation_back.invalidate();

			pages = 0;
			mm.setPreference("mf_system_data", "page", pages);

		}else if(eventID == 23){ //登出
			// On logout, returns home when the current page is a trade page; otherwise the trade
			// login marker is reset through Sys.
			Sys.loginOut();
			if(mm.nowPageisTradePage()){
				mm.home();
			}
			else{
				Sys.setTradeFalseLogo2(mm);
			}
		}
		
	}
	
	/**
	 * Replaces each "\r\n" with "\n", but only when the text contains a "\n" at all. msg must not
	 * be null.
	 */
	private String replaceNewline(String msg){
		  String newMSG=null;
	      if ((msg.indexOf("\n"))!=-1)
	      {
		      newMSG=msg.replaceAll("\r\n", "\n");
	      }
	      else
	      {
	    	  newMSG=msg;
	      }
	      return newMSG;
	}

	@Override
	public void onHandleData(RequestInfo info) {
		// Only replies to request 3900 are parsed here.
		if (info.requestID == 3900) {
			byte[] data = info.revData;

			int pos = 0;
			// The result is discarded and pos stays 0, so the loop below reads from the start of
			// the data.
			KUtils.bytes2StringZlen(data, pos);

			String[] wtInfo = new String[4];
			for (int i = 0; i < 4; i++) {
				int len;
				// Fields 0 to 2 are read with the zero-terminated readers. Field 3 uses the other
				// length reader, and pos moves one byte past its length.
				if (i == 3) {
					len = KUtils.bytes2Stringlen(data, pos);
					wtInfo[i] = KUtils.bytes2String(data, pos, len);
					pos += 1;
				} else {
					len = KUtils.bytes2StringZlen(data, pos);
					wtInfo[i] = KUtils.bytes2StringZ(data, pos, len);
				}
				pos += len;
			}
			// The fourth field is the server's message; when it is null or empty a fixed submitted
			// notice is shown instead.
			String msg = wtInfo[3];
			if ((msg!= null)&&(msg.length() > 0)){
				msg = wtInfo[3];	
			}else{
				msg = "委托已提交。";
			}

				stopThread2();
				txt_entrust_confirmation_prompt1.setText("");
				txt_entrust_confirmation_prompt1.invalidate();
			// Back to stage 0, so later events treat the request as finished.
			mm.setPreference("mf_system_data","page", 0);

			// Lets event 16 navigate away once the dialog has been shown.
			isSubmit = true;
			
    		mm.showDialog(msg);
		}

	}

	@Override
	public void onRefreshUI() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
 
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public int getUIType() {
		return 2555905;
	}

    @Override
    public int getUID() {
        // The layout is looked up by resource name at runtime.
        return mm.getResIdentifier("entrust_confirmation", "layout");
    }
	
	
}
