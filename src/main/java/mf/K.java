/*
 * Defines the shared numeric codes and string keys that the rest of the program passes around,
 * plus a few mutable settings shared across the whole process. Every static final primitive or
 * String here is a compile-time constant, so the compiler copies its value into each class that
 * reads it. Changing a value therefore means recompiling those readers, or they keep the old one.
 * Several groups reuse a number for two or more names, so a receiver cannot tell those names
 * apart. The non-final statics at the end are plain shared state read and written at run time, and
 * setTextSize is the only method.
 */
package mf;

/**
 * Only static members are declared, so nothing here needs an instance; the class still has Java's
 * implicit public no-argument constructor.
 */
public class K {


	/**
	 * The res_ values are exactly Android's resource type names, the same spelling
	 * Resources.getIdentifier takes as its defType argument; a misspelt type there makes that
	 * lookup return 0.
	 */
	public static final String res_anim = "anim";
	public static final String res_array = "array";
	public static final String res_attr = "attr";
	public static final String res_color = "color";
	public static final String res_dimen = "dimen";
	public static final String res_drawable = "drawable";
	public static final String res_id = "id";
	public static final String res_layout = "layout";
	public static final String res_menu = "menu";
	public static final String res_string = "string";
	public static final String res_style = "style";
	public static final String res_styleable = "styleable";
	public static final String res_xml = "xml";

	/**
	 * DIR_DEFAULT, DIR_CONNECTION and DIR_USER_DEFINE take 0, 1 and 2 in turn, so together they
	 * cover the indexes of a three-element array.
	 */
	public static final int DIR_DEFAULT = 0;

	/**
	 * These are packed 0xAARRGGBB ints in the layout Android's Color class uses, and the leading
	 * FF byte makes each one fully opaque. Because bit 31 is set, each int is negative (0xFFFFFFFF
	 * is -1), so compare them with == and never by sign or size.
	 */
	public static final int COLOR_ID_UP = 0xFFFF0000;

	public static final int COLOR_ID_DOWN = 0xFF00FF00;

	public static final int COLOR_ID_NORMAL = 0xFFFFFFFF;

	/**
	 * No unit is attached to 8 here, so check how the code that reads it uses the number before
	 * changing it.
	 */
	public static final int CONNECT_TIMEOUT = 8;

	public static final int DIR_CONNECTION = 1;

	public static final int DIR_USER_DEFINE = 2;

	public static final int HEART_RATE = 5;

	public static final int RESULTCODE_ACTION_WIRELESS_SETTINGS = 20000;

	/**
	 * The message codes are short, so each must lie within -32768..32767; a literal above 32767
	 * would not compile here without a cast. XX_JSBB and XX_INFO below both hold 1003, so a switch
	 * can label 1003 only once (Java rejects duplicate case labels), and a receiver cannot tell
	 * the two names apart.
	 */
	public static final short XX_GGGG = 1002;

	public static final short XX_JSBB = 1003;

	public final static short XX_INFO = 1003;
	public final static short XX_INFO_LIST = 3001;
	public final static short XX_INFO_TEXT = 3002;

	/**
	 * XX_DZD is declared before XX_KFRX although it is 4004 and XX_KFRX is 4003, so reading top to
	 * bottom does not give ascending codes; check the whole group for a free number before adding
	 * one.
	 */
	public final static short XX_FWCX = 4001;
	public final static short XX_FWDZ = 4002;
	public final static short XX_DZD = 4004;
	public final static short XX_KFRX = 4003;
	public final static short XX_KHGRXX = 4005;

