package common;

/**
 * Parallel string arrays sized by count; the setters create an array lazily from count if it is
 * missing.
 */
public class KeyColumns {
	public String[] stockCodes;
	public int count;//总的个数
	public int columns;//每个的长度
	//用于交易，第一个用于交易所ID
	public String[] arrJYSDM;
	//用于交易
	public String[] arrPostStr;
	/**
	 * 初始化数据,
	 * @param counts 个数
	 * @param colums 每个的长度
	 */
	public void init(int counts,int colums){
		
	}
	/**
	 * Always replaces the array, so values set earlier are lost.
	 */
	public void initJYSDM(int count) {
		this.count = count;
		arrJYSDM=null;
		arrJYSDM=new String[count];
	}
	/**
	 * 第一个固定为交易所id,其它为股票代码
	 * @param index
	 * @param value
	 */
	public void setJYSDM(int index, String value) {
		if(arrJYSDM==null){
			arrJYSDM=new String[count];
		}
		// Index 0 holds the exchange ID; an index outside 0..count-1 throws.
		arrJYSDM[index]=value;
		
	}
	/**
	 * @param count
	 */
	public void initPostStr(int count){
		
	}
	
	public void setPostStr(int index, String value) {
		if(arrPostStr==null){
			arrPostStr=new String[count];
		}
		arrPostStr[index]=value;
		
	}
}
