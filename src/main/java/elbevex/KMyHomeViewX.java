/*
 * Draws the home screen as a grid of image tiles and turns a touch, a D-pad move or Enter on a
 * tile into a module launch. onBind loads the tiles named by the ImgNames resource, onInit and
 * onMeasure work out the grid shape and gaps, and onDraw paints the tiles and records each tile's
 * rectangle in mRects for clickItem to hit-test. The key and touch handlers share mSelectIndex,
 * which is highlighted only while hasFocus is set. onItemClick maps the index to a mode through
 * MainMenuEventIDs. onHandleEvent and onHandleData run the manual update check: request 11 goes
 * out, its reply becomes a yes/no dialog, and event 17 opens the stored download address.
 */
package elbevex;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import mf.KFMinister;
import mf.KingView;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

public class KMyHomeViewX extends KingView
{
	int mCount;
	int mRow;
	int mColumn;
	/**
	 * Start from the frame size; onMeasure replaces both with the measured size and recomputes the
	 * layout.
	 */
	int mWidth = mm.getFrameW();
	int mHeight = mm.getFrameH();
	
	int mColumnWidth, mRowHeight;
	Drawable mSelectedDrawable;
	Drawable[] mDrawables, mSelectedDrawables;
	/**
	 * Screen rectangle of each tile as last drawn, indexed like mDrawables; onDraw fills it and
	 * clickItem reads it.
	 */
	Rect[] mRects;
	
	/**
	 * mSelectIndex starts at 0, so the first tile is selected before any input; mItemWidth and
	 * mItemHeight come from the first image and serve as the cell size for every tile.
	 */
	int mSelectIndex, mItemWidth, mItemHeight;
	int mSpan_horizontal, mSpan_vertical;
	
	boolean hasFocus;
	