	/**
	 * Transaction codes sit in separate blocks: the 2900s, the 3900s, 4100 to 4902, the 7900s,
	 * 5908 and 9000. Placing a new code inside a block does not guarantee it is unused, because
	 * several blocks are declared out of order.
	 */
	public final static short JY_WTQR             =  3900;
	public final static short JY_WTCD             =  3901;
	public final static short JY_WTCDNEW          =  3903;
	public final static short JY_ZJHK             =  3904;
	public final static short JY_TPXD             =  3905;
	public final static short JY_TPJGCX           =  3906;
	public final static short JY_TPJGTJ           =  3907;
	public final static short JY_KTPYACX          =  3908;
	public final static short JY_DBPZQCX          =  3909;
	public final static short JY_BDZQCX           =  3910;
	public final static short JY_HYCX             =  3911;
	public final static short JY_ZCFZCX           =  3912;
	public final static short JY_RQZHCTCX         =  3913;
	public final static short JY_KZRDBZQCX        =  3915;
	public final static short JY_BJHGZZ           =  3920;
	public final static short JY_BJHGXXCX         =  3922;
	public final static short JY_BJHGDYZYWCX      =  3924;
	public final static short JY_WDQBJHGCX        =  3923;
	public final static short JY_GFCX             =  2907;
	public final static short JY_ZJCX             =  2908;
	public final static short JY_KMGSCX           =  2910;
	public final static short JY_JKMMGS           =  2911;
	/**
	 * JY_YZYHYE, JY_YZZJHZCX, JY_YZZJYE and JY_YZZZCX are all 2917, so a message carrying 2917
	 * maps back to any of the four, and a switch can list 2917 only once.
	 */
	public final static short JY_YZYHYE           =  2917;
	public final static short JY_YZZJHZCX         =  2917;
	public final static short JY_YZZJHB           =  3902;
	public final static short JY_YZZJYE           =  2917;
	public final static short JY_YZZZCX           =  2917;
	public final static short JY_DRWTCX           =  2913;
	public final static short JY_DRCJCX           =  2915;
	public final static short JY_DRCJLJ           =  2916;
	public final static short JY_DRCJMX           =  2914;
	public final static short JY_XGPHCX           =  2924;
	public final static short JY_KHXY             =  2905;
	public final static short JY_LSWTCX           =  2921;
	public final static short JY_LSCJCX           =  2922;
	public final static short JY_DRZJLS           =  4300;
	public final static short JY_YJHJ             =  4200;
	public final static short JY_ZJTZJZZ          =    4100;
	public final static short JY_YXHQCX           =  4400;
	public final static short JY_DZHZJCX          =  4600;
	public final static short JY_DZHYHCX          =  4500;
	public final static short JY_CHPSW            =  4900;
	public final static short JY_CXYHYE           =  4901;
	public final static short JY_XGYHMM           =  4902;
	public final static short JY_SJ_WTQR          =  7971;
	public final static short JY_SJ_KMGSCX        =  7972;
	public final static short JY_YZZZLSMXCX       =  7939;
	public final static short JY_KHZLXG           =  7943;
	public final static short JY_KHXXZLCX         =  7936;
	public final static short JY_KHQY             =  7910;
	public final static short JY_YZZZYHCX         =   7909;
	public final static short JY_HQDXKL           =  9000;
	public static final short JY_ZHCZ             = 5908;


	/**
	 * Neither 101 nor 9101 matches an XX_ or JY_ code above, so the bare number still routes these
	 * requests unambiguously; keep new custom ids clear of those values too.
	 */
	public static final short CUSTOM_REQUEST_ID_PING = 101;
	public static final short CUSTOM_REQUEST_ID_ZSZX = 9101;


	/**
	 * XT_ codes are small and unordered. XT_XGMM shares 2 with YH_XGMM and RZ_SMS_ORDER, so the
	 * number 2 alone does not say which group a request belongs to.
	 */
	public static final short XT_DZFW = 22;
	public static final short XT_BDZJZH = 17;
	public static final short XT_GETFWLIST = 21;
	public static final short XT_YECX = 18;
	public static final short XT_XGMM = 2;
	public static final short XT_BBCX = 11;
	public static final short XT_HYTJ = 13;
	public static final short XT_HYTJCX = 14;
	public static final short XT_DGFW = 15;
	public static final short XT_GEJFFSLIST = 24;

	public final static short RZ_SMS_ORDER = 2;
	public final static short RZ_AUTH = 4;
	public final static short RZ_GET_IDENTIFIER = 5;
	/**
	 * Between them the DL_RZ_ values (1, 3, 6) and the RZ_ values above (2, 4, 5) fill 1 to 6 with
	 * no gaps and no shared number.
	 */
	public final static short DL_RZ_DL = 1;
	public final static short DL_RZ_ZX_TB = 3;
	public final static short DL_RZ_UP_GET_FLOWS = 6;

