package iact.bean;

/**
 * 对话记录封装
 *
 */
public class Record {

    private String sServiceID; //服务ID
    private String sAgentID; //坐席ID
    private String sAgentName; //坐席姓名
    private String sText; //内容
    /**
     * Kept as text exactly as received; nothing here parses or orders records by it.
     */
    private String sTimer; //时间
    /**
     * Despite the s prefix this is an int, so an unset colour reads as 0 rather than null.
     */
    private int sTextColor;//文本颜色

    /**
     * 构造一个对话记录
     */
    public Record() {
        // Leaves every field unset; callers fill a record through the setters.
        super();
    }


    /**
     * 服务ID
     *
     * @return
     */
    public String getsServiceID() {
        return sServiceID;
    }


    /**
     * 服务ID
     *
     * @param sServiceID
     */
    public void setsServiceID(String sServiceID) {
        this.sServiceID = sServiceID;
    }


    /**
     * 坐席ID
     */
    public String getsAgentID() {
        return sAgentID;
    }


    /**
     * 坐席ID
     */
    public void setsAgentID(String sAgentID) {
        this.sAgentID = sAgentID;
    }


    /**
     * 获取坐席姓名
     *
     * @return
     */
    public String getsAgentName() {
        return sAgentName;
    }

    /**
     * 设置坐席姓名
     *
     * @param sAgentName
     */
    public void setsAgentName(String sAgentName) {
        this.sAgentName = sAgentName;
    }

    /**
     * 时间
     *
     * @return
     */
    public String getsTimer() {
        return sTimer;
    }


    /**
     * 时间
     *
     * @param sTimer
     */
    public void setsTimer(String sTimer) {
        this.sTimer = sTimer;
    }


    /**
     * 获取文本颜色
     *
     * @return
     */
    public int getsTextColor() {
        return sTextColor;
    }

    /**
     * 设置文本颜色
     *
     * @param color
     */
    public void setsTextColor(int color) {
        sTextColor = color;
    }

    /**
     * 内容
     *
     * @return
     */
    public String getsText() {
        return sText;
    }


    /**
     * 内容
     *
     * @param sText
     */
    public void setsText(String sText) {
        this.sText = sText;
    }

}
