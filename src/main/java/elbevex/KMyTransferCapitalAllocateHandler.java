/*
 * Sends two trade requests built from Sys session fields: a capital lookup across accounts
 * (request 4600) and a fund transfer (request 4100). Each one registers with mm, adds its body
 * array, packs with packDES, starts the background network call and shows a progress dialog.
 * getPwdConfig reads one string from a response and appends it to mPwdConfig.
 */
package elbevex;

import android.widget.EditText;

import mf.KFMinister;

import network.Request;
import network.Response;

import system.Sys;

public class KMyTransferCapitalAllocateHandler extends KTransferCapitalAllocateHandler
{
	public KMyTransferCapitalAllocateHandler( KFMinister.KToken token )
	{
		super( token );
	}
	
	@Override
	public void moreAccountCapitalSelectRequest()
	{
		Request.requestRegister( mm, 8 );

		// Body fields are sent in this fixed order, led by the literal "Z".
		String bodyData[] = { "Z" ,
				Sys.tradeAccount ,
				Sys.tradePassword ,
				Sys.deptID ,
				Sys.customerID };

		Request.addArray( bodyData, 0, false );
		// Only the lookup sets a command; the transfer submission does not call setCmd.
		Request.setCmd( 1 );
		Request.setRequestID( 4600 );

		Request.packDES( ( short )2,  ( short )4600 );
		Request.startNetWorkBg();

		mm.showProgressDialog("正在加载数据...请稍候!");
	}

	public void onSubmit( String capitalCurrency, String capitalOutAccount, String capitalInAccount, String capitalOutMoney )
	{
		// The out-account password comes from the edit_out_password widget with surrounding spaces
		// removed.
		EditText editPassword = ( EditText )mm.findWidget( getID( "edit_out_password" ) );
		String capitalOutPassword = editPassword.getText().toString().trim();
		// Seventh field is sent as null.
		String bodyData[] = { Sys.tradeAccount ,
				capitalOutAccount ,
				capitalOutPassword ,
				capitalInAccount ,
				capitalCurrency ,
				capitalOutMoney ,
				null ,
				Sys.deptID ,
				Sys.tradeMark };

		Request.requestRegister( mm, 8 );
		Request.addArray( bodyData, 0, false );
		Request.setRequestID( 4100 );

		Request.packDES( ( short )2, ( short ) 4100 );
		Request.startNetWorkBg();

		mm.showProgressDialog("正在提交请求...请稍候!");
	}

	@Override
	public void getPwdConfig( Response r, String sZZBZ ) {
		String sMMPZ;
		sMMPZ = r.getString();
		mPwdConfig.add( sMMPZ );
	}
}
