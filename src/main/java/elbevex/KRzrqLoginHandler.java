/*
 * Drives a margin-trading login page, from building the form to choosing the next page after a
 * good login. onBind fills the account-type spinner, restores remembered fields through init, and
 * may branch into identity verification based on InfoLogin.sAuthType, InfoLogin.sAuthTime and the
 * GetPhoneTime config tag. Clicking the login button runs loginRzrq, which checks the on-screen
 * verification code and sends an encrypted request. Its reply comes back through onHandleData to
 * handleLogin, which walks the bytes with a running offset, fills static Sys fields and saves
 * preferences. go() then picks the next page from the mode_id given at construction.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import common.InfoLogin;
import common.Req;

import mf.KFMinister;
import mf.KingHandler;

import network.KCodeEngine;
import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * 融资融券登录
 * 主要功能：处理登录事件, 响应登录请求结果 , 处理双向登录验证 , 资金账号登录
 * 
 */
public class KRzrqLoginHandler extends KingHandler implements View.OnClickListener, AdapterView.OnItemSelectedListener {



	/**
	 * 保存时账号的键值
	 */
	public static final String KEY_ACCOUNT = "RzrqKeyAccount";

	/**
	 * 保存时账号类型的选项索引的键值
	 */

	public static final String KEY_ACCOUNTINDEX = "RzrqKeyAccountIndex";
	


	/**
	 * 保存时记住账号的键值
	 */

	public static final String KEY_REMEMBER = "RzrqKeyRemember";
	


	// 账号类型ID数组
	String[] accountIDs;

	/**
	 * Assigned in onBind, so loginRzrq and onItemSelected must only run after binding.
	 */
	Spinner spinnerAccount;
	

	/**
	 * Comes from the task's mode_id; go() treats 0 as the list page and passes any other value to
	 * the entrust page.
	 */
	private int redirection;
	
	/**
	 * Set to 5 only when requestUserIdentifier sends its request.
	 */
	private short RequestID=0;

	//资金账号登录密码信用密码
	String xyzjmm;
	
	/**
	 * Its sysConfig_ArrayList is searched for the GetPhoneTime and ShowSmsOper config tags.
	 */
	InfoLogin mInfo; //引用类
	
	/**
	 * Taken from the task's "code" entry and forwarded unchanged by go() to the entrust page.
	 */
	String code;	
	
	/**
	 * Reads both task values before any widget exists, so go() can later route without touching
	 * the layout.
	 */
	public KRzrqLoginHandler(KFMinister.KToken token) {
		super(token);
		
		code = token.task.getString("code");
		
		setRedirection ( token.task.getInt("mode_id") );
	}

