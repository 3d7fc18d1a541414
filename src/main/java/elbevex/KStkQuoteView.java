/*
 * Shows a quote for one security as a grid of fixed label columns beside value columns, and routes
 * menu and navigation events for it. action sets the title and sends HQRequest.zx for the current
 * market and code. The reply comes back in onHandleData, which picks a parser by modeID: modes 4
 * and 3 read a parsed ZxInfos, and any other mode walks the raw bytes field by field. Each parser
 * replaces stkCode and stkName from the reply, fills and colours the value columns, calls
 * setGridData and starts auto refresh during trade time. Event 60 then calls action again, so
 * request and reply keep looping while trading is open.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import mf.KFMinister;

import network.RequestInfo;

import telvitix.hq.HQRequest;
import telvitix.hq.HQResponse;
import telvitix.hq.bean.ZxInfo;
import telvitix.hq.bean.ZxInfos;

import system.Sys;

import util.KFloat;
import util.KUtils;
import util.StringUtils;

/**
 * modeID picks the reply parser, the options menu and the UI type code, so each of those three
 * places must agree on the mode numbers.
 */
public class KStkQuoteView extends KStkListView{

	public String[] gzggColumn1 = getStringArray("hq_baojia_guzhi_titles");
	public int[] gzggColumn2Indexs = getIntArray("hq_baojia_guzhi_indexs");

	
	/**
	 * Label arrays and index arrays for the individual-stock grid. In handleQuote each index array
	 * is searched with the field ordinal i through KTool.getMappingIndex. The position found
	 * becomes the row in that value column, and -1 means the field has no row there.
	 */
	public String[] ggColumn1 = getStringArray("hq_baojia_col1_titles");
	public int[] ggColumn2Indexs = getIntArray("hq_baojia_col1_indexs");
	public String[] ggColumn3 = getStringArray("hq_baojia_col3_titles");
	public int[] ggColumn4Indexs = getIntArray("hq_baojia_col3_indexs");
	public int[] ggColumn5Indexs = getIntArray("hq_baojia_col5_indexs");
	
	/**
	 * Label and index arrays for the layout used when the security flag marks an index; that
	 * layout has no fifth column.
	 */
	public String[] dpColumn1 = getStringArray("hq_baojia_dp_col1");
	public int[] dpColumn2Indexs = getIntArray("hq_baojia_dp_col1_indexs");
	public String[] dpColumn3 = getStringArray("hq_baojia_dp_col3");
	public int[] dpColumn4Indexs = getIntArray("hq_baojia_dp_col4_indexs");
	
	
	/**
	 * Label columns for the futures grid; the value columns are built per reply and sized from
	 * qhColumn1.
	 */
	protected String[] qhColumn1 = getStringArray("hq_baojia_qh_col1");
	protected String[] qhColumn3 = getStringArray("hq_baojia_qh_col3");
	
	protected String[] hkColumn1 = getStringArray("hq_baojia_hk_col1");
	protected String[] hkColumn3 = getStringArray("hq_baojia_hk_col3");
	


	protected String stkCode;// 证券代码(外部传入的，用于向服务器请求数据)
	protected short wMarketID;// 市场ID
	protected String stkName;
	protected boolean isGG;// 是否为个股
	/**
	 * Read from the token's "mode_id": 4 uses the futures parser, 3 the HK parser, any other value
	 * the byte parser; 0, 1 and 6 also get the stock menu and UI type.
	 */
	protected int modeID ;
	
	/**
	 * Code, market and mode all come from the token task, and the grid is set up before any data
	 * arrives so a reply has somewhere to draw.
	 */
	public KStkQuoteView(KFMinister.KToken token) {
		super(token);
		setFocusable(true);

		stkCode = token.task.getString("code");
		wMarketID = token.task.getShort("marketID");
		modeID = token.task.getInt("mode_id");
		initGrid(null, 5, 1);
	}

	public static KStkQuoteView getKingPeople(KFMinister.KToken token) {
		return new KStkQuoteView(token);
	}

	/**
	 * The argument is ignored. The title is rebuilt from the current fields before the request, so
	 * on the first call stkName is still null and only the code shows.
	 */
	public void action(int action) {
		refresh();
		request(stkCode);// 发出请求
	}

