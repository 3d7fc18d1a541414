/*
 * Decodes replies to KDSRequest's requests by reading fields from reqInfo.revData in sequence with
 * a Response reader. The read order must match the server's layout, because each read continues
 * where the last one stopped. The status handlers turn CR and CRLF line breaks into LF and treat
 * an empty status as "0". On status "1" they read one more string as the user type, and the bind
 * handler also commits KDSRequest.binding to Sys.
 */
package telvitix;

import android.util.Log;

import network.RequestInfo;
import network.Response;

import system.Sys;

import util.StringUtils;

public class KDSResponse {
	public KDSResponse(){
	}
	/**
	 * 
	 * 0: 查询处理状态[char]
	 * 1: 查询到的内容 [wcstring]
	 * 
	 */
	public static String[] handleZZBInfo(RequestInfo reqInfo){
		String[] content = new String[2];
		Response resp = new Response(reqInfo.revData);
		
		content[0] = resp.getString();//查询处理状态
		// CRLF is replaced first so one break does not become two, e.g. "a\r\nb\rc" becomes
		// "a\nb\nc".
		content[1] = resp.getUnicodeString()
				          .replaceAll("\r\n", "\n")
				          .replaceAll("\r", "\n");
		Log.d("shoufei",String.format("HandlerZZBInfo,status:[%s],content:[%s]",content[0],content[1]));
		//状态为空时默认为0
		if(StringUtils.isEmpty(content[0])){
			content[0] = "0";
		}
		//状态为1时, 顺便保存下userType 
		if(content[0].equals("1")){
			// The user type comes after the content, so it can only be read once status and
			// content have been consumed.
			Sys.setUserType(resp.getString());
		}
		return content;
	}
	
	/**
	 * 
	 * 0: 查询处理状态[char]
	 * 1: 查询到的内容 [wcstring]
	 * 
	 */
	public static String[] handleBindAccount(RequestInfo reqInfo){
		String[] content = new String[2];
		Response resp = new Response(reqInfo.revData);
		
		content[0] = resp.getString();//查询处理状态
		content[1] = resp.getUnicodeString()
				          .replaceAll("\r\n", "\n")
				          .replaceAll("\r", "\n");
		Log.d("shoufei",String.format("handleBindAccount,status:[%s],content:[%s]",content[0],content[1]));
		//设置默认状态
		if(StringUtils.isEmpty(content[0])){
			content[0] = "0";
		}
		//成功要重新设置下
		if(content[0].equals("1")){
			// Stores the account and password that the bind request sent.
			Sys.setBindAccount(KDSRequest.binding[0],KDSRequest.binding[1]);
			Sys.setUserType(resp.getString());
		}
		return content;
	}
	
	//计费方式列表
	public static String[][] handleJFFSList(RequestInfo reqInfo){
		Response resp = new Response(reqInfo.revData);
		// A count of zero or less returns null rather than an empty array, so callers must check
		// for null.
		int count = resp.getShort();
		String[][] jffsList = null;
		if(count<=0){
			jffsList = null;
		}else{
			// Row 0 holds the keys and row 1 the display names, paired by column. For example,
			// count 3 gives a 2×3 array where key i and name i share column i.
			jffsList = new String[2][count];
			for(int i=0; i<count; i++){
				jffsList[0][i] = resp.getString();
				jffsList[1][i] = resp.getUnicodeString();
			}
		}
		return jffsList;
	}
	
	//充值
	public static String handleChongzhi(RequestInfo reqInfo){
		Response resp = new Response(reqInfo.revData);
		
		// The reply carries a single text field, normalised the same way as the status handlers'
		// content.
		String payInfo = resp.getUnicodeString()
					      		 .replaceAll("\r\n", "\n")
					      		 .replaceAll("\r", "\n");
		return payInfo;
	}
}