	public static KRzrqLoginHandler getKingPeople(KFMinister.KToken token) {
		return new KRzrqLoginHandler(token);
	}

		
	/**
	 * Proceeds only when the typed code equals KUtils.validateCode exactly, case-sensitive, so a
	 * stale or lower-cased code fails.
	 */
	public void loginRzrq() {
		TextView valicode = ((TextView) mm.findWidget(getID("text_valicode")));
		EditText codeValue = ((EditText) mm.findWidget(getID("edit_valicode")));
		if(codeValue.getText().toString().equals(KUtils.validateCode)) {
			int accountIndex = 0;
			// 信用账号类型

			EditText account = (EditText) mm.findWidget(getID("edit_account"));

			EditText password = (EditText) mm.findWidget(getID("edit_psw"));

			accountIndex = spinnerAccount.getSelectedItemPosition();
			
			// accountIDs runs parallel to the spinner items built in onBind, which has one entry,
			// so position 0 maps to "Z".
			String sKHBSLX = accountIDs[accountIndex]; // 客户识别类型
			// These shared values change before the request is sent, so they stay set even if the
			// login later fails.
			Sys.accountType = "Z";
			Sys.iactAccountType = sKHBSLX;                       //信用账户类型

			String sKHBS = account.getText().toString(); // 识别串

			xyzjmm = password.getText().toString();  //资金账号登录密码

			String sMode = "2"; // 登陆方式

			String sWLDZ = null;
			Spinner spinner = (Spinner) mm.findWidget(getID("Spinner_dept"));
			// The ID set here is the one onHandleData matches to route the reply to handleLogin.
			Request.requestRegister(mm, (short) 8);
			Request.setRequestID((short)(2905));
			Log.i("sKHBSLX::", String.format("%s", sKHBSLX));

			// The order of these entries is the wire order; the last two are fixed values sent
			// after the credit client account.
			String[] reqBody = {

	sKHBSLX, //客户识别类型
	sKHBS, //客户识别串
	xyzjmm, //交易密码
	sMode, //登录方式
	sWLDZ, //物理地址
			Sys.deptID, //营业部标识
			Sys.xykhAccount, // 信用客户账号
			"",
			"1"
			};
			// The first 16 bytes of the engine key are copied into a fresh buffer and written
			// ahead of the body; a key shorter than 16 bytes makes arraycopy throw
			// IndexOutOfBoundsException.
			byte[] szEncryptKey = new byte[16];
			System.arraycopy(KCodeEngine.getEncryptKey(), 0, szEncryptKey, 0, 16);
			Request.addBuffer(szEncryptKey);
			Request.addArray(reqBody, 0, false);
			Request.setCmd(4);

			// Packing must follow every add call and the command setting, and the network start
			// comes last.
			Request.packDES((short) 2, (short) 2905);
			Request.startNetWork();
		} else {
			// A wrong code is cleared and replaced with a new one, so every failed attempt needs
			// the freshly shown code.
			codeValue.setText("");
			KUtils.codeGenerator();
			valicode.setText("[" + KUtils.validateCode + "]");
			mm.showMessage("请输入正确的验证码!");
		}

	}	
	
