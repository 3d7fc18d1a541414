/*
 * Runs a paged fund risk-assessment quiz: it requests the question set, builds one radio-button
 * page per question, collects one answer per page and submits them all. The request 504 reply is
 * parsed once into five parallel arrays of option records, and getExamQuestionView filters them by
 * currentExamQuestionNumbering into per-question lists that feed the radio buttons.
 * onCheckedChanged works out the chosen option's letter and score, next() appends that answer to
 * mArrayListMaps, up() removes entries as the user steps back, and the submit button sends the
 * list as request 505. onHandleData dispatches replies by request ID and sets mStatus, which
 * decides what event 16 does afterwards.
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

import java.util.ArrayList;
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
 * Bound to the user_fund_risk_testing layout; it is both the click listener of the four navigation
 * buttons and the checked-change listener of each question's RadioGroup, so all user input arrives
 * through onClick and onCheckedChanged.
 */
public class KUpdateFundRiskAndTestingHandler extends KingHandler implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private int fundTesting = 0;
    private String[] fundCompanys = null;  //存储基金公司名称
    private String[] fundCompanycode = null;  //存储基金公司代码
    /**
     * Set just before each showDialog call; value 1 is used for the prompts asking the user to
     * pick an answer, so confirming them keeps the current question on screen.
     */
    private int mStatus = 0;  //对话框确认后的处理：0.关闭页面  1.不做处理  2.重新检测风险测评状态
	
	
    /**
     * Container for the current question; getExamQuestionView empties and refills it on every page
     * change.
     */
    private LinearLayout linearLayout_outer_shell_risk_testing_esercises = null;
    private Button btn_submit_risk_testing_esercises = null;  //提交页面
    private Button btn_up_risk_testing_esercises = null;  //上一页面
    private Button btn_down_risk_testing_esercises = null;  //下一页面
    private Button btn_back_risk_testing_esercises = null;  //返回页面
    private LinearLayout mLinearLayoutEsercises = null;
    private TextView mTextViewQuestionTitle = null;
    private RadioGroup mRadioGroupAnswerItem = null;
    private RadioButton mRadioButtonContent = null;
    /**
     * Triple of question number, option letter and option score built for the current page and
     * appended to mArrayListMaps.
     */
    private String[] mUserAnswers;
    /**
     * The five all* arrays are parallel, one slot per option record of the 504 reply: question
     * number, question text, option text, option label and option score. A question with four
     * options occupies four slots that share the same number.
     */
    private String[] allExamQuestionNumberingArr = null;
    private String[] allExamQuestionSubjectContentArr = null;
    private String[] allExamQuestionContentArr = null;
    private String[] allExamQuestionSubjectOptionsArr = null;
    private String[] allExamQuestionOptionsScoreArr = null;
    /**
     * Number of the question on screen as text, used as the title prefix; it is set only when
     * publicMethod1 finds a matching record.
     */
    private String examQuestionNumberingString = "";
    /**
     * Per-question lists rebuilt by getExamQuestionView from the all* arrays; index y in
     * examQuestionContentArr and examQuestionOptionsScoreArr is the y-th option shown, which is
     * how onCheckedChanged maps a radio position back to its score.
     */
    private ArrayList<String> examQuestionContentArr = null;
    private ArrayList<String> examQuestionSubjectOptionsArr = null;
    private ArrayList<String> examQuestionOptionsScoreArr = null;
    private ArrayList<String> examQuestionSubjectContentArr = null;
    /**
     * Counts matching records while filtering; the first match (count 1) is the one whose question
     * text is kept.
     */
    private int currentExamQuestionOptionsAmount = 0;
    /**
     * 1-based number of the question on screen; it is 0 only before the first page is built, which
     * getExamQuestionView treats as the first-time path.
     */
    private int currentExamQuestionNumbering = 0;
    /**
     * Number of distinct question numbers in the reply, not the record count.
     */
    private int examQuestionTotal = 0;
    /**
     * -1 until the user first moves with up() or next(); getMeasuresTestQuestion parses the reply
     * and binds the buttons only while it is -1.
     */
    private int event = -1;
    /**
     * Page answer state: 1 once an option is checked on this page (next() requires it), 0 after
     * up() so getExamQuestionView re-checks the stored choice, -1 on the first page or after
     * next() so nothing is pre-checked.
     */
    private int initEvent = -1;
    /**
     * 0 when the latest check happened on the last question, which the submit button requires; -1
     * otherwise.
     */
    private int submitEvent = -1;
    /**
     * Id of each question's RadioGroup; its radio buttons take ids base+1, base+2 and so on, so
     * the option index is checkedId - base - 1.
     */
    private final int examQuestion_check_ID = 10001000;
    /**
     * Zero-based chosen option index per question (slot = number - 1), kept across pages so up()
     * can restore the selection.
     */
    private int[] examQuestion_checkIds = null;
    /**
     * Letter of the option last checked, e.g. C for the third button.
     */
    private String newExamQuestionSubjectOptionsContent = "";
    /**
     * Score of the option last checked, copied from examQuestionOptionsScoreArr.
     */
    private String examQuestionOptionsScore = "";
    /**
     * Answers in question order, each holding number, letter and score; entry i is expected to
     * hold question i+1 because up() removes entries by index.
     */
    private ArrayList<String[]> mArrayListMaps = null;
    private String vType = "";
    /**
     * Risk level code taken from the 505 reply and sent by updateUserRiskGrade.
     */
    private String fxdj = "";
    private int isFundCompanyAccount = 0;  //是否是基金公司账户登录（1是/0否）
    private int modeID = -1;
    private String fundCode = "";  //基金代码

    public KUpdateFundRiskAndTestingHandler(KFMinister.KToken token) {
        super(token);
        modeID = token.task.getInt("modeID");
        mArrayListMaps = new ArrayList<String[]>();
        // Stays 0 until the first page is built, which increments it to 1.
        currentExamQuestionNumbering = 0;
    }

    @Override
    public int getUID() {
        // Layout resource looked up by name at runtime.
        return mm.getResIdentifier("user_fund_risk_testing", "layout");
    }

    @Override
    public int getUIType() {

        return 1;
    }

    @Override
    public void onBind() {
        vType = "";
        mm.setTitle("基金开户");
        // The rest of the flow starts from the 504 reply handled in onHandleData.
        getRiskTestingEsercises(); //获取基金风险测试测试题目

    }

    @Override
    public void onRefreshUI() {

    }

    @Override
    public void onHandleEvent(int id, Bundle data) {
        // Events 31, 11 and 61 all show the message carried in data; mStatus 0 makes confirming
        // that dialog close the page.
        if (id == 31) {
            mStatus = 0;
            mm.showDialog(data.getString("msg"));
        } else if (id == 11) {
            mStatus = 0;
            mm.showDialog(data.getString("msg"));
        } else if (id == 61) {
            mStatus = 0;
            mm.showDialog(data.getString("msg"));
        } else if (id == 16) {
            // mStatus decides this event's effect: 0 closes the page, 2 re-sends the risk status
            // query (request 500), and 1 does nothing so the user stays on the question.
            if (mStatus == 0) {
                mm.close();
            } else if (mStatus == 2) {
                checkIsRiskTesting();
            }

        } else if (id == 19) {
            // Event 19 is the confirm id passed to the abandon-quiz yes/no dialog, so accepting it
            // closes the page.
            mm.close();
        } else if (id == 1000) {
            // Same as the back button while trade-logged in: on question 1 ask before leaving,
            // otherwise step back one question.
            if (currentExamQuestionNumbering == 1) {
                mm.showYesNoDialog("信息提示", "请问您是否要放弃当前答题操作？", "确定", "取消", 19, 20);
            } else {
                up();
            }

        } else if (id == 23) {
            // Logs out, then goes home when on a trade page and otherwise calls
            // Sys.setTradeFalseLogo2.
            Sys.loginOut();
            if (mm.nowPageisTradePage() == true) {
                mm.home();
            } else {
                Sys.setTradeFalseLogo2(mm);
            }
        }
    }

    private void setTitle() {
        // Example: on question 2 of 5 the title reads the title_fundTesting text followed by
        // -第2题/共5题.
        mm.setTitle(getString("title_fundTesting") + "-" + "第" + currentExamQuestionNumbering + "题" + "/" + "共" + examQuestionTotal + "题");
    }

    /**
     * 获取基金测评题目详情
     */
    private void getMeasuresTestQuestion(int num, Response r) {
        // Only while event is -1 does this bind the buttons and parse num option records; later
        // calls skip straight to rebuilding the page.
        if (event == -1) {
            linearLayout_outer_shell_risk_testing_esercises = (LinearLayout) mm.findWidget(this.getID("linearLayout_outer_shell_risk_testing_esercises"));
            btn_submit_risk_testing_esercises = (Button) mm.findWidget(this.getID("btn_submit_risk_testing_esercises"));
            btn_up_risk_testing_esercises = (Button) mm.findWidget(this.getID("btn_up_risk_testing_esercises"));
            btn_down_risk_testing_esercises = (Button) mm.findWidget(this.getID("btn_down_risk_testing_esercises"));
            btn_back_risk_testing_esercises = (Button) mm.findWidget(this.getID("btn_back_risk_testing_esercises"));
            btn_submit_risk_testing_esercises.setOnClickListener(this);
            btn_up_risk_testing_esercises.setOnClickListener(this);
            btn_down_risk_testing_esercises.setOnClickListener(this);
            btn_back_risk_testing_esercises.setOnClickListener(this);

            // One slot per option record, not per question.
            allExamQuestionNumberingArr = new String[num];
            allExamQuestionSubjectContentArr = new String[num];
            allExamQuestionContentArr = new String[num];
            allExamQuestionSubjectOptionsArr = new String[num];
            allExamQuestionOptionsScoreArr = new String[num];
            HashSet<String> mHashSetTotal = new HashSet<String>();
            // Each record is five fields read one after another from r; the read order must match
            // the reply layout or every later field shifts.
            for (int i = 0; i < num; i++) {
                String stbh = r.getString();
                String stnr = r.getUnicodeString();
                String stxx = r.getString();
                String xxdf = r.getString();
                String tmnr = r.getUnicodeString();
                if (i < 6) {
                    Log.e(":::::[i],[stbh],[stnr],[stxx],[xxdf],[tmnr]", String.format(":::[%s]-[%s]-[%s]-[%s]-[%s]-[%s]", i, stbh, stnr, stxx, xxdf, tmnr));
                }

                allExamQuestionNumberingArr[i] = stbh;
                allExamQuestionSubjectContentArr[i] = stnr;
                allExamQuestionSubjectOptionsArr[i] = stxx;
                allExamQuestionOptionsScoreArr[i] = xxdf;
                allExamQuestionContentArr[i] = tmnr;
                mHashSetTotal.add(stbh);
            }
            // Distinct numbers give the question count: 12 records numbered
            // 1,1,1,1,2,2,2,2,3,3,3,3 give examQuestionTotal 3.
            examQuestionTotal = mHashSetTotal.size();
            // All entries start at 0, the first option, until the user checks one.
            examQuestion_checkIds = new int[examQuestionTotal];

            Log.e("::::examQuestionTotal=", String.format("::::[%s]", examQuestionTotal));
        }

        getExamQuestionView();
    }

    /**
     * Rebuilds the page for currentExamQuestionNumbering: clears old views, filters that
     * question's options out of the all* arrays, sets the title and adds a bold question label
     * plus one RadioButton per option, re-checking the stored choice only when initEvent is 0. It
     * relies on the button fields and all* arrays set by getMeasuresTestQuestion.
     */
    private void getExamQuestionView() {
        if (mRadioGroupAnswerItem != null) {
            mRadioGroupAnswerItem.removeAllViews();
        }
        if (mLinearLayoutEsercises != null) {
            mLinearLayoutEsercises.removeAllViews();
        }
        if (linearLayout_outer_shell_risk_testing_esercises != null) {
            linearLayout_outer_shell_risk_testing_esercises.removeAllViews();
        }
        // First build only: shows next and back; later builds drop the old view references so
        // fresh ones are created below.
        if (currentExamQuestionNumbering == 0) {
            btn_down_risk_testing_esercises.setVisibility(View.VISIBLE); //下一页面
            btn_back_risk_testing_esercises.setVisibility(View.VISIBLE); //返回
        } else {
            mLinearLayoutEsercises = null;
            mTextViewQuestionTitle = null;
            mRadioGroupAnswerItem = null;
            mRadioButtonContent = null;

        }

        examQuestionNumberingString = "";
        examQuestionSubjectContentArr = null;
        examQuestionSubjectContentArr = new ArrayList<String>();
        examQuestionSubjectOptionsArr = null;
        examQuestionSubjectOptionsArr = new ArrayList<String>();
        examQuestionOptionsScoreArr = null;
        examQuestionOptionsScoreArr = new ArrayList<String>();
        examQuestionContentArr = null;
        examQuestionContentArr = new ArrayList<String>();
        currentExamQuestionOptionsAmount = 0;
        // 0 means nothing has been shown yet, so move to question 1; the clamp keeps the number
        // within examQuestionTotal.
        if (currentExamQuestionNumbering == 0) {
            initEvent = -1;
            currentExamQuestionNumbering++;
            if (currentExamQuestionNumbering > examQuestionTotal) {
                currentExamQuestionNumbering = examQuestionTotal;
            }
        }
        Log.e("::::currentExamQuestionNumbering", String.format(":::[%s]", currentExamQuestionNumbering));
        currentExamQuestionOptionsAmount = 0;
        // Scans every record; publicMethod1 keeps only those whose number equals the current
        // question, in reply order.
        for (int t = 0; t < allExamQuestionNumberingArr.length; t++) {
            publicMethod1(t);
        }
        setTitle();
        mLinearLayoutEsercises = new LinearLayout(mm.pleaseKing());
        mLinearLayoutEsercises.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayoutEsercises.setOrientation(LinearLayout.VERTICAL);
        linearLayout_outer_shell_risk_testing_esercises.addView(mLinearLayoutEsercises);

        Log.w("::::examQuestionContentArr.size()", String.format(":::[%s]", examQuestionContentArr.size()));
        for (int y = 0; y < examQuestionContentArr.size(); y++) {

            // The title and RadioGroup are created once, with the first option; later options are
            // added to that same group.
            if (y == 0) {
                mTextViewQuestionTitle = null;
                mTextViewQuestionTitle = new TextView(mm.pleaseKing());
                mTextViewQuestionTitle.setText(examQuestionNumberingString + "：" + examQuestionSubjectContentArr.get(y));
                mTextViewQuestionTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextPaint tp = mTextViewQuestionTitle.getPaint();
                tp.setFakeBoldText(true);
                mLinearLayoutEsercises.addView(mTextViewQuestionTitle);
                mRadioGroupAnswerItem = null;
                mRadioGroupAnswerItem = new RadioGroup(mm.pleaseKing());
                // The fixed id lets onCheckedChanged recognise the group; it is reused on every
                // page because the previous group has already been removed above.
                mRadioGroupAnswerItem.setId(examQuestion_check_ID);
                mRadioGroupAnswerItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mLinearLayoutEsercises.addView(mRadioGroupAnswerItem);
                // The listener is set before any button is added and before check() below, so
                // restoring a choice also runs onCheckedChanged and makes initEvent 1 again.
                mRadioGroupAnswerItem.setOnCheckedChangeListener(this);
            }
            mRadioButtonContent = null;
            mRadioButtonContent = new RadioButton(mm.pleaseKing());
            // Example: the third option (y = 2) gets id 10001003.
            mRadioButtonContent.setId(y + 1 + examQuestion_check_ID);
            mRadioButtonContent.setText("" + examQuestionContentArr.get(y));
            mRadioButtonContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mRadioGroupAnswerItem.addView(mRadioButtonContent);
            Log.i(":::y,examQuestion_check_ID+y,examQuestionContentArr.get(y)", String.format(":::[%s]-[%s]-[%s]", y == examQuestion_checkIds[currentExamQuestionNumbering - 1], examQuestion_check_ID + y, examQuestionContentArr.get(y)));
            // Only after up() (initEvent 0) is the option saved in examQuestion_checkIds for this
            // question checked again.
            if (initEvent == 0) {
                if (y == examQuestion_checkIds[currentExamQuestionNumbering - 1]) {
                    Log.w(":::y2,examQuestion_check_ID+y", String.format(":::[%s]-[%s]", y == examQuestion_checkIds[currentExamQuestionNumbering - 1], examQuestion_check_ID + y));
                    mRadioGroupAnswerItem.check(y + 1 + examQuestion_check_ID); //checked
                }
            }
        }
    }

    /**
     * Runs when an option is checked, either by the user or by check() during a restore; it saves
     * the option index and works out the letter and score that next() or submit will record.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //添加用户选中的题目答案
        initEvent = 1;
        // Submitting is allowed only after a check on the last question; a check on any other page
        // resets this.
        if ((currentExamQuestionNumbering == examQuestionTotal)) {
            submitEvent = 0;
        } else {
            submitEvent = -1;
        }
        if (group.getId() == examQuestion_check_ID) {
            // Example: checkedId 10001003 gives index 2, the third option.
            examQuestion_checkIds[currentExamQuestionNumbering - 1] = (checkedId - examQuestion_check_ID) - 1;   //适用于当前循环选中状态，用于页面恢复情况
            Log.e("::::::checkedId,examQuestion_check_ID,checkedId-examQuestion_check_ID", String.format("::::[%s]-[%s]-[%s]", checkedId, examQuestion_check_ID, checkedId - examQuestion_check_ID));
            String examQuestionSubjectOptionsContent = "";
            // Takes the score at the chosen index; the letter comes from the button position
            // (index + 1), not from the option's label field.
            for (int f = 0; f < examQuestionOptionsScoreArr.size(); f++) {
                if (f == examQuestion_checkIds[currentExamQuestionNumbering - 1]) {
                    examQuestionOptionsScore = examQuestionOptionsScoreArr.get(f).toString();  //存储用户已选的选项分值
                    examQuestionSubjectOptionsContent = "" + (examQuestion_checkIds[currentExamQuestionNumbering - 1] + 1);
                }
            }
            newExamQuestionSubjectOptionsContent = "";
            Log.e("::::::examQuestionOptionsScoreArr.size()", String.format("::::[%s]", examQuestionOptionsScoreArr.size()));
            // Position 1 to 12 maps to A to L, e.g. index 2 gives position 3 and letter C.
            if (examQuestionSubjectOptionsContent.equalsIgnoreCase("1")) {
                newExamQuestionSubjectOptionsContent = "A";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("2")) {
                newExamQuestionSubjectOptionsContent = "B";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("3")) {
                newExamQuestionSubjectOptionsContent = "C";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("4")) {
                newExamQuestionSubjectOptionsContent = "D";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("5")) {
                newExamQuestionSubjectOptionsContent = "E";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("6")) {
                newExamQuestionSubjectOptionsContent = "F";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("7")) {
                newExamQuestionSubjectOptionsContent = "G";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("8")) {
                newExamQuestionSubjectOptionsContent = "H";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("9")) {
                newExamQuestionSubjectOptionsContent = "I";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("10")) {
                newExamQuestionSubjectOptionsContent = "J";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("11")) {
                newExamQuestionSubjectOptionsContent = "K";
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("12")) {
                newExamQuestionSubjectOptionsContent = "L";
            } else if (!KUtils.isNum(examQuestionSubjectOptionsContent)) {
                newExamQuestionSubjectOptionsContent = examQuestionSubjectOptionsContent;
            }
        }

    }

    /**
     * Called for every record index t; when the record's question number equals the current one it
     * appends that record's label and score to the per-question lists, keeps the question text
     * from the first match, and adds the option text prefixed by a letter built from its label.
     */
    private void publicMethod1(int t) {
        // Compares as strings, so the reply's number must be written exactly as the decimal of
        // currentExamQuestionNumbering; for example 01 does not match 1.
        if (allExamQuestionNumberingArr[t].equalsIgnoreCase("" + currentExamQuestionNumbering)) {
            Log.i(":::publicMethod1-allNumber[t],currentNumber,questionText", String.format(":::[%s]-[%s]-[%s]", allExamQuestionNumberingArr[t], currentExamQuestionNumbering, allExamQuestionContentArr[t]));

            currentExamQuestionOptionsAmount++;
            examQuestionNumberingString = "" + currentExamQuestionNumbering;
            String examQuestionContent = allExamQuestionContentArr[t];  //选项内容
            examQuestionSubjectOptionsArr.add(allExamQuestionSubjectOptionsArr[t]);
            examQuestionOptionsScoreArr.add(allExamQuestionOptionsScoreArr[t]);
            if (currentExamQuestionOptionsAmount == 1) {
                examQuestionSubjectContentArr.add(allExamQuestionSubjectContentArr[t]);
            }
            Log.w("::::publicMethod1-allExamQuestionSubjectOptionsArr[t],allExamQuestionOptionsScoreArr[t]", String.format(":::[%s]-[%s]", allExamQuestionSubjectOptionsArr[t], allExamQuestionOptionsScoreArr[t]));
            String examQuestionSubjectOptionsContent = allExamQuestionSubjectOptionsArr[t];
            String newExamQuestionSubjectOptionsContent = "";
            if (examQuestionSubjectOptionsContent.equalsIgnoreCase("1")) {
                newExamQuestionSubjectOptionsContent = "A、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("2")) {
                newExamQuestionSubjectOptionsContent = "B、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("3")) {
                newExamQuestionSubjectOptionsContent = "C、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("4")) {
                newExamQuestionSubjectOptionsContent = "D、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("5")) {
                newExamQuestionSubjectOptionsContent = "E、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("6")) {
                newExamQuestionSubjectOptionsContent = "F、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("7")) {
                newExamQuestionSubjectOptionsContent = "G、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("8")) {
                newExamQuestionSubjectOptionsContent = "H、" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("9")) {
                newExamQuestionSubjectOptionsContent = "I" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("10")) {
                newExamQuestionSubjectOptionsContent = "J" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("11")) {
                newExamQuestionSubjectOptionsContent = "K" + examQuestionContent;
            } else if (examQuestionSubjectOptionsContent.equalsIgnoreCase("12")) {
                newExamQuestionSubjectOptionsContent = "L" + examQuestionContent;
            } else if (!KUtils.isNum(examQuestionSubjectOptionsContent)) {
                newExamQuestionSubjectOptionsContent = examQuestionSubjectOptionsContent + "、" + examQuestionContent;
            }
            // Added even when empty, so option positions here line up with the score list.
            examQuestionContentArr.add(newExamQuestionSubjectOptionsContent);
        }
    }

    /**
     * Steps back one question: drops stored answers so mArrayListMaps holds only questions before
     * the one to be shown, sets initEvent 0 so that question's old choice is re-checked, and
     * adjusts the buttons.
     */
    private void up() {
        Log.e(":::up_delete- currentExamQuestionNumbering,examQuestionTotal", String.format(":::[%s]-[%s]", currentExamQuestionNumbering, examQuestionTotal));
        // Leaving question 1 discards every stored answer.
        if (currentExamQuestionNumbering == 1) {
            mArrayListMaps.removeAll(mArrayListMaps);
            submitEvent = -1;
        } else {
            // When submit has already appended the last answer (list size equals the total), that
            // entry at index current - 1 is removed first.
            if (submitEvent == 0) {
                if (mArrayListMaps.size() == examQuestionTotal) {
                    mArrayListMaps.remove(currentExamQuestionNumbering - 1);
                }
            }
            // Removes the previous question's answer, since next() appends it again. Example:
            // total 3, on question 3 with answers for questions 1 and 2, index 1 is removed,
            // leaving only question 1, and question 2 is shown.
            mArrayListMaps.remove(currentExamQuestionNumbering - 2);
        }
        Log.e(":::up_delete- mArrayListMaps.size()", String.format(":::[%s]", mArrayListMaps.size()));
        for (int g = 0; g < mArrayListMaps.size(); g++) {
            String[] answers = mArrayListMaps.get(g);
            Log.e(":::up-key_Numbering,key_SubjectOptions,key_OptionsScore", String.format(":::[%s]-[%s]-[%s]", answers[0], answers[1], answers[2]));
        }
        // event 0 keeps a later 504 reply from parsing again; initEvent 0 triggers the restore in
        // getExamQuestionView.
        event = 0;
        initEvent = 0;
        if (btn_submit_risk_testing_esercises.isEnabled()) {
            btn_submit_risk_testing_esercises.setVisibility(View.GONE);
        }
        currentExamQuestionNumbering--;
        if (currentExamQuestionNumbering <= 0) {
            currentExamQuestionNumbering = 1;
        }
        // Back on question 2 or later the next button reappears, since next() hides it on the last
        // question; on question 1 the previous button is hidden.
        if (currentExamQuestionNumbering > 1) {
            btn_down_risk_testing_esercises.setVisibility(View.VISIBLE);
            getExamQuestionView();
        } else {
            btn_up_risk_testing_esercises.setVisibility(View.GONE);
            getExamQuestionView();
        }
    }

    /**
     * Records the current page's answer and moves forward; it refuses until an option has been
     * checked on this page (initEvent 1).
     */
    private void next() {
        if (initEvent != 1) {
            // mStatus 1 keeps the page open when the prompt is confirmed.
            mStatus = 1;
            mm.showDialog("请选择您对该试题的答案！");
        } else {
            mUserAnswers = null;
            // Entry order is number, letter, score, the same order onSubmit sends.
            mUserAnswers = new String[] { currentExamQuestionNumbering + "", newExamQuestionSubjectOptionsContent, examQuestionOptionsScore };
            mArrayListMaps.add(mUserAnswers);
            Log.i(":::next-mArrayListMaps.size(),Numbering,OptionsContent,OptionsScore", String.format("[%s]-[%s]-[%s]-[%s]", mArrayListMaps.size(), currentExamQuestionNumbering, newExamQuestionSubjectOptionsContent, examQuestionOptionsScore));
            for (int g = 0; g < mArrayListMaps.size(); g++) {
                String[] answers = mArrayListMaps.get(g);

                Log.e(":::next-key_Numbering,key_SubjectOptions,key_OptionsScore", String.format(":::[%s]-[%s]-[%s]", answers[0], answers[1], answers[2]));
            }

            event = 1;
            // -1 so the next question starts with nothing checked, even if examQuestion_checkIds
            // holds an older choice for it.
            initEvent = -1;
            currentExamQuestionNumbering++;
            // On reaching the last question the submit button is shown and next is hidden, so that
            // page's answer is added by submit rather than here.
            if (currentExamQuestionNumbering > examQuestionTotal) {
                currentExamQuestionNumbering = examQuestionTotal;
            }
            if (currentExamQuestionNumbering < examQuestionTotal) {
                if (btn_submit_risk_testing_esercises.isEnabled()) {
                    btn_submit_risk_testing_esercises.setVisibility(View.GONE);
                }
                btn_up_risk_testing_esercises.setVisibility(View.VISIBLE);
                getExamQuestionView();
            } else {
                /**最后一题作特殊处理**/
                btn_submit_risk_testing_esercises.setVisibility(View.VISIBLE); //提交
                btn_up_risk_testing_esercises.setVisibility(View.VISIBLE); //上一页面
                btn_down_risk_testing_esercises.setVisibility(View.GONE); //下一页面
                getExamQuestionView();
            }

        }
    }

    /**
     * Dispatches by comparing the view id with resource ids looked up by name.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == this.getID("btn_submit_risk_testing_esercises")) { //提交答案
            //把最后一选项也记录下来
            if (submitEvent == 0) {
                // Appends the last question's answer, giving one entry per question, then sends
                // them all as request 505.
                mUserAnswers = null;
                mUserAnswers = new String[] { currentExamQuestionNumbering + "", newExamQuestionSubjectOptionsContent, examQuestionOptionsScore };
                mArrayListMaps.add(mUserAnswers);
                Log.i("::::submit- mArrayListMaps.size(),Numbering,OptionsContent,OptionsScore", String.format("::::[%s]-[%s]-[%s]-[%s]", mArrayListMaps.size(), currentExamQuestionNumbering, newExamQuestionSubjectOptionsContent, examQuestionOptionsScore));
                for (int g = 0; g < mArrayListMaps.size(); g++) {
                    String[] answers = mArrayListMaps.get(g);
                    Log.e(":::submit-key_Numbering,key_SubjectOptions,key_OptionsScore", String.format(":::[%s]-[%s]-[%s]", answers[0], answers[1], answers[2]));
                }
                onSubmit();
            } else {
                // Nothing checked on the last page yet: prompt and keep the page open (mStatus 1).
                mStatus = 1;
                mm.showDialog("请选择您对该试题的答案！");
            }

        } else if (v.getId() == this.getID("btn_up_risk_testing_esercises")) {
            up();
        } else if (v.getId() == this.getID("btn_down_risk_testing_esercises")) {
            next();
        } else if (v.getId() == this.getID("btn_back_risk_testing_esercises")) {
            //返回
            if (Sys.getTradeLoginStatus()) {
                // While trade-logged in, back behaves like event 1000; otherwise it sends extras
                // naming the class_trd_login resource with go set to 3 and closes this page.
                if (currentExamQuestionNumbering == 1) {
                    mm.showYesNoDialog("信息提示", "请问您是否要放弃当前答题操作？", "确定", "取消", 19, 20);
                } else {
                    up();
                }
            } else {
                Bundle extras = mm.getDefaultExtras(mm.getResIdentifier("class_trd_login", "string"));
                extras.putInt("go", 3);
                mm.send(extras);
                mm.close();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Parses info.revData according to the request ID it answers; each branch sets mStatus before
     * showing a dialog so event 16 knows what to do next.
     */
    @Override
    public void onHandleData(RequestInfo info) {
        Response r = new Response(info.revData);
        if (info.requestID == 500) {
            // Risk status reply: a blank message is replaced by a default text, and mStatus 0
            // closes the page after the dialog.
            String leveltype = r.getString();
            String levelmsg = r.getUnicodeString();  //风险等级文字描述..
            Log.e("::::vType,vType.equalsIgnoreCase('100')", String.format(":::[%s]-[%s]", leveltype, leveltype.equalsIgnoreCase("100")));
            if (StringUtils.isEmpty(levelmsg.trim())) {
                levelmsg = "普通客户风险等级！";
            }
            mStatus = 0;
            mm.showDialog(levelmsg);
        } else if (info.requestID == 504) {
            // Count of option records, not questions; zero or less shows a notice with mStatus 2,
            // so confirming it queries the risk status.
            int num = r.getShort();  //试题选项记录数
            if (num <= 0) {
                mStatus = 2; //暂无试题
                mm.showDialog("暂无风险测评试题，基金测评功能暂时不可用！");
            } else {
                getMeasuresTestQuestion(num, r);
            }
        } else if (info.requestID == 505) {  //提交风险测评答案的返回
            // Submit reply: the level code is kept in fxdj and the level text shown; confirming
            // closes the page.
            String khfxdj = r.getString();  //客户风险等级代号..
            String khfxdjsm = r.getUnicodeString();  //风险等级文字描述..
            String sf_mark = r.getString();
            fxdj = khfxdj; //风险等级代号
            mStatus = 0;
            mm.showDialog("你的风险承受级别为：" + khfxdjsm);
        } else if (info.requestID == 501) {  //更新客户风险等级返回接口
            // Update reply: after its message, mStatus 2 makes confirmation send request 500 to
            // check the status again.
            String xx = r.getUnicodeString();  //提示信息
            mStatus = 2;
            mm.showDialog(xx);
        }
    }

    /**
     * Sends request 500 to query the account's risk assessment status; the reply arrives in
     * onHandleData under that ID.
     */
    private void checkIsRiskTesting() {
        Request.requestRegister(mm, 8);
        Request.setRequestID(500);
        String[] reqBody = new String[] { "Z", Sys.tradeAccount, null };
        Request.addArray(reqBody, 0, false);
        Request.packDES((short) 2, (short) 500);
        Request.startNetWorkBg();
        mm.showProgressDialog("正在检测客户基金风险测评状态信息...");
    }

    /**
     * 发送 获取风险测评试题请求
     */
    private void getRiskTestingEsercises() {
        // Asks for the question set as request 504 with account, department and password; the
        // reply drives getMeasuresTestQuestion.
        Request.requestRegister(mm, 8);
        Request.setRequestID(504);
        String[] reqBody = new String[] { "Z", Sys.tradeAccount, Sys.deptID, Sys.tradePassword };
        Request.addArray(reqBody, 0, false);
        Request.packDES((short) 2, (short) 504);
        Request.startNetWorkBg();
        mm.showProgressDialog("正在获取风险测评试题...");
    }

    /**
     * 发送 风险测评答案提交请求
     */
    private void onSubmit() {
        // Body: Z, account, department, password, the answer count as a short, then the answers
        // flattened in list order.
        Request.requestRegister(mm, 8);
        Request.setRequestID(505);
        Request.addString("Z", false);
        Request.addString(Sys.tradeAccount, false);
        Request.addString(Sys.deptID, false);
        Request.addString(Sys.tradePassword, false);
        Request.addShort((short) mArrayListMaps.size());
        // Three strings per answer: with 3 answers the array holds 9 values such as 1, A, s1, 2,
        // C, s2, 3, B, s3, where each s is that option's score.
        String[] reqBody = new String[3 * (mArrayListMaps.size())];
        int index = 0;
        for (int i = 0; i < mArrayListMaps.size(); i++) {
            String[] answers = mArrayListMaps.get(i);
            Log.e(":::i,answers[0],answers[1],answers[2]", String.format(":::[%s][%s][%s][%s]", i, answers[0], answers[1], answers[2]));
            reqBody[index] = answers[0];
            reqBody[index + 1] = answers[1];
            reqBody[index + 2] = answers[2];
            index += 3;
        }
        Request.addArray(reqBody, 0, false);
        Request.setCmd(4);
        Request.packDES((short) 2, (short) 505);
        Request.startNetWorkBg();
        mm.showProgressDialog("正在提交客户风险测评答案信息...");
    }

    /**
     * 更新客户风险等级
     */
    private void updateUserRiskGrade() {
        // Sends request 501 with account, the fxdj level code, account type and password; fxdj
        // stays empty until a 505 reply has set it.
        Request.requestRegister(mm, 8);
        Request.setRequestID(501);
        String[] reqBody = new String[] { Sys.tradeAccount, fxdj, Sys.accountType, Sys.tradePassword };
        Request.addArray(reqBody, 0, false);
        Request.setCmd(1);
        Request.packDES((short) 2, (short) 501);
        Request.startNetWorkBg();
        mm.showProgressDialog("正在更新客户风险等级...");
    }
}
