/*
 * Drives the trade login screen, keeping its state in static Sys fields and in the redirection
 * value taken from the token's "go" entry. onBind fills the account spinner, restores saved fields
 * through init, and requests the department list (request 6) when Sys.cpList is null. A click
 * checks the verification code, then loginTrade sends request 2905. onHandleData routes replies by
 * request ID: 6 to handleQSLB, 2905 to handleLogin, 7909/4500 to handleBankInfo and 17 to
 * handleBindAccount. After a successful login, mode 41 asks to bind an account; otherwise save,
 * Sys.loginIn and go() run, and go() opens a screen chosen by redirection.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Array;

import mf.KFMinister;
import mf.KingHandler;

import network.KCodeEngine;
import network.Request;
import network.RequestInfo;
import network.Response;

import telvitix.KDSRequest;
import telvitix.KDSResponse;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KTrdLoginHandler extends KingHandler
	implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	public KTrdLoginHandler(KFMinister.KToken token) {
		super(token);
		// redirection selects where go() leads after login; 41 and 42 also switch the screen into
		// its binding variants in onBind, init and onHandleEvent.
		setRedirection(token.task.getInt("go"));
	}

	/**
	 * Builds a new handler for each call; nothing is cached.
	 */
	public static KTrdLoginHandler getKingPeople(KFMinister.KToken token) {
		return (new KTrdLoginHandler(token));
	}

	public void loginTrade() {
		
		TextView valicode = (TextView) mm.findWidget(this.getID("text_valicode"));
		EditText codeValue = (EditText) mm.findWidget(this.getID("edit_valicode"));
		// The typed code must equal KUtils.validateCode exactly. On a mismatch a fresh code is
		// generated and shown, and no request is sent.
		if (!(codeValue.getText().toString()).equals(KUtils.validateCode)) {
			codeValue.setText("");
			KUtils.codeGenerator();
			valicode.setText("["+KUtils.validateCode+"]");
			mm.showMessage("请输入正确的验证码!");
		} else {
		
		EditText account = (EditText) mm.findWidget(this.getID("edit_account"));
		EditText password = (EditText) mm.findWidget(this.getID("edit_psw"));
		// 登录交易
		int accountIndex = spinnerAccount.getSelectedItemPosition();
		String sKHBSLX = accountIDs[accountIndex];
//		accountType为Z是实名帐户
		Sys.accountType="Z";
		
		
		
		Sys.iactAccountType=sKHBSLX;
		
		
		
		String sKHBS = account.getText().toString();
		// In mode 42 init fills the field with a masked string, so the account is taken from
		// Sys.bindAccount instead.
		if (redirection==42){
			sKHBS=Sys.bindAccount;
		}
		String sJYMM = password.getText().toString();
		// The password stays in Sys.tradePassword; go() case 4 sends it again in the bank queries.
		Sys.tradePassword = sJYMM;
		String sMode = "2";
		String sWLDZ = Sys.tradeMark;
        Spinner spDept = (Spinner) mm.findWidget(this.getID("Spinner_dept"));
        int deptIndex = spDept.getSelectedItemPosition();
		// 实名帐户，需要补全
		if (("Z".equals(sKHBSLX))&&(Sys.detpList!=null)) {
			int len = sKHBS.length();
			int srclen = Sys.detpList[2][deptIndex].length();
			if (len < srclen) {
				String city = Sys.detpList[2][deptIndex].substring(0, srclen - len);
				sKHBS = city + sKHBS;
			}
		}

		/* 交易登陆 */
		Request.requestRegister(mm, 8);
		// Order matters: register, set the ID, add a 16-byte copy of the engine key, add the seven
		// strings, pack with the same ID 2905, then start. The reply reaches onHandleData case
		// 2905.
		Request.setRequestID(2905);
		Log.i("sKHBSLX::", String.format("%s", sKHBSLX));
		String[] reqBody = { sKHBSLX, sKHBS, sJYMM, sMode, sWLDZ,
				Sys.deptID, Sys.customerID };
		byte[] szEncryptKey = new byte[16];
		System.arraycopy(KCodeEngine.getEncryptKey(), 0, szEncryptKey, 0, 16);
		Request.addBuffer(szEncryptKey);
		Request.addArray(reqBody, 0, false);
		Request.packDES((short) 2, (short) 2905);
		Request.startNetWork();

		}
	}	// loginTrade()

	// 交易登陆
	public void handleLogin(byte[] data) {
		// Reply layout is a 2-byte record count, then count1 records of 11 fields. Fields 1, 3, 7
		// and 10 are read with bytes2Stringlen and advance len+1; the rest use bytes2StringZlen
		// and advance len. A count of zero stores nothing and navigates nowhere.
		int pos = 0;
		int count1 = 0;

		// count
		count1 = KUtils.bytes2Short(data, pos);
		pos += 2;

		if (count1 > 0) {
			// 得到行数和列数
			int[] dims = new int[] {3,count1 };
			String[][] tradeInfo = (String[][]) Array.newInstance(String.class, dims);
			String zjzh = null;
			String khzh = null;
			String cardType = null;
			String[] sFZDM = new String[count1];
			
			for (int j = 0; j < count1; j++) {
				for (int i = 0; i < 11; i++) {
					int len;
					if (i == 1 || i == 3 || i == 7 || i == 10) {

						len = KUtils.bytes2Stringlen(data, pos);
						// 证券代码和市场代码的处理
						if (i == 1) {
							tradeInfo[1][j] = KUtils.bytes2String(data, pos, len);
						} else if (j == 0 && i == 10) {
							KUtils.bytes2String(data, pos, len);
						}

						pos += len + 1;
					} else {
						len = KUtils.bytes2StringZlen(data, pos);
						// 证券代码和市场代码的处理
						if (i == 0) {
								tradeInfo[2][j] = KUtils.bytes2StringZ(data, pos, len);
						} else if (i == 2 ) {
								tradeInfo[0][j] = KUtils.bytes2StringZ(data, pos, len);
								// Field 1 is read before field 2 within a record, so row 1 is
								// complete here; for example "AB" and "123" give "AB 123".
								tradeInfo[1][j] = tradeInfo[1][j]+" "+  tradeInfo[0][j];
						} else if (j == 0 && i == 4) {
							// 交易帐号
							zjzh = KUtils.bytes2StringZ(data, pos, len);
						} else if (j == 0 && i == 6) {
							// 客户账号
							khzh = KUtils.bytes2StringZ(data, pos, len);
							Sys.khAccount = khzh;
						} else if (j == 0 && i == 9) {
							cardType = KUtils.bytes2StringZ(data, pos, len);
						} else if (i == 8) {
							// 营业部编号
							sFZDM[j] = KUtils.bytes2StringZ(data, pos, len);
							Sys.deptID = sFZDM[j];
						}

						pos += len;
					}
				}
			}

			// 存储交易品种信息
			Sys.stockExchangeCodes = tradeInfo[2];

			// 存储股东名称
			Sys.stockholderNames = tradeInfo[1];
			Sys.stockholderCodes = tradeInfo[0];

			// cardType is parsed only when KUtils.isNum accepts it; otherwise KTool.cardClass
			// keeps its earlier value.
			if (cardType != null && KUtils.isNum(cardType)) {
				KTool.cardClass = Integer.parseInt(cardType);
			}

			// A missing or empty field 6 falls back to field 4, so customerID and tradeAccount can
			// be equal.
			if (khzh == null || khzh.length() == 0) {
				khzh = zjzh;
			}
			Sys.customerID = khzh;
			Sys.tradeAccount = zjzh;

			// 登陆成功，保存登陆时间
			Sys.updateLastTradeTime();
            // 判断是否需要跳转到绑定界面
            if (redirection==41){
            	// In mode 41 the successful login leads to a bind request (reply 17) instead of
            	// saving and leaving.
            	reqBindAccount();
            }else{
				save();
            	Sys.loginIn();
				go();
            }
			
		}
	}
	
	
	/**
	 * Parses reply 6 in two parts, each led by a 2-byte count. The first part holds 4-field
	 * records; field 1 takes the len+1 form and the others the terminated form, stored as
	 * Sys.cpList[field][record]. The second part holds 5-field department records, of which fields
	 * 3, 1 and 4 are kept.
	 */
	private void handleQSLB(byte[] data) {
		// 解析出资讯模块的列表
		int pos = 0;
		// 得到资讯列表
		short count1 = KUtils.bytes2Short(data, pos);
		pos = pos + 2;

		int[] dims = new int[] { 4,count1 };
		String[][] cpList =(String[][]) Array
				.newInstance(String.class, dims);
		for (int i = 0; i < count1; i++) {
			for (int j = 0; j < 4; j++) {
				int len;
				if (j == 1) {
					len = KUtils.bytes2Stringlen(data, pos);
					cpList[j][i] = KUtils.bytes2String(data, pos, len);
					pos += (len + 1);
				} else {
					len = KUtils.bytes2StringZlen(data, pos);
					cpList[j][i] = KUtils.bytes2StringZ(data, pos, len);
					pos += (len);
				}
			}
		}
		// Once Sys.cpList is non-null, onBind no longer sends request 6.
		Sys.cpList = cpList;

		// 获取营业部列表
		int count = KUtils.bytes2Short(data, pos);
		pos += 2;
		if (count > 0) {
			// Department rows: [0] field 3 is shown in the spinner, [1] field 1 becomes Sys.deptID
			// on selection, and [2] field 4 is the account prefix used in loginTrade. When count
			// is zero, Sys.detpList and the spinner stay as they were.
			int[] dims2 = new int[] {3,count };
			String[][] detpList = (String[][])Array.newInstance(String.class, dims2);
			for (int j = 0; j < count; j++) {
				for (int i = 0; i < 5; i++) {
					int len;
					if (i == 2 || i == 3) {
						len = KUtils.bytes2Stringlen(data, pos);
						if (i == 3) {
							detpList[0][j] = KUtils.bytes2String(data, pos, len);
						}
						pos += (len + 1);
					} else {
						len = KUtils.bytes2StringZlen(data, pos);
						if (i == 1) {
							detpList[1][j] = KUtils.bytes2StringZ(data, pos, len);
						} else if (i == 4) {
								detpList[2][j] = KUtils.bytes2StringZ(data, pos, len);
						}
						pos += (len);
					}
				}
			}
			Sys.detpList = detpList;
			setDeptList(detpList[0], 0);
		}
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 61) {
			String message = "网速较慢,连接已超时！";
			mm.showDialog(message);
		} 
        else if (eventID==373) { 
  				// Opens the site preference page with "go" set to "tradelogin".
  				Bundle b=mm.getDefaultExtras(mm.getResIdentifier("class_site_preference", "string"));
  				b.putString("go", "tradelogin");
  				mm.send(b);
    		}	
		else if (eventID == 14) {
			mm.close();
		} else if (eventID == 1000) {
			mm.close();
        } else if (eventID==23) { //强制登出
        	Sys.loginOut();
    		// After logout, a trade page goes home; any other page calls Sys.setTradeFalseLogo2
    		// instead.
    		if (mm.nowPageisTradePage()) {
    			mm.home();
			} else{
    			Sys.setTradeFalseLogo2(mm);
    		}
        } else if (eventID==25) {
			// Event 25 is the "yes" of the bind dialog; mode 41 closes and reopens this login
			// class with go=42.
			if (redirection==41){
				mm.close();
        		Bundle extras=mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
        		extras.putInt("go", 42);
        		mm.send(extras);
        	}
        } else if (eventID==26 ||(eventID==16)){ // 取消
        	// Events 26 and 16 close the screen only in mode 41; in other modes they do nothing.
        	if (redirection==41){
				mm.close();
        	}
        } 
	}

	/**
	 * A null tips array leaves the spinner and space_dept untouched. Registering this handler
	 * makes later department picks update Sys.deptID in onItemSelected.
	 */
	public void setDeptList(String tips[], int seclec) {
		if (tips != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm
					.pleaseKing(), android.R.layout.simple_spinner_item, tips);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			Spinner spinner = (Spinner) mm
					.findWidget(this.getID("Spinner_dept"));
			spinner.setAdapter(adapter);
			spinner.setSelection(seclec);
			spinner.setOnItemSelectedListener(this);

			View spaceview = mm.findWidget(this.getID("space_dept"));
			spaceview.setVisibility(View.VISIBLE);
		}

	}
