/*
 * Fetches intraday minute data for one security and feeds it to the minute chart inherited from
 * KStkMinuteView. request sends the query; onHandleData passes request 2004 to the superclass and
 * other replies to onHandleDataAsCmd3. That method reads header prices and flags, sets the label
 * texts and reads one record per minute into column arrays. It then replaces mData or keeps the
 * new block in mDataEx with the overlap count in mExFix. Mode 4 keeps an extra column and shows
 * different labels.
 */
package elbevex;

import android.view.Menu;

import mf.KFMinister;

import network.RequestInfo;
import network.Response;

import telvitix.hq.HQRequest;

import system.Sys;

import util.KFloat;

public class KMyStkMinuteView extends KStkMinuteView
{

	public KMyStkMinuteView(KFMinister.KToken token)
	{
		super(token);
	}

	public void request(String code,  int time)
	{
		int cmd = 6;
		// Mode 4 queries with command 2, other modes with command 6.
		if(modeID == 4) cmd = 2;
		HQRequest.fs(mm, wMarketID, code, 0, (byte) 2, time, cmd);
	}


	public void onHandleData(RequestInfo info)
	{
		try
		{
			if (info.requestID == 2004)
			{
				super.onHandleData(info);
			}
			else
			{
				onHandleDataAsCmd3(info);
				// For market 0x20, setsXXDL and setsJSBB are set to "0" after parsing.
				if(wMarketID == 0x20)
				{
					setsXXDL("0");
					setsJSBB("0");
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	public void onHandleDataAsCmd3(RequestInfo info)
	{
		final int[] indexColor =
			{ -16711936, -1, -65536 };// {绿,白,红}
		Response r = new Response(info.revData);
		// The command version decides which optional fields are present; the reader is sequential,
		// so each skip must match the layout or every later field shifts.
		int cmd = info.getServerCmdVersion();

		wMarketID = r.getShort();
		int wCFHQLevel = r.getShort();
		// isGG is true when bit 0x0010 of the level word is clear; in modes 0 and 1 it enables or
		// disables the buy, sell and F10 menu items.
		isGG = (wCFHQLevel & 0x0010) == 0;
		
		if(modeID == 0 || modeID == 1)
		{
			Menu menu = mm.getOptionsMenu();
			if(menu != null)
			{
				menu.findItem(getID("EVENT_BUY")).setEnabled(isGG);
				menu.findItem(getID("EVENT_SALE")).setEnabled(isGG);
				menu.findItem(getID("EVENT_QUOTE_F10")).setEnabled(isGG);
			}
		}
		
		int mPrice;
		r.skip(4);
		stkCode = r.getString(9);
		
		stkName = r.getUnicodeString(26);
		nZrsp = new KFloat(r.getInt());
		nZhsj = new KFloat(r.getInt());
		r.skip(4);
		nZgcj = new KFloat(r.getInt());
		// The price range starts at the session high and low and is widened by average prices
		// outside it, with zero averages ignored for the minimum.
		nBoxMax = nZgcj;
		nZdcj = new KFloat(r.getInt());
		nBoxMin = nZdcj;
		KFloat nZjcj = new KFloat(r.getInt());
		// 价格
		drawJZL[0].value = "价:" + nZjcj.toString("");
		// Colour index is compare + 1, mapping below, equal and above to entries 0, 1 and 2; mode
		// 4 compares against nZhsj, other modes against nZrsp, for both price and change.
		if(modeID == 4)
		{
			// 标签价格颜色
			drawJZL[0].color = indexColor[KFloat.compare(nZjcj, nZhsj) + 1];
		}
		else
		{
			drawJZL[0].color = indexColor[KFloat.compare(nZjcj, nZrsp) + 1];
		}
		// 涨跌
		if(modeID == 4)
		{
			drawJZL[1].value = "涨:" + startKFloat.singleSub(nZjcj, nZhsj).toString("");
		}
		else
		{
			drawJZL[1].value = "涨:" + startKFloat.singleSub(nZjcj, nZrsp).toString("");
		}
		
		// 标签涨跌颜色
		drawJZL[1].color = indexColor[KFloat.compare(startKFloat, floatNull) + 1];

		// 涨跌幅 drawJZL[2].value 由分钟K线的点确定

		// 标签涨跌幅颜色
		drawJZL[2].color = drawJZL[1].color;

		// 总量设置
		KFloat nCjss = new KFloat(r.getInt());// 成交总量
		drawJZL[3].value = "量:" + nCjss.toString("");
		drawJZL[3].color = -256;// 标签总量颜色

		r.skip(4);
		nMaxVol = new KFloat(r.getInt());
		new KFloat(r.getInt());

		if (cmd >= 1)
		{
			r.skip(8);
		}
		int count = r.getShort();

		// With no minute records the view only refreshes with its existing data.
		if(count <= 0)
		{
			refresh();
			invalidate();
			return;
		}
		
		int[][] fsData;
		int nums3 = 7;
		// Fields per record: 9 from command 5, 8 for commands 2 to 4, otherwise 7.
		if(cmd >= 5)
		{
			nums3 = 9;
		}
		else
		{
			if(cmd >= 2 && cmd < 5)
			{
				nums3 = 8;
			}
		}
		
		int i, j;
		// Mode 4 keeps seven rows: fields 0 to 5 in rows 0 to 5 and field 7 in row 6, skipping the
		// Unicode string at field 6 and four bytes at field 8; other modes keep six rows and skip
		// 2 bytes at field 6 and 4 at fields 7 and 8.
		if(modeID == 4)
		{
			m_FSNames = null;
			m_FSIndexs = null;
			m_FSNames = new String[] { "时", "价", "均", "高", "低", "涨", "量", "仓" };
			m_FSIndexs = new int[] { 0, 1, 5, -1, -1, 2, 3, 6 };
			fsData = new int[7][count];
			for (i = 0; i < count; i++)
			{
				for (j = 0; j < nums3; j++)
				{
					if (j == 5)
					{
						mPrice = r.getInt();
						KFloat avgPrice = new KFloat(mPrice);
						if (nBoxMax.nValue <= avgPrice.nValue)
							nBoxMax = avgPrice;
						if (avgPrice.nValue != 0 && nBoxMin.nValue >= avgPrice.nValue)
							nBoxMin = avgPrice;
						fsData[j][i] = mPrice;
					}
					else if (j == 6)
					{
						r.skipUnicodeString();// 中文字符
					}
					else if (j == 8)
					{
						r.skip(4);
					}
					else if (j == 7)//仓位
					{
						fsData[6][i] = r.getInt();
					}
					else
					{
						fsData[j][i] = r.getInt();
					}
				}
			}
		}
		else
		{
			fsData = new int[6][count];
			for (i = 0; i < count; i++)
			{
				for (j = 0; j < nums3; j++)
				{
					if (j == 5)
					{
						mPrice = r.getInt();
						KFloat avgPrice = new KFloat(mPrice);
						if (nBoxMax.nValue <= avgPrice.nValue)
							nBoxMax = avgPrice;
						if (avgPrice.nValue != 0 && nBoxMin.nValue >= avgPrice.nValue)
							nBoxMin = avgPrice;
						fsData[j][i] = mPrice;
					}
					else if (j == 6)
					{
						r.skip(2);
					}
					else if (j == 7 || j == 8)
					{
						r.skip(4);
					}
					else
					{
						fsData[j][i] = r.getInt();
					}
				}
			}
		}


		// 跳过后续扩展数据
		if (cmd >= 3)
		{
			r.skip(113);
		}
		if (cmd >= 4)
		{
			r.skip(16);
			r.skipString();
			r.skipString();
			r.skipUnicodeString();
			r.skip(4);
		}
		// Request 0 replaces the series; other requests scan stored times back to the last one not
		// later than the new block's first time and overwrite from there. Stored 930, 931, 932,
		// 933 with a new block starting at 932 stop at index 2, so fix = 2 and the length becomes
		// 4 + new length - 2.
		if (info.requestID == 0)
		{
			mDataEx = null;
			mData = null;
			mData = fsData;
			mLastTime = fsData[0][count - 1];
			mStockLength = mData[0].length;
		}
		else
		{
			int datalen = mData[0].length;
			int cursor = datalen - 1;
			for (; cursor >= 0; cursor--)
			{
				if (fsData[0][0] < mData[0][cursor])
					continue;
				break;
			}
			int fix = datalen - cursor;
			for (i = 0; i < fix; i++)
			{
				mData[0][cursor + i] = fsData[0][i];
				mData[1][cursor + i] = fsData[1][i];
				mData[2][cursor + i] = fsData[2][i];
				mData[3][cursor + i] = fsData[3][i];
				mData[4][cursor + i] = fsData[4][i];
				mData[5][cursor + i] = fsData[5][i];
				if(modeID == 4)
				{
					mData[6][cursor + i] = fsData[6][i];
				}
				
			}
			int[][] stockData = mData;
			KFloat s = new KFloat(stockData[3][0]);
			KFloat e = new KFloat(fsData[3][0]);
			// When the two blocks use different units, both volume columns are converted to the
			// larger unit so they are comparable; the stored column also holds the overlap copied
			// from the new block.
			if (s.nUnit < e.nUnit)
			{
				uniteData(stockData[3], e);
			}
			else if (s.nUnit > e.nUnit)
			{
				uniteData(stockData[3], s);
				uniteData(fsData[3], s);
			}
			mExFix = fix;
			mDataEx = fsData;
			mStockLength = mData[0].length + mDataEx[0].length - mExFix;
		}
		// The change percentage is row 2 of the last record; mode 4 shows it as the change and
		// moves the volume text and colour into the third label.
		drawJZL[2].value = "涨幅:" + startKFloat.init(fsData[2][count - 1]).toString("%");
		if(modeID == 4)
		{
			drawJZL[1].value = "涨:" + startKFloat.init(fsData[2][count - 1]).toString("");
			drawJZL[2].value = drawJZL[3].value; 
			drawJZL[2].color = drawJZL[3].color;
		}

		// 排列标签显示位置
		for (i = 0; i < drawJZL.length; i++)
		{
			// Labels run left to right 3 pixels apart, each placed after the width measured for
			// the one before.
			if (i == 0)
			{
				drawJZL[i].initText(3, 0, paintDraw);
			}
			else
			{
				drawJZL[i].initText(drawJZL[i - 1].rect.right + 3, 0, paintDraw);
			}
		}

		// The chart is rebuilt before redrawing, and auto refresh starts only during trading time.
		initMinuteChart();
		prepareBoxData();
		refresh();
		invalidate();
		if(Sys.duringTradeTime())mm.startAutoRefresh();
	}

}
