/*
 * Collects the optional fields of a fund account-opening reservation: sex from a radio group, a
 * document type from a spinner, and three trimmed text fields. onBind sets the title and runs
 * initUI, which looks up every widget and wires the spinner listener that keeps papersTypeID
 * current. When event 12 or 1000 arrives, onHandleEvent reads all the widgets, hands the values as
 * strings to KFundReservationAccountHandler.setOptionalItemsValues and closes the page. The widget
 * fields are only set in initUI, so onBind must run before any event.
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

public class KFundReservationAccountOptionalItemsHandler extends KingHandler{

	private String[] sexRadioIDs = {"RadioButton_fundReservationAccount_man","RadioButton_fundReservationAccount_woman"};
	/**
	 * Parallel to papers_type_Name by index: the spinner position picks the id from here, so both
	 * arrays must keep the same length and order.
	 */
	private int[] papers_type_ID = {0,1,2,3,4};
	private String[] papers_type_Name = {"身份证","护照","军官证","回乡证","户口本"};
	private RadioGroup RadioButton_fundReservationAccount_sex;
	private Spinner spinner_fundReservationAccount_papers_type;
	private EditText edit_fundReservationAccount_papers_number;
	private EditText edit_fundReservationAccount_contact_address;
	private EditText edit_fundReservationAccount_papers_address;
	/**
	 * Starts at 0 to match the spinner's initial selection of index 0 (ID card); the spinner
	 * listener overwrites it.
	 */
	private int papersTypeID = 0;
	public KFundReservationAccountOptionalItemsHandler(KFMinister.KToken token){
		super(token);

	}






	@Override
	public void onBind(){
		mm.setTitle("预约开户");
		// initUI fills the widget fields that onHandleEvent dereferences; without it the submit
		// events would throw a NullPointerException.
		initUI();
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_fund_reservation_account_optional_items", "layout");
	}

	@Override
	public int getUIType() {
		return 3801089;
	}

	@Override
	public void onRefreshUI() {
		
	}

	@Override
	public void onHandleData(RequestInfo ri) {
		
	}

	@Override
	public void onHandleEvent(int event, Bundle mb) {
		Log.e("::::KFundReservationAccountOptionalItemsHandler - eventID"  ,
				String.format(":::[%s]", event));
		switch (event) {
		
			// Both event 12 and event 1000 submit the form.
			case 12:
			case 1000:
				String sex;
				// Any state other than the first radio button being checked counts as "女",
				// including no selection at all (checked id -1).
				if(RadioButton_fundReservationAccount_sex.getCheckedRadioButtonId() 
						== getID(sexRadioIDs[0]))
				{
					sex = "男";
				}
				else
				{
					sex = "女";
				}
				// Each text field is trimmed, so input made only of spaces is sent as "".
				String papersNumber = "";
				if(!StringUtils.isEmpty(edit_fundReservationAccount_papers_number.getText().toString().trim())){
					papersNumber = edit_fundReservationAccount_papers_number.getText().toString().trim();
				}
				String contactAddress = "";
				if(!StringUtils.isEmpty(edit_fundReservationAccount_contact_address.getText().toString().trim())){
					contactAddress = edit_fundReservationAccount_contact_address
							.getText().toString().trim();
				}
				String papersAddress = "";
				if(!StringUtils.isEmpty(edit_fundReservationAccount_papers_address.getText().toString().trim())){
					papersAddress = edit_fundReservationAccount_papers_address.getText().toString().trim();
				}
				// The type id is sent as text, e.g. choosing passport (position 1) sends "1".
				KFundReservationAccountHandler.setOptionalItemsValues(sex,""
						+papersTypeID,papersNumber,contactAddress,papersAddress);
				mm.setBlock(true);
				mm.close();
				
				break;
			// Event 23 logs out, then goes home if the current page is a trade page; otherwise it
			// calls Sys.setTradeFalseLogo2.
			case 23: {
				Sys.loginOut();
				if(mm.nowPageisTradePage()){//当前页面是交易页面，就home
					mm.home();
			    }else{
			    	Sys.setTradeFalseLogo2(mm);
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean boo = false;
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
		int menuid = mm.getResIdentifier("menu_fund_reservation_account_optional_items", "menu");
		// The menu is inflated only when the resource lookup does not return -1, and the return
		// value reports whether it was.
		if (menuid != -1) {
			inflater.inflate(menuid, menu);
			boo = true;
		}
		return boo;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}






	
	
 
	
	
	
	
    private void initUI()
    {   
    	RadioButton_fundReservationAccount_sex = (RadioGroup)mm.findWidget(
    			getID("RadioButton_fundReservationAccount_sex"));
    	spinner_fundReservationAccount_papers_type = (Spinner)mm.findWidget(
    			getID("spinner_fundReservationAccount_papers_type"));
    	// The spinner shows the Chinese names; the stored value comes from papers_type_ID at the
    	// same position.
    	ArrayAdapter<String> adapter_papers_type = new ArrayAdapter<String>(
    			mm.pleaseKing(), android.R.layout.simple_spinner_item, papers_type_Name);
    	adapter_papers_type.setDropDownViewResource(android.R.layout.
    			simple_spinner_dropdown_item);
    	spinner_fundReservationAccount_papers_type.setAdapter(adapter_papers_type);
    	spinner_fundReservationAccount_papers_type.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, 
							int position, long id) 
					{
						
							// Example: selecting the fourth entry (position 3, home-return permit)
							// sets papersTypeID to 3.
							papersTypeID = papers_type_ID[position];
			
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						
					}
				});
		// Forces the first entry, so papersTypeID matches the visible choice from the start.
		spinner_fundReservationAccount_papers_type.setSelection(0);
    	edit_fundReservationAccount_papers_number = (EditText)mm.findWidget(
    			getID("edit_fundReservationAccount_papers_number"));
    	edit_fundReservationAccount_contact_address = (EditText)mm.findWidget(
    			getID("edit_fundReservationAccount_contact_address"));
    	edit_fundReservationAccount_papers_address = (EditText)mm.findWidget(
    			getID("edit_fundReservationAccount_papers_address"));
    }


}
