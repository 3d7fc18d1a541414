/*
 * Describes the reply to a send. It records what kind of data came back, whether the send
 * succeeded, and any dialogue records and agent IDs that arrived with it. The two short fields are
 * meant to be compared with the constants declared at the top.
 */
package iact.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送返回信息
 *
 */
public class SendResInfo {

    /**
     * The type constants and the status constants overlap at 0. A new instance whose fields were
     * never set therefore reads as TYPE_HEARTBEAT together with SEND_STATUS_FAILED.
     */
    public static final short TYPE_SEND_MSG = 1; //发送消息
    public static final short TYPE_HEARTBEAT = 0; //心跳
    public static final short TYPE_OFFLINE_MSG = 2; //离线消息
    public static final short TYPE_HISTORY_MSG = 3; // 历史消息
    public static final short SEND_STATUS_FAILED = 0; // 发送失败
    public static final short SEND_STATUS_SUCCESS = 1; // 发送成功

    /**
     * Holds one of the TYPE_ constants: 0 for a heartbeat, 1 for a sent message, 2 for offline
     * messages or 3 for history.
     */
    private short wDataType; // 返回的数据类型
    /**
     * Holds SEND_STATUS_SUCCESS (1) or SEND_STATUS_FAILED (0).
     */
    private short wSendStatus; // 发送结果，成功还是失败提醒

    /**
     * Both lists start empty, so the add methods can be used right away. A setter replaces the
     * list reference rather than merging into it.
     */
    private List<Record> lstRecord = new ArrayList<Record>(); //接受的对话记录
    private List<String> lstAgentID = new ArrayList<String>();//接受坐席ID

    /**
     * 返回的数据类型
     *
     * @return
     */
    public short getwDataType() {
        return wDataType;
    }

    /**
     * 返回的数据类型
     *
     * @param wDataType
     */
    public void setwDataType(short wDataType) {
        this.wDataType = wDataType;
    }

    /**
     * 发送结果，成功还是失败提醒
     *
     * @return
     */
    public short getwSendStatus() {
        return wSendStatus;
    }

    /**
     * 发送结果，成功还是失败提醒
     *
     * @param wSendStatus
     */
    public void setwSendStatus(short wSendStatus) {
        this.wSendStatus = wSendStatus;
    }

    /**
     * 记录列表
     *
     * @return
     */
    public List<Record> getLstRecord() {
        return lstRecord;
    }

    /**
     * 一次性设置记录列表
     *
     * @param lstRecord
     */
    public void setLstRecord(List<Record> lstRecord) {
        this.lstRecord = lstRecord;
    }

    /**
     * 添加一个记录列表
     *
     * @param lstRecord
     */
    public void addLstRecord(Record lstRecord) {
        this.lstRecord.add(lstRecord);
    }

    /**
     * 坐席ID列表
     *
     * @return
     */
    public List<String> getLstAgentID() {
        return lstAgentID;
    }

    /**
     * 一次性设置坐席ID列表
     *
     * @param lstAgentID
     */
    public void setLstAgentID(List<String> lstAgentID) {
        this.lstAgentID = lstAgentID;
    }

    /**
     * 添加坐席ID列表
     *
     * @param sAgentID
     */
    public void addLstAgentID(String sAgentID) {
        this.lstAgentID.add(sAgentID);
    }


}
