/*
 * Drives the agent detail screen. On bind it reads an agent ID from the task bundle and shows the
 * manager's record for that agent if one is held. If none is held, it shows a placeholder and asks
 * the service layer for the agent's details. The reply reaches onHandleData, which parses it and
 * fills the same name and phone views. The dial button opens the phone dialer with the number
 * currently shown. onHandleData uses the view fields that onBind assigns, so those fields are null
 * until onBind has run.
 */
package iact.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import iact.IactMgr;
import iact.IactProtocolMgr;
import iact.IactServices;
import iact.bean.AgentInfo;
import iact.bean.AgentResInfo;

import java.util.List;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

/**
 * 坐席信息控制器类
 *
 */
public class IactAgentInfoHandler extends KingHandler {

    /**
     * Both are singletons, fetched once when the handler is created.
     */
    private IactProtocolMgr ipm = IactProtocolMgr.getInstance();
    private IactServices is = IactServices.getInstance();

    private TextView tv_iact_agentName_prom;
    private TextView tv_iact_agentName;
    private TextView tv_iact_phone_prom;
    private TextView tv_iact_phone;
    private Button btn_iact_phone;

    public IactAgentInfoHandler(KFMinister.KToken token) {
        super(token);
    }

    @Override
    public int getUIType() {
        return 1;
    }

    @Override
    public int getUID() {
        // Resolves the layout resource named iact_agentinfo by name.
        return getResID("iact_agentinfo", "layout");
    }

