/*
 * Runs a bank–securities transfer screen. On bind it picks a title and layout from modeID and the
 * transfer_bank_info_status resource. It loads each bank row from Sys.bankInfo or Sys.rzrqBankInfo
 * into parallel arrays, then shows or hides the password rows for the selected bank. Modes 0 and 1
 * show a confirmation dialog through event 303, and event 19 then sends the reqBody built for that
 * dialog as request 3902. Mode 3 either forwards the selection to another page or sends request
 * 4901, whose contract number starts a 2917 query. Fields carry the state between these steps: the
 * arrays indexed by spinner position, zjFlag/yhFlag, reqBody and dialogStatus.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KTransferHandler extends KingHandler{
	
	/**
	 * initView chooses the second index by modeID, so only modes 0 and 1 read these pairs.
	 */
	private boolean needZJMM[][] = null;	//标识是否需要输入密码，单元[i][0]转入，[i][1]转出
	private boolean needYHMM[][] = null;	//标识是否需要输入银行密码 单元[i][0]转入，[i][1]转出
	private boolean needZYMM_YHYE[][]=null;	//标识是否转账密码，银行转账模式密码
	
	/**
	 * One currency code per bank row, taken from column 0. It is indexed by spinner position, like
	 * bankCode, bankName and account.
	 */
	private String[] moneyTypeID=null;
	
	private String bankCode[] = null;
	private String bankName[] = null;
	private String account[] = null;	//转账账号
	
	/**
	 * Read from a dimen resource in onBind. 0 selects the nine-field request body, the
	 * page-forwarding path for mode 3 and the detailed confirmation text. Any other value selects
	 * the longer body, cmd 1 and the balance request.
	 */
	private int transfer_bank_info_status = 0; //显示银行列表获取方式
	
	private ArrayList<String> mMoneyType=null;
	private ArrayList<String> mMoneyName=null;
	
	/**
	 * Set once from the token's mode_id. This class handles 0, 1 and 3, and 0 is the only value
	 * that sends direction flag "1".
	 */
	private int modeID;
	
	/**
	 * Built by buildReqBody when the confirmation dialog is shown and read later by onSubcomit, so
	 * the values sent are the field contents at that moment.
	 */
	private String[] reqBody = null;

	protected Spinner spinner_bank = null;	//选择的银行
	
	private LinearLayout layout_transfer_account = null;
	private EditText    edit_transfer_account = null;
	
	protected LinearLayout	layout_place_bank_password = null;
	protected EditText		bankpassword = null;
	
	protected LinearLayout	layout_place_funds_password = null;
	protected EditText		fundspassword = null;
	
	private LinearLayout place_transfer_sum = null;
	private EditText     transfersum  = null;
	
	private Button			submit = null;		//确定
	
	/**
	 * Used instead of needZJMM/needYHMM when modeID is 3. The YH flag is true for any column value
	 * other than "0", including null.
	 */
	private boolean[] bankBalanceZJFlag = null;
	private boolean[] bankBalanceYHFlag = null;
	
	/**
	 * These hold View.VISIBLE or View.GONE. The submit handler treats GONE as "no password
	 * needed", so initView must refresh them before a submit.
	 */
	private int zjFlag = View.GONE;		//是否显示该资金密码
	private int yhFlag = View.GONE;		//是否显示银行密码
	
	/**
	 * Set to -1 before dialogs after which event 16 closes this screen, and to 0 for dialogs that
	 * leave it open.
	 */
	private int dialogStatus = 0;

	/**
	 * mode_id is read here, before onBind, because initBank's bank names and initView's flag
	 * choice both depend on it.
	 */
	public KTransferHandler(KFMinister.KToken token) {
		super(token);
		this.modeID=token.task.getInt("mode_id");
		Log.e("::::modeID", String.format(":::[%s]", modeID));
	}

	public static KTransferHandler getKingPeople(KFMinister.KToken token){
		return new KTransferHandler(token);
	}
	
	/**
	 * Order matters: initUI finds the widgets, then initBank fills the arrays that the adapter and
	 * initView read. initView is also called directly, so the password rows match the first bank
	 * without waiting for a selection callback.
	 */
	public void onBind() {
		
		if(Sys.isRzrq)
		{
			transfer_bank_info_status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status_rzrq", "dimen"));
		}
		else {
			transfer_bank_info_status = mm.getRes().getInteger(mm.getResIdentifier("transfer_bank_info_status", "dimen"));
		}
		
		String title="";
		// Title index into transferTypeName is 0 or 3 for mode 0, 1 or 4 for mode 1, and 2 for
		// mode 3; status 0 uses the lower index. rzrq mode 3 uses listRzrqYzzzTitle[3], and any
		// other mode leaves the title empty.
		if (this.modeID == 0) {
			if (0 == transfer_bank_info_status) {
				title = getStringArray("transferTypeName")[0];
			} else {
				title = getStringArray("transferTypeName")[3];
			}

		} else if (this.modeID == 1) {
			if (0 == transfer_bank_info_status) {
				title = getStringArray("transferTypeName")[1];
			} else {
				title = getStringArray("transferTypeName")[4];
			}
		} else if (this.modeID == 3)
		{
			if (Sys.isRzrq) {
				title = getStringArray("listRzrqYzzzTitle")[3];
			}
			else {
				title = getStringArray("transferTypeName")[2];
			}
		}

		mm.setTitle(title);
		
		initUI();
		
		Log.e(":::Sys.bankInfo==null", String.format(":::[%s]", Sys.bankInfo==null));
		
		if (Sys.isRzrq) {
			initBank(Sys.rzrqBankInfo);
		}
		else {
			initBank(Sys.bankInfo);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),
				android.R.layout.simple_spinner_item, bankName);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_bank.setAdapter(adapter);
		spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Sys.updateLastTradeTime();
				
				// Passwords are cleared on each bank change because the required password rows can
				// differ per bank.
				bankpassword.setText("");
				fundspassword.setText("");
				
				initView();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		initView();
		if (this.modeID == 3) {
			TextView txt_transfer_bank=(TextView)mm.findWidget(this.getID("txt_transfer_bank"));
			TextView txtTransferSum=(TextView)mm.findWidget(this.getID("txt_transfer_sum"));
			txt_transfer_bank.setText("银行名称：");
			// Mode 3 collapses the amount row to zero height instead of hiding it; the other modes
			// restore wrap-content height.
			place_transfer_sum.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,0));
		} else {
			place_transfer_sum.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		}
		//确定按钮
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Sys.updateLastTradeTime();
				int bankIndex = spinner_bank.getSelectedItemPosition();
				String bankPSW = bankpassword.getText().toString().trim();
				String transferPSW = fundspassword.getText().toString().trim();
				String transfer_account = edit_transfer_account.getText().toString().trim();
				// A password is checked only when its row is visible. For example, yhFlag GONE
				// with an empty bank password passes this check.
				if (yhFlag == View.GONE || !"".equals(bankPSW)) {
					if (zjFlag == View.GONE || !"".equals(transferPSW)) {
						
						if (modeID == 3) {
							// With status 0, the selection, the passwords and the parallel
							// bankCode and moneyTypeID arrays go to the class_transfer_balance
							// page, and this screen closes without sending a request.
							if (transfer_bank_info_status == 0) {
								Bundle extras = mm.getDefaultExtras(getString("class_transfer_balance"));
								extras.putInt("mode_id", modeID);
								extras.putString("title", getStringArray("transferTypeName")[2]);
								extras.putString("bankPSW", bankPSW);
								extras.putString("transfer_account", transfer_account);
								extras.putString("transferPSW", transferPSW);

								extras.putInt("bankIndex", bankIndex);
								extras.putStringArray("moneyTypeID", moneyTypeID);
								extras.putStringArray("bankCode", bankCode);
								for (int i = 0; i < bankCode.length; i++) {
									System.out.println(bankCode[i]);
								}
								extras.putString("moneyType", "" + moneyTypeID[spinner_bank.getSelectedItemPosition()]);
								
								mm.send(extras);
								mm.close();
							} else {
								// Here an empty funds password falls back to Sys.tradePassword
								// before the 4901 request is built.
								if (StringUtils.isEmpty(transferPSW)) {
									transferPSW = Sys.tradePassword;
								}
								findBankBalance(mm, bankPSW, transferPSW, bankIndex);
							}

						}
						else {
							// Modes 0 and 1 take the same path as an external event 303, which
							// checks the amount and shows the confirmation dialog.
							onHandleEvent(303, null);
						}
					}
					else {
						mm.showDialog("资金密码不能为空！");
					}
				}
				else {
					mm.showDialog("银行密码不能为空！");
				}
			}
		});
		
		transfersum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Sys.updateLastTradeTime();
				// Keeps at most three decimal places. "12.34567" splits into "12" and "34567" and
				// is reset to "12.345"; that setText fires this watcher again, and the second pass
				// only resets the length filter. "12." gives one part because split drops trailing
				// empty strings.
				String etWTPriceText = transfersum.getText().toString().trim();
				
				if(etWTPriceText.indexOf(".") != -1) {
					String[] priceSplit = etWTPriceText.split("\\.");
					if(priceSplit.length > 1) {
						if(priceSplit[1].length() > 3) {
							transfersum.setText(priceSplit[0]+"."+ priceSplit[1].substring(0, 3));
						} else {
							transfersum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
						}
					} else {
						transfersum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
					}
				} else {
					transfersum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
				}
			}
		});
		

		
	}//end onBind
	
	
	private void initUI(){
		this.spinner_bank = (Spinner) this.mm.findWidget(this.getID("SpinnerBanks"));
		
		this.layout_transfer_account=(LinearLayout)mm.findWidget(this.getID("linearLayout_transfer_account"));
		this.edit_transfer_account=(EditText)mm.findWidget(this.getID("edit_transfer_account"));
		
		this.layout_place_bank_password = (LinearLayout)mm.findWidget(this.getID("place_bank_password"));
		this.bankpassword	= (EditText)mm.findWidget(this.getID("edit_bank_password"));
		
		this.layout_place_funds_password = (LinearLayout)mm.findWidget(this.getID("place_funds_password"));
		this.fundspassword 	= (EditText)mm.findWidget(this.getID("edit_funds_password"));
		
		this.place_transfer_sum = (LinearLayout)mm.findWidget(this.getID("place_transfer_sum"));
		this.transfersum	= (EditText)mm.findWidget(this.getID("edit_transfer_sum"));
		this.submit		= (Button)mm.findWidget(this.getID("btn_submit"));
	}
	
	private void initBank(String[][] bankInfo){
		// Each row needs at least 16 columns, or 19 when the account comes from column 18. Columns
		// 6 to 9, 14 and 15 must parse as integers, or Integer.parseInt throws
		// NumberFormatException.
		int banknum = bankInfo.length;
		Log.e("::::infoLen", String.format(":::[%s]", banknum));
		int length = banknum;
		moneyTypeID = new String[banknum];
		
		bankCode = new String[banknum];
		bankName = new String[banknum];
		
		needZJMM = new boolean[banknum][2];
		needYHMM = new boolean[banknum][2];
		needZYMM_YHYE = new boolean[banknum][2];
		
		bankBalanceZJFlag = new boolean[banknum];
		bankBalanceYHFlag = new boolean[banknum];
		
		account = new String[banknum];
		
		for(int i = 0; i < length; i++){
			moneyTypeID[i] = bankInfo[i][0];
			bankCode[i] = bankInfo[i][1];
			// In rzrq mode the spinner text shows the direction: for mode 0, a bank named X
			// becomes "X → 证券". Otherwise the raw name from column 2 is used.
			if (Sys.isRzrq) {
				if (this.modeID == 0) {
					bankName[i] = String.format("%s → 证券", bankInfo[i][2]);
				} else if (this.modeID == 1) {
					bankName[i] = String.format("证券 → %s", bankInfo[i][2]);
				}
				else {
					bankName[i] = bankInfo[i][2];
				}
			}
			else {
				bankName[i] = bankInfo[i][2];
			}
			
			

			// Index 0 of the inner pair comes from columns 6 and 7, and index 1 from columns 8 and
			// 9. initView's [bankIndex][modeID] therefore picks the pair for the transfer
			// direction.
			needZJMM[i][0] = (Integer.parseInt(bankInfo[i][6]) == 1 )? true:false;
			needYHMM[i][0] = (Integer.parseInt(bankInfo[i][7]) == 1 )? true:false;
			needZJMM[i][1] = (Integer.parseInt(bankInfo[i][8]) == 1 )? true:false;
			needYHMM[i][1] = (Integer.parseInt(bankInfo[i][9]) == 1 )? true:false;
			bankBalanceZJFlag[i] = "1".equals(bankInfo[i][14])? true:false;
			bankBalanceYHFlag[i] = "0".equals(bankInfo[i][15])? false:true;
			Log.e(":::!StringUtils.isEmpty(bankInfo[i][13])", String.format(":::[%s]", !StringUtils.isEmpty(bankInfo[i][13])));
			
						
			needZYMM_YHYE[i][0] = (Integer.parseInt(bankInfo[i][14]) == 1 )? true:false;
			needZYMM_YHYE[i][1] = (Integer.parseInt(bankInfo[i][15]) == 1 )? true:false;
			// Only non-rzrq rows with status 1 carry their own account, from column 18. In every
			// other case each bank shows the same logged-in account.
			if (this.transfer_bank_info_status == 1 && !Sys.isRzrq) {
				account[i] = bankInfo[i][18];
			}
			else {
				if (Sys.isRzrq) {
					account[i] = Sys.xyzjAccount;
				}
				else {
					account[i] = Sys.tradeAccount;
				}
				
			}
			
		}
	}
	
	private void initView(){
		int bankIndex = this.spinner_bank.getSelectedItemPosition();
		// -1 means nothing is selected, for example with an empty bank list, so no array is
		// indexed.
		if(bankIndex == -1){
			return;
		}
		this.moneyHandle();
		
		if(this.modeID == 3){
			zjFlag = bankBalanceZJFlag[bankIndex]? View.VISIBLE:View.GONE;
			yhFlag = bankBalanceYHFlag[bankIndex]? View.VISIBLE:View.GONE;
		}else{
			zjFlag = needZJMM[bankIndex][this.modeID]? View.VISIBLE:View.GONE;
			yhFlag = needYHMM[bankIndex][this.modeID]? View.VISIBLE:View.GONE;
		}
		
		this.layout_place_bank_password.setVisibility(this.yhFlag);
		this.layout_place_funds_password.setVisibility(this.zjFlag);
		
		// The account field is enabled only while its text is set, then disabled again, so it is
		// shown but not editable. buildReqBody and findBankBalance read it back from the field.
		if (this.bankName.length > bankIndex) {
			layout_transfer_account.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			edit_transfer_account.setEnabled(true);
			try
			{
				edit_transfer_account.setText(this.account[bankIndex]);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			edit_transfer_account.setEnabled(false);
		}
	}
	
	
	
	/**
	 * 处理币种
	 */
	private void moneyHandle(){
		mMoneyType=null;
		mMoneyName=null;
		mMoneyType = new ArrayList<String>();
		mMoneyName = new ArrayList<String>();
		boolean rmb = false;
		boolean hkd = false;
		boolean usd = false;
		// Collects each currency code 0, 1 or 2 once, in first-seen order: codes "2","0","2" give
		// types ["2","0"]. Empty or non-numeric codes are skipped. RMB ("0") is added as a
		// fallback only when the last code is such a one and nothing was collected.
		for(int i=0;i<moneyTypeID.length;i++){
			
			if(StringUtils.isEmpty(moneyTypeID[i].trim())||!util.KUtils.isNum(moneyTypeID[i].trim())){
				if(i==moneyTypeID.length-1){
					if(!rmb&&!hkd&&!usd){
						rmb = true;
						mMoneyType.add("0");
						mMoneyName.add("人民币(RMB)");
					}
				}
				continue;
			}
			
			if(Integer.valueOf(moneyTypeID[i].trim())==0){
				if(!rmb){
					rmb = true;
					mMoneyType.add("0");
					mMoneyName.add("人民币(RMB)");
				}
			}else if(Integer.valueOf(moneyTypeID[i].trim())==1){
				if(!hkd){
					hkd = true;
					mMoneyType.add("1");
					mMoneyName.add("港     币(HKD)");
				}
			}else if(Integer.valueOf(moneyTypeID[i].trim())==2){
				if(!usd){
					usd = true;
					mMoneyType.add("2");
					mMoneyName.add("美    元(USD)");
				}
			}
		}
	}
	
	public void onHandleData(RequestInfo info) {
		Response r = new Response(info.revData);
		
		// Reply to onSubcomit. The first string is the contract number shown in the message; then
		// class_transfer reopens with the same modeID and this screen closes.
		if(info.requestID == 3902){	//金融转账
			String cqklsh = r.getString(); //合同号
			String zjbckys = r.getString();
			String msg = "您的申请已提交";
			Log.e(":::cqklsh,zjbckys", String.format(":::[%s][%s]", cqklsh,zjbckys));
			if(cqklsh != null && cqklsh.length() > 0){
				msg = msg+",合同号是"+cqklsh;
			}
			else {
				msg = msg+"！";
			}
			mm.showMessage(msg);
			mm.send(this.getString("class_transfer"), null, modeID);//刷新，模式参数是转账方式
			mm.close();
		}
		else if (info.requestID == 4901) { //银行余额查询
			// Field order is the reverse of the 3902 reply: the contract number is the second
			// string. An empty number shows a dialog with dialogStatus -1; otherwise it starts the
			// 2917 query.
			String zjbckys = r.getString();
			String cqklsh = r.getString(); //合同号
			Log.e(":::cqklsh,zjbckys", String.format(":::[%s][%s]", cqklsh,zjbckys));
			if(StringUtils.isEmpty(cqklsh)||cqklsh.length()<=0){
				dialogStatus = -1;
				mm.showDialog(" 暂无相关信息！");
			}
			else {
				transferQuery(cqklsh);
			}
		}
		else if (info.requestID == 2917) {// 查询--必输
			// Reply layout is a two-byte record count at offset 0, then 26 string fields per
			// record. Only 16 positions are kept, stored as [field][record]. Kept fields advance p
			// by the length bytes2StringZlen reports, and the 10 skipped ones by bytes2Stringlen
			// plus one. With a count of 2, the loops walk 52 fields.
			int bankDataLen = 26;

			int p = 0 ;
			int queryCount1 = KUtils.bytes2Short(info.revData, p);

			if (queryCount1 == 0) {
				dialogStatus = -1;
				mm.showDialog(" 暂无相关信息！");
			} else {
				String queryInfo1[][] = new String[bankDataLen][queryCount1];

				p = p + 2;
				for (int c = 0; c < queryCount1; c++) {
					for (int i = 0; i < bankDataLen; i++) {
						if (i < 3 || i == 4 || i == 6 || i == 8 || i == 10 || i == 12 || i == 13 || i == 14 || i == 16 || i == 18 || i == 19 || i == 21 || i == 22 || i == 24) {
							int length1 = KUtils.bytes2StringZlen(info.revData, p);
							queryInfo1[i][c] = KUtils.bytes2StringZ(info.revData, p, length1);

							p = p + length1;
						} else {
							// 跳过不需要的字段
							p = p + KUtils.bytes2Stringlen(info.revData, p) + 1;
						}
					}
				}

				try {
					String mMoneyValue = queryInfo1[22][0].trim();

					if(!StringUtils.isEmpty(mMoneyValue) && Integer.parseInt(mMoneyValue)==0)
					{
					}
				}
				catch (Exception e)
				{
				}
				// The yes/no dialog carries ids 17 and 20, and event 17 opens the transfer query
				// page. Passwords are cleared so they are not kept for a later request.
				dialogStatus = -1;
				mm.showYesNoDialog("银行余额"
						, "余额查询请求已发送，请到转账流水查询相应结果！"
						, "查看结果"
						, "确定", 17, 20);
				
				this.bankpassword.setText("");
				this.fundspassword.setText("");
			}
		}

	}
	
	public void onHandleEvent(int eventID, Bundle data) {
		Log.e(":::eventID", String.format(":::[%s]", eventID));
		//错误提示
		if(eventID == 0x1f || eventID == 0x0b || eventID == 61){
			dialogStatus = 0;
			String msg=data.getString("msg");
			mm.showDialog(msg);
		}
		//转账确认对话框
		else if(eventID == 303){
			int bankIndex = this.spinner_bank.getSelectedItemPosition();
			
			// An empty amount stops here, before reqBody is built.
			if(util.StringUtils.isEmpty(this.transfersum.getText().toString().trim())){
				dialogStatus = 0;
				mm.showDialog("请您输入转账金额！");
			}
			else {
				
				int mode_id = this.modeID;
				
				// Mode 3 maps to index 2 only for the transferTypeName label shown below.
				if (this.modeID == 3) {
					mode_id = 2;
				}
				
				// reqBody is captured before the dialog, so event 19 sends exactly what was
				// confirmed.
				buildReqBody();
				StringBuffer sb = new StringBuffer();
				if(transfer_bank_info_status == 0){
					sb.append("请确认您的操作:")
					.append("\n转账方式："+getStringArray("transferTypeName")[mode_id])
					.append("\n转账银行："+bankName[bankIndex])
					.append("\n转账金额："+this.transfersum.getText().toString());
				}
				else{
					// For any mode other than 0 or 1, mType stays empty.
					String mType = "";
					if (this.modeID == 0) {
						mType = "转入";
					}
					else if (this.modeID == 1) {
						mType = "转出";
					}
					
					
					sb.append("您确定要"+mType+"资金: ")
					.append("\n    "+this.transfersum.getText().toString().trim())
					.append(" "+getMoneyName()+"? ");
				}
				
				// 19 here is the event id handled below, which calls onSubcomit.
				mm.showYesNoDialog("银证转账确认", sb.toString(),
						"确认", "取消", 19, 20);
			}
		}
		//确认转账
		else if(eventID == 19){
			onSubcomit();
		}
		else if(eventID == 16)
		{
			// Closes only after dialogs that set dialogStatus to -1.
			if (dialogStatus == -1) {
				mm.close();
			}
		}
		else if(eventID == 23)
		{
			Sys.loginOut();
        	//如果是在交易界面，则跳转到首页
			if (mm.nowPageisTradePage()) {
	            mm.home();
	        } else {
	            Sys.setTradeFalseLogo2(mm);
	        }
		}
		else if(eventID == 17)
		{
			// Pending requests are closed and cleared before leaving for class_transfer_query,
			// which receives 2917 as its mode_id.
			Request.close();
			Request.clear();
			
			Bundle extras = mm.getDefaultExtras(this.getString("class_transfer_query"));
			
			
			extras.putInt("mode_id", 2917);
			mm.send(extras);
			
			mm.close();
		}
	}
	
	//组装请求包体参数，交易所需数据
	private void buildReqBody(){
		int bankIndex = this.spinner_bank.getSelectedItemPosition();
		String bankPSW = bankpassword.getText().toString().trim();	// 银行密码
		String transferPSW = fundspassword.getText().toString().trim();

		String transferSum = this.transfersum.getText().toString().trim(); // 转账的金额
		String transfer_account = edit_transfer_account.getText().toString().trim();
		String transfer_moneyType = ""+moneyTypeID[spinner_bank.getSelectedItemPosition()];
		Log.e("::bankCode[bankIndex],transfer_moneyType,transferSum", String.format("%s::%s::%s", bankCode[bankIndex],transfer_moneyType,transferSum));
		
		// rzrq mode switches both the account and its password to the xyzj pair; accountPwd goes
		// only into the longer body.
		String account = Sys.tradeAccount;
		String accountPwd = Sys.tradePassword;
		
		if (Sys.isRzrq) {
			account = Sys.xyzjAccount;
			accountPwd = Sys.xyzjPassword;
		}
		
		// The status 0 body has nine fields ending with tradeMark, then deptID. The other body has
		// twelve: the same first seven, a null slot, deptID before tradeMark, the account password
		// and the transfer account. Field 6 is "1" for mode 0 and "0" otherwise, so mode 1 with
		// sum "100" gives "0" then "100".
		if (this.transfer_bank_info_status == 0) {
			this.reqBody = new String[] { 
					account, // 资金账号

					transfer_moneyType, // 币种类别“0”人民币 “1”港币 “2”美元
					
					transferPSW, // 资金密码
					
					this.bankCode[bankIndex], // 银行代码

					bankPSW,

					this.modeID==0?"1":"0",

					transferSum, // 转账的金额
					
					Sys.tradeMark,
					Sys.deptID

			};
		}
		else {
			this.reqBody = new String[]{
					account, // 资金账号

					transfer_moneyType, // 币种类别“0”人民币 “1”港币 “2”美元

					transferPSW, // 资金密码

					this.bankCode[bankIndex], // 银行代码

					bankPSW,

					this.modeID == 0 ? "1" : "0",

					transferSum, // 转账的金额

					null,
					Sys.deptID,//营业部
					Sys.tradeMark,
					
					accountPwd,//交易密码
					
					transfer_account

			};
		}
	}
	
	//请求转账
	private void onSubcomit(){
		// Must follow buildReqBody. cmd 1 is set only for a non-zero status, matching the longer
		// body, and the reply arrives in onHandleData as requestID 3902.
		Request.requestRegister(this.mm, 0x08);

		Request.addArray(reqBody, 0x80, false);
		if (this.transfer_bank_info_status != 0) {
			Request.setCmd(1);
		}
		Request.setRequestID(3902);

		Request.packDES((short) 2, (short) 3902);
		Request.startNetWorkBg();

		mm.showProgressDialog("正在提交请求...请稍候!");
	}
	

	
	/**
	 * Sends the fields one by one, in wire order. In rzrq mode the credit account and its password
	 * are sent.
	 */
	private void findBankBalance(KFMinister mm, String bankPSW, String transferPSW,
			int bankIndex) {
		String account = Sys.tradeAccount;
		String accountPwd = Sys.tradePassword;
		
		if (Sys.isRzrq) {
			account = Sys.xyzjAccount;
			accountPwd = Sys.xyzjPassword;
		}
		
		// Fields follow the longer transfer body's order without the direction, amount and null
		// slot. cmd 2 and id 4901 route the reply to the 4901 branch of onHandleData.
		Request.requestRegister(mm, 8);
		Request.addString(account, false);
		Request.addString(this.moneyTypeID[bankIndex], false);
		Request.addString(transferPSW, false);
		Request.addString(this.bankCode[bankIndex], false);
		Request.addString(bankPSW, false);
		Request.addString(Sys.deptID, false);
		Request.addString(Sys.tradeMark, false);
		Request.addString(accountPwd, false);
		Request.addString(edit_transfer_account.getText().toString().trim(), false);
    	
		Request.setCmd(2);
		Request.setRequestID(4901);
		Request.packDES((short) 2, (short) 4901);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在获取银行余额，请稍候！");
    }
	
	//请求查询
	private void transferQuery(String htxh){
		String account = Sys.tradeAccount;
		String customerID = Sys.customerID;
		String password = Sys.tradePassword;
		
		if (Sys.isRzrq) {
			account = Sys.xyzjAccount;
			customerID = Sys.xykhAccount;
			password = Sys.xyzjPassword;
		}
		
		Request.requestRegister(mm, 0x08);

		// htxh is the contract number from the 4901 reply. rzrq mode swaps in the xyzj account,
		// the xykh customer id and the xyzj password, and the 2917 branch of onHandleData parses
		// the reply.
		String[] body = { "Z", // 查询类别

				account,
				htxh,
				"0", // 查询范围
				Sys.deptID,
				customerID,
				password
		};
		Request.addArray(body,0 , false);
		Request.setRequestID(2917);

		Request.packDES((short) 2, (short) 2917);
		Request.startNetWorkBg();

		mm.showProgressDialog("正在提交请求...请稍候!");
	}
	
	
    
	//获取当前选择币种名称
	private String getMoneyName(){
		// Maps the selected bank's currency code to a label. Empty or non-numeric codes count as
		// RMB, and a numeric code other than 0, 1 or 2 yields an empty string.
		int mBankIndex = spinner_bank.getSelectedItemPosition();
		String mMoneyName="";
		if(StringUtils.isEmpty(moneyTypeID[mBankIndex].trim())||!util.KUtils.isNum(moneyTypeID[mBankIndex].trim())){
			mMoneyName = "人民币(RMB)";
		}else if(Integer.valueOf(moneyTypeID[mBankIndex].trim())==0){
			mMoneyName = "人民币(RMB)";
		}else if(Integer.valueOf(moneyTypeID[mBankIndex].trim())==1){
			mMoneyName = "港     币(HKD)";
		}else if(Integer.valueOf(moneyTypeID[mBankIndex].trim())==2){
			mMoneyName = "美    元(USD)";
		}

		return mMoneyName;
	}
	
	/**
	 * The layout also depends on Sys.isRzrq, so the widget ids that initUI looks up must exist in
	 * both layouts.
	 */
	public int getUID(){
		if(Sys.isRzrq) {
			return mm.getResIdentifier("user_rzrq_banktransfer", "layout");
		}
		return mm.getResIdentifier("user_banktransfer", "layout");
	}

	public int getUIType() {
		return 0x00280001;
	}

	public boolean onCreateMenu(Menu menu, int type) {
		return false;
	}

	public void onRefreshUI() {
		
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	/**
	 * Returning false leaves this screen without an options menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

}
