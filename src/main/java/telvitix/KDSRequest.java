/*
 * Builds and sends the account-side requests whose replies KDSResponse decodes. Each method
 * registers the KFMinister with a service number, appends its string fields in a fixed order, sets
 * a request ID and usually a command version, packs with DES, then starts a background send. The
 * bind request keeps its account and password in a static field so the reply handler can store
 * them once the server reports success. A second bind sent before the first reply arrives
 * overwrites that field.
 */
package telvitix;

import android.util.Log;

import mf.KFMinister;

import network.Request;

import system.Sys;

public class KDSRequest {
	
	/** The account and password of the last bind request, which its reply stores on success. */
	static String[] binding;
	
	public KDSRequest(){
	}
	
	public static void reqZZBInfo(KFMinister mm, String opCode,String kfType){
		// Fills in request ID 15 and command version 1. The DES pack code stays 15 whatever reqID
		// is.
		reqZZBInfo(mm,opCode,kfType,15, 1);
	}
	
	/**
	 * 查询掌证宝定制信息
	 */
	public static void reqZZBInfo(KFMinister mm, String opCode,String kfType,int reqID,int cmdVer){
		Log.d("shoufei","查询掌证宝定制信息");
		// Registration comes before the fields are appended. The array's element order is the
		// order the fields go out.
		Request.requestRegister(mm,16);
		Request.addArray(new String[]{Sys.phoneID,
									  Sys.phonePSW,
									  opCode,
									  Sys.cpid,
									  Sys.userType,
									  kfType}, 0, false);
		Request.setRequestID(reqID);
		Request.setCmd(cmdVer);
		Request.packDES((short) 3, (short) 15);
		Request.startNetWorkBg();
	}
	
	public static void reqJFFSList(KFMinister mm){
		Log.d("shoufei","查询掌证宝计费方式");
		Request.requestRegister(mm,16);
		Request.addArray(new String[]{Sys.cpid, Sys.phoneID}, 0, false);
		Request.setRequestID(24);
		Request.setCmd(0);
		Request.packDES((short) 3, (short) 24);
		Request.startNetWorkBg();
	}
	
	//绑定交易帐号
	public static void reqBindAccount(KFMinister mm){
		reqBindAccount(mm,Sys.tradeAccount,Sys.tradePassword);
	}
	
	public static void reqBindAccount(KFMinister mm,String aID,String aPWD){
		// Saved before sending because handleBindAccount reads it when the reply comes back.
		binding = new String[]{aID, aPWD};
		Request.requestRegister(mm,16);
		Request.addArray(new String[]{Sys.phoneID,
									  Sys.phonePSW,
									  aID,
									  aPWD}, 0, false);
		Request.setRequestID(17);
		Request.setCmd(1);
		Request.packDES((short) 3, (short) 17);
		Request.startNetWorkBg();
	}
	
	//账户充值
	public static void reqAccountChongzhi(KFMinister mm,String vCodePWD, String zffsCode) {
		// Registers with 8 rather than 16 and sets no command version, unlike the other requests
		// here.
		Request.requestRegister(mm,8);
		Request.addArray(new String[]{Sys.phoneID,
				  					  Sys.phonePSW,
				  					  Sys.bindAccount, //交易帐号
				  					  vCodePWD, //验证码
				  					  Sys.tradeMark,
				  					  "0",//市场代码
				  					  zffsCode, //充值方式key(不是名字)
				  					  Sys.cpid},
				  					   0, false);
		Request.setRequestID(5908);
		Request.packDES((short) 2, (short) 5908);
		Request.startNetWorkBg();
	}
}
