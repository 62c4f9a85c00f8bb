package cn.garmevio.jsonBean;

/** 
	 * @ClassName: RetDataUnificationI 
	 * @Description: 只做一个标签用
	 */
public interface RetDataUnificationI
{
}
