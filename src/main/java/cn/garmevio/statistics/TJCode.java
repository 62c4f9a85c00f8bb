/*
 * Builds a process-wide lookup from page or action path strings to numeric event code strings. The
 * map starts empty and is filled only when initPageCodes runs, so any lookup made before that call
 * returns null. Keys must match exactly. That includes the separators and any full-width
 * parentheses. Some codes appear under more than one key.
 */
package cn.garmevio.statistics;

import java.util.HashMap;
import java.util.Map;

public class TJCode
{
	// Statistics event codes, keyed by page/action path
	public static Map<String, String> pageCodes = new HashMap<String, String>();

	/**
	 * Each call puts every entry again. Because put replaces the value of an existing key, a
	 * second run leaves the same contents and adds no duplicates.
	 */
	public static void initPageCodes()
	{
		// Keys repeat their parent segments, but each full string is a separate key, and the map
		// does no prefix or hierarchical lookup.
		pageCodes.put("简客/登录", "1270183");
		pageCodes.put("简客/随便看看", "1270184");
		pageCodes.put("简客/登录/微信登录", "1270185");
		pageCodes.put("简客/登录/微博登录", "1270186");
		pageCodes.put("简客/登录/QQ登录", "1270187");
		pageCodes.put("简客/登录/Facebook登录", "1270188");
		pageCodes.put("首页/广场", "1270191");
		pageCodes.put("首页/创建", "1270190");
		pageCodes.put("首页/个人信息", "1270192");

		pageCodes.put("首页/创建/封面", "1270193");
		pageCodes.put("首页/创建/内页", "1270194");
		pageCodes.put("首页/创建/预览", "1270195");
		pageCodes.put("首页/创建/排序", "1270196");
		pageCodes.put("首页/创建/通用效果", "1270197");
		pageCodes.put("首页/创建/保存", "1270198");

		pageCodes.put("首页/创建/封面/选模板/选图/滤镜", "1270206");
		pageCodes.put("首页/创建/封面/选模板/选图/模板", "1270207");
		pageCodes.put("首页/创建/封面/选模板/选图/背景", "1270208");
		pageCodes.put("首页/创建/封面/选模板/选图/链接", "1270209");

		pageCodes.put("首页/创建/内页/选模板/情感", "1270210");
		pageCodes.put("首页/创建/内页/选模板/婚礼", "1270211");
		pageCodes.put("首页/创建/内页/选模板/亲子", "1270212");
		pageCodes.put("首页/创建/内页/选模板/个人", "1270213");
		pageCodes.put("首页/创建/内页/选模板/旅行", "1270214");
		pageCodes.put("首页/创建/内页/选模板/聚会", "1270215");
		pageCodes.put("首页/创建/内页/选模板/其他", "1270216");

		pageCodes.put("首页/创建/设置封面/素材库", "1270217");
		pageCodes.put("首页/创建/预览/音乐列表", "1270218");
		pageCodes.put("首页/创建/预览/音乐开关", "1270219");

		// Codes within a group need not rise with insertion order: here 1270221 is followed by
		// 1270223, then 1270222.
		pageCodes.put("首页/创建/保存/标题/婚礼", "1270221");
		pageCodes.put("首页/创建/保存/标题/旅行", "1270223");
		pageCodes.put("首页/创建/保存/标题/情感", "1270222");
		pageCodes.put("首页/创建/保存/标题/聚会", "1270224");
		pageCodes.put("首页/创建/保存/标题/个人", "1270225");
		pageCodes.put("首页/创建/保存/标题/亲子", "1270226");
		pageCodes.put("首页/创建/保存/标题/其他", "1270227");
		pageCodes.put("首页/创建/保存/标题/类型/保存至/作品集/分享微信朋友圈", "1270229");
		pageCodes.put("首页/创建/保存/标题/类型/保存至/作品集/分享微信好友", "1270230");
		pageCodes.put("首页/创建/保存/标题/类型/保存至/作品集/分享微博", "1270231");
		pageCodes.put("首页/创建/保存/标题/类型/保存至/作品集/分享QQ空间", "1270232");
		pageCodes.put("首页/创建/保存/标题/类型/保存至/作品集/分享Facebook", "1270280");
		pageCodes.put("首页/创建/保存/标题/类型/保存至/作品集/复制链接", "1270281");

		pageCodes.put("首页/广场/婚礼", "1270235");
		pageCodes.put("首页/广场/情感", "1270237");
		pageCodes.put("首页/广场/旅行", "1270238");
		pageCodes.put("首页/广场/聚会", "1270234");
		pageCodes.put("首页/广场/个人", "1270256");
		pageCodes.put("首页/广场/亲子", "1270236");
		pageCodes.put("首页/广场/其他", "1270233");

		pageCodes.put("首页/个人信息/头像", "1270239");
		pageCodes.put("首页/个人信息/昵称", "1270240");
		pageCodes.put("首页/个人信息/草稿箱", "1270241");
		pageCodes.put("首页/个人信息/积分", "1270308");
		pageCodes.put("首页/个人信息/云相册", "1270309");
		pageCodes.put("首页/个人信息/性别", "1270310");
		pageCodes.put("首页/个人信息/地区", "1270311");
		pageCodes.put("首页/个人信息/生日", "1270312");
		pageCodes.put("首页/个人信息/云相册/上传照片", "1270313");
		pageCodes.put("首页/个人信息/云相册/保存到本地", "1270314");
		pageCodes.put("首页/个人信息/云相册/删除照片", "1270315");
		pageCodes.put("首页/个人信息/云相册/设置", "1270316");
		pageCodes.put("首页/个人信息/云相册/选择", "1270317");

		pageCodes.put("首页/个人信息/头像/昵称/设置/修改密码", "1270247");
		pageCodes.put("首页/个人信息/头像/昵称/设置/手机号", "1270248");
		pageCodes.put("首页/个人信息/头像/昵称/设置/自动美化", "1270249");
		pageCodes.put("首页/个人信息/头像/昵称/设置/清除缓存", "1270250");
		pageCodes.put("首页/个人信息/头像/昵称/设置/重置", "1270251");
		pageCodes.put("首页/个人信息/头像/昵称/设置/给个好评", "1270252");
		pageCodes.put("首页/个人信息/头像/昵称/设置/问题反馈", "1270253");
		pageCodes.put("首页/个人信息/头像/昵称/设置/关于", "1270254");

		pageCodes.put("首页/模板/编辑文字", "1270434");
		pageCodes.put("首页/模板/编辑文字/修改文字样式", "1270435");
		pageCodes.put("首页/模板/编辑文字/修改文字样式/字体", "1270436");
		pageCodes.put("首页/模板/编辑文字/修改文字样式/颜色", "1270437");
		pageCodes.put("首页/模板/编辑文字/修改文字样式/字号", "1270438");

		pageCodes.put("模板解锁/朋友圈和好评解锁", "1270432");
		pageCodes.put("模板解锁/积分免解锁", "1270433");

		pageCodes.put("新建相册/首页新建相册", "1270399");
		pageCodes.put("新建相册/返回（相册创建页）", "1270400");
		pageCodes.put("新建相册/创建（相册创建页）", "1270401");
		pageCodes.put("新建相册/快速创建标题", "1270402");

		// 相册内页
		pageCodes.put("相册内页/上传照片", "1270313");
		pageCodes.put("相册内页/长按多选", "1270406");
		pageCodes.put("相册内页/多选", "1270405");
		pageCodes.put("相册内页/移动（多选）", "1270407");
		pageCodes.put("相册内页/删除（多选）", "1270408");
		pageCodes.put("相册内页/保存至本地（多选）", "1270409");
		pageCodes.put("相册内页/删除相册", "1270412");
		pageCodes.put("相册内页/相册重命名", "1270410");

		// 照片详情
		pageCodes.put("照片详情/删除", "1270408");
		pageCodes.put("照片详情/保存到本地", "1270409");
		pageCodes.put("照片详情/移动", "1270418");

		// 相册删除
		pageCodes.put("相册删除/取消（第一次弹框）", "1270456");
		pageCodes.put("相册删除/确认删除（提示框）", "1270414");
		pageCodes.put("相册删除/删除相册（提示框）", "1270415");
		pageCodes.put("相册删除/取消（第二次弹框）", "1270416");

		// 1270316 is also the value of 首页/个人信息/云相册/设置.
		pageCodes.put("设置/设置", "1270316");

		// 传输列表
		pageCodes.put("传输列表/等待传输列点击", "1270421");
		pageCodes.put("传输列表/取消（蜂窝网络上传）", "1270422");
		pageCodes.put("传输列表/确认（蜂窝网络上传）", "1270423");
		pageCodes.put("传输列表/正在上传bar", "1270424");
		pageCodes.put("传输列表/等待传输bar", "1270425");
		pageCodes.put("传输列表/传输失败bar", "1270426");
		pageCodes.put("传输列表/传输列表", "1270419");

		// WIFI传输开关
		pageCodes.put("WIFI传输开关/WIFI传输", "1270420");

		//保存至
		pageCodes.put("保存至/草稿箱", "1270522");
		pageCodes.put("保存至/作品集", "1270523");

		// From here on, keys use runs of dashes instead of slashes. A caller must match the exact
		// run length, for example five dashes after 保存界面 but four elsewhere.
		pageCodes.put("首页----popup----了解详情", "1270578");
		pageCodes.put("首页----popup----立即更新", "1270579");
		pageCodes.put("首页----popup----跳过", "1270580");
		pageCodes.put("首页----logo", "1270592");
		pageCodes.put("首页----更多推荐", "1270581");
		pageCodes.put("个人信息----我的消息", "1270582");
		pageCodes.put("作品集----分享入口", "1270583");
		pageCodes.put("作品集----分享入口----删除作品", "1270584");
		pageCodes.put("作品集----长按删除", "1270585");
		// Shares 1270523 with 保存至/作品集.
		pageCodes.put("作品集----一键套用", "1270523");
		pageCodes.put("保存界面-----允许被follow开关", "1270587");
		// Same key and value as an earlier put, so the map still holds one entry for this path.
		pageCodes.put("作品集----分享入口----删除作品", "1270584");
		pageCodes.put("保存界面-----弹框提示是否保存草稿和作品----是", "1270588");
		pageCodes.put("保存界面-----弹框提示是否保存草稿和作品----否", "1270589");
		pageCodes.put("广场----一键套用", "1270590");
		pageCodes.put("广场----杂志分类", "1270591");
	}
}