	/**
	 * YH_DL2 jumps to 10, so 4, 5, 8 and 9 are unused within this group.
	 */
	public final static short YH_ZC = 1;
	public final static short YH_XGMM = 2;
	public final static short YH_DL = 3;
	public final static short YH_DL2 = 10;
	public final static short YH_QSLB = 6;
	public final static short YH_SMSPWD = 7;

	/**
	 * Declared out of order, with 2004 before 2003 and 2002. This 2000s block sits between the
	 * 1000s of XX_GGGG and the 3000s of XX_INFO_LIST, so the leading digit of an XX code separates
	 * these sub-groups.
	 */
	public final static short XX_DLBB = 2004;
	public final static short XX_DLNR = 2003;
	public final static short XX_XXDL = 2002;
	public final static short XX_TZGW = 2006;
	public final static short XX_CustomerService = 2015;
	public final static short XX_XXLB = 2017;
	public final static short XX_XXNR = 2018;
	public final static short XX_QSSSFB = 2019;
	public final static short XX_QSSSYYB = 2020;
	public final static short XX_YYKH = 2021;

	/**
	 * HQ_ values 1 to 6 are consecutive, so code can loop or index over that run; HQ_ZZZQ at 21
	 * lies outside it.
	 */
	public final static short HQ_FS = 1;
	public final static short HQ_PX = 2;
	public final static short HQ_ZX = 3;
	public final static short HQ_KX = 4;
	public final static short HQ_FB = 5;
	public final static short HQ_PY = 6;
	public final static short HQ_ZZZQ = 21;

	
	/**
	 * JJ_ codes step by 10 from 100 to 130 and then jump to 190, 200, 210, 255 and 280. The 500 to
	 * 506 block is consecutive.
	 */
	public static final short JJ_ZHKH = 100   ;
	public static final short JJ_HQCX = 110   ;
	public static final short JJ_FECX = 120   ;
	public static final short JJ_SGYW = 130   ;
	public static final short JJ_WTCX = 190   ;
	public static final short JJ_CJCX = 200   ;
	public static final short JJ_GSXX = 210   ;
	public static final short JJ_MMXXCX = 255 ;
	public static final short JJ_LSWTCX = 280 ;

	public static final short JJ_FXCX = 500	  ;
	public static final short JJ_UPDATE_RISK_LEVEL = 501 ;
	public static final short JJ_XYCX = 502	  ;
	public static final short JJ_XYWH = 503	  ;
	public static final short JJ_FXCPSTCX = 504 ;
	public static final short JJ_FXCPSTTJ = 505 ;
	
	public static final short JJ_JYZHCX=506;
	/**
	 * MF_XT and MF_YH are both 3, so a group tag of 3 cannot say which of the two is meant, and a
	 * switch can name only one of them. MF_IACT at 9 leaves 6 to 8 unused.
	 */
	public static final short MF_HQ=	1;
	public static final short MF_JY=	2;
	public static final short MF_XT=	3;
	public static final short MF_YH=	3;
	public static final short MF_XX=	4;
	public static final short MF_DL=	5;
	public static final short MF_IACT=	9;
	
	/**
	 * The IACT sub-types run 1 to 5 with no gaps.
	 */
	public static final short ST_IACT_LOGIN=1;
	public static final short ST_IACT_LOGINOUT=2;
	public static final short ST_IACT_SEND=	3;
	public static final short ST_IACT_AGENTDATA=4;
	public static final short ST_IACT_SHORTCUTDATA=5;

