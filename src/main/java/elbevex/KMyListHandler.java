/*
 * Sends the user to a fund screen once a risk-test check replies. checkIsRiskTesting stores the
 * chosen mode in newModeID before starting the base check, and getIsTesting reads the reply,
 * updates the last trade time, then opens the risk-testing handler or a fund screen chosen by that
 * stored mode.
 */
package elbevex;

import android.os.Bundle;

import mf.KFMinister;

import network.RequestInfo;
import network.Response;

import system.Sys;

public class KMyListHandler extends KListHandler
{
	public KMyListHandler(KFMinister.KToken token)
	{
		super(token);
	}

	public void checkIsRiskTesting(KFMinister mm, int modeID,String className)
	{
		newModeID = modeID;
		checkIsRiskTesting(mm);
	}
	protected void getIsTesting(RequestInfo info)
	{
		Response r = new Response(info.revData);
		String vTypes = r.getString();
		Sys.updateLastTradeTime();
		// A reply of "100" sends any mode to the risk-testing handler with the mode and reply
		// attached; otherwise mode 6 goes there too, modes 1 to 5 and 7 to 9 open their screens,
		// and unlisted modes do nothing.
		if (vTypes.equalsIgnoreCase("100"))
		{
			Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler","string"));
			extras.putInt("isFundCompanyAccount", 1);
			extras.putInt("modeID", newModeID);
			extras.putString("vtype", vTypes);
			mm.send(extras);
		}
		else
			switch (newModeID)
			{
			case 1:// 认购
				mm.send(getString("class_fund_rg"));
				break;
			case 2:// 申购
				mm.send(getString("class_fund_sg"));
				break;
			case 3:
				mm.send(getString("class_fund_ransom"),"0",0);
				break;
			case 4:// 基金查询
				mm.send(getString("class_fund_query"),null,0);
				break;
			case 5:// 转换
				mm.send(getString("class_fund_transfer"));
				break;
			case 6:
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_KFundRiskAndTestingHandler","string"));
				extras.putInt("isFundCompanyAccount", 1);
				extras.putInt("modeID", newModeID);
				extras.putString("vtype", vTypes);
				mm.send(extras);
				break;
			case 7:
				mm.send(getString("class_fund_sharemode"));
				break;
			case 8:
				mm.send(getString("class_fund_query"),null,6);
				break;
			case 9:
				mm.send(getString("class_fund_query"),null,3);
				break;
			default:
				break;
			}
	}

}