	public KMyHomeViewX(KFMinister.KToken token)
	{
		super(token);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public int getUID()
	{
		return 0;
	}

	public int getUIType()
	{
		return 196610;
	}

	public void onPreBind()
	{
		mm.pleaseKing().requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void onBind()
	{
		mm.onHonePage();
		// The image names decide tile count and order; onItemClick reads MainMenuEventIDs by the
		// same position.
		String[] imgs = getStringArray("ImgNames");
		
		mCount = imgs.length;
		mRects = new Rect[mCount];
		
		// Images and the selector are loaded only on the first bind; later binds reuse them, while
		// mCount and mRects are rebuilt from the current array.
		if (mDrawables == null)
		{
			int i = 0;
			mDrawables = new Drawable[mCount];
			for (String img : imgs)
			{
				Drawable d = mm.getRes().getDrawable(
						mm.getResIdentifier(img, "drawable"));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				mDrawables[i++] = d;
			}
			mItemWidth = mDrawables[0].getIntrinsicWidth();
			mItemHeight = mDrawables[0].getIntrinsicHeight();
			mSelectedDrawable = mm.getRes().getDrawable(
					mm.getResIdentifier("gridselector", "drawable"));
			
			mSelectedDrawable.setBounds(0, 0, mSelectedDrawable
					.getIntrinsicWidth(), mSelectedDrawable
					.getIntrinsicHeight());
		}
		
		onInit();
		
	}
	
	private void onInit()
	{
		int w = mm.getKDisplay().getWidth();
		int h = mm.getKDisplay().getHeight();
		// Five columns when the display is wider than tall, otherwise three; rows round up, e.g. 8
		// tiles in 3 columns give 8 / 3 = 2, and 6 < 8, so 3 rows.
		mColumn = ( w >h ? 5 : 3);
		mRow = mCount / mColumn;
		if(mColumn * mRow < mCount) mRow ++;
		mRowHeight = mHeight / mRow;
		mColumnWidth = mWidth / mColumn;
		
		// Leftover space is split into equal gaps at both edges and between cells: width 480, 3
		// columns and 96-pixel images give (480 - 288) / 4 = 48.
		mSpan_horizontal = (mWidth - mColumn * mItemWidth) / (mColumn + 1);
		mSpan_vertical = (mHeight - mRow * mItemHeight) / (mRow + 1);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Tiles are placed by translating the canvas: each row moves down one gap, each tile moves
		// right one gap, draws at the origin, then moves right by the image width; the per-row
		// restore returns to the left edge.
		canvas.save();
		for (int r = 0; r < mRow; ++r)
		{
			canvas.save();
			canvas.translate(0, mSpan_vertical);
			for (int c = 0; c < mColumn; ++c)
			{
				int index = mColumn * r + c;
				if (index >= mCount) break;
				canvas.translate(mSpan_horizontal, 0);
				Rect rec = new Rect();
				// The hit-test rectangle recomputes the position the translations reach, gap +
				// (width + gap) * column, so touches line up with what is painted.
				int left = mSpan_horizontal + (mItemWidth + mSpan_horizontal)
						* c;
				int top = mSpan_vertical + (mItemHeight + mSpan_vertical) * r;
				rec.set(left, top, left + mItemWidth, top + mItemHeight);
				mRects[index] = rec;
				if (mSelectIndex == index & hasFocus) mSelectedDrawable
						.draw(canvas);
				Drawable d = mDrawables[index];
				// Bounds are reset to the intrinsic size because position comes only from the
				// translation; the selector is drawn first so the image sits on top.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				d.draw(canvas);
				canvas.translate(mItemWidth, 0);
			}
			canvas.restore();
			canvas.translate(0, mItemHeight + mSpan_vertical);
		}
		canvas.restore();
		
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// On key release with focus, arrows walk the tiles in reading order: left and right step
		// by one, up and down by a row, clamped to the first or last tile, e.g. tile 6 of 8 in 3
		// columns moving down gives 9, clamped to 7. Other actions and unfocused events are
		// consumed, except up while tile 0 is selected, which reaches the superclass.
		if (event.getAction() == KeyEvent.ACTION_UP && hasFocus) switch (event .getKeyCode())
		{
			case KeyEvent.KEYCODE_DPAD_LEFT: 
				if(mSelectIndex > 0)
				{
					--mSelectIndex;
					invalidate();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(mSelectIndex < mCount-1) 
				{
					++ mSelectIndex;
					invalidate();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP: 
				if(mSelectIndex > 0) 
				{
					mSelectIndex-=mColumn;
					if(mSelectIndex<0) mSelectIndex=0;
					invalidate();
					return true;
					
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(mSelectIndex < mCount)
				{
					mSelectIndex+=mColumn;
					if(mSelectIndex>=mCount) mSelectIndex = mCount -1;
					invalidate();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
				 if(mSelectIndex >= 0 && mSelectIndex < mCount)
				{
					onItemClick(mSelectIndex);
				}
				break;
		}
		else if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP 
				|| mSelectIndex != 0) return true;
		// Reached when a handled key cannot move, such as left on tile 0, and after Enter.
		return super.dispatchKeyEvent(event);
	}

/**
 * Returns the first stored rectangle containing the point, or -1, so results follow the layout of
 * the last onDraw.
 */
private	int clickItem(int x, int y)
	{
		int index = -1;
		for (int i = 0; i < mRects.length; ++i)
		{
			if(mRects[i].contains(x, y))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		hasFocus = true;
		
		float x = ev.getX();
		float y = ev.getY();
		
		if(ev.getAction() == MotionEvent.ACTION_UP)
		{
			// A release opens a tile only if it lands on the tile the press selected, so sliding
			// off the tile cancels the click; a press selects without opening.
			int index = clickItem((int) x, (int) y);
			if (index == mSelectIndex)
			{
				onItemClick(index);
			}
		}
		else
		{
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				int index = clickItem((int) x, (int) y);
				if(index != -1)
				{
					mSelectIndex = index;
					invalidate();
				}
			}
		}
		return super.onTouchEvent(ev);
	}
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect)
	{
		hasFocus = gainFocus;
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		mHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		
		onInit();
		invalidate();
	}

	public void onRefreshUI()
	{
		
	}

	public void onHandleEvent(int eventID, Bundle data)
	{
		if (15 == eventID)
		{
			mm.onClose();
			Sys.cpList = null;
			Sys.isLogined = false;
			
		}
		else if (eventID == 203) mm.closeOrNo();
		else if (eventID == 201) mm.showDialog(3);
		else if (eventID == 202)
		{

			String CPID = mm.getRes().getString(
					mm.getResIdentifier("config_cpid", "string"));
			String APPTYPE = mm.getRes().getString(
					mm.getResIdentifier("config_apptype", "string"));
			
			// Starts the update check: the request carries ID 11, which onHandleData matches, plus
			// client version, an empty field, client type, CPID and APPTYPE, and is gzip-packed
			// and sent in the background.
			Request.requestRegister(mm, 16);
			Request.setRequestID(11);
			Request.addArray(new String[] {Sys.client_ver,	"", Sys.client_type , CPID , APPTYPE}, 2, false);
			Request.packGZIP((short) 3,(short) 11);
			Request.startNetWorkBg();

			mm.showProgressDialog("正在请求更新信息...");
			Log.d("Login.First", String.format("手动升级，appType:%s,appVer:%s",APPTYPE,Sys.client_ver));
		}
		else if (eventID == 17)
		{
			if (mUpdateURL != null && ! "".equals(mUpdateURL))
			{
				if (mUpdateURL.indexOf("http://") == -1) mUpdateURL = "http://" + mUpdateURL;
				Uri uri = Uri.parse(mUpdateURL);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				mm.send(intent);
			}
		}
		else if(eventID == 23)
		{
			Sys.loginOut();
			if(mm.nowPageisTradePage()) mm.home();
			else Sys.setTradeFalseLogo2(mm);

		}

	}

	public void onItemClick(int position)
	{		
		int[] ids = mm.getRes().getIntArray(
				mm.getResIdentifier("MainMenuEventIDs", "array"));
		// The grid position selects a mode ID; IDs with no case below show a not-yet-available
		// dialog.
		int modeID = ids[position];
		switch (modeID)
		{
		case 0:
			KTool.moduleSwitch(114, null, null, mm);
			break;
		case 1:
			KTool.moduleSwitch(113, null, null, mm);
			break;
		case 3:
			// Modes 3 and 5 need a login; without one the trade login screen opens, and mode 5
			// adds go=3 to its extras.
			if (Sys.isLogined)
			{
				int id_title_trade = mm.getResIdentifier("title_trade",
						"string");
				String title_trade = mm.getRes().getString(id_title_trade);
				KTool.showList(title_trade, null, null, null, null,
						5, mm);
			}
			else
				mm.send(mm.getResIdentifier("class_trd_login", "string"));
			break;
		case 6:
			mm.send(mm.getResIdentifier("class_setting", "string"));
			break;
		case 12:
			KTool
					.showList(getString("title_info"), null, null, null,
							null, 22, mm);
			break;
		case 8:
			
			int id_title_help = mm.getResIdentifier("title_help",
					"string");
			String title_help = mm.getRes().getString(id_title_help);
			KTool.showList(title_help, null, null, null, null,
					0, mm);

			break;
		case 9:
			mm.close();
			break;
		case 4:
			int id_title_viewpoint = mm.getResIdentifier("title_viewpoint",
					"string");
			String title_viewpoint = mm.getRes()
					.getString(id_title_viewpoint);

			KTool.showList(title_viewpoint, null, null, null, null,
					2, mm);
			break;
		case 2:
			KTool.moduleSwitch(140, null, null, mm);
			break;
		case 5:
			if (Sys.isLogined)
			{
				int id_title_fund = mm.getResIdentifier("title_fund",
						"string");
				String title_fund = mm.getRes().getString(id_title_fund);
				KTool.showList(title_fund, null, null, null, null,
						6, mm);
			}
			else
			{
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
				extras.putInt("go", 3);
				mm.send(extras);
			}
			break;
		case 7:
			
				int id_title_service = mm.getResIdentifier("title_service",
						"string");
				String title_service = mm.getRes().getString(id_title_service);
				KTool.showList(title_service, null, null, null, null,
						4, mm);
			
			break;
		default:
			mm.showDialog("该功能尚未开放，敬请关注！");
			break;
		}
		
	}
	
	/**
	 * Download address from the last reply that reported a new version.
	 */
	String mUpdateURL;	

	public void onHandleData(RequestInfo info)
	{
		// The reply is read in order: a force flag byte, the new version and address as strings,
		// then details as a Unicode string.
		Response r = new Response(info.revData);

		if (info.requestID == 11)
		{
			StringBuffer updateMsg = new StringBuffer();
			byte forceUpdate;
			String[] updateInfo = new String[3];
			forceUpdate = r.getByte();
			for (int i = 0; i < 3; i++)
			{
				if (i == 2) updateInfo[i] = r.getUnicodeString();// 获取更新详细信息
				else updateInfo[i] = r.getString();
			}
			// An empty version means no update, so only the current version is shown and
			// mUpdateURL keeps its previous value.
			if (updateInfo[0].length() > 0)
			{
				updateMsg.append("您目前的版本号是：").append(Sys.client_ver).append(
						",最新版本：").append(updateInfo[0]);
				// A flag of 0 picks the must-upgrade wording; any other value picks the optional
				// wording.
				if (forceUpdate == 0)
				{
					updateMsg.append(",只有升级到新版本才能正常使用! \n");
				}
				else
				{
					updateMsg.append(",确定升级吗? \n");
				}
				updateMsg.append(updateInfo[2]);
				mUpdateURL = updateInfo[1];
			}
			else
			{
				String ver = mm.getRes().getString(mm.getResIdentifier("about_txt_version","string"));
				updateMsg.append("您目前的版本是最新的：").append(ver);
				
			}
			Log.i("showYesNoDialog::::::::::::","showYesNoDialog");
			// 弹出对话框提示用户升级
			mm.showYesNoDialog("icon", "软件升级", updateMsg.toString(),
					"确定", "取消", 17,
					18);
		}
	
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = mm.pleaseKing().getMenuInflater();
       
        inflater.inflate(
		mm.getResIdentifier("menu_main", "menu"), menu);
        
		return true;
	}

}
