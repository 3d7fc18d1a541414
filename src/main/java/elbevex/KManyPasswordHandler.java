/*
 * Lets the user change one of up to three passwords (trade, capital or login), validates the three
 * entered fields locally, and sends a change request whose layout depends on the chosen type.
 * onBind must run first, because it fills the type spinner and looks up the edit fields that
 * onSubcomit and onHandleData later read. The spinner listener sets passwordTypeName. That value
 * picks both the request built in onSubcomit and the cached Sys password that onHandleData updates
 * when the reply arrives. Event 303 from the submit button starts the flow, and event 23 logs out.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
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

public class KManyPasswordHandler extends KingHandler {

    Spinner spinner_update_password_type;
    EditText editPasswordCurr;
    EditText editPasswordNew;
    EditText editPasswordConfirm;

    ArrayAdapter<String> adapter;

    String[] passwordTypes;
    /**
     * Trimmed label of the selected spinner entry. It stays empty until the spinner reports a
     * selection, and every type branch in onSubcomit and onHandleData compares against it.
     */
    String passwordTypeName = "";
    private int selectIndex = 0;
    /**
     * Read from the task bundle in the constructor. With 1, getUID and onBind pick the login-only
     * layout and type list; any other value picks the multi-type ones.
     */
    int modeID; //1: login password only
	public KManyPasswordHandler(KFMinister.KToken token)
	{
		super(token);

        modeID = token.task.getInt("mode_id");

	}
	
	public static KManyPasswordHandler getKingPeople(KFMinister.KToken token)
	{
		return new KManyPasswordHandler(token);
	}

      @Override
    public void onHandleData(RequestInfo info){

          byte[] revData = info.revData;
          int currIndex = 0;
          // The reply begins with a single string read from index 0, which is the whole result
          // code.
          int len = KUtils.bytes2Stringlen(revData,currIndex);
          String msg = KUtils.bytes2String(revData, currIndex, len);
          currIndex = currIndex + len +1;

          // For each type, any reply other than "0" shows the success text, but the new password
          // is copied into the matching Sys field only when the reply is exactly "1". That cached
          // value is what onSubcomit later compares the current-password field against.
          if(passwordTypeName.equalsIgnoreCase("交易密码"))
        {
            String s = "0".equals(msg) ? "修改失败！" : "修改成功！";
            if ("1".equals(msg)) Sys.tradePassword = editPasswordNew.getText().toString();
            mm.showMessage(s);

        }
          if(passwordTypeName.equalsIgnoreCase("资金密码"))
          {
              String s = "0".equals(msg) ? "修改失败！" : "修改成功！";
            if ("1".equals(msg)) Sys.capitalPassword = editPasswordNew.getText().toString();
              mm.showMessage(s);
          }

        if(passwordTypeName.equalsIgnoreCase("登录密码"))
        {
            String s = "0".equals(msg) ? "修改失败！" : "修改成功！";
            if ("1".equals(msg))
            {
                Sys.phonePSW = editPasswordNew.getText().toString();
                // The login password is also written to preferences, so it persists beyond the
                // in-memory Sys value.
                mm.setPreference("mf_system_data","sys_key_phone_password",Sys.phonePSW);
            }
            mm.showMessage(s);
        }

        // The fields are cleared on every reply, success or failure, and even when no type branch
        // matched.
        editPasswordCurr.setText("");
        editPasswordNew.setText("");
        editPasswordConfirm.setText("");
        editPasswordCurr.invalidate();
        editPasswordNew.invalidate();
        editPasswordConfirm.invalidate();
    }
	
	@Override
	public void onHandleEvent(int eventID,Bundle data)
	{
		switch(eventID)
		{
		case 303:
			onSubcomit();
			break;
		// Event 23 logs out, then goes home when the current page is a trade page and otherwise
		// calls Sys.setTradeFalseLogo2.
		case 23:
			Sys.loginOut();
			if(mm.nowPageisTradePage())
			{
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
			break;
		default:
		}
	}

    /**
     * Checks run in a fixed order and stop at the first failure: any empty field, new and
     * confirmation differ, new shorter than 6 characters, then a current-password mismatch. For
     * example, new "12345" with confirm "12345" passes the first two checks and is rejected on
     * length.
     */
    private void onSubcomit()
    {
        String psw_curr = editPasswordCurr.getText().toString();
        String psw_new = editPasswordNew.getText().toString();
        String psw_confirm = editPasswordConfirm.getText().toString();

        if("".equals(psw_curr) || "".equals(psw_new) || "".equals(psw_confirm))
        {
            mm.showMessage("输入不可为空！");
            return;
        }

        if(!psw_new.equals(psw_confirm))
        {
            mm.showMessage("两次输入新密码不相同！");
            return;
        }

        if(psw_new.length()<6){
            mm.showMessage("密码长度不足！");
            return;
        }
        String cpsw = "";
        if(passwordTypeName.equalsIgnoreCase("交易密码"))
          cpsw = Sys.tradePassword;
        if(passwordTypeName.equalsIgnoreCase("资金密码"))
          cpsw = Sys.capitalPassword;
        if(passwordTypeName.equalsIgnoreCase("登录密码"))
          cpsw = Sys.phonePSW;

        // The current password is checked locally only when Sys holds a cached value for the
        // selected type. With an empty cache, or no type selected yet, the entered value is sent
        // unchecked.
        if(!cpsw.equalsIgnoreCase("") && !cpsw.equals(psw_curr))
        {
            mm.showMessage("当前密码不正确，请重新输入！");
            return;
        }

        int requestid;

        // Trade and capital passwords share request id 8 and one field list, told apart by the
        // last field mmlx: 0 for trade and 1 for capital. The login password instead uses request
        // id 16, a shorter list led by the phone id, and a different packDES pair.
        if(passwordTypeName.equalsIgnoreCase("交易密码") || passwordTypeName.equalsIgnoreCase("资金密码"))
        {
            requestid = 8;

            Request.requestRegister(mm, requestid);
            int mmlx = 0;
            if(passwordTypeName.equalsIgnoreCase("资金密码"))
               mmlx = 1;
            Log.e("::::mmlx",String.format(":::[%s]",mmlx));
            Request.addArray(new String[]{"Z", Sys.tradeAccount,psw_curr,
                                          psw_new,Sys.tradeMark,Sys.deptID,Sys.customerID,mmlx+""},0,false);
            Request.setCmd(1);
            Request.packDES((short) 2, (short) 4900);

        }

        if(passwordTypeName.equalsIgnoreCase("登录密码"))
        {
            Log.e("::::mmlx",String.format(":::[%s]",2));
            requestid = 16;

            Request.requestRegister(mm, requestid);
            Request.addArray(new String[]{Sys.phoneID,psw_curr,psw_new},0,false);
            Request.packDES((short) 3, (short) 2);
        }

        // The reply to either request comes back through onHandleData.
        Request.startNetWork();
    }

	@Override
	public int getUID()
	{

        return modeID==1 ? mm.getResIdentifier("user_login_password", "layout") : mm.getResIdentifier("user_many_password", "layout");
	}

	@Override
	public int getUIType()
	{
		return 1;
	}
	
	@Override
	public void onBind()
	{
		mm.setTitle(getString("string_update_password"));

		Button submit = (Button) mm.findWidget(getID("btn_submit"));
		submit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view)
			{
				onHandleEvent(303, null);
			}
			
		});

        editPasswordCurr = (EditText)mm.findWidget(getID("edit_password_curr"));
        editPasswordNew = (EditText)mm.findWidget(getID("edit_password_new"));
        editPasswordConfirm = (EditText)mm.findWidget(getID("edit_password_confirm"));

        if(modeID==1)
            passwordTypes = getStringArray("string_array_update_password_login_name");
        else
            passwordTypes = getStringArray("string_array_update_password_type_name");

        // The adapter shows passwordTypes itself, so a spinner position indexes the same array the
        // listener reads.
        adapter = new ArrayAdapter<String>(mm.pleaseKing(),android.R.layout.simple_spinner_item,passwordTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_update_password_type = (Spinner)mm.findWidget(mm.getResIdentifier("spinner_update_password_type","id"));

        spinner_update_password_type.setAdapter(adapter);
        spinner_update_password_type.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Switching type clears all three fields, so text typed for one password
                        // is not submitted as another.
                        passwordTypeName = passwordTypes[position].trim();
                        Log.w(":::::position",String.format(":::::[%s]",position));
                        selectIndex = position;
                        editPasswordCurr.setText("");
                        editPasswordNew.setText("");
                        editPasswordConfirm.setText("");
                    }
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
        });

	}

    @Override
    public void onRefreshUI()
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
    {
    }

}