	/**
	 * Module ids are loosely grouped: 1 to 3, 10 to 21, 30 and 31, and 38 to 61, with 999 set
	 * apart. From 41 to 48 the HK and QH variants alternate, with HK on the odd number and QH on
	 * the even one. 59 is unused.
	 */
	public static final short MODULE_LOGIN = 1;
	public static final short MODULE_LOGIN_ANIMATION = 2;
	public static final short MODULE_HOME = 3;
	public static final short MODULE_MYCODES = 10;
	public static final short MODULE_RANKING = 11;
	public static final short MODULE_MINUTE = 12;
	public static final short MODULE_KLINE = 13;
	public static final short MODULE_QUOTE = 14;
	public static final short MODULE_BRUSHSTROKE = 15;
	public static final short MODULE_F10 = 16;
	public static final short MODULE_SITE_PREFERENCE = 17;
	public static final short MODULE_HK = 18;
	public static final short MODULE_QH = 19;
	public static final short MODULE_TRADE = 20;
	public static final short MODULE_SETTING = 21;
	public static final short MODULE_FUND = 30;
	public static final short MODULE_FUND_XML = 31;
	public static final short MODULE_RZRQTRADE_ORDER = 38;
	public static final short MODULE_TRADE_ORDER = 39;
	public static final short MODULE_TRANSFER = 40;
	public static final short MODULE_HK_MINUTE = 41;
	public static final short MODULE_QH_MINUTE = 42;
	public static final short MODULE_HK_KLINE = 43;
	public static final short MODULE_QH_KLINE = 44;
	public static final short MODULE_HK_BRUSHSTROKE = 45;
	public static final short MODULE_QH_BRUSHSTROKE = 46;
	public static final short MODULE_HK_QUOTE = 47;
	public static final short MODULE_QH_QUOTE = 48;
	public static final short MODULE_CSARSH = 49;
	public static final short MODULE_RAARSH = 50;
	public static final short MODULE_RADH = 51;
	public static final short MODULE_RAHH = 52;
	public static final short MODULE_RAIH = 53;
	public static final short MODULE_RASRH = 54;
	public static final short MODULE_RASSEH = 55;
	public static final short MODULE_RAWTH = 56;
	public static final short MODULE_RESERVATION_ACCOUNT = 57;
	public static final short MODULE_RESERVATION_ACCOUNT_OPTIONAL_ITEMS = 58;
	public static final short MODULE_CHONGZHI = 60;
	public static final short MODULE_RZRQ = 61;
	public static final short MODULE_SUPER_USER = 999;

	/**
	 * Message codes are ints starting at 500. No EVENT_ value below falls in 500 to 558, so these
	 * and the EVENT_ codes never collide if they pass through one handler. 504, 512 and 515 to 543
	 * are unused.
	 */
	public static final int MSG_ON_CREATE = 500;
	public static final int MSG_ON_CLOSE = 501;
	public static final int MSG_ON_ADD_SINGLE = 502;
	public static final int MSG_ON_ADD_MULTI = 503;
	public static final int MSG_ON_DEL_ONE = 505;
	public static final int MSG_ON_DEL_TYPE = 506;
	public static final int MSG_ON_CANCEL = 507;
	public static final int MSG_ON_START = 508;
	public static final int MSG_ON_STOP = 509;
	public static final int MSG_ON_HEARTBEAT = 510;
	public static final int MSG_ON_WORKING = 511;
	public static final int MSG_ON_HANDLEDATA = 513;
	public static final int MSG_ON_RECONNECT = 514;
	public static final int MSG_ON_SERVER_ERROR = 544;
	public static final int MSG_ON_NET_ERROR = 545;
	public static final int MSG_ON_DATA_ERROR = 546;
	public static final int MSG_ON_TIMEOUT = 555;
	public static final int MSG_ON_IACT_START_HEARTABEAT = 556;
	public static final int MSG_ON_IACT_START_HEARTABEATING = 557;
	public static final int MSG_ON_IACT_STOP_HEARTABEAT = 558;



	/**
	 * Every other EVENT_ value is 0 or above, so -1 can mark "no event" without colliding with a
	 * real one.
	 */
	public static final int EVENT_NULL = -1;

	public static final int EVENT_DATE_INPUT = 1;

	/**
	 * EVENT_GO and EVENT_STOCK_INPUT share 2, EVENT_PY_SINGLE and EVENT_LIST_OK share 5, and
	 * EVENT_DATE_INPUT_ONE and EVENT_ONCLOSE share 15. A handler given one of these numbers sees
	 * both meanings, and a switch can list each number only once.
	 */
	public static final int EVENT_GO = 2;

	public static final int EVENT_STOCK_INPUT = 2;

	public static final int EVENT_STOCK_ADD = 3;

	public static final int EVENT_PY_MULTIPLE = 4;

	public static final int EVENT_PY_SINGLE = 5;

	public static final int EVENT_LIST_OK = 5;

	public static final int EVENT_PREV_PAGE = 6;

	public static final int EVENT_NEXT_PAGE = 7;

	public static final int EVENT_YES = 8;

	public static final int EVENT_NO = 9;

	public static final int EVENT_NET_ERROR = 11;

	public static final int EVENT_OK = 12;

	public static final int EVENT_CANCEL = 13;

	public static final int EVENT_BACK = 14;

