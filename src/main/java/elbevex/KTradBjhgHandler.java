/*
 * Screen logic for a trade-entry layout: it binds the form widgets, makes most fields read-only,
 * and lets a checkbox turn editing of the stop-date field on and off. On bind, the stop date
 * starts at the same day one year ahead; it is shown as y/m/d and also written as a padded
 * yyyyMMdd string into a static Bundle shared by every instance. The constructor reads mode_id
 * from the task, onBind must run initUI before the listener is attached, and the date helpers
 * assume edit_stop_date is already bound.
 */
package elbevex;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mf.KFMinister;
import mf.KingHandler;

/**
 * 用户交易信息有关的布局处理
 */
public class KTradBjhgHandler extends KingHandler{
	
	protected Spinner spinner_pro_code;
	protected EditText edit_pro_name,edit_max_sale,
	  edit_wt_num,edit_small_sale,edit_trad_unit,
	  edit_hy_time,edit_stop_date,edit_mature_pact,edit_front_trade;
	
	/** 提前中止*/
	protected CheckBox edit_trade_time;
	
	private int modeID;
	static final int DATE_DIALOG_ID=0;
	/**
	 * Static and final, so the stop date stored here persists across handler instances until it is
	 * overwritten.
	 */
	public static final Bundle bundle = new Bundle();
	
	private int mYear=2012;
	private int mMonth=2;
	private int mDay=14;
	private  String Date;
	private int int_date;
	private Date inDate;
    
    DatePickerDialog datePickerDlg;
	/**
	 * 
	 * @param token,参数
	 */
	public KTradBjhgHandler(KFMinister.KToken token) 
	{
		super(token);
		// mode_id must be present in the task Bundle; getInt returns 0 when it is missing.
		modeID = token.task.getInt("mode_id");
		Log.e("::::modeID", String.format(":::[%s]", modeID));
		
	}

	@Override
	public void onBind() {
		//初始化UI
		initUI();
		// The stop-date field is editable only while the checkbox is ticked. initUI unticks the
		// box and disables the field first, so the two start out consistent.
		edit_trade_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					edit_stop_date.setEnabled(true);
				}else{
					edit_stop_date.setEnabled(false);
				}
				
			}
		});
	}
	
	private void updateDatePickerDate(int year, int month, int d) {
        if (datePickerDlg != null) {
            datePickerDlg.updateDate(year, month, d);
        }
    }
	 /**
     * 初始化UI
     */
	protected void initUI(){
		
		spinner_pro_code = (Spinner) mm
				.findWidget(getID("spinner_pro_code"));
		
		edit_pro_name = (EditText) mm.findWidget(getID("edit_bjhg_proname"));
		edit_pro_name.setEnabled(false);
		
		edit_max_sale = (EditText) mm.findWidget(getID("edit_bjhg_maxsale"));
		edit_max_sale.setEnabled(false);
		
		edit_wt_num = (EditText) mm.findWidget(getID("edit_bjhg_wtnum"));
		
		edit_small_sale = (EditText) mm.findWidget(getID("edit_bjhg_smallsale"));
		edit_small_sale.setEnabled(false);
		
		edit_trad_unit = (EditText) mm.findWidget(getID("edit_bjhg_tradunit"));
		edit_trad_unit.setEnabled(false);
		
		edit_hy_time = (EditText) mm.findWidget(getID("edit_bjhg_hytime"));
		edit_hy_time.setEnabled(false);
		
		edit_trade_time = (CheckBox) mm.findWidget(getID("checkBox_not_date"));
		edit_trade_time.setChecked(false);
		
		edit_stop_date = (EditText) mm.findWidget(getID("edit_bjhg_stopdate"));
		// Must run after edit_stop_date is bound, because initDate writes its text through
		// updateStopDate.
		initDate();
		edit_stop_date.setEnabled(false);
		
		edit_mature_pact = (EditText) mm.findWidget(getID("edit_bjhg_maturepact"));
		edit_mature_pact.setEnabled(false);
		
		edit_front_trade = (EditText) mm.findWidget(getID("edit_bjhg_fronttrade"));
		edit_front_trade.setEnabled(false);
		
		
	}
	
	
    /**
     * 设置初始的时间变量值
     */
    private void initDate() {
        final Calendar c = Calendar.getInstance();
        inDate=c.getTime();
        // One year ahead of today. Calendar months are 0-based, so 1 is added to get the human
        // month used in the display and the stored string.
        mYear = c.get(Calendar.YEAR)+1;
        mMonth = c.get(Calendar.MONTH)+1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateStopDate(mYear, mMonth, mDay);
    }
	

    /**
     * 将取得的时间值显示在本地端
     */
    protected void updateStopDate(int y, int m, int d) 
    {
        edit_stop_date.setText(new StringBuilder().append(y).append("/").append(m).append("/").append(d).append(""));
        String syear = y+"";
        // Month and day are zero-padded to two digits, so month 3 and day 7 give the year followed
        // by "0307", an 8-character key that sorts by date.
        String smonth = initDate(m);
        String sday = initDate(d);
        Date = syear+smonth+sday;
        // Parsing the padded string yields the same date as a number, such as year × 10000 + 307
        // for the case above.
        int_date = Integer.valueOf(Date);
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
        bundle.putString("edit_bjhg_stopdate",Date);

    }
    /**
     * 对少于10的值，前面加“0”，返回String
     */
    public String initDate(int num){
    	// Any value below 10, including zero or negatives, is prefixed with "0". For example, 5
    	// gives "05" and 12 gives "12".
    	String date = "";
		if(num<10){
			date = "0"+num;
		}else{
			date = num+"";
		}
		return date;
    }
	
	@Override
	public int getUID() {
		return mm.getResIdentifier("user_trade_bjhg_sale", "layout");
	}

	@Override
	public int getUIType() {
		return 1310721;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	@Override
	public void onRefreshUI() {
		
	}

}
