package cn.garmevio.graffiti;

/**
 * All values except NONE (-1) are distinct powers of two.
 */
public enum PenType
{

	/**
	 * No brush
	 */
	NONE    ( -1     ),

	/**
	 * Image brush
	 */
	IMAGE   ( 1      ),
	/**
	 * Line color 单线条
	 */
	LINE_COLOR   ( 2      ),
	/**
	 * Line image 复杂线条
	 */
	LINE_IMAGE   ( 4      ),
	/**
	 * Mosaic Pen  马赛克
	 */
	MOSAIC ( 8      ),
	/**
	 * Erase Pen
	 */
	ERASE  ( 16     );

	private final int m_value;

	private PenType(int value)
	{
		m_value = value;
	}
}
