/*
 * Shows network traffic totals. onBind wires the text views, hides the history button and requests
 * the statistics, and onHandleData later fills in this month's and the cumulative totals and
 * reveals the button. The raw statistics string is kept so that the history button can hand it to
 * the history screen.
 */
package elbevex;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import common.NetStreamStatisticsUtils;

import java.util.Calendar;
import java.util.Date;

import mf.KFMinister;
import mf.KingHandler;

import network.RequestInfo;

import system.Sys;

import util.DateUtils;
import util.StringUtils;

public class KNetStreamStatisticsHandler extends KingHandler {
	private TextView nowNetStreamTotalInfo;
	private TextView nowNetStreamTotal;
	private TextView netStreamTotalInfo;
	private TextView netStreamTotal;
	private Button btn_history;
	/**
	 * Starts empty and is replaced by the unparsed text of each reply.
	 */
	private String statisticsInfos = "";

	public KNetStreamStatisticsHandler(KFMinister.KToken token) {
		super(token);
	}

	@Override
	public void onBind() {
		mm.setTitle(getString("txt_netstreamstatistics"));
		nowNetStreamTotalInfo = (TextView) mm.findWidget(getID("nowNetStreamTotalInfo"));
		nowNetStreamTotal = (TextView) mm.findWidget(getID("nowNetStreamTotal"));
		netStreamTotalInfo = (TextView) mm.findWidget(getID("netStreamTotalInfo"));
		netStreamTotal = (TextView) mm.findWidget(getID("netStreamTotal"));
		nowNetStreamTotalInfo.setText("正在查询请稍候......");
		btn_history = (Button) mm.findWidget(getID("btn_history"));
		btn_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = mm.getDefaultExtras(getString("class_netstreamstatisticshistroy"));
				bundle.putString("statisticsInfos", statisticsInfos);
				mm.send(bundle);
			}
		});
		// The button stays hidden until onHandleData has stored real data, so the history screen
		// is never sent the empty string.
		btn_history.setVisibility(View.INVISIBLE);
		NetStreamStatisticsUtils.reqNetStreamStatistics(mm, "0");
	}

	@Override
	public void onRefreshUI() {
	}

	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		if (eventID == 23)
		{
			Sys.loginOut();
			
			if(mm.nowPageisTradePage()){
				mm.home();
			}else{
				Sys.setTradeFalseLogo2(mm);
			}
		}
	}

	@Override
	public void onHandleData(RequestInfo resp) {
		
		String statisticsInfo = NetStreamStatisticsUtils.parseNetStreamStatistics(resp)[0];
		// Stored before parsing so the history button forwards exactly what the server sent.
		this.statisticsInfos = statisticsInfo;
		String[][] dataInfo = NetStreamStatisticsUtils.parseInfo(statisticsInfo);

		String monthStamp = DateUtils.format_YYYYMM(new Date());
		String dayStamp = DateUtils.format_MMDD(new Date());
		// The current-month figure adds the first parsed row's value to Sys.netStreamStatistics,
		// so dataInfo needs at least one row with two columns.
		nowNetStreamTotalInfo.setText("当前流量【" + monthStamp + "01-" + dayStamp + "】");
		nowNetStreamTotal.setText(NetStreamStatisticsUtils.getByteSizeInfo(StringUtils
				.stringToLong(dataInfo[0][1])
				+ Sys.netStreamStatistics));

		Calendar calendar = Calendar.getInstance();
		// The cumulative start date moves back one month per parsed row; for example, 6 rows start
		// the label 6 months before today.
		calendar.add(Calendar.MONTH, -dataInfo.length);
		StringBuilder strNetStreamTotalInfo = new StringBuilder();
		strNetStreamTotalInfo.append("累计流量【").append(DateUtils.format_YYYYMMDD(calendar.getTime())).append("至今】");
		netStreamTotalInfo.setText(strNetStreamTotalInfo.toString());
		// The count starts from Sys.netStreamStatistics and adds column 1 of every row.
		long count = Sys.netStreamStatistics;
		for (String[] arr : dataInfo)
			count += StringUtils.stringToLong(arr[1]);
		netStreamTotal.setText(NetStreamStatisticsUtils.getByteSizeInfo(count));
		btn_history.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public int getUID() {
		return mm.getResIdentifier("user_netstreamstatistics", "layout");
	}

	@Override
	public int getUIType() {
		return 1;
	}

}
