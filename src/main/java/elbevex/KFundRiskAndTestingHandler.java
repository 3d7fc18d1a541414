/*
 * Runs a fund risk-assessment page: it asks the server whether a questionnaire is needed, loads
 * the questions, records the user's answers, submits them and then opens the next page. onBind
 * picks the first step from the task values and a "fundTesting" resource flag. It then sends
 * request 500 (status check), 210 (fund companies) or 504 (questions), or asks the user through a
 * dialog. Replies come back to onHandleData by request ID. Rows from the 504 reply are kept in
 * parallel arrays, and getExamQuestionView turns them into one question at a time. next() and up()
 * add and remove entries in mArrayListMaps, and submit sends them as request 505. onHandleEvent
 * handles the dialog buttons, and mStatus records which reply came last so event 16 can choose the
 * next page.
 */
package elbevex;

import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import mf.KFMinister;
import mf.KingHandler;

import network.Request;
import network.RequestInfo;
import network.Response;

import system.Sys;

import util.KUtils;
import util.StringUtils;

/**
 * <p>类名：KFundRiskAndTestingHandler</p>
 * <p>作用：基金投资风险'调查问卷'和测评界面
 */
public class KFundRiskAndTestingHandler extends KingHandler implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	/**
	 * Read from the "fundTesting" integer resource in onBind: 0 fetches fund companies first, 1
	 * checks the assessment status first, and any other value skips the test. In onHandleEvent, a
	 * value of 100 makes event 17 fetch the questions.
	 */
	private int fundTesting = 0;
	/**基金公司名数组*/
	protected String[] fundCompanys = null;
	/**基金公司代码数组*/
	protected String[] fundCompanycode = null;
	/**
	 * 1：无测评试题；2：已返回测评结果；3：已更新风险等级；4：测评后继续指定业务
	 */
	private int mStatus = 0;
	
	/** 风险测评试题容器 */
	private LinearLayout linearLayout_outer_shell_risk_testing_esercises = null;
	/** 提交按钮 */
	private Button btn_submit_risk_testing_esercises = null;
	/** 上翻按钮 */
	private Button btn_up_risk_testing_esercises = null;
	/** 下翻按钮 */
	private Button btn_down_risk_testing_esercises = null;
	/** 返回按钮 */
	private Button btn_back_risk_testing_esercises = null;
	/** '试题'线性布局 */
	private LinearLayout mLinearLayoutEsercises = null;
	/** 题目标题 */
	private TextView mTextViewQuestionTitle = null;
	/** "选项"列表布局,RadioGroup(选项组件):一个多选一的容器,通过RadioButton(选项的实现):选项控件 */
	private RadioGroup mRadioGroupAnswerItem = null;
	/** 选项 */
	private RadioButton mRadioButtonContent = null;
	
	/**
	 * Five parallel arrays, filled once from the 504 reply with one slot per server row. Each row
	 * is one option of one question, so slot i holds its question number, question text, option
	 * number, option score and option text. For example, 3 questions with 4 options each give 12
	 * rows that share three distinct question numbers.
	 */
	private String[] allExamQuestionNumberingArr = null;
	private String[] allExamQuestionSubjectContentArr = null;
	private String[] allExamQuestionContentArr = null;
	private String[] allExamQuestionSubjectOptionsArr = null;
	private String[] allExamQuestionOptionsScoreArr = null;
	
	//只取当前题目的几次数据
	private String examQuestionNumberingString = "";
	/**
	 * Rebuilt by getExamQuestionView from the rows whose question number equals
	 * currentExamQuestionNumbering. Entry y of the option, score and label lists belongs to the
	 * y-th RadioButton. examQuestionSubjectContentArr only ever holds the question text from the
	 * first matching row.
	 */
	private ArrayList<String> examQuestionContentArr = null;
	private ArrayList<String> examQuestionSubjectOptionsArr = null;
	private ArrayList<String> examQuestionOptionsScoreArr = null;
	private ArrayList<String> examQuestionSubjectContentArr = null;
	
	/**当前选项总数*/
	private int currentExamQuestionOptionsAmount = 0;
	/**当前试题序号*/
	private int currentExamQuestionNumbering = 0;
	/**试题总数*/
	private int examQuestionTotal = 0;
	/**-1：初始状态；1：点击过下一题；0：点击过上一题。*/
	private int event = -1;
	/**=1时表示当前试题已选择答案。*/
	private int initEvent = -1;
	/**试题是否创建*/
	private boolean canChecked = false;
	/**=0时表示已答最后一题，可以提交；-1时不可提交。*/
	private int submitEvent = -1;
	/**选项*/
	private final int examQuestion_check_ID = 10001000;
	/**
	 * One slot per distinct question, indexed by currentExamQuestionNumbering-1. It holds the
	 * zero-based option the user picked, or -1 if unanswered, so that paging back can re-check the
	 * earlier choice.
	 */
	private int[] examQuestion_checkIds = null;
	/**用户所选选项题号*/
	private String newExamQuestionSubjectOptionsContent = "";
	/**用户所选选项分值*/
	private String examQuestionOptionsScore = "";
	/**每道题的答案(存放调查结果信息）*/
	private ArrayList<String[]> mArrayListMaps = null;
	/**每道题的答案(存放调查结果信息）*/
	private String[] mUserAnswers = null;
	/**风险提示提示信息类型（vType=100需要问卷调查）*/
	private String vType = "";
	/**风险等级*/
	private String fxdj = "";
	/**
	 * Copied from the task in the constructor: 0 sends onBind through the fundTesting resource,
	 * any other value through the vType check.
	 */
	private int isFundCompanyAccount = 0;
	/**
	 * Names the business to resume after the test. Values 1 to 24 make a 505 reply set mStatus to
	 * 4, and event 16 then maps each case to a page.
	 */
	private int modeID = -1;
	/**
	 * Passed on to the subscription, purchase and redemption pages for modeID 13 to 24.
	 */
	private String fundCode = "";

	/**
	 * <p>
	 * 描述: 实例化KFundRiskAndTestingHandler类的方法.
	 * </p>
	 */
	public KFundRiskAndTestingHandler(KFMinister.KToken token) {
		super(token);
		// These task values are read once; onBind and onHandleEvent branch on them later. A vType
		// supplied here can let onBind skip the server status check.
		isFundCompanyAccount = token.task.getInt("isFundCompanyAccount");
		modeID = token.task.getInt("modeID");
		fundCode = token.task.getString("fundCode");
		vType = token.task.getString("vtype");
		mArrayListMaps = new ArrayList<String[]>();
		currentExamQuestionNumbering = 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public int getUID() {
		// The layout is looked up by resource name, so renaming the layout file breaks this
		// lookup.
		return mm.getResIdentifier("user_fund_risk_testing", "layout");
	}
	
	@Override
	public int getUIType() {
		return 2031618;
	}

	//处理UI刷新事件
	@Override
	public void onRefreshUI() {
	}
	
	@Override
	public void onBind() {
		mm.setTitle("");	
		// Re-read on every bind; the branches below depend only on this value and
		// isFundCompanyAccount.
		fundTesting = mm.getRes().getInteger(mm.getResIdentifier("fundTesting", "dimen"));
		if(isFundCompanyAccount == 0){
			 if(fundTesting == 0){
				 riskPromptMethod();//先获取基金公司信息
			 }else if(fundTesting == 1){
				 checkIsRiskTesting();
			 }else{
					// No test in this branch. If the user is logged in, the fund list is shown;
					// otherwise the login page opens with "go" set to 3. The page closes in both
					// cases.
					if(Sys.getTradeLoginStatus()){
						int id_title_fund = mm.getResIdentifier("title_fund", "string");
						String title_fund = mm.getRes().getString(id_title_fund);
						KTool.showList(title_fund, null, null, null, null, 6, mm);	
					}else{
						Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
						extras.putInt("go", 3);
						mm.send(extras);
					}
					mm.close();
			 }
		}else {
			// A non-empty vType other than "100" means no questionnaire is needed, so fund
			// companies are fetched directly. An empty vType or "100" asks the user first, and the
			// dialog answers come back as events 19 (yes) and 20 (no).
			if((!StringUtils.isEmpty(vType))&&(!vType.equals("100"))){//否：不需要弹出调查问卷对话框
				riskPromptMethod();//先获取基金公司信息
			}else{
				String title = "测评确认";
				String vInfo = "您尚未进行风险承受能力评估！是否立即测评？";
				mm.showYesNoDialog(title, vInfo, "确定","取消", 19, 20);
			}
		}
	}
	
	/**
	 * <p>描述: 设置风险测评标题.</p>
	 */
	private void setTitle(){
		// For question 2 of 10 the title reads the "title_fundTesting" string followed by
		// "-第2题/共10题".
		mm.setTitle(getString("title_fundTesting")+"-第"+currentExamQuestionNumbering+"题/共"+examQuestionTotal+"题");
	}

	/**
	 * <p>
	 * 描述: 风险测评-【调查问卷测试】.
	 * </p>
	 */
	private void getMeasuresTestQuestion(int num, Response r) {	
		// Only runs while event is still -1, that is before next() or up() has been used. After
		// that, a 504 reply only redraws the current question from the stored arrays without
		// reading the reply rows.
		if(event == -1){
			/** 风险测评试题容器 */
			linearLayout_outer_shell_risk_testing_esercises = (LinearLayout) mm.findWidget(getID("linearLayout_outer_shell_risk_testing_esercises"));
			/** 提交按钮 */
			btn_submit_risk_testing_esercises = (Button) mm.findWidget(getID("btn_submit_risk_testing_esercises"));
			/** 上翻按钮 */
			btn_up_risk_testing_esercises = (Button) mm.findWidget(getID("btn_up_risk_testing_esercises"));
			/** 下翻按钮 */
			btn_down_risk_testing_esercises = (Button) mm.findWidget(getID("btn_down_risk_testing_esercises"));
			/** 返回按钮 */
			btn_back_risk_testing_esercises = (Button) mm.findWidget(getID("btn_back_risk_testing_esercises"));
			
			/** 监听 */
			btn_submit_risk_testing_esercises.setOnClickListener(this);
			btn_up_risk_testing_esercises.setOnClickListener(this);
			btn_down_risk_testing_esercises.setOnClickListener(this);
			btn_back_risk_testing_esercises.setOnClickListener(this);
			
			allExamQuestionNumberingArr = new String[num];
			allExamQuestionSubjectContentArr = new String[num];//试题内容
			allExamQuestionContentArr = new String[num];
			allExamQuestionSubjectOptionsArr = new String[num];//选项题号
			allExamQuestionOptionsScoreArr = new String[num];//选项值
			HashSet mHashSetTotal  = new HashSet();
			// The reply must contain exactly num rows with fields in the order stbh, stnr, stxx,
			// xxdf, tmnr; reading them in any other order shifts every later field.
			for(int i=0; i<num; i++){
				String stbh = r.getString();//stbh是试题编号
				String stnr = r.getUnicodeString();//stnr是试题内容
				String stxx = r.getString();//stxx是选项题号
				String xxdf = r.getString();//xxdf是选项值
				String tmnr = r.getUnicodeString();//tmnr是题目内容
				
				// Only the first six rows are logged.
				if(i < 6){
					Log.e(":::::[i],[stbh],[stnr],[stxx],[xxdf],[tmnr]", String.format(":::[%s]-[%s]-[%s]-[%s]-[%s]-[%s]", i, stbh, stnr, stxx, xxdf, tmnr));
				}
				
				allExamQuestionNumberingArr[i] = stbh;
				allExamQuestionSubjectContentArr[i] = stnr;
				allExamQuestionSubjectOptionsArr[i] = stxx;
				allExamQuestionOptionsScoreArr[i] = xxdf;
				allExamQuestionContentArr[i] = tmnr;
				
				mHashSetTotal.add(stbh);
			}
			
			 // Counts distinct question numbers, not rows: 12 rows spread over numbers "1", "2"
			 // and "3" give a total of 3. publicMethod1 finds the rows of question n by the string
			 // n, so the numbers are expected to run from "1" to the total.
			 examQuestionTotal = mHashSetTotal.size();
			examQuestion_checkIds = new int[examQuestionTotal];
			// -1 marks a question as unanswered, because 0 already means the first option.
			Arrays.fill(examQuestion_checkIds, -1);
			Log.e("::::examQuestionTotal=", String.format("::::[%s]", examQuestionTotal));
		}
		
		getExamQuestionView();
	}
	
	/**
	 * Rebuilds the whole view for currentExamQuestionNumbering. It removes the old widgets,
	 * collects the matching rows through publicMethod1, then adds a bold title, a RadioGroup with
	 * id examQuestion_check_ID, and one RadioButton per option.
	 */
	private void getExamQuestionView(){
		//需要清除操作，不然界面上会重叠选项。
		if(mRadioGroupAnswerItem != null){
			mRadioGroupAnswerItem.removeAllViews();
		}
		if(mLinearLayoutEsercises != null){
			mLinearLayoutEsercises.removeAllViews();
		}
		if(linearLayout_outer_shell_risk_testing_esercises != null){
			linearLayout_outer_shell_risk_testing_esercises.removeAllViews();
		}
		
		// The number is 0 only on the first draw after the 504 reply; it is moved to 1 below. On
		// later draws, the references to widgets that were just removed are dropped.
		if( currentExamQuestionNumbering==0){
			btn_down_risk_testing_esercises.setVisibility(View.VISIBLE);//第一题点击显示：下一按钮
			btn_back_risk_testing_esercises.setVisibility(View.VISIBLE);//第一题点击显示：返回按钮
		}else{
			/** '试题'线性布局 */
			mLinearLayoutEsercises = null;;
			/** 题目标题 */
			mTextViewQuestionTitle = null;//题目标题
			/** "选项"列表布局,RadioGroup(选项组件):一个多选一的容器,通过RadioButton(选项的实现):选项控件 */
			mRadioGroupAnswerItem = null;//试题选项
			/** 选项 */
			mRadioButtonContent = null;//试题选项
		}
		
		//新建【试题编号】
		examQuestionNumberingString = "";
		//新建【试题内容】
		examQuestionSubjectContentArr = null;
		examQuestionSubjectContentArr = new ArrayList<String>();
		//试题选项
		examQuestionSubjectOptionsArr = null;
		examQuestionSubjectOptionsArr = new ArrayList<String>();
		//新建【选项值】（如：选项分值）
		examQuestionOptionsScoreArr = null;
		examQuestionOptionsScoreArr = new ArrayList<String>();
		//新建【题目内容】
		examQuestionContentArr = null;
		examQuestionContentArr = new ArrayList<String>();
		currentExamQuestionOptionsAmount = 0;
		
		//筛选试题
		canChecked = false;
		// First draw: move from 0 to question 1, clamped to the total.
		if(currentExamQuestionNumbering == 0){
			initEvent = -1;
			currentExamQuestionNumbering++;
			if(currentExamQuestionNumbering > examQuestionTotal){
				currentExamQuestionNumbering = examQuestionTotal;
			}
		}
		Log.e("::::currentExamQuestionNumbering", String.format(":::[%s]", currentExamQuestionNumbering));
		//需要初始化currentExamQuestionOptionsAmount为0
		currentExamQuestionOptionsAmount = 0;
		// Scans every stored row and matches by question number, so the options of one question
		// need not be next to each other; they are shown in row order.
		for(int t=0; t<allExamQuestionNumberingArr.length; t++){
			publicMethod1(t);
		}
		
		setTitle();
		
		/** 线性布局(1,先上下排列"试题",后排列"单选按钮"选项) */
		mLinearLayoutEsercises = new LinearLayout(mm.pleaseKing());
		mLinearLayoutEsercises.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		mLinearLayoutEsercises.setOrientation(LinearLayout.VERTICAL);//将'线性布局'设置成垂直布局
		linearLayout_outer_shell_risk_testing_esercises.addView(mLinearLayoutEsercises);
		
		Log.w("::::examQuestionContentArr.size()", String.format(":::[%s]", examQuestionContentArr.size()));
		// On the first option (y == 0) the title and the RadioGroup are created; every pass then
		// adds one button to that group.
		for(int y=0; y<examQuestionContentArr.size(); y++){
			if(y == 0){
				/** 题目标题 */
				mTextViewQuestionTitle = new TextView(mm.pleaseKing());
				mTextViewQuestionTitle.setText(examQuestionNumberingString + "："+examQuestionSubjectContentArr.get(y));
				mTextViewQuestionTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				TextPaint tp = mTextViewQuestionTitle.getPaint();   
				tp.setFakeBoldText(true);//设置字体为粗体
				mLinearLayoutEsercises.addView(mTextViewQuestionTitle);
				/** "选项"列表布局,RadioGroup(选项组件):一个多选一的容器,通过RadioButton(选项的实现):选项控件 */
				mRadioGroupAnswerItem = new RadioGroup(mm.pleaseKing());
				mRadioGroupAnswerItem.setId(examQuestion_check_ID);
				mRadioGroupAnswerItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				mLinearLayoutEsercises.addView(mRadioGroupAnswerItem);
				//为RadioGroup设置监听  
				mRadioGroupAnswerItem.setOnCheckedChangeListener(this); 
			}
			/** 选项 */
			mRadioButtonContent = new RadioButton(mm.pleaseKing());
			// The ids are offset by one so that onCheckedChanged can recover y as checkedId -
			// examQuestion_check_ID - 1. For example, the third option (y = 2) gets 10001003,
			// which maps back to 2.
			mRadioButtonContent.setId(y+1+examQuestion_check_ID);
			mRadioButtonContent.setText(""+examQuestionContentArr.get(y));
			mRadioButtonContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			//将"选项"添加到"选项复选框"中
			mRadioGroupAnswerItem.addView(mRadioButtonContent);
			
			Log.i(":::y,examQuestion_check_ID+y", String.format(":::[%s][%s]", (y == examQuestion_checkIds[currentExamQuestionNumbering-1]), examQuestion_check_ID+y));
			// Re-checks the option saved for this question when the user returns to it. check()
			// fires onCheckedChanged while canChecked is still false.
			if((examQuestion_checkIds != null) && (y == examQuestion_checkIds[currentExamQuestionNumbering-1])){
				Log.w(":::y2,examQuestion_check_ID+y", String.format(":::[%s][%s]", (y == examQuestion_checkIds[currentExamQuestionNumbering-1]), examQuestion_check_ID+y));
				mRadioGroupAnswerItem.check(y+1+examQuestion_check_ID);
			}
		}
		
		// From here on, user picks on any question are recorded. Before this point only question 1
		// records picks; on other questions a check only sets initEvent and submitEvent.
		canChecked = true;
	}
	
	//RadioGroup(选项)的监听事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		/** check事件  */
		initEvent = 1;
		// Any check, including one made by code, unlocks next(). Submitting is only allowed when
		// the check happens on the last question.
		if(currentExamQuestionNumbering == examQuestionTotal){
			submitEvent = 0;//为0可以提交试题。
		}else{
			submitEvent = -1;
		}
		
		if((currentExamQuestionNumbering == 1) || (canChecked)){
			if(group.getId() == examQuestion_check_ID ){
				
				// Stores the zero-based option position, using the id offset set in
				// getExamQuestionView.
				examQuestion_checkIds[currentExamQuestionNumbering-1] = checkedId - examQuestion_check_ID - 1;
				
				Log.e("::::::checkedId,examQuestion_check_ID,checkedId-examQuestion_check_ID", String.format("::::[%s]-[%s]-[%s]", checkedId, examQuestion_check_ID, checkedId - examQuestion_check_ID));
					String examQuestionSubjectOptionsContent = "";
					// Takes the score of the picked option by its position. The answer is the
					// 1-based button position, not the server's option number: picking the second
					// button gives "2", which becomes "B" below.
					for(int f=0; f<examQuestionOptionsScoreArr.size(); f++){
						if(f == examQuestion_checkIds[currentExamQuestionNumbering-1]){
							examQuestionOptionsScore = examQuestionOptionsScoreArr.get(f).toString();
							examQuestionSubjectOptionsContent = examQuestion_checkIds[currentExamQuestionNumbering-1] + 1 + "";
						}
					}
					
					newExamQuestionSubjectOptionsContent = "";
					Log.e("::::::examQuestionOptionsScoreArr.size()", String.format("::::[%s]", examQuestionOptionsScoreArr.size()));
					//将选项序号转换为选项字母
					if(examQuestionSubjectOptionsContent.equalsIgnoreCase("1")){
						newExamQuestionSubjectOptionsContent = "A";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("2")){
						newExamQuestionSubjectOptionsContent = "B";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("3")){
						newExamQuestionSubjectOptionsContent = "C";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("4")){
						newExamQuestionSubjectOptionsContent = "D";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("5")){
						newExamQuestionSubjectOptionsContent = "E";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("6")){
						newExamQuestionSubjectOptionsContent = "F";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("7")){
						newExamQuestionSubjectOptionsContent = "G";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("8")){
						newExamQuestionSubjectOptionsContent = "H";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("9")){
						newExamQuestionSubjectOptionsContent = "I";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("10")){
						newExamQuestionSubjectOptionsContent = "J";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("11")){
						newExamQuestionSubjectOptionsContent = "K";
					}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("12")){
						newExamQuestionSubjectOptionsContent = "L";
					}else{
						if(!KUtils.isNum(examQuestionSubjectOptionsContent)){
							newExamQuestionSubjectOptionsContent = examQuestionSubjectOptionsContent;
						}
					}
			}
		}
	}

	//筛选数据给每道题添加答案
	private void publicMethod1(int t){
		// Row t belongs to the current question only if its number string equals the current
		// number written in decimal, for example "3" for question 3.
		if(allExamQuestionNumberingArr[t].equalsIgnoreCase("" + currentExamQuestionNumbering)){
			Log.i("::::publicMethod1-allExamQuestionNumberingArr[t],currentExamQuestionNumbering", String.format(":::[%s]-[%s]", allExamQuestionNumberingArr[t], currentExamQuestionNumbering));
			currentExamQuestionOptionsAmount++;
			examQuestionNumberingString = "" + currentExamQuestionNumbering;
			String examQuestionContent = allExamQuestionContentArr[t];
			/*******************给每道题添加答案*********************/
			examQuestionSubjectOptionsArr.add(allExamQuestionSubjectOptionsArr[t]);
			examQuestionOptionsScoreArr.add(allExamQuestionOptionsScoreArr[t]);
			/*******************给每道题添加答案*********************/
			
			if(currentExamQuestionOptionsAmount == 1){
				// The question text comes from the first matching row only.
				examQuestionSubjectContentArr.add(allExamQuestionSubjectContentArr[t]);
			}
			
			Log.w("::::publicMethod1-allExamQuestionSubjectOptionsArr[t],allExamQuestionOptionsScoreArr[t]", String.format(":::[%s]-[%s]", allExamQuestionSubjectOptionsArr[t], allExamQuestionOptionsScoreArr[t]));
			// Here the label prefix comes from the server's option number stxx. Numbers 1 to 12
			// map to letters, a non-numeric value is used as its own prefix, and any other number
			// leaves the label empty.
			String examQuestionSubjectOptionsContent = allExamQuestionSubjectOptionsArr[t];
			String newExamQuestionSubjectOptionsContent = "";
			//将选项序号转换为选项字母前缀
			
			if(examQuestionSubjectOptionsContent.equalsIgnoreCase("1")){
				newExamQuestionSubjectOptionsContent = "A、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("2")){
				newExamQuestionSubjectOptionsContent = "B、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("3")){
				newExamQuestionSubjectOptionsContent = "C、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("4")){
				newExamQuestionSubjectOptionsContent = "D、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("5")){
				newExamQuestionSubjectOptionsContent = "E、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("6")){
				newExamQuestionSubjectOptionsContent = "F、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("7")){
				newExamQuestionSubjectOptionsContent = "G、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("8")){
				newExamQuestionSubjectOptionsContent = "H、"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("9")){
				newExamQuestionSubjectOptionsContent = "I"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("10")){
				newExamQuestionSubjectOptionsContent = "J"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("11")){
				newExamQuestionSubjectOptionsContent = "K"+examQuestionContent;
			}else if(examQuestionSubjectOptionsContent.equalsIgnoreCase("12")){
				newExamQuestionSubjectOptionsContent = "L"+examQuestionContent;
			}else{
				if(!KUtils.isNum(examQuestionSubjectOptionsContent)){
					newExamQuestionSubjectOptionsContent = examQuestionSubjectOptionsContent  + "、" + examQuestionContent;
				}
			}
			
			// The label is added even when empty, so it stays aligned with the score list by
			// index.
			examQuestionContentArr.add(newExamQuestionSubjectOptionsContent);
		}
	}
	
	//处理服务器返回的风险调查信息后动作
	public void onHandleData_FXCX(Response r){
		//vType:风险提示信息类型（vType=100需要问卷调查）
		String vTypes = r.getString();
        //vInfo:风险提示信息
		String vInfo = r.getUnicodeString();
		Log.e("::::vType,vType.equalsIgnoreCase('100')", String.format(":::[%s]-[%s]", vTypes, vTypes.equalsIgnoreCase("100")));
		// Type "100" means a questionnaire is needed. A non-empty vInfo is shown with events 17
		// and 18; an empty one fetches the questions at once. vType is stored in both branches
		// because event 17 checks it later.
		if((vTypes.equalsIgnoreCase("100"))){//是：需要调查问卷
			vType = vTypes;
			if(!StringUtils.isEmpty(vInfo)){
				mm.showYesNoDialog("温馨提示", vInfo, "确定","取消", 17, 18);
			}else{
				getRiskTestingEsercises();
			}
		}else{//否：不需要弹出调查问卷对话框
			vType = vTypes;
			riskPromptMethod();//先获取基金公司信息

		} 
	}
	
	@Override
	public void onHandleData(RequestInfo info) {
		// Every reply is decoded the same way and then dispatched by the request ID given when it
		// was sent.
		Response r = new Response(info.revData);
		if(info.requestID == 500){//风险调查
			onHandleData_FXCX(r);
		}else if(info.requestID == 210){//获取基金公司和支持的业务
			// A 210 reply is a short count followed by count rows of three fields; the code is a
			// plain string and the other two are unicode. The rows are stored column-major, so
			// fundcoms[0] holds the codes and fundcoms[2] the names. A count of 2 gives a 3×2
			// array.
			int[] dims = new int[2];
			dims[0] = 3;
			short count = r.getShort();
			dims[1] = count;
			String[][] fundcoms = (String[][]) Array.newInstance(String.class, dims);

			for (int i = 0; i < count; i++) {
				for (int j = 0; j < 3; j++) {
					if (j == 0) {
						fundcoms[j][i] = r.getString();
					} else {
						fundcoms[j][i] = r.getUnicodeString();
					}
				}
			}
			fundCompanys = fundcoms[2];
			fundCompanycode = fundcoms[0];
			
			Log.e("::::vType", String.format(":::[%s]", vType));
			
			/***********弹出风险信息提示框******************/
			String ventureInfo = r.getUnicodeString();//风险提示
			// The risk text follows the company rows. If it is non-empty the user must accept it
			// (event 17) or refuse it (event 18); if empty, account opening starts right away with
			// the company lists.
			if(!ventureInfo.equals("")){
				mm.showYesNoDialog("基金投资风险提示", ventureInfo, "接受","拒绝",17, 18);
			}else{
				Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
				Extras.putStringArray("com_names", fundCompanys);
	    		Extras.putStringArray("com_codes", fundCompanycode);
				mm.send(Extras);
				mm.close();
			}
		}
		else if(info.requestID == 504){
			// The count is of option rows, not questions.
			int num = r.getShort();
			
			//num<=0表示无试题，否则表示试题数量
			if(num<=0){
				mm.showDialog("暂无风险测评试题！");
				// With mStatus 1, event 16 opens account opening.
				mStatus = 1;
			}else{
				//测评试题
				getMeasuresTestQuestion(num, r);
			}
		}
		else if(info.requestID == 505){
			// A 505 reply holds the risk level, its description and the score, in that order. The
			// level is kept in fxdj for updateUserRiskGrade.
			String khfxdj = r.getString();
            String khfxdjsm = r.getUnicodeString();
            String cpfs = r.getString();
            mStatus = 2;
            fxdj = khfxdj;
            // A modeID from 1 to 24 marks a test taken on the way to another business, so event 16
            // reopens that business instead of account opening.
            if((modeID >=1) && (modeID <= 24)){
            	mStatus = 4;
    	   }
	        // For example, score 35 and level "C2" show "测评分数：35", then "客户风险等级：C2", then the
	        // indented description.
	        StringBuffer sb = new StringBuffer();
	        sb.append("测评分数：" + cpfs).append("\n客户风险等级：" + khfxdj).append("\n客户风险等级说明：\n      " + khfxdjsm);
	        mm.showDialog("测评结果", sb.toString());
		}else if(info.requestID == 501){
			// A 501 reply holds only a description; mStatus 3 makes event 16 open account opening.
			String khfxdjsm = r.getUnicodeString();
			mStatus = 3;
			
			mm.showDialog(khfxdjsm);
		}
	}
	
    //风险提示
     protected void showRiskInfo(String ventureInfo){
    	 // Makes the same choice as the 210 reply: a vType of "100" shows the warning with events
    	 // 17 and 18, and any other value opens account opening with the stored company lists.
    	 if(vType.equalsIgnoreCase("100")){//需要问卷调查
    		 mm.showYesNoDialog("基金投资风险提示", ventureInfo, "接受","拒绝",17, 18);
 		 }else{
 			//跳到开户页面。
 			Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
 			Extras.putStringArray("com_names", fundCompanys);
 			Extras.putStringArray("com_codes", fundCompanycode);
 			mm.send(Extras);
 			mm.close();
 		 }
     }
     
	@Override
	public void onHandleEvent(int eventID, Bundle data) {
		// Event 19 is the "yes" button of the prompt shown in onBind.
		if(eventID == 19){//前往风险评测
			getRiskTestingEsercises();
		}
		else if(eventID == 17){//点击[是](事件)
			// The first "yes" while a questionnaire is needed fetches the questions. Once mStatus
			// is set, "yes" opens account opening with the company lists from 210. A fundTesting
			// value of 100 always fetches the questions.
			if(vType.equalsIgnoreCase("100") && mStatus == 0){//是：需要调查问卷
				getRiskTestingEsercises();
			}else if(fundTesting == 100){
				getRiskTestingEsercises();
			}else{
				Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
				Extras.putStringArray("com_names", fundCompanys);
				Extras.putStringArray("com_codes", fundCompanycode);
				mm.send(Extras);
				mm.close();
			}
		}else if(eventID == 18 || eventID == 20){//点击[否](事件)
            // Events 18 and 20 are the "no" buttons. A logged-in user only has the page closed;
            // otherwise the login page opens with "go" set to 3 before the page closes.
            if(Sys.getTradeLoginStatus()){//已登
				int id_title_fund = mm.getResIdentifier("title_fund", "string");
				String title_fund = mm.getRes().getString(id_title_fund);
			}else{
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
				extras.putInt("go", 3);
				mm.send(extras);													
			}
			mm.close();
		}else if(eventID == 16){
			// Opening an account after the test needs the fund companies; without them (the test
			// was not preceded by 210) they are fetched first, and the 210 reply opens the page.
			if(fundCompanys == null && ((mStatus >= 1 && mStatus <= 3) || (mStatus == 4 && modeID == 6))){
				riskPromptMethod();
				return;
			}
			// Statuses 1, 2 and 3 all lead to the same account-opening page with the same extras.
			if(mStatus == 1){
				Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
				Extras.putStringArray("com_names", fundCompanys);
    			Extras.putStringArray("com_codes", fundCompanycode);
    			 mm.send(Extras);
	    		 mm.close();
			}
			else if(mStatus == 2){
				Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
				Extras.putStringArray("com_names", fundCompanys);
    			Extras.putStringArray("com_codes", fundCompanycode);
    			 mm.send(Extras);
	    		 mm.close();
			}else if(mStatus == 3){
				Bundle Extras = mm.getDefaultExtras(getString("class_fund_openaccount"));
				Extras.putStringArray("com_names", fundCompanys);
    			Extras.putStringArray("com_codes", fundCompanycode);
    			 mm.send(Extras);
	    		 mm.close();
			}else if(mStatus == 4){
				//按modeID继续测评前的业务
				switch(modeID){
				case 1:
					mm.send(getString("class_fund_rg"));
				break;
				case 2:
					mm.send(getString("class_fund_sg"));
				break;
				case 3:
					mm.send(getString("class_fund_ransom"), "0", 0);
				break;
				case 4:
					mm.send(getString("class_fund_query"), null, 0);
				break;
				case 5:
					mm.send(getString("class_fund_transfer"));
				break;
				case 7:
					mm.send(getString("class_fund_sharemode"));
				break;
				case 8:
					mm.send(getString("class_fund_query"), null, 6);
				break;
				case 9:
					mm.send(getString("class_fund_query"), null, 3);
				break;
				case 13:
					mm.send(getString("class_fund_rg"), fundCode, 0);
				break;
				case 14:
					mm.send(getString("class_fund_rg"), fundCode, 0);
				break;
				case 15:
					mm.send(getString("class_fund_rg"), fundCode, 0);
				break;
				case 16:
					mm.send(getString("class_fund_sg"), fundCode, 0);
				break;
				case 17:
					mm.send(getString("class_fund_sg"), fundCode, 0);
				break;
				case 18:
					mm.send(getString("class_fund_sg"), fundCode, 0);
				break;
				case 19:
					mm.send(getString("class_fund_ransom"), fundCode, 0);
				break;
				case 20:
					mm.send(getString("class_fund_ransom"), fundCode, 0);
				break;
				case 21:
					mm.send(getString("class_fund_ransom"), fundCode, 0);
				break;
				case 22:
					mm.send(getString("class_fund_rg"), fundCode, 0);
				break;
				case 23:
					mm.send(getString("class_fund_sg"), fundCode, 0);
				break;
				case 24:
					mm.send(getString("class_fund_ransom"), fundCode, 0);
				break;
				}
			mm.close();
			}
		}else if(eventID == 23){//退出登录
			// After logging out, a page that is not a trade page only calls setTradeFalseLogo2 and
			// stops; a trade page goes home.
			Sys.loginOut();
			if(!mm.nowPageisTradePage()){
				Sys.setTradeFalseLogo2(mm);
				return;
			}
			mm.home();
		}

	}
	
	/**
	 * <p>描述: 风险调查测评.</p>
	 */
	private void checkIsRiskTesting(){
		// The reply to request 500 is handled by onHandleData_FXCX.
		Request.requestRegister(mm, 8);
		Request.setRequestID(500);
		String[] reqBody = { "Z", Sys.tradeAccount, null};
		Request.addArray(reqBody, 0, false);
		Request.packDES((short)0x0002, (short)500);
		Request.startNetWork();
		mm.showProgressDialog("正在检测客户基金风险测评状态信息...");
	}
	
	/**
	 * <p>描述: 请求基金公司开户信息.</p>
	 */
	private void riskPromptMethod(){
		// This request also sends the trade password; the 210 branch of onHandleData handles the
		// reply.
		Request.requestRegister(mm, 8);
		Request.setRequestID(210);
		String[] reqBody = { "Z", Sys.tradeAccount, null, Sys.tradePassword};
		Request.addArray(reqBody, 0, false);
		Request.packDES((short)0x0002, (short)210);
		Request.startNetWork();
		mm.showProgressDialog("正在请求开户信息...");
	} 
	
	/**
	 * <p>描述: 调查问卷测试.</p>
	 */
	private void getRiskTestingEsercises(){
		// This request adds the department id; the 504 branch handles the reply.
		Request.requestRegister(mm, 8);
		Request.setRequestID(504);
		String[] reqBody = { "Z", Sys.tradeAccount, Sys.deptID, Sys.tradePassword};
		Request.addArray(reqBody, 0, false);
		Request.packDES((short)0x0002, (short)504);
		Request.startNetWork();
		mm.showProgressDialog("正在获取风险测评试题...");
	}
	
	/**
	 * <p>描述: 提交[客户风险测评试题]信息.</p>
	 */
	private void onSubmit(){
		// Body layout: four strings, then a short with the answer count, then three strings per
		// answer (question number, option letter, score). Three answers give a short of 3 followed
		// by 9 strings.
		Request.requestRegister(mm, 8);
		Request.setRequestID(505);
		Request.addString("Z", false);
		Request.addString(Sys.tradeAccount, false);
		Request.addString(Sys.deptID, false);
		Request.addString(Sys.tradePassword, false);
		Request.addShort((short)mArrayListMaps.size());
		String[] reqBody = new String[mArrayListMaps.size() * 3];
		for(int i=0,index=0; i<mArrayListMaps.size(); i++){
			String[] answers = mArrayListMaps.get(i);
			Log.e(":::i,answers[0],answers[1],answers[2]", String.format(":::[%s][%s][%s][%s]", i, answers[0], answers[1], answers[2]));
			reqBody[index] = answers[0];//题号
			reqBody[index+1] = answers[1];//选项题号
			reqBody[index+2] = answers[2];//选项值
			index += 3;
		}
		Request.addArray(reqBody, 0, false);
		Request.setCmd(4);
		Request.packDES((short)0x0002, (short)505);
		Request.startNetWork();
		mm.showProgressDialog("正在提交客户风险测评答案信息...");
	}
	
	/**
	 * <p>描述: 更新用户风险等级.</p>
	 */
	private void updateUserRiskGrade(){
		// Sends the level fxdj taken from the last 505 reply; the 501 reply sets mStatus to 3.
		Request.requestRegister(mm, 8);
		Request.setRequestID(501);
		String[] reqBody = { Sys.tradeAccount, fxdj, Sys.accountType, Sys.tradePassword};
		Request.addArray(reqBody, 0, false);
		Request.setCmd(1);
		Request.packDES((short)0x0002, (short)501);
		Request.startNetWork();
		mm.showProgressDialog("正在更新客户风险等级...");
	}

	/**按钮监听事件 */
	@Override
	public void onClick(View v) {
		/**提交按钮*/
		if(v.getId() == getID("btn_submit_risk_testing_esercises")){
			// submitEvent is 0 only after a check on the last question. The last answer is added
			// here and the earlier ones by next(): with 3 questions, next() adds answers 1 and 2
			// and submit adds answer 3.
			if(submitEvent != 0){//最后一题尚未选择答案
				mm.showDialog("请选择您对该试题的答案！");
			}else{
				mUserAnswers = null;
				mUserAnswers = new String[]{"" + currentExamQuestionNumbering, newExamQuestionSubjectOptionsContent, examQuestionOptionsScore};
				mArrayListMaps.add(mUserAnswers);
				onSubmit();
			}
			
		}

		/**上翻*/
		else if(v.getId() == getID("btn_up_risk_testing_esercises")){//用于上翻试题
			// Goes to the previous question.
			up();
		
		/**下翻*/
		}else if(v.getId() == getID("btn_down_risk_testing_esercises")){//用于下翻试题
			// Goes to the next question.
			next();
		}
		/**返回*/
		else if(v.getId() == getID("btn_back_risk_testing_esercises")){
			// A logged-in user only has the page closed; otherwise the login page opens with "go"
			// set to 3.
			if(Sys.getTradeLoginStatus()){//已登
				int id_title_fund = mm.getResIdentifier("title_fund", "string");
				String title_fund = mm.getRes().getString(id_title_fund);
			}else{
				Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
				extras.putInt("go", 3);
				mm.send(extras);
			}
			mm.close();
		}
	}
	
	/** 上翻试题*/
	private void up() {	
		Log.e(":::up_delete- currentExamQuestionNumbering,examQuestionTotal", String.format(":::[%s]-[%s]", currentExamQuestionNumbering, examQuestionTotal));
		// On question 1 all stored answers are cleared. Otherwise, an answer already added by
		// submit on the last question is removed first. Then the entry at
		// currentExamQuestionNumbering-2 is removed: on question 3 with two stored answers, index
		// 1 goes, so next() can store that answer again.
		if(currentExamQuestionNumbering == 1){
			mArrayListMaps.removeAll(mArrayListMaps);
			submitEvent  = -1;
		}else{//删除当前题及上一题已记录的答案
			if((submitEvent == 0) && (mArrayListMaps.size() == examQuestionTotal)){
				mArrayListMaps.remove(currentExamQuestionNumbering - 1);
			}
			mArrayListMaps.remove(currentExamQuestionNumbering - 2);
				
		}
		Log.e(":::up_delete- mArrayListMaps.size()", String.format(":::[%s]", mArrayListMaps.size()));
		if(mArrayListMaps.size() > 0){
			for(int g=0; g<mArrayListMaps.size(); g++){
				String[] answers = mArrayListMaps.get(g);
				Log.e(":::up-key_Numbering,key_SubjectOptions,key_OptionsScore", String.format(":::[%s]-[%s]-[%s]", answers[0], answers[1], answers[2]));
			} 
		}
		
		// event 0 stops later 504 replies from rebuilding the arrays. initEvent 0 blocks next()
		// until a check happens, and the check restored in getExamQuestionView counts as one.
		event = 0;
		initEvent = 0;
		// The submit button is hidden whenever the user leaves the last question.
		if(btn_submit_risk_testing_esercises.isEnabled()){
			btn_submit_risk_testing_esercises.setVisibility(View.GONE);
	    }
		
		currentExamQuestionNumbering--;
		// The number is clamped at 1; on question 1 the up button is hidden.
		if(currentExamQuestionNumbering<=0){
			currentExamQuestionNumbering = 1;
		}
		if(currentExamQuestionNumbering > 1){
			btn_down_risk_testing_esercises.setVisibility(View.VISIBLE);
			getExamQuestionView();
		}else{
			btn_up_risk_testing_esercises.setVisibility(View.GONE);
			getExamQuestionView();
		}
	}

	/**下翻试题*/
	private void next(){
		// Requires a check on the current question since the last page change.
		if(initEvent != 1){
			mm.showDialog("请选择您对该试题的答案！");
		}else{
				mUserAnswers = null;
				// The stored answer uses the letter and score that onCheckedChanged saved most
				// recently.
				mUserAnswers = new String[]{"" + currentExamQuestionNumbering, newExamQuestionSubjectOptionsContent, examQuestionOptionsScore};
				mArrayListMaps.add(mUserAnswers);
				Log.i(":::next-mArrayListMaps.size(),Numbering,OptionsContent,OptionsScore", String.format("[%s]-[%s]-[%s]-[%s]", mArrayListMaps.size(), currentExamQuestionNumbering, newExamQuestionSubjectOptionsContent, examQuestionOptionsScore));
				for(int g=0; g<mArrayListMaps.size(); g++){
					String[] answers = mArrayListMaps.get(g);
					 Log.e(":::next-key_Numbering,key_SubjectOptions,key_OptionsScore", String.format(":::[%s]-[%s]-[%s]", answers[0], answers[1], answers[2]));
				 } 
				// Setting event to 1 stops later 504 replies from rebuilding the arrays; initEvent
				// -1 requires a new check on the next question.
				event = 1;
				initEvent = -1;
				
		        currentExamQuestionNumbering++;
		        
		        // The number is clamped to the total, so on the last question next() stores the
		        // answer again without moving on.
		        if(currentExamQuestionNumbering > examQuestionTotal){
					currentExamQuestionNumbering = examQuestionTotal;
				}
		        // Before the last question, submit is hidden and up is shown. On the last
		        // question, submit and up are shown and down is hidden.
		        if(currentExamQuestionNumbering < examQuestionTotal){
		        	if(btn_submit_risk_testing_esercises.isEnabled()){
						btn_submit_risk_testing_esercises.setVisibility(View.GONE);
			    	}
					btn_up_risk_testing_esercises.setVisibility(View.VISIBLE);
					getExamQuestionView();
				}else{
					btn_submit_risk_testing_esercises.setVisibility(View.VISIBLE);
					btn_up_risk_testing_esercises.setVisibility(View.VISIBLE);
					btn_down_risk_testing_esercises.setVisibility(View.GONE);
					getExamQuestionView();
				}
		}
	}


}
