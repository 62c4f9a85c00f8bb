/*
 * Holds one suit's full description: theme id, name, music, page count, per-page animation lists,
 * foreground groups, templates, frame-timing lists and animated overlays. copy builds a detached
 * duplicate of a given suit, which lets OneSuitsTheme.copy hand out units whose suits can change
 * without touching the source. Lists of boxed numbers and foreground beans go through
 * ArrayListToDeepClone.deepCopyArrayList, while templates and overlays are rebuilt field by field.
 */
package cn.garmevio.suits;

import cn.garmevio.h5Data.fgBean;
import cn.garmevio.utils.ArrayListToDeepClone;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class Suit implements Serializable{

	public String themeId;//主题Id
	public String name;//作品名称
	public int rhythm = -2;//按节奏分类字段
	public String musicName;//音乐名称
	public String musicPath;//音乐路径
	public String musicNetPath;//音乐网络路径
	public int pageNum = -1;//页数
	public ArrayList<Integer> intervalAnimationUp = new ArrayList<>();//图片切换动画
	public ArrayList<Integer> intervalAnimationDown = new ArrayList<>();//图片切换动画
	public ArrayList<ArrayList<Integer>> picAnimationJsonLists = new ArrayList<>();//图片入场动画
	public ArrayList<Integer> textAnimationJsonList = new ArrayList<>();//文字入场动画
	public ArrayList<Integer> titleAnimationJsonList = new ArrayList<>();//标题动画
	public ArrayList<ArrayList<fgBean>> SuitFGs = new ArrayList<>();//动画相关
	public ArrayList<SuitOneTemplate> templates = new ArrayList<>();//模板图片相关
	public ArrayList<Float> delayTimeList = new ArrayList<>();//帧动画时间信息的list
	public ArrayList<Float> BgdelayTimeList = new ArrayList<>();//背景帧动画时间信息的list
	public ArrayList<Float> FgPicdelayTimeList = new ArrayList<>();//动态素材时间信息的list

	public ArrayList<SpecialFrameAnimation> framesImgAnimationList = new ArrayList<>(); //存放动态素材数据结构的列表

	//对一个Suit的copy
	public Suit copy(Suit _suit)
	{
		Suit suit = new Suit();
		suit.themeId = _suit.themeId;
		suit.name = _suit.name;
		suit.rhythm = _suit.rhythm;
		suit.musicName = _suit.musicName;
		suit.musicPath = _suit.musicPath;
		suit.musicNetPath = _suit.musicNetPath;
		suit.pageNum = _suit.pageNum;

		try {
			suit.intervalAnimationUp = (ArrayList<Integer>) ArrayListToDeepClone.deepCopyArrayList(_suit.intervalAnimationUp);
			suit.intervalAnimationDown = (ArrayList<Integer>) ArrayListToDeepClone.deepCopyArrayList(_suit.intervalAnimationDown);

			// Nested lists are copied one inner list at a time in order, so index i of the copy
			// matches index i of the source.
			for(int i = 0;i < _suit.picAnimationJsonLists.size();i++)
			{
				ArrayList<Integer> _pic = new ArrayList<>();
				 _pic = ArrayListToDeepClone.deepCopyArrayList(_suit.picAnimationJsonLists.get(i));
				suit.picAnimationJsonLists.add(_pic);
			}

			suit.textAnimationJsonList = (ArrayList<Integer>) ArrayListToDeepClone.deepCopyArrayList(_suit.textAnimationJsonList);
			suit.titleAnimationJsonList = (ArrayList<Integer>) ArrayListToDeepClone.deepCopyArrayList(_suit.titleAnimationJsonList);
			for(int i = 0;i < _suit.SuitFGs.size();i++)
			{
				ArrayList<fgBean> _fg = new ArrayList<>();
				_fg = ArrayListToDeepClone.deepCopyArrayList(_suit.SuitFGs.get(i));
				suit.SuitFGs.add(_fg);
			}
			// Templates and overlays are rebuilt by hand, so any field later added to
			// SuitOneTemplate or SpecialFrameAnimation needs a matching line here to be copied.
			for(int i = 0;i < _suit.templates.size();i++)
			{
				SuitOneTemplate t = new SuitOneTemplate();
				t.templateId = _suit.templates.get(i).templateId;
				t.templatePath = _suit.templates.get(i).templatePath;
				suit.templates.add(t);
			}

			for(int i = 0;i < _suit.framesImgAnimationList.size();i++)
			{
				SpecialFrameAnimation anim = new SpecialFrameAnimation();
				anim.enabled = _suit.framesImgAnimationList.get(i).enabled;
				anim.imageName = _suit.framesImgAnimationList.get(i).imageName;
				anim.imagePath = _suit.framesImgAnimationList.get(i).imagePath;
				anim.startTime = _suit.framesImgAnimationList.get(i).startTime;
				anim.endTime = _suit.framesImgAnimationList.get(i).endTime;
				anim.animationName = _suit.framesImgAnimationList.get(i).animationName;
				anim.frameCount = _suit.framesImgAnimationList.get(i).frameCount;
				anim.frameRate = _suit.framesImgAnimationList.get(i).frameRate;
				suit.framesImgAnimationList.add(anim);
			}
			suit.delayTimeList = (ArrayList<Float>) ArrayListToDeepClone.deepCopyArrayList(_suit.delayTimeList);
			suit.BgdelayTimeList = (ArrayList<Float>) ArrayListToDeepClone.deepCopyArrayList(_suit.BgdelayTimeList);
			suit.FgPicdelayTimeList = (ArrayList<Float>) ArrayListToDeepClone.deepCopyArrayList(_suit.FgPicdelayTimeList);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return suit;
	}

}