	// 发送请求
	public void request(String code) {
		request(code, 1);
	}

	/**
	 * Uses the wMarketID field; the overloads below take the market as a parameter instead and
	 * leave the field as it is until a byte reply overwrites it in case 0.
	 */
	protected void request(String code, int cmd) {
		HQRequest.zx(mm, wMarketID, code, (byte) 8,
				(byte) 0, (short) 0, cmd);
	}
	
	/**
	 * Used by event 2, so a request can target another market and code taken from the event
	 * bundle.
	 */
	protected void request(String code, short marketid) {
		request(code, marketid, 1);
	}
	
	protected void request(String code, short marketid, int cmd) {
		HQRequest.zx(mm, marketid, code, (byte) 8,
				(byte) 0, (short) 0, cmd);
	}

	// 刷新标题
	public void refresh() {
		// Example: with stkName "ABC" and stkCode "600000" the title becomes "ABC[600000]-报价";
		// with no name yet it is "[600000]-报价".
		String title = "";
		
		if(stkName != null){
			title += stkName;
		}
		title += "[";
		title += stkCode;
		title += "]";
		
		title += "-报价";

		mm.setTitle(title);
	}

	/**
	 * The name is cleared so the next title does not pair the new code with the old name; the
	 * parser sets it again from the reply.
	 */
	public void setStkCode(String code) {
		stkName = null;
		stkCode = code;
	}

	// ////////////////////////////////////////////系统消息处理////////////////////////////////////

	// 请求后的返回处理
	@Override
	public void onHandleData(RequestInfo info) {
		// The mode chosen here must match the mode used in onCreateOptionsMenu, because both read
		// the same modeID.
		if(modeID == 4){
			handleQuoteQH(info, info.getServerCmdVersion());
		} else if (modeID == 3){
			handleQuoteHK(info, info.getServerCmdVersion());
		} else {
			handleQuote(info.revData, info.getServerCmdVersion());
		}
	}