    @Override
    public void onBind() {

        // Resets a shared static counter to 1 each time this screen binds.
        K.IactLogoClickCount = 1;
        mm.setTitle("坐席信息");
        // Hands this screen's minister to the services singleton before any request is sent from
        // here.
        is.setMinister(mm);
        tv_iact_agentName_prom = (TextView) mm.findWidget("tv_iact_agentName_prom");
        tv_iact_phone_prom = (TextView) mm.findWidget("tv_iact_phone_prom");
        tv_iact_agentName_prom.setTextColor(Color.BLACK);
        tv_iact_phone_prom.setTextColor(Color.BLACK);
        tv_iact_agentName = (TextView) mm.findWidget("tv_iact_agentName");
        tv_iact_phone = (TextView) mm.findWidget("tv_iact_phone");
        tv_iact_agentName.setTextColor(Color.BLACK);
        tv_iact_phone.setTextColor(Color.BLACK);

        btn_iact_phone = (Button) mm.findWidget("btn_iact_phone");

        btn_iact_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The number is read back from the view, not from the agent record, so the dialer
                // gets whatever text was last shown. After trimming, an empty value shows a
                // message and no intent is built.
                if (StringUtils.isEmpty(tv_iact_phone.getText().toString().trim())) {
                    mm.showMessage("未获取到电话号码！");
                } else {
                    Log.e(":::phone", String.format(":::[%s]", tv_iact_phone.getText().toString().trim()));
                    // With ACTION_DIAL and a tel: URI, the dialer opens with the number filled in,
                    // but no call is placed.
                    Uri uri = Uri.parse("tel:" + tv_iact_phone.getText().toString().trim());
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    mm.send(intent);
                }

            }
        });


        // The agent ID comes from the task bundle under the key sAgentID. If it is empty, no view
        // is changed and no request is sent.
        String agentID = mToken.task.getString("sAgentID");
        if (!StringUtils.isEmpty(agentID)) {
            AgentInfo aInfo = IactMgr.getInstance().getAgentByID(agentID);
            if (aInfo != null) {
                if (!StringUtils.isEmpty(aInfo.getsAgentName())) {
                    tv_iact_agentName_prom.setVisibility(View.VISIBLE);
                    tv_iact_agentName.setVisibility(View.VISIBLE);
                    tv_iact_agentName.setText(aInfo.getsAgentName());
                } else {
                    // With no name, the value view stays visible but its label is hidden.
                    tv_iact_agentName.setVisibility(View.VISIBLE);
                    tv_iact_agentName_prom.setVisibility(View.INVISIBLE);
                }


                if (!StringUtils.isEmpty(aInfo.getsPhone())) {
                    tv_iact_phone.setVisibility(View.VISIBLE);
                    btn_iact_phone.setVisibility(View.VISIBLE);
                    tv_iact_phone.setText(aInfo.getsPhone());
                } else {
                    // With no phone number, the number, the dial button and the phone label are
                    // all hidden.
                    tv_iact_phone.setVisibility(View.INVISIBLE);
                    btn_iact_phone.setVisibility(View.INVISIBLE);
                    tv_iact_phone_prom.setVisibility(View.INVISIBLE);
                }


            } else {
                // No cached record exists, so a placeholder is shown and every other view is
                // hidden until the reply comes in.
                tv_iact_agentName.setVisibility(View.VISIBLE);
                tv_iact_agentName.setText("正在查询坐席资料.....");
                tv_iact_phone.setVisibility(View.INVISIBLE);
                btn_iact_phone.setVisibility(View.INVISIBLE);
                tv_iact_agentName_prom.setVisibility(View.INVISIBLE);
                tv_iact_phone_prom.setVisibility(View.INVISIBLE);

                // The request is sent after the placeholder is set, so the placeholder stays
                // visible until onHandleData replaces it.
                is.agentInfo(agentID);
            }
        }


    }

    /**
     * 处理事件消息
     */
    @Override
    public void onHandleEvent(int type, Bundle data) {
        // Only event type 23 is handled. It logs out, then goes home if the current page is a
        // trade page, and otherwise calls setTradeFalseLogo2.
        switch (type) {
            case 23:
                Sys.loginOut();
                if (mm.nowPageisTradePage()) {
                    mm.home();
                } else {
                    Sys.setTradeFalseLogo2(mm);
                }

                break;
            default:
                break;
        }

    }

    /**
     * 处理来自协议返回的数据，可从这里面读取返回的数据，包括成功和失败
     */
    @Override
    public void onHandleData(RequestInfo resp) {
        // Only responses with main command 9 and sub command 4 are parsed. All other responses are
        // ignored.
        if (resp.nMaincmd == 9 && resp.nSubcmd == 4) {
            AgentResInfo aR = ipm.agentsInfoParse(resp.revData);
            List<AgentInfo> lstAgent = aR.getLstAgents();
            // Only the first agent is shown. For example, a reply listing three agents displays
            // the one at index 0.
            if (lstAgent.size() > 0) {
                AgentInfo aInfo = lstAgent.get(0);
                if (!StringUtils.isEmpty(aInfo.getsAgentName())) {
                    tv_iact_agentName_prom.setVisibility(View.VISIBLE);
                    tv_iact_agentName.setVisibility(View.VISIBLE);
                    tv_iact_agentName.setText(aInfo.getsAgentName());
                } else {
                    tv_iact_agentName_prom.setVisibility(View.INVISIBLE);
                    tv_iact_agentName.setVisibility(View.INVISIBLE);
                }


                // Unlike the cached path in onBind, this branch also makes the phone label visible
                // whenever a number is present.
                String sPhone = aInfo.getsPhone();
                if (!StringUtils.isEmpty(sPhone)) {
                    tv_iact_phone_prom.setVisibility(View.VISIBLE);
                    tv_iact_phone.setVisibility(View.VISIBLE);
                    btn_iact_phone.setVisibility(View.VISIBLE);
                    tv_iact_phone.setText(sPhone);
                } else {
                    tv_iact_phone_prom.setVisibility(View.INVISIBLE);
                    tv_iact_phone.setVisibility(View.INVISIBLE);
                    btn_iact_phone.setVisibility(View.INVISIBLE);
                }


            } else {
                // An empty agent list replaces the placeholder with a not-found message and hides
                // the phone views and both labels.
                tv_iact_agentName.setVisibility(View.VISIBLE);
                tv_iact_agentName.setText("无此坐席资料");
                tv_iact_phone.setVisibility(View.INVISIBLE);
                btn_iact_phone.setVisibility(View.INVISIBLE);
                tv_iact_agentName_prom.setVisibility(View.INVISIBLE);
                tv_iact_phone_prom.setVisibility(View.INVISIBLE);
            }

        }


    }

    /**
     * 此控制器当前数据刷新
     */
    @Override
    public void onRefreshUI() {
    }

    /**
     * 显示菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * 为控件添加右键菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

}
