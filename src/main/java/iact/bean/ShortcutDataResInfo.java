package iact.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷指令数据返回解析类
 *
 */
public class ShortcutDataResInfo {

    /**
     * Unset, this reads as 0; the field is a plain value with no check against any set of types.
     */
    private short wType;//获取或取更新类型
    private String sVersion; //版本号
    /**
     * A list, not a single string, despite the s prefix; it starts empty so addsData works at
     * once, and setsData with null breaks it.
     */
    private List<String> sData = new ArrayList<String>();//具体数据

    /**
     * wType:获取或取更新类型
     *
     * @return
     */
    public short getwType() {
        return wType;
    }

    /**
     * wType:获取或取更新类型
     *
     * @param wType
     */
    public void setwType(short wType) {
        this.wType = wType;
    }

    /**
     * sVersion:版本号
     *
     * @return
     */
    public String getsVersion() {
        return sVersion;
    }

    /**
     * sVersion:版本号
     *
     * @param sVersion
     */
    public void setsVersion(String sVersion) {
        this.sVersion = sVersion;
    }


    /**
     * sData:具体数据
     *
     * @return
     */
    public List<String> getsData() {
        return sData;
    }


    /**
     * sData:具体数据
     *
     * @param sData
     */
    public void setsData(List<String> sData) {
        this.sData = sData;
    }

    /**
     * sData:具体数据
     *
     * @param sData
     */
    public void addsData(String sData) {
        this.sData.add(sData);
    }


}
