/*
 * Keeps the user's fund watch list as one comma-separated string in memory and writes it to the
 * user_key_myFundcode preference through save() after each change. A shared instance is rebound on
 * every getInstance call and loads the stored list only while its in-memory list is empty. Adding,
 * batch adding, merging, deleting, moving and counting all work on that string. Two methods build
 * fund requests with the Request helper in register, fill, pack and send order.
 */
package common;

import mf.KFMinister;
import mf.KingHelper;

import network.Request;

import util.KUtils;
import util.StringUtils;

public class MyFundUtils {
	
	//自选基金代码，以逗号分隔
	private String mycodes="";
	//添加成功提示
	private String successMsg="";
	private KFMinister mm;
	/**
	 * Single shared instance; mm and successMsg are replaced on every getInstance call, while
	 * mycodes carries over between calls.
	 */
	private static MyFundUtils instance=new MyFundUtils();

	/**
	 * 删除全部自选基金时为1,其他操作时为0
	 */
	public int dellAllMyFund=0;
	
	public static MyFundUtils getInstance(KFMinister mm){
		instance.mm=mm;
		instance.initMyFundCodes();
		return instance;
	}
	private  void initMyFundCodes(){
		// The preference is read only when the list is empty, so this method never overwrites a
		// list already held in memory.
		if(StringUtils.isEmpty(mycodes)){
			mycodes =(String) mm.getPreference(
					"mf_user_data",
					"user_key_myFundcode",
					2);
		}
		successMsg=mm.getRes().getString(mm.getResIdentifier("addToMyJJCodesSuccessMsg", "string"));
	}
	public String getMyCodes(){
		return mycodes;
	}

	
	
	
	/**
	 * 添加一只基金，并提示添加成功
	 * 
	 * @param code
	 * @return
	 */
	public boolean addFundWithShowMsg(String code){
		boolean  isAdd=(addCode(code));
		if(isAdd){
			mm.showMessage(successMsg);
		} else {
			mm.showMessage("已存在我的基金中！");
		}
		return isAdd;
	}
	/**
	 * 是否存在基金
	 * 
	 */
	public boolean isExistCode(String code){
		// Plain substring test: true whenever code occurs anywhere in the string.
		return mycodes.indexOf(code)>=0;
	}
	/**
	 * 
	 * 添加自选基金代码
	 * 
	 * @param code
	 * @return
	 */
	public boolean addCode(String code) {
		// Uses the same substring test as isExistCode. If the list is longer than five characters,
		// the code is appended after a comma; otherwise it replaces the list. So adding "000001"
		// to "" gives "000001", and then adding "000002" gives "000001,000002".
		boolean  isExsit =(mycodes.indexOf(code) >=0);
		boolean isAdd=false;
		if(!isExsit)
		{
			isAdd=true;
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
	 * 
	 * 批量添加自选基金
	 */
	public void batchAddCodes() {
		boolean hasNew = false;
		// Reads the code and checked-flag arrays from KingHelper, which are indexed in parallel.
		// Only checked codes not already found in the list are appended. The list is saved and the
		// success message shown only if at least one code was added.
		String[] stk_codes = KingHelper.getDialogStrArray("stock_codes");
		boolean[] stk_bools = KingHelper.getDialogBoolArray("stock_bools");

		for (int i = 0; i < stk_bools.length; i++) {
			if (stk_bools[i]) {
				if (mycodes.indexOf(stk_codes[i]) == -1) {
					if (mycodes == null || "".equals(mycodes)) {
						mycodes = stk_codes[i];
					} else {
						mycodes += "," + stk_codes[i];
					}
					hasNew = true;
				}
			}
		}
		if (hasNew) {
			save();
			mm.showMessage(successMsg);
		}

	}

	/**
	 * 
	 * 删除自选基金的所有代码
	 */
	public void delAllCode() {
		// Clears and saves the list; the success message appears only while dellAllMyFund is 0.
		mycodes = "";
		save();
		if (dellAllMyFund==0)
		mm.showMessage("删除成功！");
	}

	/**
	 * 
	 * 删除自选基金的某个代码
	 * 
	 * @param code
	 */
	public void delCode(String code) {
		// Wrapping both sides in commas matches whole entries only, and the index in the padded
		// string equals where code starts in mycodes. For "a,bb,c" and "bb", the index is 2, which
		// is below 6-2-1, so the middle branch joins "a" and ",c" into "a,c". For "c", the index
		// is 5 and the last branch keeps "a,bb". For "a", the index is 0 and the result is "bb,c".
		int index = ("," + mycodes + ",").indexOf("," + code + ",");
		if (index > -1) {
			if (code.length() == mycodes.length())
				mycodes = "";
			else if (index == 0)
				mycodes = mycodes.substring(code.length() + 1);
			else if(index < mycodes.length()-code.length()-1)
				mycodes = mycodes.substring(0, index-1)+mycodes.substring(code.length()+index);//将自选股中间位置的删除掉
			else
				mycodes = mycodes.substring(0, index-1);//自选股中最后一股被删除
			save();
			mm.showMessage("删除成功！");
		}
	}

	/**
	 * 
	 * 自选基金列表的上移或者下移
	 * 
	 * @param s
	 *            当前移动项
	 * @param isUp
	 *            是否向上移动
	 * @param itemCount
	 *            板块中股票总数
	 * @return 移动后的当前项
	 */
	public int moveCodeList(int s, boolean isUp, int itemCount) {
		// Moving the first item up or the last item down returns s unchanged and saves nothing.
		// Otherwise item s swaps with its neighbour, clamped to 0..itemCount-1, and the list is
		// rebuilt and saved. For "a,b,c" with s 1 moving up, the list becomes "b,a,c" and 0 is
		// returned.
		if (isUp && s == 0) {
			return s;
		} else if (!isUp && s == itemCount - 1) {
			return s;
		}
		String sp = ",";
		String[] codes = KUtils.split(mycodes, sp);
		int toIndex;
		if (isUp)
			toIndex = s - 1;
		else
			toIndex = s + 1;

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
	 * 合并代码
	 * @param stockCodes
	 */
	public void mergeCode(String stockCodes) {
		// Appends each incoming code that has no exact match among the current entries, keeping
		// the incoming order, then saves even if nothing was added. For a local "a,b" and an input
		// "b,c", the result is "a,b,c".
		String[] list = KUtils.split(stockCodes, ",");
		String[] locallist = KUtils.split(mycodes,",");
		boolean has=false;
		for (int i = 0; i < list.length; i++) {
			has=false;
			for (int j = 0; j < locallist.length; j++) {
				if(list[i].equals(locallist[j])){
					has=true;
					break;
				}
			}
			if(!has){
				if(this.mycodes==null || mycodes.length()==0)
				{				
					this.mycodes=list[i];
				}else{				
					this.mycodes+=","+list[i];
				}
			}
		}
		save();
	}

	/**
	 * 
	 * 直接设置自选基金代码
	 * 
	 * @param codes
	 */
	public void setMyCodes(String codes) {
		this.mycodes=codes;
		save();
	}
	
	private void save(){
		mm.setPreference(
				"mf_user_data",
				"user_key_myFundcode",
			    mycodes);
	}
	
	/**
	 * 
	 * 返回自选基金的个数
	 * 
	 * @return
	 */
	public int getMyCodesLength() {
		// Entries equal to "1" are not counted, so "1,000001" counts 1, "1" alone counts 0 and an
		// empty list counts 0.
		if (!StringUtils.isEmpty(mycodes)) {
			if (mycodes.indexOf(",")>=0) {
				String[] codes = mycodes.split(",");
				// 值为"1"的项不计入个数
				int count = 0;

				for (int i = 0; i < codes.length; i++) {
					if (codes[i].equalsIgnoreCase("1")) {
						count++;
					}
				}
				if (count > 0) {
					return (codes.length - count);
				} else {
					return codes.length;
				}
			} else {
				if (mycodes.equalsIgnoreCase("1")) {
					return 0;
				} else {
					return 1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 请求开放式基金行情信息
	 * @param khbslx
	 * @param khbs
	 * @param jjdm
	 * @param jymm
	 * @param dwOffset
	 * @param dwCount
	 * @param nCmdVersion
	 * @param JJ_HQCX
	 */
	public void RequestMyFund(String khbslx, String khbs,String jjdm,String jymm,int dwOffset,int dwCount,int nCmdVersion, short JJ_HQCX) {
		// Registers the request first, then adds the four strings in order, followed by the
		// command version, the request id, DES packing and the network start; the method below
		// uses the same sequence.
		Request.requestRegister(mm, 0x0008);
		Request.addString(khbslx,false);
		Request.addString(khbs,false);
		Request.addString(jjdm,false);
		Request.addString(jymm,false);
		Request.setCmd(nCmdVersion);
		Request.setRequestID(JJ_HQCX);
		Request.packDES((short) 2, (short) 110);
		Request.startNetWork();
	}
	/**
	 * 基金开户/赠送协议查询，买入、申购，赎回，赠送，快速申购查询.
	 * 
	 * @param jyxw 请求包协议
	 * @param jjdm 代码
	 * @param jjgs 公司
	 */ 
	public void RequestFundProtocolSearch(String MarketCode,String  AccountID, String jyxw, String jjdm,
			String jjgs, String tradePwd,int requestID){
		Request.requestRegister(mm, 0x0008);
		// The six fields go in as one array in this order; the command is fixed at 0x0001, and
		// packing uses 502 where the method above uses 110.
		String[] reqBody = { MarketCode,AccountID, jyxw, jjdm, jjgs, tradePwd };
		Request.addArray(reqBody,0,false);
		Request.setCmd(0x0001);
		Request.setRequestID(requestID);
		Request.packDES((short) 2, (short) 502);		
		Request.startNetWork();
	}
}
