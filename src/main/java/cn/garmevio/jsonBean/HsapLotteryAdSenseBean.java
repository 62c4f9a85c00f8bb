package cn.garmevio.jsonBean;

import java.util.List;

/**
 * Reply of the ad service (AdSenseReq "api/tpad/data/list"): the overall monitor URLs and one
 * entry per requested position. Monitor URLs and adm values come URL-encoded.
 */
public class HsapLotteryAdSenseBean implements RetDataUnificationI
{
	private List<String> ad_monitor;
	private List<AdsBean> ads;

	public List<String> getAd_monitor() { return ad_monitor; }

	public List<AdsBean> getAds() { return ads; }

	public static class AdsBean
	{
		private String pos;
		private String begin_time;
		private String end_time;
		private List<String> click_monitor;
		private List<String> show_monitor;
		private DataBean data;

		public String getPos() { return pos; }
		public String getBegin_time() { return begin_time; }
		public String getEnd_time() { return end_time; }
		public List<String> getClick_monitor() { return click_monitor; }
		public List<String> getShow_monitor() { return show_monitor; }
		public DataBean getData() { return data; }

		public static class DataBean
		{
			/** picture URL, optionally followed by "?YES" to hide the item before it */
			private List<String> adm;
			/** target URL */
			private String click;

			public List<String> getAdm() { return adm; }
			public String getClick() { return click; }
		}
	}
}
