package cn.garmevio.gridview;

/**
 * 标记接口：AnimGridView 的适配器须实现此接口
 */
public interface AnimGridBaseAdapter
{
}