	public static final int EVENT_DATE_INPUT_ONE = 15;

	public static final int EVENT_ONCLOSE = 15;

	public static final int EVENT_DEFAULT_DLG_OK = 16;

	public static final int EVENT_DLG_OK = 17;

	public static final int EVENT_DLG_CANCEL = 18;

	public static final int EVENT_DLG_YES = 19;

	public static final int EVENT_DLG_NO = 20;

	public static final int EVENT_DLG_HIDE = 21;

	public static final int EVENT_ON_MENU_CALLBACK = 22;

	public static final int EVENT_DLG_YES_TRADE = 23;

	public static final int EVENT_DLG_NO_TRADE = 24;

	public static final int EVENT_DLG_OK_PERMISSION = 25;

	public static final int EVENT_DLG_CANCEL_PERMISSION = 26;

	/**
	 * 0 is also the value an int field holds before any assignment, so an event field left unset
	 * reads as EVENT_SYS_EXIT rather than EVENT_NULL.
	 */
	public static final int EVENT_SYS_EXIT = 0;

	public static final int EVENT_SERVER_ERROR = 31;

	public static final int EVENT_PARSER_ERROR = 32;

	public static final int EVENT_ON_FINISH = 33;

	public static final int EVENT_UPDATE_BACK = 34;

	public static final int EVENT_ON_HEARTBEAT = 60;

	public static final int EVENT_ON_TIMEOUT = 61;

	public static final int EVENT_SYS_FINISH_CREATE = 99;

	public static final int EVENT_ONBACK = 1000;

	public static final int EVENT_RELOAD_CURRENT = 1001;



	public static final int UI_FROMXML = 1;

	public static final int UI_FROMVIEW = 2;

	/**
	 * MESSENGER_DEFAULT is 0, the value of an unassigned int field, so a messenger field that is
	 * never set already reads as the default.
	 */
	public static final int MESSENGER_DEFAULT = 0;

	public static final int MESSENGER_UI = 1;

	public static final int MESSENGER_NETWORK = 2;



	/**
	 * Both values exceed 32767, so unlike the short request codes above they are declared int.
	 * Casting them to short would wrap, for example 88888 - 65536 gives 23352.
	 */
	public static final int ID_REQUEST_PY = 88888;

	public static final int ID_REQUEST_PY_ADD = 88889;

	public static final int STYLE_SYS_FULLSCREEN = 1;

	public static final int STYLE_USER_NO_TITLE = 2;

	public static final int STYLE_ALL_FULLSCREEN = 3;

	/**
	 * List-editing events run 102 to 107 and 111 to 114, then jump to 176 and 177.
	 */
	public static final int EVENT_ADDCODE = 102;

	public static final int EVENT_DELCODE = 103;

	public static final int EVENT_DEL_ALL = 104;

	public static final int EVENT_ORDER_ZDF = 105;

	public static final int EVENT_MOVE_UP = 106;

	public static final int EVENT_MOVE_DOWN = 107;

	public static final int EVENT_ALL_MARKET = 111;

	public static final int EVENT_ALL_ORDER = 112;

	public static final int EVENT_DAPAN_ORDER = 113;

	public static final int EVENT_MYCODES = 114;

	public static final int EVENT_DEL_ALL_OK = 176;

	public static final int EVENT_ADD_CODES_BATCH = 177;

	public static final int EVENT_ABOUT = 201;

	public static final int EVENT_UPDATE = 202;

	public static final int EVENT_EXIT = 203;

	public static final int EVENT_USER_REFRESH = 205;

	public static final int EVENT_SYN_MYCODES = 206;

	/**
	 * EVENT_ADDTO_MYCODES and EVENT_ADD_TO_CODE below are both 207, so either name produces the
	 * same event.
	 */
	public static final int EVENT_ADDTO_MYCODES = 207;

	public static final int EVENT_ADD_TO_CODE = 207;

	public static final int EVENT_UPLOAD_MYCODES = 208;

	public static final int EVENT_DOWNLOAD_MYCODES = 209;

	public static final int EVENT_SEND_SMS = 210;

	public static final int EVENT_ADD_TO_PHONE = 217;


	public static final int EVENT_ORDER_XJ = 131;

	public static final int EVENT_ORDER_ZDF_A = 130;

	public static final int EVENT_ORDER_CJL = 134;

