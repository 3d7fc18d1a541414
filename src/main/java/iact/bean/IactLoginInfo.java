/*
 * Carries the parts of a login reply: customer ID, ID type, session ID, heartbeat interval and a
 * list of services. The login screen counts a login as successful only when both the customer ID
 * and the session ID are non-empty. It then passes those two IDs and the heartbeat interval to the
 * service layer, and the service list to the manager.
 */
package iact.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录返回信息
 *
 */
public class IactLoginInfo {


    private String sIactKHID; //客户ID
    /**
     * As a short primitive it reads 0 until set.
     */
    private short wIDType; //ID类型
    private String dwIactSessionID; //会话ID
    /**
     * Reads 0 until set. The login screen forwards it unchanged to the service layer.
     */
    private short wPingTime; //心跳间隔时间，客户应在该时间间隔内发心跳
    /**
     * Starts empty. addService appends to this list, while setServices swaps in the caller's list.
     */
    private List<Service> services = new ArrayList<Service>();


    /**
     * 客户ID
     *
     * @return
     */
    public String getsIactKHID() {
        return sIactKHID;
    }

    /**
     * 客户ID
     *
     * @param sIactKHID
     */
    public void setsIactKHID(String sIactKHID) {
        this.sIactKHID = sIactKHID;
    }

    /**
     * ID类型
     *
     * @return
     */
    public short getwIDType() {
        return wIDType;
    }

    /**
     * ID类型
     *
     * @param wIDType
     */
    public void setwIDType(short wIDType) {
        this.wIDType = wIDType;
    }

    /**
     * 会话ID
     *
     * @return
     */
    public String getDwIactSessionID() {
        return dwIactSessionID;
    }

    /**
     * 会话ID
     *
     * @param dwIactSessionID
     */
    public void setDwIactSessionID(String dwIactSessionID) {
        this.dwIactSessionID = dwIactSessionID;
    }

    /**
     * 心跳间隔时间
     *
     * @return
     */
    public short getwPingTime() {
        return wPingTime;
    }

    /**
     * 心跳间隔时间，客户应在该时间间隔内发心跳
     *
     * @param wPingTime
     */
    public void setwPingTime(short wPingTime) {
        this.wPingTime = wPingTime;
    }

    /**
     * 批量服务信息
     *
     * @return
     */
    public List<Service> getServices() {
        return services;
    }

    /**
     * 批量服务信息
     *
     * @param services
     */
    public void setServices(List<Service> services) {
        this.services = services;
    }

    /**
     * 单个服务信息
     *
     * @param service
     */
    public void addService(Service service) {
        this.services.add(service);
    }


}
