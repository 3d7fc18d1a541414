/*
 * Holds a parsed agent reply as two separate lists: the IDs of online agents and the full agent
 * records. Both lists start empty, so the add methods work without any setter being called first.
 * The agent detail screen reads only the first entry of the agent list.
 */
package iact.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐席呼入返回解析类
 *
 */
public class AgentResInfo {


    private List<String> lstOnlineAgentIDs = new ArrayList<String>();//在线的坐席IDs
    private List<AgentInfo> lstAgents = new ArrayList<AgentInfo>(); //当前服务所有坐席列表


    /**
     * 在线的坐席IDs
     *
     * @return
     */
    public List<String> getLstOnlineAgentIDs() {
        return lstOnlineAgentIDs;
    }

    /**
     * 在线的坐席IDs
     *
     * @param lstOnlineAgentIDs
     */
    public void setLstOnlineAgentIDs(List<String> lstOnlineAgentIDs) {
        // Only the reference is stored. Later calls to addLstOnlineAgentIDs go into the list the
        // caller supplied.
        this.lstOnlineAgentIDs = lstOnlineAgentIDs;
    }

    /**
     * 添加坐席ID
     *
     * @param sAgentID
     */
    public void addLstOnlineAgentIDs(String sAgentID) {
        this.lstOnlineAgentIDs.add(sAgentID);
    }


    /**
     * 当前服务所有坐席列表
     *
     * @return
     */
    public List<AgentInfo> getLstAgents() {
        return lstAgents;
    }

    /**
     * 当前服务所有坐席列表
     *
     * @param lstAgents
     */
    public void setLstAgents(List<AgentInfo> lstAgents) {
        // Replaces the reference, so later addLstAgents calls append to the caller's list.
        this.lstAgents = lstAgents;
    }

    /**
     * 添加坐席信息
     *
     * @param lstAgents
     */
    public void addLstAgents(AgentInfo lstAgents) {
        this.lstAgents.add(lstAgents);
    }

}