	public static final int EVENT_ORDER_JE = 135;

	public static final int EVENT_ORDER = 140;

	public static final int EVENT_QUOTE_FENSHI = 150;

	public static final int EVENT_QUOTE_KLINE = 151;

	public static final int EVENT_QUOTE_BAOJIA = 152;

	public static final int EVENT_QUOTE_FENBI = 153;

	public static final int EVENT_QUOTE_F10 = 154;

	public static final int EVENT_QUOTE_QQINDEX = 155;

	public static final int EVENT_QUOTE_HK = 156;

	public static final int EVENT_QUOTE_QH = 157;

	public static final int EVENT_KLINE_5 = 160;

	public static final int EVENT_KLINE_15 = 161;

	public static final int EVENT_KLINE_30 = 162;

	public static final int EVENT_KLINE_60 = 163;

	public static final int EVENT_KLINE_DAY = 164;

	public static final int EVENT_KLINE_WEEK = 165;

	public static final int EVENT_KLINE_MONTH = 166;

	/**
	 * Market-board events fill 115 to 129 out of declaration order. EVENT_SBM and EVENT_HKZS share
	 * 125, and EVENT_ZZZ and EVENT_HKZB share 126, so a handler cannot separate either pair.
	 */
	public static final int EVENT_SZJ = 121;

	public static final int EVENT_HZJ = 120;

	public static final int EVENT_SZQ = 123;

	public static final int EVENT_HZQ = 122;

	public static final int EVENT_SZA = 118;

	public static final int EVENT_HZA = 116;

	public static final int EVENT_SZB = 119;

	public static final int EVENT_HSA = 115;

	public static final int EVENT_HZB = 117;

	public static final int EVENT_ZZZ = 126;

	public static final int EVENT_SBM = 125;

	public static final int EVENT_CYB = 124;

	public static final int EVENT_HKZS = 125;

	public static final int EVENT_HKZB = 126;

	public static final int EVENT_HKQZ = 127;

	public static final int EVENT_HKCYB = 128;

	public static final int EVENT_HKXTJQ = 129;

	public static final int EVENT_QH_MARKET_SH = 379;

	public static final int EVENT_QH_MARKET_DL = 380;

	public static final int EVENT_QH_MARKET_ZZ = 381;

	public static final int EVENT_QH_MARKET_GZ = 382;

	/**
	 * A second set of HK board events runs 383 to 387, in parallel with EVENT_HKZS to EVENT_HKXTJQ
	 * at 125 to 129. Because the two sets have different numbers, a handler written for one set
	 * does not receive the other.
	 */
	public static final int EVENT_HK_ZS = 383;

	public static final int EVENT_HK_ZB = 384;

	public static final int EVENT_HK_QZ = 385;

	public static final int EVENT_HK_CYB = 386;

	public static final int EVENT_HK_XTJJ = 387;

	public static final int EVENT_QUERY_CLOSE = 364;

	public static final int EVENT_QUERY_ASK = 365;

	public static final int EVENT_QUERY_ASK_HIS = 367;

	public static final int EVENT_QUERY_CLOSE_HIS = 366;

	public static final int EVENT_LOGIN_GETPSW = 370;

	public static final int EVENT_LOGIN_SETSITE = 373;

	public static final int EVENT_LOGIN_SETNETWORK = 374;

	public static final int EVENT_RECOMMEND_FRIEND_LIST = 375;

	public static final int EVENT_SITE_PREFERENCE_DEFAULT = 391;

	/**
	 * EVENT_RELOGIN and EVENT_TRANSFER_BANK_BALANCE are both 392, so a switch can carry only one
	 * of them as a case.
	 */
	public static final int EVENT_RELOGIN = 392;

	public static final int EVENT_TRANSFER_BANK_BALANCE = 392;

	public static final int EVENT_SUPER_USER_SET_IP = 393;

	public static final int EVENT_ACCOUNT_DETAIL = 399;

	public static final int EVENT_SEE = 398;

	public static final int EVENT_SELECTALL = 394;

	public static final int EVENT_CHANGE_ORDER = 110;

	public static final int EVENT_SALE = 361;

	public static final int EVENT_BUY = 360;

	public static final int EVENT_REVOKE = 362;

	public static final int EVENT_REVOKE_ALL = 363;

