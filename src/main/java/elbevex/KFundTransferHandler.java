/*
 * Runs a fund conversion screen with a two-stage confirmation. A six-character source code starts
 * a lookup whose reply fills in the transferable maximum and the account. Submit checks the code,
 * builds the request with Opercode "0" and asks for confirmation; confirming sends it under
 * function 150. A reply with status "0" is shown and the form is cleared. Any other status becomes
 * the new Opercode, the body is rebuilt with it, and the server's text appears in a second
 * confirmation whose yes button resubmits, so Opercode carries state from one round to the next.
 */
package elbevex;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;

public class KFundTransferHandler extends KingHandler {
    protected EditText editTrShare;
    protected EditText editAvTransferMax;
    protected EditText input;
    protected EditText editTrTarget;
    protected String fundAccount;

    protected String[] reqBody;

    /**
     * Sent as the last request field: "0" for a first submission, otherwise the status from the
     * previous reply.
     */
    protected String Opercode = "0";
    /**
     * Stays empty unless charge modes apply at the time the body is built.
     */
    protected String chargemode = "";

    protected LinearLayout layoutChargeMode;
    protected Spinner spChargeMode;

    public KFundTransferHandler(KFMinister.KToken KToken) {
        super(KToken);
    }

    public static KFundTransferHandler getKingPeople(KFMinister.KToken KToken) {
        return new KFundTransferHandler(KToken);
    }

    public boolean onCreateMenu(Menu menu, int menuID) {
        return false;
    }

    public String getCode() {
        return null;
    }

    public int getType() {
        return 1;
    }

    /**
     * Request 255 is the lookup: parsed field 5 is the transferable maximum and field 3 is the
     * account. Other replies carry a Unicode message followed by a status string, read from the
     * Response in that order.
     */
    public void onHandleData(RequestInfo info) {
        KFundTransferHandler ks = this;
        if (info.requestID == 255) {
            String[] parserFundInfo = KTool.parserFundInfo(info.revData);
            ks.editAvTransferMax.setText(parserFundInfo[5]);
            ks.fundAccount = parserFundInfo[3];
            if ("".equals(ks.fundAccount)) {
                ks.fundAccount = "默认";
            }
            ks.layoutChargeMode.setVisibility(View.GONE);
            return;
        }
        Response r = new Response(info.revData);
        String sXX = r.getUnicodeString();
        String Status = r.getString();
        Log.e("::::sXX,status", String.format(":::[%s][%s]", new Object[]{sXX, Status}));
        ks.Opercode = Status;
        // Status "0" ends the exchange. Otherwise the same form values are resent with the status
        // as Opercode; for example, a reply status "1" gives a body ending in "1" and a dialog
        // with yes event 17 and no event 20.
        if (Status.equalsIgnoreCase("0")) {
            ks.mm.showMessage(sXX);
            setDataEmpty();
            return;
        }
        ks.buildReqBody();
        ks.mm.showYesNoDialog("基金交易确认", sXX, "确定", "取消", 17, 20);
    }

    /**
     * Besides the events shared with the dividend screen, events 31 and 11 show the bundle's "msg"
     * text and clear the form, and event 18, the first dialog's no button, only clears it.
     */
    public void onHandleEvent(int eventID, Bundle data) {
        String code;
        if (eventID == 2) {
            KTool.reqFundInfo(1, 150, this.input.getText().toString().trim(), this.mm);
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
                // Reset so that a new submission never carries a status left over from an earlier
                // reply.
                this.Opercode = "0";
                buildReqBody();
                showConfirmDiolog();
            }
        } else if (eventID == 17) {
            onSubcomit();
        } else if (eventID == 31 || eventID == 11) {
            this.mm.showDialog(data.getString("msg"));
            setDataEmpty();
        } else if (eventID == 18) {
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
        this.editTrTarget.setText("");
        this.editAvTransferMax.setText("");
        this.editTrShare.setText("");
    }

