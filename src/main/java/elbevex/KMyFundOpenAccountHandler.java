/*
 * Opens a fund account at a chosen fund company: the user picks a company and an opening type from
 * two spinners, enters an account value and submits. Company names and codes arrive with the task
 * in the constructor as index-aligned arrays. Open-type names and ids are loaded in onBind from
 * resources, also index-aligned. Submitting (event 303) maps both spinner positions through those
 * arrays and sends request 8 in the background under a progress dialog, and onHandleData shows the
 * server's reply text.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;

import system.Sys;

import util.KUtils;

/**
 * 基金开户
  */
public class KMyFundOpenAccountHandler extends KingHandler {
	private Spinner spComs;
    private Spinner SpinnerFundOpenType;
    private String[] fundOpenTypeNames= null;
    private int[]fundOpenTypeIds= null;
    EditText fundAccount;

    /**
     * Parallel arrays: the company at spinner position i has the code fundCompanycode[i].
     */
    private String[] fundCompanys;
    private String[] fundCompanycode;
    
	public KMyFundOpenAccountHandler(KFMinister.KToken token)
	{
		super(token);
		
		fundCompanys = token.task.getStringArray("com_names");
		fundCompanycode = token.task.getStringArray("com_codes");
	}

    @Override
    public void onHandleData(RequestInfo info){

        int currIndex = 0;
        // Only the first length-prefixed string of the reply is read, and it is shown whatever it
        // says.
        int len = KUtils.bytes2Stringlen(info.revData,currIndex); // 回执信息
        String msg = KUtils.bytes2String(info.revData, currIndex, len);

        mm.showMessage(msg);
    }
	
	@Override
	public void onHandleEvent(int eventId,Bundle data)
	{
		switch(eventId)
		{
			case 303:
				// comcode holds the text of the edit_fund_account field, not a company code, and
				// it goes last in the field list.
				String comcode = fundAccount.getText().toString();
                 // spComs exists only when company names were given, and the submit button raises
                 // 303 only in that case, so this lookup relies on that guard.
                 int comIndex = spComs.getSelectedItemPosition();
				
                 Request.requestRegister(mm,8);
                 String companycode = fundCompanycode[comIndex];
                 // For example, type spinner position 1 sends fundOpenTypeIds[1] as a decimal
                 // string.
                 String tradeType = fundOpenTypeIds[SpinnerFundOpenType.getSelectedItemPosition()]+"";
                 Log.e("::::companycode,comcode,tradeType",String.format(":::[%s]-[%s]-[%s]",companycode,comcode,tradeType));
                 Request.addArray(new String[]{"Z", Sys.tradeAccount, companycode,
                         tradeType, Sys.tradePassword,Sys.tradeMark, comcode},0,false);
                 Request.setCmd(1);
                 Request.packDES((short) 2, (short) 100);

				 // The request runs in the background while the progress dialog is shown, and the
				 // reply arrives through onHandleData.
				 Request.startNetWorkBg();
                 mm.showProgressDialog("正在提交请求...请稍候!");
			break;
		// Event 23 logs out, then goes home from a trade page and otherwise calls
		// Sys.setTradeFalseLogo2.
		case 23:
			Sys.loginOut();
			if(mm.nowPageisTradePage())
			{
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
			break;
		}
	}

	@Override
	public int getUID()
	{
		return mm.getResIdentifier("user_fund_openaccount", "layout");
	}

	@Override
	public int getUIType()
	{
		return 2031618;
	}

	@Override
	public void onBind()
	{
		mm.setTitle("基金开户");

        // Names and ids come from two resource arrays that must match in length and order for the
        // position lookup to work.
        fundOpenTypeNames = mm.getRes().getStringArray(mm.getResIdentifier("stringArray_fundOpenType_Names","array"));
        fundOpenTypeIds = mm.getRes().getIntArray(mm.getResIdentifier("stringArray_fundOpenType_IDs","array"));

        ArrayAdapter<String> adapterFundOpenType = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, fundOpenTypeNames);
        adapterFundOpenType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SpinnerFundOpenType = (Spinner) mm.findWidget(getID("SpinnerFundOpenType"));
        SpinnerFundOpenType.setAdapter(adapterFundOpenType);
        SpinnerFundOpenType.invalidate();


        fundAccount  = (EditText)mm.findWidget(getID("edit_fund_account"));
		Button subcomit = (Button) mm.findWidget(getID("btn_submit"));
		subcomit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view)
			{			
				// Without any companies, no request is built and the user is asked to choose a
				// company instead.
				if(fundCompanys != null && fundCompanys.length > 0)
                    onHandleEvent(303, null);
                else
                    mm.showDialog("请先选择基金公司！");
			}
			
		});
		
		if(fundCompanys != null && fundCompanys.length > 0){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(), android.R.layout.simple_spinner_item, fundCompanys);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			 
			spComs = (Spinner) mm.findWidget(getID("SpinnerFundCom"));
			spComs.setAdapter(adapter);
			spComs.invalidate();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	@Override
	public void onRefreshUI() {
		
	}
}
