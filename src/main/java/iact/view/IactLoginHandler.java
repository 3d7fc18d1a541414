/*
 * Chooses how the interactive chat login goes ahead. On bind it opens the chat page straight away
 * if the service layer is already logged in. Otherwise it logs in automatically when the trade
 * system is logged in, or sends the user to the trade login page with go=11. The login reply
 * reaches onHandleData. If both the customer ID and the session ID are non-empty, it sets up the
 * service layer and the service list and opens the chat page. If not, it logs out and goes back to
 * trade login.
 */
package iact.view;

import android.graphics.Color;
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
import iact.bean.IactLoginInfo;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.StringUtils;

/**
 * 互动交流登录页面控制器
 *
 */
public class IactLoginHandler extends KingHandler {

    /**
     * toLogin fetches the singleton into this field again before logging in.
     */
    private IactServices is = IactServices.getInstance();
    private IactProtocolMgr ipm = IactProtocolMgr.getInstance();

    private Button btn_yes = null;
    private Button btn_no = null;
    private TextView tvMsg = null;

    public IactLoginHandler(KFMinister.KToken token) {
        super(token);
    }

    /**
     * @category 返回控制器对应的UI文件类型
     */
    @Override
    public int getUIType() {
        return 1;
    }

    /**
     * @category 返回控制器对应的UI文件ID号
     */
    @Override
    public int getUID() {
        return getResID("iact_login", "layout");
    }

    @Override
    public void onBind() {
        K.IactLogoClickCount = 1;
        is.setMinister(mm);
        mm.setTitle("互动交流");
        tvMsg = (TextView) mm.findWidget("tvMsg");
        btn_yes = (Button) mm.findWidget("btn_yes");
        btn_no = (Button) mm.findWidget("btn_no");

        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转交易用户登录页面
                Bundle b = mm.getDefaultExtras(getString("class_trd_login"));
                // The trade login page receives go=11, and this screen closes right after sending
                // it.
                b.putInt("go", 11);
                mm.send(b);
                mm.close();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 继续互动交流登录
                toLogin();
            }
        });

        // The message is cleared and both buttons are hidden before branching, so no button
        // appears while one of the automatic paths runs.
        tvMsg.setText("");
        btn_yes.setVisibility(View.GONE);
        btn_no.setVisibility(View.GONE);
        //判断是否已经登录，如果已经登录 跳转到互动交流页面
        if (is.isLogined()) {
            toIactPage();
        } else {
            if (Sys.getTradeLoginStatus()) {
                //已登录交易系统  自动登录互动交流
                toLogin();
            } else {
                //跳转交易用户登录页面
                Bundle b = mm.getDefaultExtras(getString("class_trd_login"));
                b.putInt("go", 11);
                mm.send(b);
                mm.close();
            }

        }
    }

    private void originalView() {

    }

    // 继续登录
    private void toLogin() {
        tvMsg.setText("正在登录互动交流服务器，请稍候......");
        tvMsg.setTextColor(Color.BLACK);
        tvMsg.getPaint().setFakeBoldText(true);

        btn_yes.setVisibility(View.INVISIBLE);
        btn_no.setVisibility(View.INVISIBLE);

        is = IactServices.getInstance();
        // Without a trade login, it logs in with three empty strings. With one, it uses the
        // account type, the trade account and "0".
        if (!Sys.getTradeLoginStatus()) {
            is.login("", "", "");
        } else {
            //已登录交易系统，使用交易账号登录互动交流
            is.login(Sys.iactAccountType, Sys.tradeAccount, "0");
        }
    }


    // 跳转到互动交流页面
    private void toIactPage() {
        // The target page's class name is looked up from the string resource class_iact, and this
        // screen then closes.
        mm.send(getString("class_iact"));
        mm.close();
    }

    @Override
    public void onHandleEvent(int type, Bundle data) {
        // Event 0 marks the system as logged in. Events 11 and 31 log out and call originalView.
        // Event 16 logs out and returns to trade login. Event 23 logs out, then goes home if the
        // current page is a trade page and otherwise calls setTradeFalseLogo2.
        switch (type) {
            case 0:
                Sys.isLogined = true;
                break;
            case 11:
            case 31:
                Sys.loginOut();
                originalView();
                break;
            case 16:
                Sys.loginOut();
                toTrdLogin();
                break;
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

    // 返回交易用户登录页面
    private void toTrdLogin() {
        // 跳转交易用户登录页面
        Bundle b = mm.getDefaultExtras(getString("class_trd_login"));
        b.putInt("go", 11);
        mm.send(b);
        mm.close();
    }

    /**
     * 处理来自协议返回的数据，可从这里面读取返回的数据，包括成功和失败
     */
    @Override
    public void onHandleData(RequestInfo resp) {

        // No command numbers are checked here, so every response is parsed as a login reply.
        IactLoginInfo ili = ipm.loginResParse(resp.revData);
        // Both IDs must be non-empty. For example, a reply with a customer ID but an empty session
        // ID falls into the else branch.
        if (!StringUtils.isEmpty(ili.getsIactKHID()) && !StringUtils.isEmpty(ili.getDwIactSessionID())) {
            Log.w("::::onHandleData", String.format(":::[%s]", "if"));
            Log.e("::::ili.getwPingTime,ili.getServices().size", String.format(":::[%s][%s]", ili.getwPingTime(), ili.getServices().size()));
            // The customer ID, session ID and heartbeat interval go to the service layer before
            // the chat page opens.
            is.loginedInit(ili.getsIactKHID(), ili.getDwIactSessionID(), ili.getwPingTime());
            IactMgr.getInstance().setLstServices(ili.getServices());
            toIactPage();
        } else {
            Log.w("::::onHandleData", String.format(":::[%s]", "else"));
            // A failed login logs out before the user is sent back to trade login.
            Sys.loginOut();
            //跳转交易用户登录页面
            toTrdLogin();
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
