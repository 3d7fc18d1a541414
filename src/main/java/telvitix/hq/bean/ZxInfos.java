/*
 * Keeps ZxInfo records in insertion order; getInfos returns the live list, duplicates and nulls
 * included.
 */
package telvitix.hq.bean;

import java.util.ArrayList;
import java.util.List;

public class ZxInfos {

    List<ZxInfo> infos = new ArrayList<ZxInfo>();

    public List<ZxInfo> getInfos() {
        return infos;
    }

    public void addInfo(ZxInfo info) {
        infos.add(info);
    }
}