	// 网络返回的数据处理
		public void handleLogin(byte[] data) {
			// The reply starts with a two-byte record count; each record then holds 13 fields read
			// in order, with pos advanced after every field.
			int pos = 0;
			String zjzh = null;   //保存资金账号
			String khzh = null;//保存客户账号
			String xyZjzh = null;  //保存信用资金账号
			
			int wcount = KUtils.bytes2Short(data, pos);
			pos += 2;
			// With a count of zero or less nothing is stored and no page change or message
			// happens.
			if (wcount > 0) {
				int j, i;
				// Rows per record column: 0 field 2, 1 field 1 joined with field 2, 2 field 0, 3
				// field 2 when field 11 is "1", 4 the credit fund account when field 12 is "1".
				String[][] tradeInfo = new String[5][wcount];

				//信用客户资金账号归属情况标识
				String sZJZHLX="0";
				
				String[] sFZDM = new String[wcount];
				for (j = 0; j < wcount; j++) {
					// 每次循环处理一个帐户信息
					int len = 0;
					String sZJZH = "";
					String sKHZH ="";
					for (i = 0; i < 13; i++) {
						// These four fields use the non-Z readers and skip one extra byte past the
						// text; all others advance by len only.
						if (i == 1 || i == 3 || i == 7 || i == 10) // 由于可能出现/0而要做单独处理的项目
						{

							len = KUtils.bytes2Stringlen(data, pos);

							if (i == 1) {
								// Field 1 arrives before field 2, so the later append works; for
								// example "A" then "123" gives "A 123".
								tradeInfo[1][j] = KUtils.bytes2String(data, pos, len);
							} else if (j == 0 && i == 10) {
								// Read only to keep parsing in step; the value is discarded, as
								// with field 9 of the first record.
								KUtils.bytes2String(data, pos, len);
							}

							pos += len + 1;
						}

						else {
							len = KUtils.bytes2StringZlen(data, pos);
							// 如果是第一个证件帐户,那么账号两项需要分别填写到资金帐号与客户账号
							if (i == 0) {
								tradeInfo[2][j] = KUtils.bytes2StringZ(data, pos, len);
								
								
							} else if (i == 2) {
								tradeInfo[0][j] = KUtils.bytes2StringZ(data, pos, len);
								tradeInfo[1][j] += " " + tradeInfo[0][j];
							} else if (j == 0 && i == 4) // 4资金账号
							{
								// For the first record, fields 4 and 6 go to zjzh and khzh, so
								// sZJZH and sKHZH stay empty there; later records use the branches
								// further down.
								zjzh = KUtils.bytes2StringZ(data, pos, len);
								
							}else if (j == 0 && i == 6) // 6客户账号
							{
								khzh = KUtils.bytes2StringZ(data, pos, len);
								//暂时把这个参数复制到客户账号里面，后面再赋值更改
								Sys.khAccount = khzh;
							} else if (j == 0 && i == 9) // 本地地址
							{
								KUtils.bytes2StringZ(data, pos, len);
							}
							else if (i == 8) {
								sFZDM[j] = KUtils.bytes2StringZ(data, pos, len);

							} else {
								if (i == 11) {
									String sGDZHLX = KUtils.bytes2StringZ(data, pos, len);// 股东账号类型
									if ("1".equals(sGDZHLX)) {
										tradeInfo[3][j] = tradeInfo[0][j];
									} else {
										tradeInfo[3][j] = "";
									}
								} else if (i == 12) {
									// With flag "1", the first record uses zjzh and khzh; later
									// records use their own fields and fill Sys.xykhAccount only
									// if it is still empty. xyZjzh keeps the first non-empty
									// credit fund account found.
									sZJZHLX = KUtils.bytes2StringZ(data, pos, len);   //客户信用资金账号归属情况标识
									if ("1".equals(sZJZHLX)) {
										if(j == 0){
											tradeInfo[4][j] = zjzh;
											Sys.xykhAccount =  khzh;
									}else {
											tradeInfo[4][j] = sZJZH;
										 if (Sys.xykhAccount == null  || Sys.xykhAccount.length() <= 0) {
											 Sys.xykhAccount =  sKHZH;
										 }
									}
										 if (xyZjzh == null  || xyZjzh.length() <= 0) {
											 xyZjzh = tradeInfo[4][j];
										 }

									} else {
										tradeInfo[4][j] = "";

									}
								} else if (i == 4) {
									sZJZH = KUtils.bytes2StringZ(data, pos, len);
								} else if (i == 6) {

									sKHZH = KUtils.bytes2StringZ(data, pos, len);

								}

							}
							pos += len ;
						}
					}
					// A record flagged "0" sets Sys.khAccount back to the first record's customer
					// account, even if that record is not the first.
					if("0".equals(sZJZHLX)){
						Sys.khAccount = khzh;
					}
				}//for (j = 0; j < wcount; j++) 
				
				
				// Trailing fields after the records: one terminated string, one Z string, and two
				// more terminated strings, all read only to advance pos to the two-byte feature
				// value.
				int len = KUtils.bytes2Stringlen(data, pos);
				KUtils.bytes2String(data, pos, len);
				pos += (len + 1);

				len = KUtils.bytes2StringZlen(data, pos);
				
				KUtils.bytes2StringZ(data, pos, len);
				pos += len;    //信用资产版本号
				 len = KUtils.bytes2Stringlen(data, pos);
				
				KUtils.bytes2String(data, pos, len);
				pos += (len + 1);

				 len = KUtils.bytes2Stringlen(data, pos);
				KUtils.bytes2String(data, pos, len);
				pos += (len + 1);
				// 获取功能特性值
				int wGNTXZ = KUtils.bytes2Short(data, pos); 
				pos += 2;
				// 保存信用权限标识，来控制是否有使用融资融券的权限
				 if(wGNTXZ == 2 || wGNTXZ == 3){
						Sys.xyzjAccount = xyZjzh;
						Sys.xyzjPassword = xyzjmm;
						Sys.isRzrqLogined = true;
				 }
				
				
				// Each array has one entry per record, indexed the same way as tradeInfo's
				// columns.
				Sys.stockExchangeCodes = tradeInfo[2];
				Sys.stockholderNames= tradeInfo[1];
				Sys.stockholderCodes = tradeInfo[0];
				Sys.updateLastRzrqTradeTime();
				// save
				save();
				// Runs after save, so the remembered fields are stored before the page may close
				// in go().
				Sys.rzrqLoginIn();
				go();
				
				
			}

		}	

