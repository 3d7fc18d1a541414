/*
 * Maps an entrust mode number to its buy/sell category code.
 */
package common;

/**
 * 委托模式号与买卖类别(MMLB)的对应，类别码取自 Sys.getTradeMMLB 所识别的买/卖码。
 * <pre>
 *  0 买入 B        1 卖出 S
 *  2 意向买入 OB   3 意向卖出 OS     (意向行情中的 OB/OS，见 KTrdQueryYXView)
 *  4 成交买入 HB   5 成交卖出 HS     (互报成交确认，带对方席位和约定号)
 *  6 定价买入 BD   7 定价卖出 SD
 *  111 担保品卖出 S   112 担保品买入 B
 *  113 融券卖出 SR    114 融资买入 BR
 *  115 卖券还款 SQ    116 买券还券 BQ    118 直接还券 BH
 * </pre>
 * 117 直接还款走 zjhk，119 担保品划转由 KRzrqHandler 直接给出 SZ/BZ；其余模式返回 null。
 */
public class TrdEntrustModeId {

	public static String getMMLB(int modeID) {
		switch (modeID) {
		case 0:
		case 112:
			return "B";
		case 1:
		case 111:
			return "S";
		case 2:
			return "OB";
		case 3:
			return "OS";
		case 4:
			return "HB";
		case 5:
			return "HS";
		case 6:
			return "BD";
		case 7:
			return "SD";
		case 113:
			return "SR";
		case 114:
			return "BR";
		case 115:
			return "SQ";
		case 116:
			return "BQ";
		case 118:
			return "BH";
		// Modes 8, 117, 119 and every unlisted number give null, so callers must handle a missing
		// category. Modes 0 and 112 share B, and 1 and 111 share S.
		default:
			return null;
		}
	}
}
