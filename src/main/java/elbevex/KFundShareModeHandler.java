/*
 * Drives a fund dividend-mode change screen. onBind wires the widgets, and typing a six-character
 * fund code starts a fund-info lookup whose reply fills in the name, net value and account. The
 * submit button checks the code, builds the request fields and shows a confirmation; confirming
 * sends the stored reqBody, and any reply other than the lookup is shown as a message before the
 * form is cleared. All actions pass through onHandleEvent, so reqBody must be built on the submit
 * path before the confirm event arrives.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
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

public class KFundShareModeHandler extends KingHandler {
    protected EditText editFundName;
    protected EditText editFundNetValue;
    protected Spinner spSharemode;
    protected EditText input;
    /**
     * Request fields filled by buildReqBody and sent unchanged by onSubcomit; null until a
     * submission passes the fund-code checks.
     */
    protected String[] reqBody;

    /**
     * Stays null unless KTool.validateFundChargeMode() holds when the body is built; it is then
     * sent as the last request field.
     */
    protected String chargemode = null;
    /**
     * Account shown in the confirmation; it is replaced by the default label when the lookup
     * returns an empty value or no lookup has arrived yet.
     */
    protected String fundAccount;

    protected LinearLayout layoutChargeMode;
    protected Spinner spChargeMode;

    public KFundShareModeHandler(KFMinister.KToken KToken) {
        super(KToken);
    }

    public static KFundShareModeHandler getKingPeople(KFMinister.KToken KToken) {
        return new KFundShareModeHandler(KToken);
    }

    /**
     * Request 255 is the lookup started by event 2: parsed fields 1, 2 and 3 become the name, net
     * value and account, and the charge-mode row is hidden. Any other reply is read as a
     * length-prefixed string at offset 0, shown to the user, and then the form is cleared.
     */
    public void onHandleData(RequestInfo info) {
        KFundShareModeHandler ks = this;
        if (info.requestID == 255) {
            String[] parserFundInfo = KTool.parserFundInfo(info.revData);
            ks.editFundName.setText(parserFundInfo[1]);
            ks.editFundNetValue.setText(parserFundInfo[2]);
            ks.fundAccount = parserFundInfo[3];
            if ("".equals(ks.fundAccount)) {
                ks.fundAccount = "默认";
            }
            ks.layoutChargeMode.setVisibility(View.GONE);
            return;
        }
        byte[] data = info.revData;
        int pos = 0;
        int len = KUtils.bytes2Stringlen(data, 0);
        pos = 0 + (len + 1);
        String s = KUtils.bytes2String(data, 0, len);
        ks.mm.showMessage(s);
        setDataEmpty();
    }

    /**
     * Event 2 comes from the code watcher, 303 from the submit button and 17 from the
     * confirmation's yes button. Event 23 logs out and returns home only when the current page is
     * a trade page.
     */
    public void onHandleEvent(int eventID, Bundle data) {
        String code;
        if (eventID == 2) {
            KTool.reqFundInfo(1, 170, input.getText().toString(), mm);
        } else if (eventID == 303) {
            if (fundAccount == null) {
                fundAccount = "默认";
            }
            code = this.input.getText().toString();
            if (!KUtils.isValidString(code)) {
                this.mm.showMessage("基金代码不可为空！");
            } else if (code.length() != 6) {
                this.mm.showMessage("请输入正确的基金代码！");
            } else {
                buildReqBody();
                showConfirmDiolog();
            }
        } else if (eventID == 17) {
            onSubcomit();
        } else if (eventID == 31) {
            setDataEmpty();
        } else if (eventID == 23) {
            Sys.loginOut();
            if (mm.nowPageisTradePage()) {
                mm.home();
            } else {
                Sys.setTradeFalseLogo2(mm);
            }
        }
    }

    protected void setDataEmpty() {
        this.input.setText("");
        this.editFundName.setText("");
        this.editFundNetValue.setText("");
    }

    /**
     * Field order: a fixed "Z", account, fund code, dividend tag, an empty scale, password, mark,
     * charge mode.
     */
    protected void buildReqBody() {
        int chargeMode;
        String uno = "Z";
        String tradeAccount = Sys.tradeAccount;
        String tradepwd = Sys.tradePassword;
        String mark = Sys.tradeMark;
        if (KTool.validateFundChargeMode()) {
            chargeMode = 0;
            if (this.spChargeMode != null) {
                chargeMode = this.spChargeMode.getSelectedItemPosition();
            }
            // Clamps the spinner position into the first row of Sys.fundChargeMode. For example,
            // with three entries a position of 5 becomes 2 and -1 becomes 0.
            if (chargeMode < 0) {
                chargeMode = 0;
            } else if (chargeMode > Sys.fundChargeMode[0].length - 1) {
                chargeMode = Sys.fundChargeMode[0].length - 1;
            }
            this.chargemode = Sys.fundChargeMode[0][chargeMode];
        }
        String subcode = this.input.getText().toString();
        // The dividend tag is the spinner index as text, so the order of the fund_share_mode array
        // decides which codes are sent.
        String profitTag = String.valueOf(this.spSharemode.getSelectedItemPosition());
        String profitScale = "";
        this.reqBody = new String[]{uno, tradeAccount, subcode, profitTag, profitScale, tradepwd, mark, this.chargemode};
    }

    /**
     * Sends the body from the last buildReqBody call under function 170, the same code the lookup
     * uses. The progress dialog stays up until the reply reaches onHandleData.
     */
    protected void onSubcomit() {
        Request.requestRegister(mm, 8);
        Request.addArray(this.reqBody, 0, false);
        Request.setCmd(1);
        Request.packDES((short) 2, (short) 170);
        Request.startNetWorkBg();
        this.mm.showProgressDialog("正在提交请求...请稍候!");
    }

    public int getUID() {
        return this.mm.getResIdentifier("user_fund_sharemode", "layout");
    }

    public int getUIType() {
        return 2031618;
    }

    /**
     * Must run before any event is handled, because every other method reads the widgets found
     * here.
     */
    public void onBind() {
        this.mm.setTitle("分红设置");
        String[] items = getStringArray("fund_share_mode");
        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this.mm.pleaseKing(), 17367048, items);
        _Adapter.setDropDownViewResource(17367049);
        this.spSharemode = (Spinner) this.mm.findWidget(getID("SpinnerShareMode"));
        this.spSharemode.setAdapter(_Adapter);
        this.editFundName = (EditText) this.mm.findWidget(getID("edit_fund_name"));
        this.editFundNetValue = (EditText) this.mm.findWidget(getID("edit_netvalue"));
        this.input = (EditText) this.mm.findWidget(getID("edit_fundcode"));
        this.input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit refreshes the last trade time. Only reaching exactly six characters
            // starts a lookup, so typing a seventh character does not repeat it.
            public void afterTextChanged(Editable s) {
                Sys.updateLastTradeTime();
                String inputTxt = KFundShareModeHandler.this.input.getText().toString();
                if (inputTxt != null && inputTxt.length() == 6) {
                    KFundShareModeHandler.this.onHandleEvent(2, null);
                }
            }
        });
        this.layoutChargeMode = (LinearLayout) this.mm.findWidget(getID("place_fund_chargemode_sharemode"));
        this.spChargeMode = (Spinner) this.mm.findWidget(getID("SpinnerChargeMode_sharemode"));
        Button btnSubmit = (Button) this.mm.findWidget(getID("btn_submit"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KFundShareModeHandler.this.onHandleEvent(303, null);
            }
        });
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public void onRefreshUI() {
    }

    /**
     * Builds the summary from the current widgets; 17 is the yes event, which submits, and 18 is
     * the no event.
     */
    protected void showConfirmDiolog() {
        StringBuffer sb = new StringBuffer();
        sb.append("操作类型：修改基金分红方式").append("\n基金代码：").append(this.input.getText().toString()).append("\n基金名称：").append(this.editFundName.getText().toString());
        sb.append("\n分红方式：").append(this.spSharemode.getSelectedItem().toString());
        sb.append("\n基金账户：").append(this.fundAccount);
        this.mm.showYesNoDialog("基金交易确认", sb.toString(), "确定", "取消", 17, 18);
    }
}