		// 事件处理
		@Override
		public void onHandleEvent(int eventID, Bundle data) {

			if (eventID == 61) { // 连接超时
				String message = "网速较慢,连接已超时！";
				mm.showDialog(message);
			} else if (eventID == 373) { // 打开网络设置
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_site_preference", "string"));
				extras.putString("go", "tradelogin");
				mm.send(extras);
			}  else if (eventID == 14 || eventID == 1000) { // 关闭页面
				mm.close();
			} else if (eventID == 23) // 登录超时
			{
				Sys.loginOut();
				// After logout, the user is sent home from a trade page; on other pages only the
				// trade logo state is reset.
				if (mm.nowPageisTradePage()) {
					mm.home();
				} else {
					Sys.setTradeFalseLogo2(mm);
				}
			}

		}

		// 点击事件, 发送登录请求
		@Override
		public void onClick(View v) {

			loginRzrq();

		}

		// 选择事件, 选择不同的类型
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Both spinners share this listener and are told apart by view ID.
			if (parent.getId() == getID("Spinner_Account")) {

				TextView tv = (TextView) mm.findWidget(getID("text_ac_name"));

				// The label becomes the selected type plus a full-width colon, and the account
				// hint names the same type.
				tv.setText(spinnerAccount.getSelectedItem().toString() + "：");

				tv.invalidate();

				EditText et = (EditText) mm.findWidget(getID("edit_account"));

				et.setHint(getString("hint_please_input") + spinnerAccount.getSelectedItem().toString());

				et.invalidate();

			} else if (parent.getId() == getID("Spinner_dept")) {
				if (Sys.detpList != null) {
					// Row 1 of the department table is indexed by spinner position; selections are
					// ignored while the table is null.
					Sys.deptID = Sys.detpList[1][position];
				}

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

		/**
		 * Stores the account and type index whether or not remember is checked; init only restores
		 * them when the flag is true.
		 */
		public void save() {

			CheckBox cb = (CheckBox) mm.findWidget(getID("cb_remember"));

			boolean isRem = cb.isChecked();

			EditText edit = (EditText) mm.findWidget(getID("edit_account"));

			String account = edit.getText().toString();
			
			Spinner spAccount = (Spinner) mm.findWidget(getID("Spinner_Account"));
			int accountIndex = spAccount.getSelectedItemPosition();

			// 保存信息  
			
			mm.setPreference("mf_system_data", KEY_REMEMBER, isRem);
			
			mm.setPreference("mf_system_data", KEY_ACCOUNT, account);

		mm.setPreference("mf_system_data", KEY_ACCOUNTINDEX, accountIndex);
		}

		public void init() {

			Boolean bRem = false;
			String account = null;
			int accountIndex = 0;

			// The third argument differs for each key and matches the cast applied: 0 with
			// Boolean, 2 with String, 1 with Integer.
			bRem = (Boolean) mm.getPreference("mf_system_data", KEY_REMEMBER, 0);
			account = (String) mm.getPreference("mf_system_data", KEY_ACCOUNT, 2);
		 accountIndex = (Integer) mm.getPreference("mf_system_data", KEY_ACCOUNTINDEX, 1);

			CheckBox cb = (CheckBox) mm.findWidget(getID("cb_remember"));

			EditText edit = (EditText) mm.findWidget(getID("edit_account"));
			EditText password =   (EditText) mm.findWidget(getID("edit_psw"));
			Spinner spinner = (Spinner) mm.findWidget(getID("Spinner_dept"));
			Spinner spAccount = (Spinner) mm.findWidget(getID("Spinner_Account"));
			cb.setChecked(bRem);

			if (bRem) {
				edit.setText(account);
				spAccount.setSelection(accountIndex);
			} else {
				edit.setText("");
			}
			// The password is always cleared, even when the account is restored.
			password.setText("");
			TextView valicode = ((TextView) mm.findWidget(getID("text_valicode")));
			KUtils.codeGenerator();
			// Only the code from the second call is shown and later compared in loginRzrq.
			KUtils.codeGenerator();
			valicode.setText("[" + KUtils.validateCode + "]");
			valicode.invalidate();
		}
		
		
	       /**
		 * 设置页面的跳转方向
		 * 
		 * @param dirId
		 */
		public void setRedirection(int dirId) {
			this.redirection = dirId;
		}

		// 登录成功后跳转
		public void go() {
			// Mode 0 shows the margin list with type 30 and closes this page; any other mode opens
			// the entrust page with that mode and the task code.
			switch (this.redirection) {
			case 0:
				// 显示融资融券目录
	              KTool.showList(this.getString("title_rzrq"), null, null, null, null, 30, mm);
				this.mm.close();
				break;
			default:
				 mm.send2(this.getString("class_trd_entrust"), this.code, (short)0, this.redirection);
				
			}
		}
		
		@Override
		public int getUID() {
			return mm.getResIdentifier("user_rzrq_login", "layout");
		}

		// 定义页面是哪种类型
		@Override
		public int getUIType() {
			return 1;
		}

		/***************************************************************************
		 * 绑定界面控件并初始化
		 * 
		 */
		@Override
		public void onBind() {
			mm.setTitle( "融资融券交易登录" );

			mm.findWidget(getID("btn_login")).setOnClickListener(this);

			// items and ids are parallel arrays; loginRzrq looks up the selected position in ids.
			String[] items = {  "信用资金账号" };
			String[] ids = { "Z"};

			accountIDs = ids;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinnerAccount = (Spinner) mm.findWidget(getID("Spinner_Account"));

			spinnerAccount.setAdapter(adapter);

			spinnerAccount.setOnItemSelectedListener(this);
			
			
			this.init();

          // The device request is sent only while Sys.cpList is null.
          if(Sys.cpList==null){
			Request.requestRegister(mm,(short)16);
			Request.setRequestID((short) 6);
			Request.addString(Sys.phoneID, false);//手机号码
			Request.addString(Sys.cpid, false);//厂商标识
			Request.packDES((short)3,(short)6);
			Request.startNetWork();
			}
          
          //身份识别
          String GetPhoneTime=Req.sysConfigTag(mInfo.sysConfig_ArrayList,"GetPhoneTime");
          Log.e("::::::\tmInfo.sAuthType",String.format("::::[%s]", mInfo.sAuthType));
  		// An empty auth type counts as "0", which skips verification below and sets
  		// InfoLogin.isTrade.
  		if(StringUtils.isEmpty(InfoLogin.sAuthType)){
  			InfoLogin.sAuthType="0";
  		}
  		// Verification runs only for a non-zero auth type with a phone ID of "0" or empty. Type
  		// "4" with GetPhoneTime "2" requests the user identifier. Other types go to getBody when
  		// sAuthTime is "2", else request the identifier when GetPhoneTime is "2". Example: type
  		// "3", empty sAuthTime defaulted to "1", GetPhoneTime "2" leads to requestUserIdentifier.
  		if(!InfoLogin.sAuthType.equalsIgnoreCase("0")
  				&& (Sys.phoneID.equalsIgnoreCase("0")||StringUtils.isEmpty(Sys.phoneID))){   //手机号码获取异常
  				if(InfoLogin.sAuthType.equalsIgnoreCase("4")){
  					Log.e(":::GetPhoneTime",String.format("::::[%s]", GetPhoneTime));
  					if(StringUtils.isEmpty(GetPhoneTime)){
  						GetPhoneTime="1";
  					}
  					if(GetPhoneTime.equalsIgnoreCase("2")){
  						requestUserIdentifier();
  						return ;
  					}
  					
  				}
  		
  		//如果SMS的时候手机号未获取到时，用ars验证
  		if(!InfoLogin.sAuthType.equalsIgnoreCase("0")&&!InfoLogin.sAuthType.equalsIgnoreCase("4")){  //有挑战码不进行基本功能的操作
  			   Log.e(":::mInfo.sAuthTime",String.format("::::[%s]", InfoLogin.sAuthTime));
  				if(StringUtils.isEmpty(InfoLogin.sAuthTime)){
  					InfoLogin.sAuthTime="1";  //默认给1：实时验证
  				}
  				if(InfoLogin.sAuthTime.equalsIgnoreCase("2")){  //非实时验证
  					getBody();
  					return ;
  				}else {
  					Log.e(":::GetPhoneTime",String.format("::::[%s]", GetPhoneTime));
  					if(StringUtils.isEmpty(GetPhoneTime)){
  						GetPhoneTime="1";
  					}
  					if(GetPhoneTime.equalsIgnoreCase("2"))	{
  						requestUserIdentifier();
  					}
  				}
  	 	}
  		}
  		else{
  		InfoLogin.isTrade = true;
  		}
		}

          @Override
		public void onRefreshUI() {

		}

          /**
           * Sends the 64-bit user ID, the channel ID and a fixed "1", packed under request ID 5.
           */
          private void requestUserIdentifier(){
      		Request.requestRegister(mm,(short)1);
      		Request.addLong64((InfoLogin.qwUserID));  //用户标识
      		Request.addString((Sys.cpid), false);  //渠道标识
      		Request.addString("1", false);  //保留字段
      		RequestID=5;
      		Request.setRequestID((short)5);
      		Request.packDES((short)5,(short)5);
      		Request.startNetWork();
      		}

  	     //进行交易之前的信息获取操作
  		private void getBody(){
  			// A stored phone number other than "0" or empty goes straight to the home page;
  			// otherwise one of the verification pages is opened and this page closes.
  			String phone = (String) mm.getPreference("mf_system_data", "sys_key_phone_num", 2);
  			if (!phone.equalsIgnoreCase("0") && !phone.equalsIgnoreCase("")) {
  				int classHome = mm.getResIdentifier("class_home", "string");
  				mm.send(classHome);
  				mm.close();
  			} else {
  					// With ShowSmsOper "-1" and three-network identification off, the index page
  					// opens with "index"; with any other value it opens the ARS handler with
  					// "no4".
  					String ShowSmsOper=Req.sysConfigTag(mInfo.sysConfig_ArrayList, "ShowSmsOper");if(ShowSmsOper.equalsIgnoreCase("-1")){
  					// Builds "name=port" and splits it back apart, so name "A" and port "80" give
  					// "A=80", then "A" and "80". Matching entries found in ars_info and ars_info2
  					// are removed before str1 is appended to each.
  					if(InfoLogin.threeNetConcideIdentification == 1){
  					    	//SMS验证之前先跳到身份识别列表页面进行三网合一身份识别
								String str1 = InfoLogin.smsARSName+"="+InfoLogin.smsARSPort;
								String[]disconnect = str1.split("=");
								InfoLogin.userSelectSmsARSName = disconnect[0];
								InfoLogin.userSelectSmsARSPort = disconnect[1];
										if(InfoLogin.ars_info.size() != 0 ||InfoLogin.ars_info != null){ 
                      for(int d = 0 ;d < InfoLogin.ars_info.size();d++ ){
													if(InfoLogin.ars_info.get(d).equalsIgnoreCase(str1)){
														InfoLogin.ars_info.remove(str1);
												}
										} 
										}
                              InfoLogin.ars_info.add(str1);
										if(InfoLogin.ars_info2.size() != 0 ||InfoLogin.ars_info2 != null){ 
                       for(int d = 0 ;d < InfoLogin.ars_info2.size();d++){
															if(InfoLogin.ars_info2.get(d).equalsIgnoreCase(str1)){
																	InfoLogin.ars_info2.remove(str1);
															}
												} 
										}
                              InfoLogin.ars_info2.add(str1);
										Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex","string"));
										 extras.putString("go", "index1");
							            mm.send(extras);
							            mm.close();
						    
  						}else{
  							Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex","string"));
					            extras.putString("go", "index");
					            mm.send(extras);
					            mm.close();
  						}
  				}else {
  					  	// Same three-network handling as the ShowSmsOper "-1" branch, ending on
  					  	// the index page with "index1".
  					  	if(InfoLogin.threeNetConcideIdentification == 1){
									String str1 = InfoLogin.smsARSName+"="+InfoLogin.smsARSPort;
									String[]disconnect = str1.split("=");
									InfoLogin.userSelectSmsARSName = disconnect[0];
									InfoLogin.userSelectSmsARSPort = disconnect[1];
									if(InfoLogin.ars_info.size() != 0 ||InfoLogin.ars_info != null){ 
											for(int d = 0 ;d < InfoLogin.ars_info.size();d++ ){
												if(InfoLogin.ars_info.get(d).equalsIgnoreCase(str1)){
													InfoLogin.ars_info.remove(str1);
											}
									} 
									}
											InfoLogin.ars_info.add(str1);
									if(InfoLogin.ars_info2.size() != 0 ||InfoLogin.ars_info2 != null){ 
											for(int d = 0 ;d < InfoLogin.ars_info2.size();d++){
													if(InfoLogin.ars_info2.get(d).equalsIgnoreCase(str1)){
															InfoLogin.ars_info2.remove(str1);
													}
									} 
									}
											InfoLogin.ars_info2.add(str1);
									Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationIndex","string"));
					            extras.putString("go", "index1");
					            mm.send(extras);
					            mm.close();
  					}else{
  						Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_registerAuthenticationARSHandler","string"));
					            extras.putString("go", "no4");
					            mm.send(extras);
					            mm.close();
  					}
  					
  				}
  				
  			}

  		}
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Returns true only when the menu resource exists, that is when the lookup does not
			// give -1.
			boolean boo = false;
			MenuInflater inflater = mm.pleaseKing().getMenuInflater();
			int menuid = mm.getResIdentifier("menu_trade_login", "menu");
			if (menuid != -1) {
				inflater.inflate(menuid, menu);
				boo = true;	
			}
			
			return boo;	
		}

