/*
 * Shows a bank balance on one text screen by chaining two requests. onBind sends request 4901 with
 * the bank and transfer passwords. Its reply carries a serial number, and in mode 3 that number
 * drives request 2917. onHandleData parses the 2917 rows and either shows the balance or resends
 * 4901. A retry counter kept in the "mf_user_data" preferences survives between replies and caps
 * the loop.
 */
package elbevex;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import mf.K;
import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

public class KTransferBalanceHandler extends KingHandler {

	private TextView text_content;

	private int transfer_bank_info_status = 0;
	/**
	 * Serial number taken from the second string of the 4901 reply; it is the key for the 2917
	 * query.
	 */
	private String cqklsh = "";
	/**
	 * Mirror of the preference-stored attempt count; it is refreshed from preferences on every
	 * 2917 reply rather than trusted on its own.
	 */
	private int transferCount = 0;

    private int modeID;
    private String title;
    private String bankPSW;
    private String transfer_account;
    private String transferPSW;
    private int bankIndex;
    private String[] moneyTypeID;
    private String[] bankCode;
    private String moneyType;

	/**
	 * Copies every task value once, so later retries reuse the same passwords, bank index and
	 * currency without reading the task again.
	 */
	public KTransferBalanceHandler(KFMinister.KToken token) {
		super(token);
        modeID = token.task.getInt("mode_id");
        title = token.task.getString("title");
        bankPSW = token.task.getString("bankPSW");
        transfer_account = token.task.getString("transfer_account");
        transferPSW = token.task.getString("transferPSW");
        bankIndex = token.task.getInt("bankIndex");
        moneyTypeID = token.task.getStringArray("moneyTypeID");
        bankCode = token.task.getStringArray("bankCode");
        moneyType = token.task.getString("moneyType");
	}

	public static KTransferBalanceHandler getKingPeople(KFMinister.KToken token) {
		return new KTransferBalanceHandler(token);
	}

	@Override
	public void onBind() {
		// 1. 标题
        transfer_bank_info_status = mm.getRes().getInteger(
                mm.getResIdentifier("transfer_bank_info_status", "dimen"));
		mm.setTitle(title);
		// 2. 控件绑定与处理
		text_content = (TextView) mm.findWidget(getID("text_content"));
		text_content.setText("正在提交请求...请稍候！");
        text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
		Log.e("::::bankPSW, transferPSW",
				String.format(":::[%s][%s]", "***", "***"));
		// When the task supplies no transfer password, the session trade password is sent in its
		// place.
		if (StringUtils.isEmpty(transferPSW)) {
			transferPSW = Sys.tradePassword;
		}
		findBankBalance(mm, bankPSW, transferPSW, bankIndex);        // 查询银行余额
	}

