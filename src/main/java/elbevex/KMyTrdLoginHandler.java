/*
 * Runs the trade-login screen: it binds account-type, password-type and department spinners,
 * checks the typed credentials, and sends the login request or the SMS-password request through
 * the static Request builder. Replies come back to onHandleData by request ID. The
 * broker/department reply fills Sys.cpList and Sys.detpList, which later supply department IDs and
 * account-number prefixes. The login reply fills the stockholder arrays and account fields in Sys,
 * saves the remembered form values, and then hands control to go(), which picks the next screen
 * from the "go" value read in the constructor. Sys is the shared state read and written
 * throughout.
 */
package elbevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Array;

import mf.KFMinister;
import mf.KingHandler;

import network.KCodeEngine;
import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * One instance per login screen; onBind must run before the click and selection callbacks, because
 * it fills spinnerAccount, accountIDs, spinnerPwd and pwdTypeIDs, which those callbacks index
 * into.
 */
public class KMyTrdLoginHandler extends KingHandler implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    Spinner spinnerAccount;
    Spinner spinnerPwd;
    /**
     * Parallel to the "AccountList" labels, so the selected spinner position picks the
     * account-type code sent as the first request field.
     */
    String []accountIDs;
    /**
     * Parallel to the "PwdTypeList" labels; the entry "0" selects the on-screen verification code,
     * and any other entry selects the dynamic password field.
     */
    String []pwdTypeIDs;
    /**
     * Starts true, so until the password-type spinner reports a selection, loginTrade checks the
     * verification code and sends an empty dynamic password.
     */
    boolean useVerCode = true;
    /**
     * Kept as a field rather than a local so the dialog button in certificationPrompt can still
     * pass the value to go() after handleLogin returns.
     */
    String sJYTS = "";

    /**
     * Preference keys saved by save() and read back by init(), all in the "mf_system_data" store.
     */
    public static final String KEY_REMEMBER = "KeyRemember";
    public static final String KEY_ACCOUNT = "KeyAccount";
    public static final String KEY_DEPTINDEX = "KeyDeptIndex";
    public static final String KEY_ACCOUNTINDEX = "KeyAccountIndex";

    /**
     * Chooses the branch taken in go() after a successful login; set only from the constructor's
     * token.
     */
    private int 	redirection;

    public static KMyTrdLoginHandler getKingPeople(KFMinister.KToken token) {
        return new KMyTrdLoginHandler(token);
    }

    /**
     * Reads the target from the task's "go" entry, so the caller's bundle decides where a
     * successful login leads.
     */
    public KMyTrdLoginHandler(KFMinister.KToken token) {
        super(token);
        setRedirection(token.task.getInt("go"));

    }

    /**
     * Checks the form, pads the account if needed, and sends login request 2905; the reply reaches
     * handleLogin through onHandleData. Any failed check shows a message and returns without
     * sending anything.
     */
    public void loginTrade() {
        TextView valicode = (TextView) mm.findWidget(getID("text_valicode"));
        EditText codeValue = (EditText) mm.findWidget(getID("edit_valicode"));
        EditText edtDtPwd = (EditText)  mm.findWidget(getID("edit_dtkl"));
        String dtPwd = "";

        EditText account = (EditText) mm.findWidget(getID("edit_account"));
        EditText password = (EditText) mm.findWidget(getID("edit_psw"));

        // The empty-account message reuses the selected account-type label, so the prompt names
        // the kind of identifier the user picked.
        if (StringUtils.isEmpty(account.getText().toString())) {
            mm.showMessage(String.format("请输入%s!", spinnerAccount.getSelectedItem().toString()));
        } else if (StringUtils.isEmpty(password.getText().toString())) {
            mm.showMessage("请输入交易密码!");
        } else {
            // Only one second factor is checked, matching which input row onItemSelected made
            // visible.
            if (!useVerCode) {
                dtPwd = edtDtPwd.getText().toString();
                if(StringUtils.isEmpty(dtPwd)) {
                    mm.showMessage("请输入动态口令!");
                    return;
                }
            }
            else if (!codeValue.getText().toString().equals(KUtils.validateCode)) {
                codeValue.setText("");
                KUtils.codeGenerator();
                valicode.setText(KUtils.validateCode);
                mm.showMessage("请输入正确的验证码!");
                return;
            }

            // Assumes the account spinner has a selection; position -1 would throw here when
            // indexing accountIDs.
            int accountIndex = spinnerAccount.getSelectedItemPosition();
            String sKHBSLX = accountIDs[accountIndex];
            // Set to "Z" whatever account type was chosen.
            Sys.accountType = "Z";// 资金账号
            String sKHBS = account.getText().toString();
            String sJYMM = password.getText().toString();
            Sys.tradePassword = sJYMM;
            String sMode = "2"; // 2代表登录正常交易功能
            String sWLDZ = "";

            // The department position indexes Sys.detpList rows, so the spinner must hold the list
            // built by setDeptList from the same detpList.
            Spinner spDept = (Spinner) mm.findWidget(getID("Spinner_dept"));
            int deptIndex = spDept.getSelectedItemPosition();

            // 账号不足位数时用营业部前缀补齐
            if ("Z".equals(sKHBSLX)) {
                // Left-pads a short account with the leading characters of the department's
                // prefix. For example, with prefix "1234000000" (10 chars) and account "56789" (5
                // chars), substring(0, 5) gives "12340", and the result is "1234056789". Accounts
                // at least as long as the prefix are sent unchanged.
                if (Sys.detpList != null) {
                    int len = sKHBS.length();
                    int srclen = Sys.detpList[2][deptIndex].length();
                    if (len < srclen)
                        sKHBS = Sys.detpList[2][deptIndex].substring(0,
                                srclen - len)
                                + sKHBS;
                }
            }

            // The request is built by this sequence of static Request calls; the ID given to
            // setRequestID and packDES is the one onHandleData switches on.
            Request.requestRegister(mm, 8);
            Request.setRequestID(2905);

            Log.i("sKHBSLX::", String.format("%s", sKHBSLX));
            // Field order is fixed by the request layout. Sys.customerID and Sys.deptID are
            // whatever values are current, with deptID coming from the last department selection.
            // dtPwd stays empty when the verification-code mode is used.
            String[] reqBody = new String[] { sKHBSLX, sKHBS, sJYMM, sMode,
                    sWLDZ, Sys.deptID, Sys.customerID, dtPwd};

            // Exactly the first 16 bytes of the engine key are copied; a shorter key would make
            // System.arraycopy throw IndexOutOfBoundsException.
            byte[] szEncryptKey = new byte[16];

            System.arraycopy(KCodeEngine.getEncryptKey(), 0, szEncryptKey, 0,
                    16);

            // The key bytes go into the buffer ahead of the string fields.
            Request.addBuffer(szEncryptKey);
            Request.addArray(reqBody, 0, false);

            Request.setCmd(3);
            Request.packDES((short) 2, (short) 2905);

            Request.startNetWork();

        }
    }

    /**
     * Parses the login reply. It starts with a 2-byte record count, then holds 11 fields per
     * record, then four trailing strings. A count of zero or less leaves Sys untouched and neither
     * logs in nor navigates, so the user stays on this screen with no message.
     */
    public void handleLogin(byte []data) {

        int pos = 0;
        int wcount = 0;
        int len = 0;

        wcount  = KUtils.bytes2Short(data, pos);
        pos += 2;

        if(wcount > 0) {
            String zjzh = null;
            String khzh = null;
            String cardType = null;
            String [] sFZDM = new String[wcount];
            // Rows are [0] field 2 per record, [1] field 1 joined with field 2 by a space, and [2]
            // field 0 per record; each column is one record.
            String [][]tradeInfo = (String[][]) Array.newInstance(String.class, new int[] {3, wcount});
            for(int j = 0; j < wcount; j++) {
                for(int i = 0; i < 11; i++) {

                    // Fields 1, 3, 7 and 10 carry a length at pos, and the cursor moves past it
                    // plus the text (1 + len). The other fields are read with the Z variants,
                    // whose returned length is the full step.
                    if(i == 1 || i == 3 || i == 7 || i == 10) {
                        len = KUtils.bytes2Stringlen(data, pos);
                        if(i == 1)
                            tradeInfo[1][j] = KUtils.bytes2String(data, pos, len);
                        else  if(j == 0 && i == 10)
                            KUtils.bytes2String(data, pos, len);

                        // The cursor must advance even for fields whose value is dropped;
                        // otherwise every later field would be read from the wrong offset.
                        pos += 1+len ;

                    } else {
                        len = KUtils.bytes2StringZlen(data, pos);

                        // Fields 4, 6 and 9 are taken only from the first record (j == 0); later
                        // records' values for them are skipped.
                        if(i == 0) {
                            tradeInfo[2][j] = KUtils.bytes2StringZ(data, pos, len);
                        } else if(i == 2) {
                            tradeInfo[0][j] = KUtils.bytes2StringZ(data, pos, len);
                            // Relies on field 1 already having been stored for this record, which
                            // holds because i runs in increasing order.
                            tradeInfo[1][j] = tradeInfo[1][j] + " " + tradeInfo[0][j];
                        } else if(j==0 && i == 4)
                            zjzh = KUtils.bytes2StringZ(data, pos, len);
                        else if(j==0 && i == 6) {
                            khzh = KUtils.bytes2StringZ(data, pos, len);
                            Sys.khAccount = khzh;
                        }
                        else if(j==0 && i == 9){
                            cardType = KUtils.bytes2StringZ(data, pos, len);
                        } else if(i == 8) {
                            sFZDM[j] = KUtils.bytes2StringZ(data, pos, len);
                        }
                        pos += len ;
                    }
                }
            }

            Log.i("$$$",String.format("%s,%s", data.length, pos));

            // Trailer after the records: a length-prefixed string, a Z string, the length-prefixed
            // sJYTS prompt, and a final length-prefixed string, in that order.
            len = KUtils.bytes2Stringlen(data, pos);
            String sFXTS = KUtils.bytes2String(data, pos, len);
            pos += 1+len;

            Log.i("$$$",String.format("%s:%s","sFXTS", sFXTS));

            len = KUtils.bytes2StringZlen(data, pos);
            String wapURL = KUtils.bytes2StringZ(data, pos, len);
            pos += len ;

            Log.i("$$$",String.format("%s:%s","wapURL", wapURL));

            len = KUtils.bytes2Stringlen(data, pos);
            sJYTS = KUtils.bytes2String(data, pos, len);
            pos += 1+len ;

            Log.i("$$$",String.format("%s:%s","sJYTS", sJYTS));

            len = KUtils.bytes2Stringlen(data, pos);
            String sKHZL = KUtils.bytes2String(data, pos, len);
            pos += 1+len ;
            Log.i("$$$",String.format("%s:%s","sKHZL", sKHZL));

            // The three rows become parallel Sys arrays, so index j refers to the same record in
            // each.
            Sys.stockExchangeCodes = tradeInfo[2];
            Sys.stockholderNames = tradeInfo[1];
            Sys.stockholderCodes = tradeInfo[0];

            // cardType is applied only when KUtils.isNum accepts it; otherwise KTool.cardClass
            // keeps its previous value.
            if(cardType!= null && KUtils.isNum(cardType)) {
                int cardNum = Integer.parseInt(cardType);
                KTool.cardClass = cardNum;

            }

            // When the first record has no field 6, the field-4 value stands in as the customer
            // ID.
            if(khzh == null || khzh.length() == 0)
                khzh = zjzh;

            Sys.customerID = khzh;

            Log.i("$$$$$",String.format("%s:%s", "khAccount"+Sys.khAccount, "zjzh="+zjzh));

            Sys.tradeAccount = zjzh;
            // Saves the remember-me form state only after a reply with at least one record has
            // been parsed.
            save();

            // A non-empty prompt delays Sys.loginIn and navigation until the user confirms the
            // dialog; an empty one logs in and navigates at once.
            if(!StringUtils.isEmpty(sJYTS)){
                certificationPrompt();
            }else
            {
                Sys.loginIn();
                go(sJYTS);
            }
        }
    }

    // 处理券商基本信息
    private void handleQSLB(byte[] revData) {
        // Parses the broker/department reply. It holds a 2-byte broker count with four fields
        // each, then a 2-byte department count with five fields each, and it ends by filling the
        // department spinner.
        String[][] cpList = new String[4][];
        int len;
        int pos = 0;
        short qCount = KUtils.bytes2Short(revData, pos);
        cpList[0] = new String[qCount];
        cpList[1] = new String[qCount];
        cpList[2] = new String[qCount];
        cpList[3] = new String[qCount];
        pos = pos + 2;
        // Field 1 of each broker entry is length-prefixed, so the cursor advances 1 + len; the
        // other three are Z fields, and the cursor advances len.
        for (int i = 0; i < qCount; i++) {

            for (int j = 0; j < 4; j++) {
                if (j == 1)
                {
                    len = KUtils.bytes2Stringlen(revData, pos);
                    cpList[j][i] = KUtils.bytes2String(revData, pos, len);
                    pos += 1 + len;
                } else {
                    len = KUtils.bytes2StringZlen(revData, pos);
                    cpList[j][i] = KUtils.bytes2StringZ(revData, pos, len);
                    pos += len;
                }
            }
        }
        // Stored even when the count is zero, so Sys.cpList becomes non-null and onClick then goes
        // straight to loginTrade.
        Sys.cpList = cpList;

        // Read at the position after the last broker field, so any misstep in the loop above
        // shifts this count.
        int detpCount = KUtils.bytes2Short(revData, pos);

        pos = pos + 2;

        // With no departments, Sys.detpList keeps its previous value and the spinner is not
        // rebuilt.
        if (detpCount > 0) {
            String[][] detpList = new String[3][detpCount];

            for (int i = 0; i < detpCount; i++) {

                // Department fields 2 and 3 are length-prefixed. Only field 3 (spinner label, row
                // 0), field 1 (department ID, row 1) and field 4 (account prefix, row 2) are kept;
                // fields 0 and 2 are stepped over.
                for (int j = 0; j < 5; j++) {
                    if (j == 2 || j == 3) {
                        len = KUtils.bytes2Stringlen(revData, pos);
                        if (j == 3)
                            detpList[0][i] = KUtils.bytes2String(revData, pos,
                                    len);
                        pos += 1 + len;
                    } else {
                        len = KUtils.bytes2StringZlen(revData, pos);
                        if (j == 1)
                            detpList[1][i] = KUtils.bytes2StringZ(revData,
                                    pos, len);
                        else if (j == 4)
                            detpList[2][i] = KUtils.bytes2StringZ(revData,
                                    pos, len);
                        pos += len;
                    }
                }
            }
            Sys.detpList = detpList;
            // Shows the labels with the first department selected; onHandleData then calls init,
            // which may reselect a remembered index.
            setDeptList(detpList[0], 0);
        }
    }

    @Override
    public void onHandleEvent(int eventID, Bundle data) {
        // Branches on event IDs. One shows a timeout dialog, one opens the site-preference page
        // with go=tradelogin so it can come back here, two close the screen, and one logs out and
        // either returns home or calls Sys.setTradeFalseLogo2.
        if (eventID == 61) {
            String message = "网速较慢,连接已超时！";
            mm.showDialog(message);
        }
        // 修改网络
        else if (eventID == 373) {
            Bundle extras = mm.getDefaultExtras(mm.getResIdentifier(
                    "class_site_preference", "string"));
            extras.putString("go", "tradelogin");
            mm.send(extras);
        } else if (eventID == 14 || eventID == 1000) {
            mm.close();
        } else if (eventID == 23) {
            Sys.loginOut();

            if (mm.nowPageisTradePage()) {
                // 回到首页
                mm.home();
            } else {
                Sys.setTradeFalseLogo2(mm);
            }
        }

    }

    /**
     * Replaces the department spinner's adapter, selects position, and makes the department row
     * visible. A null items array changes nothing, so the row keeps its existing visibility.
     */
    public void setDeptList(String[] items, int position) {
        if (items != null) {

            // 将可选内容与ArrayAdapter连接起来
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    mm.pleaseKing(),
                    android.R.layout.simple_spinner_item, items);

            // 设置下拉列表的风格
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner spinner = (Spinner) mm.findWidget(getID("Spinner_dept"));
            // 将adapter 添加到spinner中
            spinner.setAdapter(adapter);
            // position must be within items; init passes a saved index that is not checked against
            // the list length.
            spinner.setSelection(position);
            // 添加事件Spinner事件监听
            spinner.setOnItemSelectedListener(this);

            mm.findWidget(getID("space_dept"))
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any clicked view other than the login button is treated as the SMS-password button.
     */
    @Override
    public void onClick(View v) {
        mm.findWidget(getID("btn_login")).setOnClickListener(this);
        mm.findWidget(getID("btn_getSmsPwd")).setOnClickListener(this);

        if (v.getId() == mm.findWidget(getID("btn_login")).getId()) {
            // Until the broker list has arrived, a click only starts the background query; the
            // user must click again after the reply to log in.
            if (Sys.cpList == null) {
                mm.showMessage("正在查询营业部信息，请稍候!");
                reqQSLB();
            } else
                loginTrade();
        } else {
            reqSmsPwd();
        }

    }

    /**
     * Runs the same account and password checks and the same account padding as loginTrade, but
     * skips the second-factor check. It then sends request 9000 with two constant "0" fields, and
     * handleSmsPwd shows the reply text.
     */
    private void reqSmsPwd() {
        EditText account = (EditText) mm.findWidget(getID("edit_account"));
        EditText password = (EditText) mm.findWidget(getID("edit_psw"));

        if (StringUtils.isEmpty(account.getText().toString())) {
            mm.showMessage(String.format("请输入%s!", spinnerAccount.getSelectedItem().toString()));
            return;
        }

        if (StringUtils.isEmpty(password.getText().toString())) {
            mm.showMessage("请输入交易密码!");
            return;
        }

        // Same spinner and padding rules as in loginTrade, so the padded account matches what
        // login will send.
        int accountIndex = spinnerAccount.getSelectedItemPosition();
        String sKHBSLX = accountIDs[accountIndex];
        String sKHBS = account.getText().toString();
        String sJYMM = password.getText().toString();
        Sys.tradePassword = sJYMM;
        Spinner spDept = (Spinner) mm.findWidget(getID("Spinner_dept"));
        int deptIndex = spDept.getSelectedItemPosition();

        if ("Z".equals(sKHBSLX)) {
            if (Sys.detpList != null) {
                int len = sKHBS.length();
                int srclen = Sys.detpList[2][deptIndex].length();
                if (len < srclen)
                    sKHBS = Sys.detpList[2][deptIndex].substring(0,
                            srclen - len)
                            + sKHBS;
            }
        }

        Request.requestRegister(mm, 8);
        Request.setRequestID(9000);

        Log.i("sKHBSLX::", String.format("%s", sKHBSLX));
        String[] reqBody = new String[] { sKHBSLX, sKHBS, sJYMM,
                Sys.deptID, "0", "0" };

        byte[] szEncryptKey = new byte[16];

        System.arraycopy(KCodeEngine.getEncryptKey(), 0, szEncryptKey, 0,
                16);

        Request.addBuffer(szEncryptKey);
        Request.addArray(reqBody, 0, false);
        Request.packDES((short) 2, (short) 9000);

        Request.startNetWork();

    }

    /**
     * Sends request 6 with the phone ID and configured broker ID on the background network path;
     * the reply is parsed by handleQSLB and then init runs. onBind builds the same request inline.
     */
    private void reqQSLB() {
        String CPID = this.getString("config_cpid");
        Request.requestRegister(mm, 16);
        Request.setRequestID(6);

        Request.addString(Sys.phoneID, false);
        Request.addString(CPID, false);
        Request.packDES((short) 3, (short) 6);
        Request.startNetWorkBg();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        Log.i("AAAAA",
                String.format("P.ID:%s,v.ID:%s,getID:%s", parent.getId(),
                        view.getId(), getID("Spinner_Account")));
        // Widgets are told apart by comparing the parent's ID with each spinner's resource ID.
        if (parent.getId() == getID("Spinner_Account")) {
            TextView tv = (TextView) mm.findWidget(getID("text_ac_name"));
            tv.setText(spinnerAccount.getSelectedItem().toString() + "：");
            tv.invalidate();

            EditText et = (EditText) mm.findWidget(getID("edit_account"));
            et.setHint(getString("hint_please_input")
                    + spinnerAccount.getSelectedItem().toString());
            et.invalidate();
        } else if (parent.getId() == getID("Spinner_dept")) {
            // The selected position indexes row 1, the department IDs, which is parallel to the
            // labels shown; Sys.deptID is what login and bank requests send.
            if (Sys.detpList != null)
                Sys.deptID = Sys.detpList[1][position];
        }else if(parent.getId() == getID("Spinner_pwdType")) {
            // Switches between the verification-code row and the dynamic-password row, and clears
            // the newly shown input so an old value is not reused.
            useVerCode = pwdTypeIDs[spinnerPwd.getSelectedItemPosition()].equals("0");
            if(useVerCode) {
                mm.findWidget(getID("ll_ver_code")).setVisibility(View.VISIBLE);
                mm.findWidget(getID("ll_dtkl")).setVisibility(View.GONE);
                EditText edtPwd = (EditText)  mm.findWidget(getID("edit_valicode"));
                edtPwd.setText("");
            } else {
                mm.findWidget(getID("ll_ver_code")).setVisibility(View.GONE);
                mm.findWidget(getID("ll_dtkl")).setVisibility(View.VISIBLE);
                EditText edtDtPwd = (EditText)  mm.findWidget(getID("edit_dtkl"));
                edtDtPwd.setText("");
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Saves the remember flag, account text and both spinner positions. The account text is the
     * value as typed, before any department padding.
     */
    public void save() {
        CheckBox cb = (CheckBox) mm.findWidget(getID("cb_remember"));
        boolean isRem = cb.isChecked();

        EditText edit = (EditText) mm.findWidget(getID("edit_account"));
        String account = edit.getText().toString();

        Spinner spDept = (Spinner) mm.findWidget(getID("Spinner_dept"));
        int deptIndex = spDept.getSelectedItemPosition();
        Spinner spAccount = (Spinner) mm.findWidget(getID("Spinner_Account"));
        int accountIndex = spAccount.getSelectedItemPosition();

        mm.setPreference("mf_system_data", KEY_REMEMBER, isRem);
        mm.setPreference("mf_system_data", KEY_ACCOUNT, account);
        mm.setPreference("mf_system_data", KEY_DEPTINDEX, deptIndex);
        mm.setPreference("mf_system_data", KEY_ACCOUNTINDEX, accountIndex);

    }

    /**
     * Restores the saved form state, then shows a new verification code. It runs from onBind and
     * again after the broker reply, so a department list that arrives late still gets the saved
     * selection.
     */
    public void init() {
        // Each value is cast to the type save() writes under the same key; the third argument
        // differs per type.
        Boolean bRem = (Boolean) mm.getPreference("mf_system_data",
                KEY_REMEMBER, 0);
        String account = (String) mm.getPreference("mf_system_data", KEY_ACCOUNT,
                2);
        Integer deptIndex = (Integer) mm.getPreference("mf_system_data",
                KEY_DEPTINDEX, 1);
        Integer accountIndex = (Integer) mm.getPreference("mf_system_data",
                KEY_ACCOUNTINDEX, 1);

        CheckBox cb = (CheckBox) mm.findWidget(getID("cb_remember"));
        EditText edit = (EditText) mm.findWidget(getID("edit_account"));
        Spinner spDept = (Spinner) mm.findWidget(getID("Spinner_dept"));
        Spinner spAccount = (Spinner) mm.findWidget(getID("Spinner_Account"));

        // The first dept-list rebuild uses position 0, so without remember-me the first department
        // is selected.
        cb.setChecked(bRem);
        if (Sys.detpList != null)
            setDeptList(Sys.detpList[0], 0);

        // The saved department index is applied once to the current adapter and once more through
        // setDeptList, because that call replaces the adapter and reselects the given position.
        // The getCount check skips the first call when no departments are loaded.
        if (bRem) {
            edit.setText(account);
            if (spDept.getCount() > 0)
                spDept.setSelection(deptIndex);
            spAccount.setSelection(accountIndex);

            if (Sys.detpList != null)
                setDeptList(Sys.detpList[0], deptIndex);
        }

        // loginTrade compares the typed code with KUtils.validateCode, so the code shown here is
        // the one that must be typed.
        TextView valicode = (TextView) mm.findWidget(getID("text_valicode"));
        KUtils.codeGenerator();

        KUtils.codeGenerator();

        valicode.setText(KUtils.validateCode);

        valicode.invalidate();

    }

    public void setRedirection(int dirId) {
        redirection = dirId;
    }

    /**
     * Shows sJYTS in a dialog; confirming it logs in and navigates. The dialog sets no cancel
     * handler, so dismissing it any other way skips both steps.
     */
    public void certificationPrompt(){
        Log.i(":::sJYTS_certificationPrompt "," certificationPrompt_method! ");
        Dialog dialog = new AlertDialog.Builder(mm.pleaseKing())
                .setTitle("交易登录回显")

                .setMessage(sJYTS)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Sys.loginIn();
                        go(sJYTS);
                    }
                }).create();
        dialog.show();
    }

    /**
     * Opens the screen chosen by redirection and then closes this one. Cases 1 and 2 open the
     * entrust screen with the task's "code" and a mode of redirection - 1, i.e. 0 or 1. Any value
     * without a case only closes.
     */
    public void go(String sJYTS) {
        switch (redirection) {
            case 0:// 交易主页
                KTool.showList(getString("title_trade"), null, null, null, null, 5, mm);
                break;
            case 1:// 快速交易(买入/卖出)
            case 2:
                String code = getToken().task.getString("code");
                mm.send(mm.getResIdentifier("class_trd_entrust", "string"), code, (redirection-1));
                break;
            case 3:// 资金管理
                String title_fund = this.getString("title_fund");
                KTool.showList(title_fund, null, null, null, null, 6, mm);
                break;
            case 4:// 银证转帐
                // With no cached bank data, request 7909 is sent using the account fields just
                // stored in Sys, and the method returns without closing; handleBankInfo opens the
                // transfer list and closes the screen when the reply arrives.
                if(Sys.bankInfo == null) {
                    Request.requestRegister(mm, 8);
                    Request.setRequestID(7909);

                    Request.setCmd(1);
                    Request.addArray(new String[]{
                            Sys.tradeAccount, Sys.tradePassword,
                            Sys.deptID, Sys.customerID
                    }, 0, false);

                    Request.packDES((short) 2, (short) 7909);
                    Request.startNetWork();
                    mm.showProgressDialog("正在获取银行信息...请稍候!");
                    return;
                }else {
                    String title_transfer = this.getString("title_transfer");
                    KTool.showList(title_transfer, null, null, null, null, 8, mm);
                }

                break;
            // This case and the next call mm.close() themselves as well as reaching the close
            // after the switch.
            case 11:
                mm.send(this.getString("class_iactLogin"));
                mm.close();
                break;
            case 12:
                int id_title_trade = mm.getResIdentifier("title_trade", "string");
                String title_trade = mm.getRes().getString(id_title_trade);
                KTool.showList(title_trade, null, null, null, null, 5, mm);
                mm.close();
                break;
            default:
                break;
        }

        // Reached by every branch except the pending bank-info request.
        mm.close();
    }

    @Override
    public int getUID() {
        // The layout is resolved by name at runtime through mm, not through a generated R field.
        return mm.getResIdentifier("user_trade_login", "layout");
    }

    @Override
    public int getUIType() {
        return 1;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean boo = false;
        MenuInflater inflater = mm.pleaseKing().getMenuInflater();
        // A result of -1 means the menu resource was not found; the method then returns false and
        // no options menu is shown.
        int menuid = mm.getResIdentifier("menu_trade_login", "menu");
        if (menuid != -1) {
            inflater.inflate(menuid, menu);
            boo = true;
        }
        return boo;
    }

    /**
     * Sets up both spinners and the login/SMS buttons, restores saved values through init, and
     * starts the broker query if Sys.cpList is still null. The steps must run in this order,
     * because init and the selection callbacks read spinnerAccount, accountIDs and pwdTypeIDs.
     */
    @Override
    public void onBind() {
        mm.setTitle("交易登录");
        mm.findWidget(getID("btn_login")).setOnClickListener(this);
        mm.findWidget(getID("btn_getSmsPwd")).setOnClickListener(this);
        // Labels and IDs come from separate string arrays that must have the same length and
        // order, since positions are used to index both.
        String[] items = this.getStringArray("AccountList");
        accountIDs = this.getStringArray("AccountListIDs");
        String[] itemsPT = this.getStringArray("PwdTypeList");
        // 将可选内容与ArrayAdapter连接起来

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mm.pleaseKing(),
                android.R.layout.simple_spinner_item, items);
        ArrayAdapter<String> pwdAdapter = new ArrayAdapter<String>(mm.pleaseKing(),
                android.R.layout.simple_spinner_item, itemsPT);

        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 将adapter 添加到spinner中
        spinnerAccount = (Spinner) mm.findWidget(getID("Spinner_Account"));
        spinnerAccount.setAdapter(adapter);
        spinnerAccount.setOnItemSelectedListener(this);

        // 动态口令
        pwdTypeIDs = this.getStringArray("PwdTypeListIDs");
        spinnerPwd = (Spinner) mm.findWidget(getID("Spinner_pwdType"));
        pwdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPwd.setAdapter(pwdAdapter);
        spinnerPwd.setOnItemSelectedListener(this);


        init();

        // The broker query runs only once per process while Sys.cpList stays set; later screens
        // reuse the cached lists.
        if (Sys.cpList == null) {
            String CPID = this.getString("config_cpid");
            Request.requestRegister(mm, 16);
            Request.setRequestID(6);
            Request.addString(Sys.phoneID, false);
            Request.addString(CPID, false);
            Request.packDES((short) 3, (short) 6);
            Request.startNetWorkBg();
        }
    }

    @Override
    public void onRefreshUI() {

    }

    @Override
    public void onHandleData(RequestInfo info) {
        // Dispatches each reply by the request ID set when it was sent: 6 broker/departments, 2905
        // login, 9000 SMS password, and 7909 bank data.
        int requestId = info.requestID;
        switch (requestId) {

            // init runs again so the newly loaded departments pick up the remembered selection.
            case 6:// 处理券商信息
                handleQSLB(info.revData);
                init();
                break;
            case 2905:
                handleLogin(info.revData);
                break;
            case 9000:
                handleSmsPwd(info);
                break;
            case 7909:
                handleBankInfo(info);
                break;
            default:
                break;
        }
    }

    /**
     * A blank reply shows nothing, so the user gets no feedback.
     */
    public void handleSmsPwd(RequestInfo info){
        Response r = new Response(info.revData);
        String result = r.getUnicodeString();
        if(!StringUtils.isEmpty(result)){
            mm.showMessage(result);
        }
    }

    /**
     * Reads a 2-byte row count, then 18 strings per row, where column 2 is read as a Unicode
     * string and the rest as plain strings. The rows are cached in Sys.bankInfo so later logins
     * open the transfer list without asking again.
     */
    public void handleBankInfo(RequestInfo info){
        Response r = new Response(info.revData);

        int count = r.getShort();
        // A count of zero or less leaves Sys.bankInfo null and keeps this screen open with a
        // failure message.
        if(count > 0){
            String [][]bankInfo = new String[count][18];
            for(int c = 0; c< count; c++){
                for(int i = 0; i < bankInfo[c].length; i++){
                    if(i == 2)
                        bankInfo[c][i] = r.getUnicodeString();
                    else
                        bankInfo[c][i] = r.getString();
                }

            }

            Sys.bankInfo = bankInfo;

            String title_transfer = this.getString("title_transfer");
            KTool.showList(title_transfer, null, null, null, null, 8, mm);
            mm.close();
        } else {
            mm.showMessage("获取银行信息失败！");
        }

    }
}
