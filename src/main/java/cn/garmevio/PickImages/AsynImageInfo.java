package cn.garmevio.PickImages;

/**
 * One image waiting in an AsyncImageQueue: its name (the file name its thumbnail is saved under)
 * and its path (the URL or file it is loaded from).
 */
public class AsynImageInfo
{
	private String name;
	private String path;

	/** The only caller passes null for the last two, which nothing reads. */
	public AsynImageInfo(String name, String path, Object unused1, Object unused2)
	{
		this.name = name;
		this.path = path;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}
}