    /**
     * Field order: "Z", account, source code, share amount, target code, password, mark, charge
     * mode, Opercode.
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
            // Clamped into the first row of Sys.fundChargeMode, so an out-of-range selection still
            // picks an existing entry.
            if (chargeMode < 0) {
                chargeMode = 0;
            } else if (chargeMode > Sys.fundChargeMode[0].length - 1) {
                chargeMode = Sys.fundChargeMode[0].length - 1;
            }
            this.chargemode = Sys.fundChargeMode[0][chargeMode];
        }
        String fundCode = this.input.getText().toString();
        String num = this.editTrShare.getText().toString();
        String target = this.editTrTarget.getText().toString();
        this.reqBody = new String[]{uno, tradeAccount, fundCode, num, target, tradepwd, mark, this.chargemode, this.Opercode};
    }

    /**
     * Sends the last built body under function 150, the same code the lookup uses; the reply is
     * handled in onHandleData.
     */
    protected void onSubcomit() {
        Request.requestRegister(mm, 8);
        Request.setCmd(1);
        Request.addArray(this.reqBody, 0, false);
        Request.packDES((short) 2, (short) 150);
        Request.startNetWorkBg();
        this.mm.showProgressDialog("正在提交请求...请稍候!");
    }

    public int getUID() {
        return this.mm.getResIdentifier("user_fund_transfer", "layout");
    }

    public int getUIType() {
        return 1966081;
    }

    public void onBind() {
        this.mm.setTitle("基金转换");
        this.input = (EditText) this.mm.findWidget(getID("edit_fund_tr_in"));
        this.editAvTransferMax = (EditText) this.mm.findWidget(getID("edit_fund_tr_avmax"));
        this.editTrTarget = (EditText) this.mm.findWidget(getID("edit_fund_tr_out"));
        this.editTrShare = (EditText) this.mm.findWidget(getID("edit_tr_share"));
        this.editTrShare.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps at most two decimals. "12.345" splits into "12" and "345" and is rewritten as
            // "12.34", which fires this watcher again and then passes. "12." splits into a single
            // part, so it only gets the 100-character length filter.
            public void afterTextChanged(Editable s) {
                String etWTPriceText = KFundTransferHandler.this.editTrShare.getText().toString().trim();
                if (etWTPriceText.indexOf(".") != -1) {
                    String[] priceSplit = etWTPriceText.split("\\.");
                    if (priceSplit.length <= 1) {
                        KFundTransferHandler.this.editTrShare.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    } else if (priceSplit[1].length() > 2) {
                        // The rewrite uses only the first two parts, so "1.234.5" becomes "1.23".
                        KFundTransferHandler.this.editTrShare.setText(priceSplit[0] + "." + priceSplit[1].substring(0, 2));
                    } else {
                        KFundTransferHandler.this.editTrShare.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    }
                } else {
                    KFundTransferHandler.this.editTrShare.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                }
            }
        });
        this.input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same lookup trigger as the dividend screen, here keyed on the source fund field.
            public void afterTextChanged(Editable s) {
                Sys.updateLastTradeTime();
                String inputTxt = KFundTransferHandler.this.input.getText().toString();
                if (inputTxt != null && inputTxt.length() == 6) {
                    KFundTransferHandler.this.onHandleEvent(2, null);
                }
            }
        });
        this.layoutChargeMode = (LinearLayout) this.mm.findWidget(getID("place_fund_chargemode_transfer"));
        this.spChargeMode = (Spinner) this.mm.findWidget(getID("SpinnerChargeMode_transfer"));
        Button btnSubmit = (Button) this.mm.findWidget(getID("btn_submit"));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KFundTransferHandler.this.onHandleEvent(303, null);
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
     * Lists source, target, amount and account from the widgets. Resetting Opercode here matches
     * the "0" that event 303 already placed in the body.
     */
    protected void showConfirmDiolog() {
        StringBuffer sb = new StringBuffer();
        sb.append("操作类型：基金转换").append("\n转出基金：").append(this.input.getText().toString()).append("\n转入基金：").append(this.editTrTarget.getText().toString());
        sb.append("\n转换份额：").append(this.editTrShare.getText().toString());
        sb.append("\n基金账户：").append(this.fundAccount);
        this.Opercode = "0";
        this.mm.showYesNoDialog("基金交易确认", sb.toString(), "确定", "取消", 17, 18);
    }
}