	@Override
	public void onHandleData(RequestInfo mRequestInfo) {
		Response response = new Response(mRequestInfo.revData);
		// The 4901 reply is read as two sequential strings, and the order matters: the first is
		// read but only logged, and the second is the serial number.
		if (mRequestInfo.requestID == 4901) {
			String zjbckys = response.getString();
			cqklsh = response.getString();// 出入流水号
            Log.e(":::cqklsh,zjbckys", String.format(":::[%s][%s]", cqklsh, zjbckys));
            // Only mode 3 continues to the 2917 query; other modes leave the text unchanged.
            if (modeID == 3) {
                if (cqklsh != null && cqklsh.length() > 0) {
                    text_content.setText("正在获取银行余额，请稍候！");
                    transferQuery(cqklsh);
                } else {
                    // With no serial number there is nothing to poll, so the current counter is
                    // stored and the screen reports no data.
                    mm.setPreference("mf_user_data", "transferCount", transferCount);
                    text_content.setText(" 暂无相关信息！");
                }
                text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
            }
		} else if (mRequestInfo.requestID == 2917) {
			// The default of 1 applies when nothing is stored yet. Example: absent entry gives 1,
			// incremented to 2, which is below 3, so 2 is saved and 4901 is resent. The next miss
			// reads 2, makes it 3, and gives up.
			transferCount = (Integer) mm.getPreference("mf_user_data",
					"transferCount", 1);
			Log.e("Trade.yzzz", String.format("银行余额查询，尝试次数:[%s]", transferCount));
			transferCount++;
			boolean isExist = false;
			String zjyeString = "0.00";
			int pos = 0;
			// The reply begins with a two-byte row count; zero rows skips parsing and leaves
			// isExist false.
			int queryNum = KUtils.bytes2Short(mRequestInfo.revData, pos);
			if (queryNum != 0) {
				// Indexed as [field][row], with 26 fields for each row.
				String Reqinfos[][] = new String[26][queryNum];
				int fieldNum = 0;
				pos+=2;
				for (int rowindex = 0; rowindex < queryNum; rowindex++) {
					fieldNum = 0;
					for (int i = 0; i < 26; i++) {
						// Only these field positions are decoded. The others are stepped over by
						// their length plus one byte. Decoded fields advance by the length that
						// bytes2StringZlen reports.
						if ((i < 3) || (i == 4) || (i == 6) || (i == 8)
								|| (i == 10) || (i == 12) || (i == 13)
								|| (i == 14) || (i == 16) || (i == 18)
								|| (i == 19) || (i == 21) || (i == 22)
								|| (i == 24)) {
							fieldNum = KUtils
									.bytes2StringZlen(mRequestInfo.revData, pos);
							Reqinfos[i][rowindex] = KUtils.bytes2StringZ(
									mRequestInfo.revData, pos, fieldNum);
							pos += fieldNum;
						} else {
							pos+=KUtils.bytes2Stringlen(mRequestInfo.revData, pos)+1;
						}
					}
				}
				// Only the first row decides the result: field 16 equal to "0" counts as found,
				// and field 22 is the balance text.
				isExist = Reqinfos[16][0].equals("0");
				zjyeString = Reqinfos[22][0];
			}

			if (isExist) {
				// A successful read resets the counter so the next visit starts fresh.
				mm.setPreference("mf_user_data", "transferCount", 0);
				text_content.setText("目前资金可用数(银行余额)为：" + zjyeString + " "
						+ getMoneyName(moneyType) + " 。");
                text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
			} else {
				// The resend goes through 4901 again, not straight to 2917, so a new serial number
				// is fetched for each attempt.
				if (transferCount < 3) {
					mm.setPreference("mf_user_data", "transferCount",
							transferCount);
					findBankBalance(mm, bankPSW, transferPSW, bankIndex);
                    text_content.setText("正在获取银行余额，请稍候！");
                    text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
				}
				// On the final attempt the counter is reset to 0, and the screen shows "no
				// information" in place of waiting.
				if (transferCount == 3) {
					mm.setPreference("mf_user_data", "transferCount", 0);
					if (isExist) {
						text_content.setText("目前资金可用数(银行余额)为：" + zjyeString
								+ " " + getMoneyName(moneyType) + " 。");
					} else {
						text_content.setText("暂无相关信息!");
					}
					text_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, K.textSize);
				}

			}
		}
	}

	@Override
	public void onHandleEvent(int source, Bundle data) {
		// Source 16 closes the screen. Source 23 logs out, then goes home if the current page is a
		// trade page, and otherwise calls setTradeFalseLogo2.
		if (source == 16) {
			mm.close();
		} else if (source == 23) {
			// 重新登录
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}

		}
	}

	/**
	 * 资金转账-余额查询请求
	 */
	private void findBankBalance(KFMinister mm, String bankPSW,
			String transferPSW, int bankIndex) {
		String tradeAccount = Sys.tradeAccount;
		// Margin-trading sessions use the credit fund account in place of the normal trade
		// account.
		if (Sys.isRzrq) {
			tradeAccount = Sys.xyzjAccount;
		}
		Request.requestRegister(mm, 8);
		Request.setRequestID(4901);
		Request.addString(tradeAccount, false);// 内部(资)帐号
		Request.addString(moneyTypeID[bankIndex], false);// 币种代码
		Request.addString(transferPSW, false);// 货币密码
		Request.addString(bankCode[bankIndex], false);// 银行代码
		Request.addString(bankPSW, false);// 银行密码
		Request.addString(Sys.deptID, false);// 营业部代码
		Request.addString(Sys.tradeMark, false);// 交易标识
		// The packet is sealed with request id 4901 so the reply routes back to onHandleData with
		// the same id.
		Request.packDES((short) 2, (short) 4901);
		Request.startNetWork();
	}

	/**
	 * 转账历史交易流水查询
	 */
	private void transferQuery(String htxh) {
		String tradeAccount = Sys.tradeAccount;
		String ktAccount = Sys.customerID;
		String tradePassword = Sys.tradePassword;
		// 融资融券
		if (Sys.isRzrq) {
			tradeAccount = Sys.xyzjAccount;
			ktAccount = Sys.xykhAccount;
            tradePassword = Sys.xyzjPassword;
		}
		Request.requestRegister(mm, 8);
		// Fixed positional parameters, with the serial number third; the order must match what the
		// 2917 service expects.
		String[] adddatas = { "Z", tradeAccount, htxh, "0", Sys.deptID,
				ktAccount, tradePassword };
		Request.addArray(adddatas, 0, false); // 增加对应的参数
		Request.setRequestID(2917);
		Request.packDES((short) 2, (short) 2917);
		Request.startNetWork();
	}

	@Override
	public void onRefreshUI() {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_text_info", "layout");
	}

	@Override
	public int getUIType() {
		return 2621441;
	}

    /**
     * Maps currency codes "0", "1" and "2" to display names; any other code falls back to RMB.
     */
    public String getMoneyName(String moneyType) {
        String mMoneyName;
        if (moneyType.equals("0")) {
            mMoneyName = "人民币(RMB)";
        } else if (moneyType.equals("1")) {
            mMoneyName = "港     币(HKD)";
        } else if (moneyType.equals("2")) {
            mMoneyName = "美    元(USD)";
        } else {
            mMoneyName = "人民币(RMB)";
        }
        return mMoneyName;
    }
}
