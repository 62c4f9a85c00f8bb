package cn.garmevio.net.bean;

import java.util.List;

/**
 * Reply of switch/init/getdata: {data:{ret_data:{other:[{id, unlock}]}}}.
 */
public class SwitchBean
{
	private DataBean data;

	public DataBean getData() { return data; }

	public static class DataBean
	{
		private RetDataBean ret_data;

		public RetDataBean getRet_data() { return ret_data; }

		public static class RetDataBean
		{
			private List<OtherBean> other;

			public List<OtherBean> getOther() { return other; }

			public static class OtherBean
			{
				/** switch number: 1 plaza, 2 theme square in the user center, 4 recommend, 6 app icon */
				private String id;
				/** "no" turns the switch off */
				private String unlock;

				public String getId() { return id; }
				public String getUnlock() { return unlock; }
			}
		}
	}
}