	/**
	 * EVENT_BANK_YE and EVENT_CUSTOM are both 396, so one number serves both names.
	 */
	public static final int EVENT_BANK_YE = 396;

	public static final int EVENT_CUSTOM = 396;

	public static final int EVENT_RESCIND = 397;

	public static final int EVENT_INVERSE = 395;

	public static final int EVENT_FUND_SUBSCRIBE = 369;

	public final static int EVENT_EDIT_DATE = 368;

	public static final int EVENT_FUND_SHARE_REDEMPTION = 378;

	public static final int EVENT_FUND_APPLY_OF = 388;

	public static final int EVENT_FUND_CD = 389;

	public static final int EVENT_INTENTION_BILL = 390;

	/**
	 * The RZRQ events run consecutively from 400 to 419, directly above the 390s block.
	 */
	public static final int EVENT_RZRQ_DBPMR = 400;
	public static final int EVENT_RZRQ_DBPMC = 401;
	public static final int EVENT_RZRQ_RQMC = 402;
	public static final int EVENT_RZRQ_RZRQ = 403;
	public static final int EVENT_RZRQ_PC_MQHQ = 404;
	public static final int EVENT_RZRQ_PC_MQHK = 405;
	public static final int EVENT_RZRQ_PC_ZJHK = 406;
	public static final int EVENT_RZRQ_PC_ZJHQ = 407;
	public static final int EVENT_RZRQ_GF_DBPMC = 408;
	public static final int EVENT_RZRQ_RZBDCX = 409;
	public static final int EVENT_RZRQ_RQQYCX = 410;
	public static final int EVENT_RZRQ_DBPCX = 411;
	public static final int EVENT_RZRQ_RQFZ = 412;
	public static final int EVENT_RZRQ_GFCX = 413;
	public static final int EVENT_RZRQ_RZMR = 414;
	public static final int EVENT_RZRQ_MQHK = 415;
	public static final int EVENT_RZRQ_RMB = 416;
	public static final int EVENT_RZRQ_HKD = 417;
	public static final int EVENT_RZRQ_USD = 418;
	public static final int EVENT_RZRQ_GFCX_PT = 419;

	/**
	 * The BJHG events and their two menu variants run consecutively from 600 to 612.
	 */
	public static final int EVENT_BJHG_SALE = 600;
	public static final int EVENT_BJHG_CHEDAN = 601;
	public static final int EVENT_BJHG_TQGH = 602;
	public static final int EVENT_BJHG_BZXZ = 603;
	public static final int EVENT_BJHG_CJCX = 604;
	public static final int EVENT_BJHG_WTCX = 605;
	public static final int EVENT_BJHG_LSCJCX = 606;
	public static final int EVENT_BJHG_LSWTCX = 607;
	public static final int EVENT_BJHG_INFO = 608;
	public static final int EVENT_BJHG_WDQINFO = 609;
	public static final int EVENT_BJHG_DYZYW = 610;

	public static final int EVENT_MENU_BJHG_BZXZ = 611;
	public static final int EVENT_MENU_BJHG_TQGH = 612;

	public static final int EVENT_JY_GFCX = 3600;

	public static final int EVENT_HOME = 204;

	/**
	 * The IACT events run 8101 to 8105, far above every other EVENT_ code.
	 */
	public static final int EVENT_IACT_LOGOUT = 8101;
	public static final int EVENT_IACT_AGENTINFO = 8102;
	public static final int EVENT_IACT_REFRESH = 8103;
	public static final int EVENT_IACT_RELOGIN = 8104;
	public static final int EVENT_IACT_GOTOHANGQING = 8105;

	/**
	 * 300 to 303 is used only by these four events.
	 */
	public static final int EVENT_FUND_CHEDAN = 300;
	public static final int EVENT_FUND_CHEDAN_ALL = 301;
	public static final int EVENT_FUND_RG = 302;
	public static final int EVENT_SYS_SUBMIT = 303;

	/**
	 * 371 and 372 fill the gap between EVENT_LOGIN_GETPSW (370) and EVENT_LOGIN_SETSITE (373).
	 */
	public static final int EVENT_ZOOM_OUT = 372;
	public static final int EVENT_ZOOM_IN = 371;

