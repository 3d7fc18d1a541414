/*
 * Shows a contact text for the user's broker and offers call and SMS buttons aimed at the broker's
 * mobile number. onBind wires the buttons, hides the SMS button, and sends request 2006 carrying
 * the phone id. The reply reaches onHandleData, which decodes it, picks the number to use, and
 * only then reveals the button row. The click handlers read callTel and smsTel, which stay empty
 * until that reply has been decoded.
 */
package elbevex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.StringUtils;

/**
 * 联系经纪人
 */
public class KMyBrokerHandler extends KingHandler {
    private String sContent = "";
    private  String brokerMobile = "";
    private String serviceOnLine = "";
    /**
     * Built in decodeRequestData from brokerMobile; for example "123" gives "tel:123" here and
     * "smsto:123" in smsTel.
     */
    private String callTel="";
    private String smsTel= "";

    TextView viewContent = null;
    Button btn_send_sms = null;
    Button btn_call = null;

    public KMyBrokerHandler (KFMinister.KToken token) {
       super(token);

    }

    @Override
    public int getUID() {
        return mm.getResIdentifier("user_mybroker_layout", "layout");
    }

    @Override
	public int getUIType()
	{
		return 1;
	}

    @Override
    public void onBind() {
        viewContent = (TextView)mm.findWidget(getID("content"));
        viewContent.setText("正在请求信息...");

        btn_send_sms = (Button) mm.findWidget(getID("btn_send_sms"));
        btn_call = (Button) mm.findWidget(getID("btn_call"));
        btn_send_sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 Uri smsToUri = Uri.parse(smsTel);
                 Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mm.send(sendIntent);
             }
         });

        btn_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse(callTel);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mm.send(intent);
            }
        });

        // Stays hidden until decodeRequestData confirms that both a broker number and content came
        // back.
        btn_send_sms.setVisibility(View.GONE);

        // The request carries only the phone id, and its reply is handled by decodeRequestData.
        Request.requestRegister(mm,2);
        Request.setRequestID(2006);
        Request.setCmd((byte) 1);
        Request.addString(Sys.phoneID, false);
        Request.packDES((short) 4, (short) 2006);

        Request.startNetWork();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        // do nothing
    }

    @Override
    public void onRefreshUI() {
    }

    @Override
    public void onHandleData(RequestInfo info)
    {
        decodeRequestData(info.revData);
    }

    private void decodeRequestData(byte[] data)
    {
        // Fields are read in the reply's order: one Unicode string, then two plain strings.
        // Reading them in any other order would assign them to the wrong fields.
        Response res = new Response(data);
        sContent = res.getUnicodeString();
        brokerMobile = res.getString();
        serviceOnLine = res.getString();
        Log.i("-----",String.format("%s,%s,%s",sContent,brokerMobile,serviceOnLine));
         // SMS stays hidden and the number falls back to the brokerMobile string resource when the
         // mobile is empty, the content is empty, or the content is "暂无信息". Only when all three
         // checks pass is SMS shown with the server's number.
         if(StringUtils.isEmpty(brokerMobile)){
            btn_send_sms.setVisibility(View.GONE);
            brokerMobile = getString("brokerMobile");
        }
         else  if(StringUtils.isEmpty(sContent) )
         {
            btn_send_sms.setVisibility(View.GONE);
            brokerMobile = getString("brokerMobile");
        }else if(sContent.equals("暂无信息")){
             btn_send_sms.setVisibility(View.GONE);
             brokerMobile = getString("brokerMobile");
         }
         else{
            btn_send_sms.setVisibility(View.VISIBLE);
        }

        // The "暂无信息" placeholder is replaced by the text_broker_content resource before it is
        // displayed.
        if(sContent.equals("暂无信息")){
            sContent = getString("text_broker_content");
        }
        callTel =  String.format("tel:%s",brokerMobile);
        smsTel =  String.format("smsto:%s",brokerMobile);
        viewContent.setText(sContent);
        // layout_btn is made visible only here, after callTel and smsTel have been set.
        mm.findWidget(getID("layout_btn")).setVisibility(View.VISIBLE);
    }

    @Override
    public void onHandleEvent(int eventID,Bundle data)
    {
        switch(eventID)
        {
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
            default:
        }
    }
}
