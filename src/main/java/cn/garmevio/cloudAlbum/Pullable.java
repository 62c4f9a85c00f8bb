package cn.garmevio.cloudAlbum;

// 可拉动的View需实现的接口
public interface Pullable
{
	//判断是否可以向下拉动
	boolean canPullDown();

	//判断是否可以向上拉动
	boolean canPullUp();
}
