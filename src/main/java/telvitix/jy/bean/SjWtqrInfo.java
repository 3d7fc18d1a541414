package telvitix.jy.bean;

/**
 * 市价委托确认应答 (JYResponse.sj_wtqr)，字段同 WtqrInfo
 */
public class SjWtqrInfo extends WtqrInfo {
}
