/*
 * Runs a screen that moves money between a bank and a securities account. onBind (or show) finds
 * the widgets and loads bank rows through initBank into parallel per-bank arrays. It then fills
 * the bank spinner and wires the submit button. Picking a bank calls initView, which shows or
 * hides the two password rows using that bank's flags for the direction in modeID. Submit raises
 * event 303, which copies the form into reqBody and opens a yes/no dialog. Event 17 then sends
 * reqBody, and onHandleData turns the reply into a message.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

public class KTransferView extends KingHandler {
	/**
	 * Indexed by modeID, so entry 0 matches mode 0 and entry 1 any other mode; it is read only for
	 * the confirmation text.
	 */
	public static final String[] transferType = { "银行转证券(转入)", "证券转银行(转出)" };
	private String[] reqBody;
	private String[] bankName;
	private String[] moneyTypeID;
	private String[] bankCode;
	/**
	 * Per-bank flag pairs whose second index is modeID; needYYMM drives the bank-password row and
	 * needZJMM the funds-password row in initView.
	 */
	private boolean[][] needZJMM;
	private boolean[][] needYYMM;
	private boolean[][] needYYMM_YHYE;
	Spinner banks;
	EditText bankpassword;
	EditText fundspassword;
	EditText transfersum;
	LinearLayout layoutbankpassword, layoutfundspassword;
	/**
	 * Read once from the task in the constructor and must be 0 or 1, since it indexes transferType
	 * and the second dimension of every flag array.
	 */
	int modeID;

	public static KTransferView getKingPeople(KFMinister.KToken token) {
		return new KTransferView(token);
	}

	public KTransferView(KFMinister.KToken token) {
		super(token);
		this.modeID = token.task.getInt("mode_id");
	}

	/**
	 * Splits each bank row by column. Column 0 is the money type, 1 the bank code and 2 the name.
	 * Columns 6 and 7 fill slot 0 of needZJMM and needYYMM, and 8 and 9 fill slot 1. For example,
	 * a row with "1" in column 7 and "0" in column 9 shows the bank-password row only in mode 0.
	 * Each row needs at least 16 columns, and flag cells must parse as integers; only the value 1
	 * gives true.
	 */
	public void initBank(String[][] bankinfo) {
		final int len = bankinfo.length;
		this.moneyTypeID = new String[len];
		this.bankCode = new String[len];
		this.bankName = new String[len];
		this.needZJMM = new boolean[len][2];
		this.needYYMM = new boolean[len][2];
		this.needYYMM_YHYE = new boolean[len][2];
		for (int i = 0; i < len; i++) {
			moneyTypeID[i] = bankinfo[i][0];
			bankCode[i] = bankinfo[i][1];
			bankName[i] = bankinfo[i][2];
			needZJMM[i][0] = Integer.parseInt(bankinfo[i][6]) == 1 ? true : false;
			needYYMM[i][0] = Integer.parseInt(bankinfo[i][7]) == 1 ? true : false;

			needZJMM[i][1] = Integer.parseInt(bankinfo[i][8]) == 1 ? true : false;
			needYYMM[i][1] = Integer.parseInt(bankinfo[i][9]) == 1 ? true : false;

			// Here column 14 goes to slot 1 and column 15 to slot 0, the reverse of the pairs
			// above.
			needYYMM_YHYE[i][1] = Integer.parseInt(bankinfo[i][14]) == 1 ? true : false;
			needYYMM_YHYE[i][0] = Integer.parseInt(bankinfo[i][15]) == 1 ? true : false;
		}
	}

	/**
	 * Does the same setup as onBind, except that it calls initView once at the end and adds no
	 * watcher on the amount field.
	 */
	public void show() {
		if (modeID == 0) {
			mm.setTitle("银行转证券");
		} else {
			mm.setTitle("证券转银行");
		}
		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHandleEvent(303, null);
			}
		});
		banks = (Spinner) mm.findWidget(getID("SpinnerBanks"));
		bankpassword = (EditText) mm.findWidget(getID("edit_bank_password"));
		fundspassword = (EditText) mm.findWidget(getID("edit_funds_password"));
		transfersum = (EditText) mm.findWidget(getID("edit_transfer_sum"));
		layoutbankpassword = (LinearLayout) mm.findWidget(getID("place_bank_password"));
		layoutfundspassword = (LinearLayout) mm.findWidget(getID("place_funds_password"));

		// Rebuilding the arrays here keeps spinner positions aligned with moneyTypeID, bankCode
		// and the flags, which initView and buildReqBody index by the selected position.
		initBank(Sys.isRzrq ? Sys.rzrqBankInfo : Sys.bankInfo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item, bankName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		banks.setAdapter(adapter);
		banks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		initView();
	}

	// 初始化控件：
	private void initView() {
		int bankIndex = banks.getSelectedItemPosition();
		// With no valid selection, such as an empty bank list, both rows keep their current
		// visibility.
		if (bankIndex != Spinner.INVALID_POSITION) {
			layoutbankpassword.setVisibility(needYYMM[bankIndex][modeID] ? View.VISIBLE : View.GONE);
			layoutfundspassword.setVisibility(needZJMM[bankIndex][modeID] ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onHandleData(RequestInfo info) {
		byte[] data = info.revData;
		int position = 0;
		// The first field is read at offset 0, and position moves on by the returned length. The
		// second field is read at that new position, but its result is discarded.
		int length = KUtils.bytes2StringZlen(data, position);
		String cqklsh = KUtils.bytes2StringZ(data, position, length);
		position += length;
		length = KUtils.bytes2StringZlen(data, position);
		KUtils.bytes2StringZ(data, position, length);
		String msg = "您的申请已提交";
		// A null or empty first field ends the message with "！"; otherwise the field is appended
		// after the contract-number text.
		if (cqklsh != null && cqklsh.length() > 0)
			msg += ",合同号是" + cqklsh;
		else
			msg += "！";
		mm.showMessage(msg);
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 303) {
			int bankIndex = banks.getSelectedItemPosition();
			// With no bank selected the handler returns early, so no dialog opens and reqBody
			// keeps its previous value.
			if (bankIndex == Spinner.INVALID_POSITION) {
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("请确认您的操作:").append("\n转账方式：").append(transferType[modeID]).append("\n转账银行：").append(bankName[bankIndex])
					.append("\n转账金额：").append(transfersum.getText().toString());

			// The request is built before the dialog opens, so it carries the form as it was when
			// submit was pressed, not edits made while the dialog is open.
			buildReqBody();
			mm.showYesNoDialog("银证转账确认", sb.toString(), "确认", "取消", 17,
					18);
		} else if (eventID == 17) {
			// This depends on reqBody having been built by an earlier 303 event.
			onSubcomit();
		} else if (eventID == 23) {
			// The session is ended first, and then the app goes home only when the current page is
			// a trade page.
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	public boolean onCreateMenu(Menu menu, int menuMode) {
		return false;
	}

	public String getCode() {
		return null;
	}

	public int getType() {
		return 1;
	}

	// 构造请求包
	private void buildReqBody() {
		String account = Sys.tradeAccount;
		if (Sys.isRzrq) {
			account = Sys.xyzjAccount;
		}
		int bankIndex = banks.getSelectedItemPosition();
		String bankPSW = bankpassword.getText().toString();
		String transferPSW = fundspassword.getText().toString();
		String transferSum = transfersum.getText().toString();
		// Nine fields in a fixed order. The direction field is "1" for modeID 0 and "0" otherwise.
		// Both password fields are taken as typed, even when their rows are hidden.
		reqBody = new String[] { account, moneyTypeID[bankIndex], transferPSW, bankCode[bankIndex], bankPSW,
				modeID == 0 ? "1" : "0", transferSum, Sys.tradeMark, Sys.deptID };
	}

	// 提交请求
	private void onSubcomit() {
		// Registers the request, adds the nine reqBody fields, packs the request and starts it in
		// the background, then shows a progress message.
		Request.requestRegister(mm, 8);
		Request.addArray(reqBody, 128, false);
		Request.packDES((short) 2, (short) 3902);
		Request.startNetWorkBg();
		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	@Override
	public int getUID() {
		// When isRzrq is set, the rzrq layout is returned, and otherwise user_banktransfer.
		return Sys.isRzrq ? mm.getResIdentifier("user_rzrq_banktransfer", "layout") : mm.getResIdentifier("user_banktransfer", "layout");
	}

	@Override
	public int getUIType() {
		return 2621441;
	}

	@Override
	public void onBind() {
		if (modeID == 0) {
			mm.setTitle("银行转证券");
		} else {
			mm.setTitle("证券转银行");
		}
		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onHandleEvent(303, null);
			}
		});
		banks = (Spinner) mm.findWidget(getID("SpinnerBanks"));
		bankpassword = (EditText) mm.findWidget(getID("edit_bank_password"));
		fundspassword = (EditText) mm.findWidget(getID("edit_funds_password"));
		transfersum = (EditText) mm.findWidget(getID("edit_transfer_sum"));
		layoutbankpassword = (LinearLayout) mm.findWidget(getID("place_bank_password"));
		layoutfundspassword = (LinearLayout) mm.findWidget(getID("place_funds_password"));

		initBank(Sys.isRzrq ? Sys.rzrqBankInfo : Sys.bankInfo);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item, bankName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		banks.setAdapter(adapter);
		banks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Keeps at most three digits after the decimal point in the amount.
		transfersum.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String etWTPriceText = transfersum.getText().toString().trim();
				String[] priceSplit;
				if(etWTPriceText.indexOf(".") !=-1){
					priceSplit = etWTPriceText.split("\\.");
					if(priceSplit.length>1) {
						// For "12.34567" the split gives "12" and "34567", which is longer than 3,
						// so the text becomes "12.345". That setText runs this watcher again, and
						// the second pass ends in the length-filter branch. "12." splits to a
						// single part because trailing empty strings are dropped.
						if(priceSplit[1].length()>3){
							transfersum.setText(priceSplit[0]+"."+priceSplit[1].substring(0, 3));
						}else{
							transfersum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100)});
						}
					}else{
						transfersum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
					}
				}else{
					transfersum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRefreshUI() {
	}

}
