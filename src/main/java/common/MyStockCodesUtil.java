/*
 * Holds the watch-list as one comma-separated string in a shared singleton and writes the whole
 * string back to preferences after every change. getInstance must run first, because it binds the
 * minister that save and the messages use. Adding and the existence check match substrings, while
 * delete and merge match whole codes.
 */
package common;

import mf.K;
import mf.KFMinister;
import mf.KingHelper;

import util.KUtils;
import util.StringUtils;

/**
 * Singleton holding the watch-list stock codes (自选股) as one comma-separated string, kept in the
 * mf_user_data preferences under {@link K#user_key_mycodes}. Twin of {@link MyFundUtils}.
 */
public class MyStockCodesUtil {

	//自选股代码，以逗号分隔
	private String mycodes="";
	//添加成功提示
	private String successMsg="";
	private KFMinister mm;
	private static MyStockCodesUtil instance=new MyStockCodesUtil();

	/**
	 * 删除全部自选股时为1(不提示),其他操作时为0
	 */
	public int dellAllStock=0;

	/**
	 * Rebinds the minister on every call; codes load from preferences only while the in-memory
	 * string is empty.
	 */
	public static MyStockCodesUtil getInstance(KFMinister mm){
		instance.mm=mm;
		instance.initMyCodes();
		return instance;
	}
	private void initMyCodes(){
		// Preferences are read only while the string is empty, so later calls keep the in-memory
		// list.
		if(StringUtils.isEmpty(mycodes)){
			mycodes =(String) mm.getPreference("mf_user_data", K.user_key_mycodes, 2);
		}
		successMsg=mm.getRes().getString(mm.getResIdentifier("addToMyCodesSuccessMsg", "string"));
	}
	public String getMyCodes(){
		return mycodes;
	}

	/**
	 * 添加一只股票，并提示添加结果
	 */
	public boolean addCodeWithShowMsg(String code){
		boolean isAdd=addCode(code);
		if(isAdd){
			mm.showMessage(successMsg);
		} else {
			mm.showMessage("已存在你的自选股票中！");
		}
		return isAdd;
	}
	/**
	 * 是否存在自选股(子串比较)
	 */
	public boolean isExistCode(String code){
		// With "600000" stored, "000" also counts as present.
		return mycodes.indexOf(code)>=0;
	}
	/**
	 * 添加自选股代码
	 */
	public boolean addCode(String code) {
		boolean isAdd=false;
		if(mycodes.indexOf(code)<0){
			isAdd=true;
			// A current string of at most five characters is replaced by the code instead of being
			// appended to; "600000" plus "000001" gives "600000,000001".
			if (mycodes.length()>5) {
				mycodes +=","+code;
			} else {
				mycodes=code;
			}
			save();
		}
		return isAdd;
	}

	/**
	 * 批量添加自选股(对话框中勾选的代码)
	 */
	public void batchAddCodes() {
		boolean hasNew = false;
		String[] stk_codes = KingHelper.getDialogStrArray("stock_codes");
		boolean[] stk_bools = KingHelper.getDialogBoolArray("stock_bools");

		for (int i = 0; i < stk_bools.length; i++) {
			// The two dialog arrays are parallel. A checked code is added only if it does not
			// already occur anywhere in the list string.
			if (stk_bools[i] && mycodes.indexOf(stk_codes[i]) == -1) {
				if ("".equals(mycodes)) {
					mycodes = stk_codes[i];
				} else {
					mycodes += "," + stk_codes[i];
				}
				hasNew = true;
			}
		}
		// One save and one message cover the whole batch; nothing is saved when no code was new.
		if (hasNew) {
			save();
			mm.showMessage(successMsg);
		}
	}

	/**
	 * 删除全部自选股；dellAllStock为0时提示
	 */
	public void delAllCode() {
		mycodes = "";
		save();
		if (dellAllStock==0)
			mm.showMessage("删除成功！");
	}

	/**
	 * 删除某只自选股
	 */
	public void delCode(String code) {
		// Wrapping both in commas matches whole codes, and the index equals the code's start in
		// mycodes. In "600000,000001,600036", "000001" is found at 7, and the middle branch keeps
		// "600000" plus ",600036".
		int index = ("," + mycodes + ",").indexOf("," + code + ",");
		if (index > -1) {
			if (code.length() == mycodes.length())
				mycodes = "";
			else if (index == 0)
				mycodes = mycodes.substring(code.length() + 1);
			else if(index < mycodes.length()-code.length()-1)
				mycodes = mycodes.substring(0, index-1)+mycodes.substring(code.length()+index);//删除中间位置
			else
				mycodes = mycodes.substring(0, index-1);//删除最后一只
			save();
			mm.showMessage("删除成功！");
		}
	}

	/**
	 * 自选股列表的上移或者下移
	 *
	 * @param s 当前移动项
	 * @param isUp 是否向上移动
	 * @param itemCount 列表中股票总数
	 * @return 移动后的当前项
	 */
	public int moveCodeList(int s, boolean isUp, int itemCount) {
		if (isUp && s == 0) {
			return s;
		} else if (!isUp && s == itemCount - 1) {
			return s;
		}
		String sp = ",";
		// itemCount must match the number of codes. For "A,B,C", moving index 2 up swaps it with
		// index 1, saves "A,C,B" and returns 1.
		String[] codes = KUtils.split(mycodes, sp);
		int toIndex = isUp ? s - 1 : s + 1;
		if (toIndex >= itemCount)
			toIndex = itemCount - 1;
		if (toIndex < 0)
			toIndex = 0;
		String tmp = codes[s];
		codes[s] = codes[toIndex];
		codes[toIndex] = tmp;

		mycodes = codes[0];
		for (int i = 1; i < codes.length; i++) {
			mycodes += sp + codes[i];
		}
		save();
		return toIndex;
	}

	/**
	 * 合并代码(下载的自选股追加到本地之后)
	 */
	public void mergeCode(String stockCodes) {
		String[] list = KUtils.split(stockCodes, ",");
		// The local list is split once, before the loop, and codes equal to a local one are
		// skipped. The result is saved even when nothing was added.
		String[] locallist = KUtils.split(mycodes,",");
		for (int i = 0; i < list.length; i++) {
			boolean has=false;
			for (int j = 0; j < locallist.length; j++) {
				if(list[i].equals(locallist[j])){
					has=true;
					break;
				}
			}
			if(!has){
				if(mycodes.length()==0)
					mycodes=list[i];
				else
					mycodes+=","+list[i];
			}
		}
		save();
	}

	/**
	 * 直接设置自选股代码
	 */
	public void setMyCodes(String codes) {
		this.mycodes=codes;
		save();
	}

	private void save(){
		mm.setPreference("mf_user_data", K.user_key_mycodes, mycodes);
	}
}