		@Override
		public void onHandleData(RequestInfo info) {
			// Only replies 2905 and 7909 are handled; other request IDs are ignored.
			switch (info.requestID) {
			case 2905:
				handleLogin(info.revData);
				break;
			case 7909:
				handleBankInfo(info);
				break;
			}
		}

		public void handleBankInfo(RequestInfo info) {
			Response r = new Response(info.revData);
			// Each bank record has 18 fields, or 19 when the request ID is 4500.
			int n = 18;
			if (info.requestID == 7909) {
				n = 18;
			} else if (info.requestID == 4500) {
				n = 19;
			}
			int count = r.getShort();
			if (count > 0) {
				String[][] bankInfo = new String[count][n];
				int i, j;
				for (i = 0; i < count; i++) {
					for (j = 0; j < bankInfo[i].length; j++) {
						// Column 2 is read as a Unicode string; every other column uses the plain
						// string reader.
						if (j == 2) {
							bankInfo[i][j] = r.getUnicodeString();
						} else {
							bankInfo[i][j] = r.getString();
						}
					}
				}
				// The parsed table is stored for other pages, then the transfer list with type 8
				// is shown and this page closes.
				Sys.rzrqBankInfo = bankInfo;
				String title_transfer = getString("title_transfer");
				KTool.showList(title_transfer, null, null, null, null,
						8, mm);
				mm.close();
			} else {
				mm.showMessage("获取银行信息失败！");
			}
		}

}