	/**
	 * These strings are storage keys. Changing a string value loses access to data saved under the
	 * old key, while renaming only the Java constant changes nothing that was stored.
	 */
	public static final String PREF_SYS_KEY_D_NAMES = "sys_key_default_names";
	public static final String PREF_SYS_KEY_D_URLS = "sys_key_default_urls";

	/**
	 * The key string is the same as the constant's own name, unlike the lower-case sys_key_ keys
	 * around it.
	 */
	public static final String PREF_SYS_KEY_LOGINED_PHONE = "PREF_SYS_KEY_LOGINED_PHONE";

	public static final String user_key_font_size = "user_key_font_size";
	public static final String user_key_site_index = "user_key_site_index";
	public static final String user_key_hrl_refresh_time = "user_key_hrl_refresh_time";
	public static final String user_key_default_ip_status = "user_key_default_ip_status";

	public static final String PREF_SYS_KEY_LOGIN = "sys_key_login";
	public static final String PREF_SYS_KEY_PHONE = "sys_key_phone_num";
	public static final String PREF_SYS_KEY_PASS = "sys_key_phone_password";
	public static final String PREF_SYS_KEY_LOGIN_DEFAULTSERVER = "sys_key_long_defaultserver";
	public static final String PREF_SYS_KEY_FIRST_RISK = "sys_key_first_risk";
	public static final String PREF_SYS_KEY_NETSTREAMSTATISTICS = "PREF_SYS_KEY_NETSTREAMSTATISTICS";
	/**
	 * The three type tags are 0, 1 and 2 for bool, int and string.
	 */
	public static final int PREF_TYPE_BOOL = 0;
	public static  final int PREF_TYPE_INT = 1;
	public static final int PREF_TYPE_STRING = 2;

	public static final String user_key_set_trade = "user_key_set_trade";
	public static final String user_key_set_quote = "user_key_setting_quote";
	public static final String user_key_set_horse_race_lamp = "user_key_set_horse_race_lamp";
	public static final String user_key_public_notice = "user_key_public_notice";

	/**
	 * Two separate store names keep user data apart from system data; changing either string
	 * starts from an empty store under the new name.
	 */
	public static final String PREF_NAME_USER = "mf_user_data";
	public static final String PREF_NAME_SYSTEM = "mf_system_data";
	public static final String user_key_mycodes = "user_key_mycodes";
	/**
	 * Not final, so this is read at run time rather than inlined. setTextSize below writes it, and
	 * any class can also assign it directly.
	 */
	public static  int textSize = 30;
	/**
	 * Holds an attribute id from android.R.attr, not a style resource id.
	 */
	public static  int textAppearance = android.R.attr.textAppearanceMedium;
	/**
	 * The three site indexes start at 0 each time the class is loaded and are shared by every
	 * reader in the process.
	 */
	public static int quote_site_index = 0;
	public static int trade_site_index = 0;
	public static int login_site_index = 0;


	/**
	 * Prints the new size to standard output, then overwrites the shared field. No range check is
	 * made, so 0 or negative sizes are stored as given. The parameter has the same name as the
	 * field, which is why the assignment writes K.textSize; without the K. prefix it would assign
	 * the parameter to itself and leave the field unchanged.
	 */
	public static final void setTextSize(int textSize) {
		System.out.println("textSize="+textSize);
		K.textSize =textSize;
	}

	/**
	 * A mutable int, unlike the EVENT_ constants above, so writes are visible to later reads
	 * through K rather than copied into callers.
	 */
	public static int EVENT_MENU_COUNT = 0;
	public static int IactLogoClickCount = 0;
	/**
	 * Neither field has an initialiser, so both stay null until something assigns them, and
	 * readers must allow for null.
	 */
	public static String KHJB;
	public static String KHSX;

	public static int keyboardElves = 0;
	/**
	 * Mutable default text. Assigning a new string replaces it for every reader of K in the
	 * process.
	 */
	public static String text_horse_race_lamp = "尊敬的用户：您好！欢迎使用我公司产品！祝您愉快！谢谢！";

	/**
	 * Defaults to "theme" until reassigned.
	 */
	public static String themeStyle = "theme";
	/**
	 * These three counters start at 0 and are neither volatile nor guarded by a lock, so a value
	 * written on one thread is not guaranteed to be seen on another without outside ordering.
	 */
	public static int updateDatePicker = 0;
	public static int operation = 0;
	public static int datePickerValue = 0;

}
