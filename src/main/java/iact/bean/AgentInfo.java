/*
 * Holds one agent's ID, name, mobile number, service ID and one extra string as plain mutable
 * fields with getters and setters. Nothing is checked on set, so any field stays null until it is
 * assigned. The agent detail screen hides the label of a name or phone number that is null or
 * empty.
 */
package iact.bean;

/**
 * 客服信息
 *
 */
public class AgentInfo {


    private String sAgentID; //坐席ID
    private String sAgentName;  //坐席姓名
    private String sPhone;  //坐席手机号
    private String sServiceID;  //坐席服务ID
    /**
     * This field has no description. It is stored and returned exactly as given.
     */
    private String wsExpand;

    /**
     * 坐席服务ID
     *
     * @return
     */
    public String getsServiceID() {
        return sServiceID;
    }

    /**
     * 坐席服务ID
     *
     * @param sServiceID
     */
    public void setsServiceID(String sServiceID) {
        this.sServiceID = sServiceID;
    }


    /**
     * 坐席ID
     *
     * @return
     */
    public String getsAgentID() {
        return sAgentID;
    }

    /**
     * 坐席ID
     *
     * @param sAgentID
     */
    public void setsAgentID(String sAgentID) {
        this.sAgentID = sAgentID;
    }

    /**
     * 坐席姓名
     *
     * @return
     */
    public String getsAgentName() {
        return sAgentName;
    }

    /**
     * 坐席姓名
     *
     * @param sAgentName
     */
    public void setsAgentName(String sAgentName) {
        this.sAgentName = sAgentName;
    }

    /**
     * 坐席手机号
     *
     * @return
     */
    public String getsPhone() {
        return sPhone;
    }

    /**
     * 坐席手机号
     *
     * @param sPhone
     */
    public void setsPhone(String sPhone) {
        this.sPhone = sPhone;
    }

    public String getWsExpand() {
        return wsExpand;
    }

    public void setWsExpand(String wsExpand) {
        this.wsExpand = wsExpand;
    }


}
