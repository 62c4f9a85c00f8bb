package cn.garmevio.ModelManage;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a template theme (the index into Constant.categoryKeys: Emotion 0, Wedding 1, Baby 2,
 * Person 3, Cover 4, Travel 5, Party 6, Other 7) to its tab position in the template list (the
 * order of Constant.categoryNames, where the cover comes last), and back.
 */
public class ModelTheme
{
	public static final Map<Integer, Integer> indexToSelection = new HashMap<Integer, Integer>();
	public static final Map<Integer, Integer> selectionToIndex = new HashMap<Integer, Integer>();

	static
	{
		int[] selections = {0, 1, 2, 3, 7, 4, 5, 6};
		for(int index = 0; index < selections.length; index++)
		{
			indexToSelection.put(index, selections[index]);
			selectionToIndex.put(selections[index], index);
		}
	}
}
