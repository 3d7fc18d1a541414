package telvitix.jy.bean;

/**
 * 市价可买(卖)股数查询应答 (JYResponse.sj_kmgscx)，字段同 KmgscxInfo
 */
public class SjKmgscxInfo extends KmgscxInfo {
}