//	***********************************************
//  交易绑定
//  ***********************************************
	protected void reqBindAccount(){
		
		// The reply arrives as request 17 and is handled by handleBindAccount.
		KDSRequest.reqBindAccount(mm);
		
	}
	
	protected void handleBindAccount(RequestInfo info){
		String[] result = KDSResponse.handleBindAccount(info);		
		// An empty message is replaced by the failure text. A status of "1" shows a yes/no dialog
		// that raises events 25 or 26; any other status shows a plain dialog.
		if (StringUtils.isEmpty(result[1])){
			result[1] = "绑定失败!";	
		}
			if(result[0].equals("1")){
				mm.showYesNoDialog("温馨提示", result[1], "确定", "返回", 25, 26);
			}else{
				mm.showDialog(result[1], false);
				}
	}

	private int redirection = 0;

	public void setRedirection(int int1) {
		this.redirection = int1;
	}

	/**
	 * Most cases open the target and then close this screen. Case 4 without bank info instead
	 * sends a query and waits for handleBankInfo, case 25 leaves the screen open, and unlisted
	 * values do nothing.
	 */
	public void go() {

		switch (redirection) {
		case 0:
			KTool.showList(
					this.getString("title_trade"), 
					null,
					null, 
					null,
					null, 
					5,
					mm);
			mm.close();
			break;
		case 1:
		case 2: {
			String code = this.getToken().task.getString("code");
			// Redirection 1 or 2 is passed on as 0 or 1.
			mm.send(mm.getResIdentifier("class_trd_entrust","string"), code, this.redirection - 1);
			mm.close();
		}
			break;
		case 3:// 资金股份
		{
			String title = this.getString("title_fund");
			KTool.showList(title,null,null,null,null, 6,mm);
			mm.close();
		}
			break;
		case 4: // 转账
		{
			
			if (Sys.bankInfo==null){
				// The dimen resource picks the query: 0 sends 7909 with four fields, and anything
				// else sends 4500 with two. Both replies go to handleBankInfo.
				int status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
				Request.requestRegister(mm, 8);
				if (status==0){
					Request.setRequestID(7909);// 查询绑定银行
					Request.setCmd(1);
					String[] reqBody=new String[]{Sys.tradeAccount, Sys.tradePassword, Sys.deptID, Sys.customerID};
					Request.addArray(reqBody,0,false);
					Request.packDES((short)2, (short)7909);
				}else{
					Request.setRequestID(4500);// 查询绑定银行
					String[] reqBody=new String[]{Sys.tradeAccount, Sys.tradePassword};
					Request.addArray(reqBody,0,false);				
					Request.packDES((short)2, (short)4500);
				}
				Request.startNetWorkBg();
				// 显示进度条
				mm.showProgressDialog("正在获取银行信息...请稍候!");
				
			}else{
				String title_transfer = this.getString("title_transfer");
				KTool.showList(title_transfer,null,null,null,null,8,mm);
				mm.close();
			}
		}
			break;
		case 5: {
			mm.send(this.getString("class_mybroker"));
			mm.close();
		}
			break;
		case 6: {
			mm.send(this.getString("class_modifycontactinfo"));
			mm.close();
		}
			break;
		case 7:
		{
			mm.sendWithText("elbevex.KTextInfoHandler", getString("title_register_authentication"), "认证成功！");
			mm.close();
			};
			break;
        case 11: {
            mm.send(this.getString("class_iactLogin"));
			mm.close();
        }
            break;
        case 12: {
        	int id_title_trade = mm.getResIdentifier("title_trade", "string");
        	String title_trade = mm.getRes().getString(id_title_trade);
			KTool.showList(
					title_trade, 
					null,
					null, 
					null,
					null, 
					5,
					mm);
			mm.close();
        }
            break;            
        case 25:
        {
			// The current trade account is copied to Sys.zxTradeAccount before the list is shown.
			Sys.zxTradeAccount = Sys.tradeAccount;
            KTool.showNewList(
					getString("title_viewpoint"),
					null,
                    null, 
                    null, 
                    null, 
                    null, 
                    Sys.zxTradeAccount,
					25,
					mm);
		}
            break;
		case 42:
        	// Unlike the other cases, this one closes the screen before sending.
        	mm.close();
			mm.send(mm.getResIdentifier("class_chongzhi", "string"));
            break;
        
		default:
			break;
		}

	}

    @Override
    public int getUID() {
        return mm.getResIdentifier("user_trade_login", "layout");
    }

    @Override
    public int getUIType() {
        return 1;
    }

    @Override
    public void onBind() {
		// Mode 41 changes the title here and the button text below.
		if (redirection == 41) {
			mm.setTitle( getString("txt_title_bdkhh"));
		} else {
			mm.setTitle("交易登录");
		}

        // 登录按钮
        Button btn_login = (Button) mm.findWidget(this.getID("btn_login"));
        if (redirection==41){
        	btn_login.setText("确定");
        }

		btn_login.setOnClickListener(this);
		// 下拉列表框
		String[] items = this.getStringArray("AccountList");
		// AccountListIDs must line up with AccountList, since loginTrade indexes it by the spinner
		// position.
		accountIDs = this.getStringArray("AccountListIDs");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm
				.pleaseKing(), android.R.layout.simple_spinner_item, items);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		// 实名账号
		spinnerAccount = (Spinner) mm
				.findWidget(this.getID("Spinner_Account"));
		spinnerAccount.setAdapter(adapter);
		spinnerAccount.setOnItemSelectedListener(this);
		// 初始化界面
		init();

		if (Sys.cpList == null) {
			// 初始请求营业部列表
			Request.requestRegister(mm, 16);
			Request.setRequestID(6);
			Request.addString(Sys.phoneID, false);
			Request.addString(Sys.cpid, false);
			Request.packDES((short) 3, (short) 6);
			Request.startNetWork();
		}
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean boo = false;
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuid = mm.getResIdentifier("menu_trade_login", "menu");
        // When getResIdentifier returns -1, nothing is inflated and false is returned.
        if (menuid!=-1){
            inflater.inflate(menuid, menu);
            boo = true;
        }
        return boo;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }



    @Override
    public void onHandleData(RequestInfo info) {
		// Unlisted request IDs are ignored.
		switch (info.requestID) {
			case 6: {
				handleQSLB(info.revData);
				init();
			}
			break;

            case 2905: {
                // 获取返回的数据
                handleLogin(info.revData);
            }
            break;
			case 7909:
			case 4500: {
				handleBankInfo(info);
			}
			break;
            case 17: {
                handleBindAccount(info);
            }
            break;
		}
    }
    
	@Override
	public void onClick(View v) {
		// Every click runs the login, whichever view sent it.
		loginTrade();
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedView,
			int position, long id) {
		// Picking an account type updates the label and the hint; picking a department stores
		// column 1 of that row as Sys.deptID.
		if (parentView.getId() == this.getID("Spinner_Account")) {
			TextView tv = (TextView) mm.findWidget(this.getID("text_ac_name"));
			tv.setText(spinnerAccount.getSelectedItem().toString()+"：");
			tv.invalidate();
			EditText et = (EditText) mm.findWidget(this.getID("edit_account"));
			et.setHint(this.getString("hint_please_input")+spinnerAccount.getSelectedItem().toString());
			et.invalidate();
		} else if (parentView.getId() == this.getID("Spinner_dept")) {
			if (Sys.detpList!=null){
				Sys.deptID = Sys.detpList[1][position];
			}
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}
	
	Spinner spinnerAccount;
	String[] accountIDs;
	
	/**
	 * 保存相关信息。
	 */
	public void save() {
		// Writes all four values whether or not remember is checked; init restores the account and
		// positions only when the flag is true. It runs only after a login outside mode 41.
		CheckBox cb = (CheckBox) mm.findWidget(this.getID("cb_remember"));
		boolean isRem = cb.isChecked();
		EditText edit = (EditText) mm.findWidget(this.getID("edit_account"));
		String account = edit.getText().toString();
		if (redirection==42){
			account=Sys.bindAccount;
		}
		Spinner spDept = (Spinner) mm.findWidget(this.getID("Spinner_dept"));
		int deptIndex = spDept.getSelectedItemPosition();
		Spinner spAccount = (Spinner) mm.findWidget(this.getID("Spinner_Account"));
		int accountIndex = spAccount.getSelectedItemPosition();
		mm.setPreference("mf_system_data",KEY_REMEMBER,isRem);
		mm.setPreference("mf_system_data",KEY_ACCOUNT,account);
		mm.setPreference("mf_system_data",KEY_DEPTINDEX,deptIndex);
		mm.setPreference("mf_system_data",KEY_ACCOUNTINDEX,accountIndex);
	}

    final static public String KEY_ACCOUNTINDEX = "KeyAccountIndex";
    final static public String KEY_DEPTINDEX = "KeyDeptIndex";
    final static public String KEY_ACCOUNT = "KeyAccount";
    final static public String KEY_REMEMBER = "KeyRemember";
    
	/**
	 * 初始化登录界面。
	 */
	public void init() {
		// The casts expect the stored types written by save.
		Boolean bRem = (Boolean)mm.getPreference("mf_system_data",KEY_REMEMBER,0);
		String account = (String)mm.getPreference("mf_system_data",KEY_ACCOUNT,2);
		int  deptIndex =(Integer)mm.getPreference("mf_system_data",KEY_DEPTINDEX,1);
		int  accountIndex =(Integer)mm.getPreference("mf_system_data",KEY_ACCOUNTINDEX,1);
		CheckBox cb = (CheckBox) mm.findWidget(this.getID("cb_remember"));
		EditText edit = (EditText) mm.findWidget(this.getID("edit_account"));
		EditText password = (EditText) mm.findWidget(this.getID("edit_psw"));
		Spinner spDept = (Spinner) mm.findWidget(this.getID("Spinner_dept"));
		Spinner spAccount = (Spinner) mm.findWidget(this.getID("Spinner_Account"));
		
		cb.setChecked(bRem);
		// The department list is first set at position 0, then set again at the saved index when
		// remember is on.
		if (Sys.detpList!=null){
			setDeptList(Sys.detpList[0], 0);
		}
		if (bRem) {
			edit.setText(account);
			if (spDept.getCount() > 0) {
				spDept.setSelection(deptIndex);
			}
			spAccount.setSelection(accountIndex);
			if (Sys.detpList!=null){
				setDeptList(Sys.detpList[0], deptIndex);
			}
		} else {
			edit.setText("");
		}
		
		if (redirection == 41) {
			cb.setVisibility(View.GONE);
		} else if (redirection == 42) {
			edit.setEnabled(false);
			spAccount.setSelection(0);
			spAccount.setEnabled(false);
			// substring(8) needs Sys.bindAccount to be at least 8 characters; for example
			// "ABCDEFGHIJ" is shown as "********IJ".
			edit.setText(String.format("********%s", Sys.bindAccount.substring(8)));
		}
		
		// 密码
		password.setText("");
		
		// 验证码
		TextView valicode = (TextView) mm.findWidget(this.getID("text_valicode"));
		// The code shown here is the value loginTrade compares the user's input against.
		KUtils.codeGenerator();
		KUtils.codeGenerator();
		valicode.setText("["+KUtils.validateCode+"]");
		valicode.invalidate();
		
	}
	
	/**
	 * The first short gives the row count; each row has 18 fields (7909) or 19 (4500), with field
	 * 2 read as a Unicode string. The rows are [row][field], the opposite of the other tables. On
	 * success Sys.bankInfo is set, so go() case 4 skips the query next time.
	 */
	public void handleBankInfo(RequestInfo info){
		Response r = new Response(info.revData);
		int elementCount = 18;
		if(info.requestID==7909){
			elementCount = 18;
		}else if (info.requestID==4500){
			elementCount = 19;
		}
		
		int[] dims = new int[] { r.getShort(), elementCount };
		
		int count = dims[0];
		if (count>0){
			String[][] bankInfo = (String[][]) Array.newInstance(String.class, dims);	
			for (int c = 0; c < count; c++) {
				for (int i = 0; i < bankInfo[c].length; i++){
					if (i == 2){
						bankInfo[c][i] = r.getUnicodeString();
					}else{
						bankInfo[c][i] = r.getString();
					}
				}
			}
			
			Sys.bankInfo = bankInfo;
			String title_transfer = this.getString("title_transfer");
			KTool.showList(title_transfer,null,null,null,null,8,mm);
			mm.close();
		}else{
			mm.showMessage("获取银行信息失败！");
		}
	}

	@Override
	public void onRefreshUI() {
	}
}