	// 消息流转
	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 5){
			mm.send(mm.getResIdentifier("class_stk_ranking", "string"), wMarketID, null ,modeID);
		} else if (eventID == 207) {
			KTool.moduleSwitch(eventID, stkCode, stkName, mm);
		} else if (eventID >= 150 && eventID <= 154) {
			KTool.moduleSwitch(eventID, wMarketID, stkCode, stkName, mm, modeID);
		} else if (eventID == 60) {// 自动刷新
			// Auto refresh is stopped after the new request is sent; each parser starts it again
			// once the reply arrives during trade time.
			if (Sys.isTimeRefreshQuote(mm)) {
				action(2);
				mm.stopAutoRefresh();
			}
		} else if (eventID == 2) {// 通用请求回调
			this.request(data.getString("code"), data.getShort("marketID"));
		} else if (eventID == 205) {// 本地点击，立即刷新
			mm.stopAutoRefresh();
			action(2);
		} else if (eventID == 23) {// 本地点击交易注销
			Sys.loginOut();
			if (mm.nowPageisTradePage()) {
				mm.home();
			} else {
				Sys.setTradeFalseLogo2(mm);
			}
		} else if (eventID == 400) {
			// Events 400, 401, 414 and 402 differ only in the number passed on (112, 111, 114,
			// 113). When Sys.isRzrqLogined is set they go to the entrust page, otherwise to the
			// login page, with the same code and number.
			if(Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 112);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 112);
			}
		} else if (eventID == 401) {
			if(Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 111);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 111);
			}
		}else if (eventID == 414) {
			if(Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 114);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 114);
			}
		}else if (eventID == 402) {
			if(Sys.isRzrqLogined) {
				mm.send2(getString("class_trd_entrust"), stkCode, (short)0, 113);
			} else {
				mm.send2(getString("class_rzrq_login"), stkCode, (short)0, 113);
			}
		} else if (eventID == 361) {
			send2MM(eventID);
		}
	}

	/**
	 * Returns at once when there is no code. Codes longer than three characters starting with "43"
	 * only show a dialog. Otherwise a logged-in user goes to the entrust page with 0 for event 360
	 * and 1 for anything else; if not logged in, the login page gets go=1 or go=2 plus the code.
	 * Example: event 361 while logged out sends go=2.
	 */
	protected void send2MM(int eventID){
    	if(StringUtils.isEmpty(stkCode)){
    		return;
    	}
		if(stkCode.length() > 3 && stkCode.substring(0, 2).equalsIgnoreCase("43")){
			mm.showDialog("信息提示", "您选择的是三板股票，请到交易三板模块进行委托。");
			return;
    	}
    	if(Sys.getTradeLoginStatus()){
			mm.send(mm.getResIdentifier("class_trd_entrust", "string"),stkCode, eventID == 360?0:1 );
    	}
    	else{
			Bundle bundle = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
			bundle.putInt("go",eventID == 360?1:2);
			bundle.putString("code", stkCode);
			mm.send(bundle);
		}
    }
	
	@Override
	public String getStkCode() {
		return stkCode;
	}

	public int getType() {
		return 0;
	}

	// /////////////////////////////// 处理港股报价 //////////////////////////////////
	private void handleQuoteHK(RequestInfo reqInfo, int cmdVersion) {
		// KFloat.compare plus one selects an entry here, so the compare result is expected to be
		// -1, 0 or 1 and picks the first, second or third colour.
		int[] indexColor = new int[] { 0xff00ff00, 0xffffffff, 0xffff0000 };

		// Four colour rows, one per grid column. Every cell starts with the same default, and only
		// rows 1 and 3 (the value columns) are overwritten below.
		int[][] colors = new int[4][hkColumn1.length];
		for (int i = 0; i < hkColumn1.length; i++) { // 初始化颜色
			colors[0][i] = 0xffffffff;
			colors[1][i] = 0xffffffff;
			colors[2][i] = 0xffffffff;
			colors[3][i] = 0xffffffff;
		}

		String[] hkColumn2 = new String[hkColumn1.length];
		// Column 4 is sized from hkColumn3 so that each value lines up with a label in column 3.
		String[] hkColumn4 = new String[hkColumn3.length];

		ZxInfos infos = HQResponse.parseZxResponse(reqInfo);
		ZxInfo info = infos.getInfos().get(0);

		stkCode = info.getCode();
		stkName = info.getName();

		KFloat nullFloat = new KFloat();
		{ // 右下角部分
			KFloat zs = new KFloat(info.getZrsp());
			KFloat sjg1 = new KFloat(info.getSjg1());
			KFloat bjg1 = new KFloat(info.getBjg1());
			KFloat zjcj = new KFloat(info.getZjcj());

			// Rows are written as n - 1 so that the numbers match the 1-based row order of the
			// label arrays. Bid, ask and last are each coloured by comparing them with the
			// previous close zs.
			hkColumn2[1 - 1] = sjg1.toString();// 卖一
			int index = KFloat.compare(sjg1, zs);
			colors[1][1 - 1] = indexColor[index + 1];

			hkColumn2[2 - 1] = bjg1.toString();// 买一
			index = KFloat.compare(bjg1, zs);
			colors[1][2 - 1] = indexColor[index + 1];

			hkColumn2[3 - 1] = zjcj.toString();// 最新
			index = KFloat.compare(zjcj, zs);
			colors[1][3 - 1] = indexColor[index + 1];

			KFloat zd = new KFloat(info.getZd());
			hkColumn2[4 - 1] = zd.toString();// 涨跌
			// The change is compared with a freshly constructed KFloat rather than with the close,
			// so its colour follows the change itself.
			index = KFloat.compare(zd, nullFloat);
			colors[1][4 - 1] = indexColor[index + 1];

			KFloat zdf = new KFloat(info.getZdf());
			hkColumn2[5 - 1] = zdf.toString() + "%";// 涨幅
			// The percent row reuses the change colour, so both rows always show the same colour.
			colors[1][5 - 1] = colors[1][4 - 1];
			
			hkColumn2[6 - 1] = (new KFloat(info.getCjss())).toString(); // 数量=成交股数
			colors[1][6 - 1] = 0xffdddd00;
			
			// The previous close gets no colour of its own and keeps the default set above.
			hkColumn2[7 - 1] = zs.toString();// 昨
		}

		{ // 左下部分
			KFloat sss1 = new KFloat(info.getSss1());
			hkColumn4[1 - 1] = sss1.toString();// 卖量1
			colors[3][1 - 1] = 0xffdddd00;

			hkColumn4[2 - 1] = (new KFloat(info.getBss1())).toString();// 买量1
			colors[3][2 - 1] = 0xffdddd00;

			KFloat zr = new KFloat(info.getZrsp()); // 昨日收盘
			KFloat dpkp = new KFloat(info.getJrkp()); // 今日开盘
			hkColumn4[3 - 1] = dpkp.toString();
			int index = KFloat.compare(dpkp, zr);
			colors[3][3 - 1] = indexColor[index + 1];

			KFloat zgcj = new KFloat(info.getZgcj()); // 最高
			hkColumn4[4 - 1] = zgcj.toString();
			index = KFloat.compare(zgcj, zr);
			colors[3][4 - 1] = indexColor[index + 1];

			KFloat zdcj = new KFloat(info.getZdcj()); // 最低
			hkColumn4[5 - 1] = zdcj.toString();
			index = KFloat.compare(zdcj, zr);
			colors[3][5 - 1] = indexColor[index + 1];

			KFloat cjje = new KFloat(info.getCjje()); // 成交金额
			hkColumn4[6 - 1] = cjje.toString();
			colors[3][6 - 1] = 0xffdddd00;

		}

		// One layout entry per grid column; the label column uses 0 and the other three use 1.
		int[] layoutStyle = new int[] { 0, 1, 1, 1 };
		String[][] griddataL = new String[4][];
		griddataL[0] = hkColumn1;
		griddataL[1] = hkColumn2;
		griddataL[2] = hkColumn3;
		griddataL[3] = hkColumn4;

		setGridData(griddataL, colors, layoutStyle, 0);
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
		// Called after setGridData so the title picks up the name just read from the reply.
		refresh();
	}

	// /////////////////////////////// 处理期货报价 //////////////////////////////////
	private void handleQuoteQH(RequestInfo reqInfo, int cmdVersion) {
		int[] indexColor = new int[] { 0xff00ff00, 0xffffffff, 0xffff0000 };

		int[][] colors = new int[4][qhColumn1.length];
		for (int i = 0; i < qhColumn1.length; i++) { // 初始化颜色
			colors[0][i] = 0xffffffff;
			colors[1][i] = 0xffffffff;
			colors[2][i] = 0xffffffff;
			colors[3][i] = 0xffffffff;
		}

		String[] qhColumn2 = new String[qhColumn1.length];
		String[] qhColumn4 = new String[qhColumn1.length];

		ZxInfos infos = HQResponse.parseZxResponse(reqInfo);
		ZxInfo info = infos.getInfos().get(0);

		stkCode = info.getCode();
		stkName = info.getName();

		KFloat nullFloat = new KFloat();
		{ // 右下角部分
			
			KFloat zr = new KFloat(info.getZrsp()); // 昨日收盘
			// Row 6 of column 4 shows the previous close and keeps the default colour; the other
			// price rows are compared against it.
			qhColumn4[6 - 1] = zr.toString();

			KFloat dpkp = new KFloat(info.getJrkp()); // 今日开盘
			qhColumn4[3 - 1] = dpkp.toString();
			int index = KFloat.compare(dpkp, zr);
			colors[3][3 - 1] = indexColor[index + 1];

			KFloat zgcj = new KFloat(info.getZgcj()); // 最高
			qhColumn4[4 - 1] = zgcj.toString();
			index = KFloat.compare(zgcj, zr);
			colors[3][4 - 1] = indexColor[index + 1];

			KFloat zdcj = new KFloat(info.getZdcj()); // 最低
			qhColumn4[5 - 1] = zdcj.toString();
			index = KFloat.compare(zdcj, zr);
			colors[3][5 - 1] = indexColor[index + 1];

			KFloat zjcj = new KFloat(info.getZjcj());
			qhColumn2[3 - 1] = zjcj.toString();//最新
			index = KFloat.compare(zjcj, zr);
			colors[1][3 - 1] = indexColor[index + 1];

			
			qhColumn2[6 - 1] = (new KFloat(info.getCjss())).toString();//数量
			colors[1][6 - 1] = 0xffdddd00;

			qhColumn2[7 - 1] = (new KFloat(info.getCcl())).toString();//持仓
			colors[1][7 - 1] = 0xffdddd00;
			
			KFloat bjg1 = new KFloat(info.getBjg1());
			qhColumn2[2 - 1] = bjg1.toString();//买价
			index = KFloat.compare(bjg1, zr);
			colors[1][2 - 1] = indexColor[index + 1];// 买一

			qhColumn4[2 - 1] = (new KFloat(info.getBss1())).toString();// 买量
			colors[3][2 - 1] = 0xffdddd00;

			KFloat sjg1 = new KFloat(info.getSjg1());
			qhColumn2[1 - 1] = sjg1.toString();//卖价
			index = KFloat.compare(sjg1, zr);
			colors[1][1 - 1] = indexColor[index + 1];// 卖一
			
			qhColumn4[1 - 1] = (new KFloat(info.getSss1())).toString();//卖量
			colors[3][1 - 1] = 0xffdddd00;

			KFloat zd = new KFloat(info.getZd());
			qhColumn2[4 - 1] = zd.toString();// 涨跌
			index = KFloat.compare(zd, nullFloat);
			colors[1][4 - 1] = indexColor[index + 1];

			KFloat zdf = new KFloat(info.getZdf());
			qhColumn2[5 - 1] = zdf.toString() + "%";// 涨幅
			colors[1][5 - 1] = colors[1][4 - 1];
			
			// The average price is coloured against the previous close like the other prices.
			KFloat cjjj = new KFloat(info.getCjjj());
			qhColumn4[7 - 1] = cjjj.toString();//均价
			index = KFloat.compare(cjjj, zr);
			colors[3][7 - 1] = indexColor[index + 1];
		}

		int[] layoutStyle = new int[] { 0, 1, 1, 1 };
		String[][] griddataL = new String[4][];
		griddataL[0] = qhColumn1;
		griddataL[1] = qhColumn2;
		griddataL[2] = qhColumn3;
		griddataL[3] = qhColumn4;

		setGridData(griddataL, colors, layoutStyle, 0);
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}
		refresh();
	}

	// ///////////////////////////////处理A股报价///////////////////////////////////////////
	public void handleQuote(byte[] data, int cmdVersion) {
		int[] indexColor = new int[] { 0xff00ff00, 0xffffffff, 0xffff0000 };
		int pos = 0;
		int ret_dd = 0;
		pos += 2;
		int[] col2Indexs = null;
		int[] col4Indexs = null;
		int[] col5Indexs = null;

		String[] col1 = null;
		String[] col2 = null;
		String col5[] = null;
		String[] col3 = null;
		String[] col4 = null;

		int[][] colors = null;

		KFloat kfloat = new KFloat();
		KFloat floatZS = new KFloat();
		KFloat nullFloat = new KFloat();
		int num1 = 0;
		if (cmdVersion >= 5) {
			num1 = 54;
		} else if (cmdVersion >= 4) {
			num1 = 51;
		} else if (cmdVersion >= 3) {
			num1 = 50;
		} else if (cmdVersion == 2) {
			num1 = 49;
		} else if (cmdVersion == 1) {
			num1 = 46;
		} else {
			num1 = 44;
		}

		for (int i = 0; i < num1; i++) {
			switch (i) {
			case 0: // 市场ID
				wMarketID = KUtils.bytes2Short(data, pos);
				pos += 2;
				break;
			case 1: // 证券标识
				// 证券标识 bit4-是否指数
				int flag = KUtils.bytes2Short(data, pos);
				// The flag is tested with mask 0x0010: a clear bit selects the individual-stock
				// arrays, a set bit the other layout.
				isGG = (flag & 0x0010) == 0;
				if (isGG) {
					col1 = ggColumn1;
					col2 = new String[col1.length];
					col3 = ggColumn3;
					col4 = new String[col1.length];
					col5 = new String[col1.length];
					// 初始化color
					colors = new int[5][col1.length];
					col2Indexs = ggColumn2Indexs;
					col4Indexs = ggColumn4Indexs;
					col5Indexs = ggColumn5Indexs;

					// Only the label rows 0 and 2 are set here. Value rows get their colour from
					// each field as it is parsed, and cells never written stay 0.
					for (int o = 0; o < col1.length; o++) { // 初始化颜色
						colors[0][o] = 0xffffffff;
						colors[2][o] = 0xffffffff;
					}
				} else {
					col1 = dpColumn1;
					col2 = new String[col1.length];
					col3 = dpColumn3;
					col4 = new String[col1.length];
					// 初始化color
					colors = new int[4][col1.length];
					col2Indexs = dpColumn2Indexs;
					col4Indexs = dpColumn4Indexs;

					for (int o = 0; o < col1.length; o++) { // 初始化颜色
						colors[0][o] = 0xffffffff;
						colors[2][o] = 0xffffffff;
					}
				}
				pos += 2;
				break;
			case 2: // 证券代码
				// The code is read as 9 zero-terminated bytes and the name as 26 bytes. The title
				// is refreshed as soon as the name is known.
				stkCode = KUtils.bytes2StringZ(data, pos, 9);
				pos += 9;
				break;
			case 3: // 证券名称
				stkName = KUtils.bytes2String(data, pos, 26);
				pos += 26;
				refresh();
				break;
			// Takes one byte only, so later fields stay aligned.
			case 43: // 可变字段个数
				byte nNum = data[pos];
				if (nNum == 1) {

				}
				pos++;
				break;
			// These fields are skipped as 4 bytes each without being shown.
			case 46:
			case 47:
			case 49:
			case 53:
				pos += 4;
				break;
			// Variable-length strings advance by the length the helper returns; case 52 adds one
			// more byte on top of its length.
			case 48:
			case 50:
			case 51:
				pos += KUtils.bytes2StringZlen(data, pos);
				break;
			case 52:
				pos += KUtils.bytes2Stringlen(data, pos) + 1;
				break;
			// Every remaining field is a 4-byte integer. It is looked up in the column 2 indexes
			// first, then column 4, then column 5 for an individual stock only. Example: if i sits
			// at position 3 of col2Indexs, the value goes to col2[3] and colour row 1.
			default:
				// At i == 4 floatZS is set before the colour step, so the previous close is
				// compared with itself and takes the middle colour.
				if (i == 4)// 昨收
					floatZS.init(KUtils.bytes2Integer(data, pos));
				int colindex = 2;
				int index = KTool.getMappingIndex(i, col2Indexs);
				if (index == -1) {
					colindex = 4;
					index = KTool.getMappingIndex(i, col4Indexs);
				}
				if (isGG && index == -1) {
					colindex = 5;
					index = KTool.getMappingIndex(i, col5Indexs);
				}
				if (index != -1) {
					ret_dd = KUtils.bytes2Integer(data, pos);
					kfloat.init(ret_dd);
					switch (colindex) {
					case 2:
						if (isGG) {
							// Rows shown with a percent sign: 2 and 9 for an individual stock,
							// only 2 for the other layout.
							col2[index] = (index == 2 || index == 9)? kfloat.toString("%") : kfloat.toString();
						} else {
							col2[index] = index == 2 ? kfloat.toString("%") : kfloat.toString();
						}

						// Colour choice depends on the field ordinal i: some fields are fixed
						// colours, 36 and 37 are compared with zero, and the rest are compared
						// with the previous close.
						if (i == 11 || i == 44) {
							colors[1][index] = 0xffffffff;
						} else if (i == 10) {
							colors[1][index] = 0xffffff00;
						} else if (i == 36 || i == 37) {
							int index1 = KFloat.compare(kfloat, nullFloat);
							colors[1][index] = indexColor[index1 + 1];
						} else if (i == 47) {
							colors[1][index] = indexColor[0];
						} else {
							int index1 = KFloat.compare(kfloat, floatZS);
							colors[1][index] = indexColor[index1 + 1];
						}
						break;
					case 4:
						col4[index] = kfloat.toString();
						if (!isGG) {// 如果是大盘，该项加%号
							if (index == 4)
								col4[index] = kfloat.toString("%");
						}

						if (i == 11 || i == 44) {
							colors[3][index] = 0xffffffff;
						} else if (i == 46) {
							colors[3][index] = indexColor[2];
						} else {
							int index1 = KFloat.compare(kfloat, floatZS);
							colors[3][index] = indexColor[index1 + 1];
						}

						break;
					case 5:
						col5[index] = kfloat.toString();
						colors[4][index] = 0xffffff00;
						break;
					}
				}
				if (i == 4)// 昨收
					floatZS.init(ret_dd);

				// pos moves 4 bytes for every default field, shown or not, so the next field
				// starts at the right offset.
				pos += 4;
				break;
			}
		}
		// In the stock modes, buy, sell and F10 are only enabled when the reply marked an
		// individual stock.
		if (modeID == 0 || modeID == 1 || modeID == 6){
			Menu menu = mm.getOptionsMenu();
			if(menu != null){
				menu.findItem(this.getID("EVENT_BUY")).setEnabled(isGG);
		    	menu.findItem(this.getID("EVENT_SALE")).setEnabled(isGG);
		    	menu.findItem(this.getID("EVENT_QUOTE_F10")).setEnabled(isGG);
			}
		}
		
		
		int[] layoutStyle;
		String[][] griddataL;
		// Individual stocks get a fifth column; the layout array has the same four entries in both
		// branches.
		if (isGG) {
			 layoutStyle = new int[] { 0, 1, 1, 1 };
			 griddataL = new String[5][];
			griddataL[0] = col1;
			griddataL[1] = col2;
			griddataL[2] = col3;
			griddataL[3] = col4;
			griddataL[4] = col5;
		}else{
			 layoutStyle = new int[] { 0, 1, 1, 1 };
			 griddataL = new String[4][];
			griddataL[0] = col1;
			griddataL[1] = col2;
			griddataL[2] = col3;
			griddataL[3] = col4;
		}
		setGridData(griddataL, colors, layoutStyle, 0);
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}

	}

	@Override
	public int getUID() {
		return 0;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource depends on the mode. In modes 0, 1 and 6 a "rzrq" dimen value of 1
		// picks the alternate menu. Any other mode leaves the menu empty but still returns true.
		int menuid = 0;
		if(modeID == 4){//期货
			menuid = mm.getResIdentifier("menu_quote_qh", "menu");
			MenuInflater inflater =mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
		}
		else if(modeID == 0 || modeID == 1 || modeID == 6){
			Integer rzrq = mm.getRes().getInteger(mm.getResIdentifier("rzrq", "dimen"));
			if(rzrq != null && rzrq.intValue() == 1){
				menuid = mm.getResIdentifier("menu_quote_rzrq", "menu");
			}else{
				menuid = mm.getResIdentifier("menu_quote", "menu");
			}
			MenuInflater inflater =mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
			if(menu != null){
				// Visibility follows isGG as it stands when the menu is created, which may be
				// before any reply has set it.
				menu.findItem(this.getID("EVENT_BUY")).setVisible(isGG);
		    	menu.findItem(this.getID("EVENT_SALE")).setVisible(isGG);
		    	menu.findItem(this.getID("EVENT_QUOTE_F10")).setVisible(isGG);
			}
		}else if(modeID == 3){
			menuid = mm.getResIdentifier("menu_quote_hk", "menu");
			MenuInflater inflater =mm.pleaseKing().getMenuInflater();
			inflater.inflate(menuid, menu);
		}
		
		return true;
	}

	@Override
	public void onRefreshUI() {
		// Restarts auto refresh only during trade time, the same rule the parsers use.
		if (Sys.duringTradeTime()) {
			mm.startAutoRefresh();
		}

	}
	@Override
	public int getUIType() {
		// A fixed code for each mode group, and 0 for modes none of the branches cover.
		int mUIType = 0;
    	if(modeID == 0 || modeID == 1 || modeID == 6)
    		mUIType = 917506;
		else
		if(modeID == 3) 
			mUIType = 3080194;
		else
			if(modeID == 4) 
				mUIType = 3145730;
		return mUIType;
	}

	@Override
	public void onBind() {
		// Binding sends the first request; later requests come from auto refresh and user events.
		action(0);
	}
}
