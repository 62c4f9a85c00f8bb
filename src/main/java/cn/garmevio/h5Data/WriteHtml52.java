/*
 * Turns an AllPageBean into one self-contained H5 HTML page and writes it to disk. writeHtml
 * stores the bean and its flags in static fields and creates the output file. buildPage then joins
 * the head, music data, the addItem function and the footer, and every builder reads those static
 * fields rather than parameters. buildHead opens a script block that buildFooter closes; inside it
 * buildImgData declares one image array per page, buildListData declares matching name lists plus
 * initAllDataArray, and buildAddItemFunction emits per-page placement calls. buildImgData fills
 * specialAnimations, which buildListData reads for the first page, so that order must hold.
 */
package cn.garmevio.h5Data;

import cn.garmevio.DraftBox.H5DraftBoxUtils;
import cn.garmevio.config.H5Constant;
import cn.garmevio.suits.SpecialFrameAnimation;
import cn.garmevio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class WriteHtml52
{
	/**
	 * The page model being rendered. writeHtml sets it and every builder reads it, so only one
	 * page can be built at a time, and no builder works until it has been assigned.
	 */
	static AllPageBean currentPageBean;
	/**
	 * Assigned by createHtmlFile and written to by writeHtml once the whole page string is built.
	 */
	private static File outputFile;
	private static boolean useTempPath = false;
	/**
	 * Emitted verbatim as the JavaScript variable hideMusicIcon by buildListData.
	 */
	private static boolean hideMusicIcon = false;
	/**
	 * When true, each section appends an extra final page: the audio element, the callback
	 * scripts, imgDataLast and listNameLast, one more max_page, extra music entries and an addItem
	 * branch numbered pages.size() + 1.
	 */
	private static boolean addLastPage = false;

	/**
	 * Gates the animation script tags in buildHead, the extra first-page images in buildImgData
	 * and the specialAnimation call in buildAddItemFunction.
	 */
	private static boolean useSpecialAnim = true;
	/**
	 * Enabled animations from all pages, kept once per imageName; buildImgData rebuilds it and
	 * buildListData reads it to list their names on page 1.
	 */
	private static ArrayList<SpecialFrameAnimation> specialAnimations = new ArrayList<>();

	/**
	 * Stores the inputs in static fields first because every builder reads them. createHtmlFile
	 * must run before the write since it assigns outputFile. The page is written as gb2312,
	 * matching the meta charset in the head. The returned path comes from createHtmlFile and so
	 * depends on prepublic.
	 */
	public static String writeHtml(AllPageBean pageBean, boolean prepublic, boolean hideMusic, boolean isJoinSticker)
	{
		currentPageBean = pageBean;
		addLastPage = isJoinSticker;
		useTempPath = prepublic;
		hideMusicIcon = hideMusic;
		String filePath = createHtmlFile(currentPageBean.htmlName, prepublic, currentPageBean.htmlFileName);
		specialAnimations.clear();
		H5DraftBoxUtils.writeStringToFileWithCharset(buildPage(), outputFile, "gb2312");
		return filePath;
	}

	/**
	 * Creates an empty Filename.html under path, deleting any existing file first so no stale
	 * content survives. Exceptions are printed and swallowed, so a path is returned even if
	 * creation failed. The file is always made under path; only the returned string changes,
	 * pointing into a fixed temp folder under Utils.getStoragePath() when prepublic is true.
	 */
	public static String createHtmlFile(String path, boolean prepublic, String Filename)
	{
		try
		{
			outputFile = new File(path, Filename + ".html");
			if (outputFile.exists())
			{
				outputFile.delete();
				outputFile.createNewFile();
			}
			else
			{
				outputFile.createNewFile();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (prepublic)
		{
			return Utils.getStoragePath() + "/PocoJanePlus/appdata/temp/tempOneH5/" + Filename + ".html";
		}
		else
		{
			return path + "/" + Filename + ".html";
		}
	}

	//去掉重复项
	public static ArrayList<String> dedupe(ArrayList<String> array)
	{
		// Each string is stored as its own key, so duplicates collapse into one entry; Hashtable
		// rejects null, so a null element throws NullPointerException.
		Iterator arrayIterator = array.iterator();
		Hashtable<String, String> table = new Hashtable<>();
		while (arrayIterator.hasNext())
		{
			String str = (String) arrayIterator.next();
			table.put(str, str);
		}
		// Output order follows the Hashtable's key iteration, not input order; for example, [b, a,
		// b] yields a and b in no guaranteed order.
		Iterator<String> iter = table.keySet().iterator();
		ArrayList<String> result = new ArrayList();
		while (iter.hasNext())
		{
			result.add(iter.next());
		}
		return result;
	}

	/**
	 * Produces everything up to and inside the opening script block: meta tags, script includes,
	 * hidden QR images, optional audio, then the image and list data. pages.get(0) requires at
	 * least one page, or IndexOutOfBoundsException is thrown.
	 */
	public static String buildHead()
	{
		OnePageBean firstPage = currentPageBean.pages.get(0);

		String musicAudio = "";
		// The audio element exists only with the last-page flag. Without a bgName it has no src,
		// but it still carries the id that the script lookup below finds.
		if (addLastPage)
		{
			if (currentPageBean.bgName != null && !"".equals(currentPageBean.bgName))
			{
				musicAudio = "<audio id = \"audio\" src=\"" + currentPageBean.bgName + "\" autoplay=\"autoplay\"> </audio>";
			}
			else
			{
				musicAudio = "<audio id = \"audio\" > </audio>";
			}
		}

		String fgJss = "";
		// Only the first page's foreground scripts become script tags; later pages load theirs as
		// data entries named fgName + "js" in buildImgData.
		for (int i = 0; i < firstPage.fgBeans.size(); i++)
		{
			fgJss = fgJss + "<script type=\"text/javascript\" src=\"" + firstPage.fgBeans.get(i).fgJsPath + "\"></script>";
		}

		String animationBeans = "";
		if (useSpecialAnim)
		{
			ArrayList<String> animationBeanArray = new ArrayList<>();
			for (int i = 0; i < currentPageBean.pages.size(); i++)
			{
				SpecialFrameAnimation anim = currentPageBean.pages.get(i).frameAnimation;
				if (anim.enabled)
				{
					animationBeanArray.add(anim.startTime);
				}
			}

			if (animationBeanArray.size() > 0)
			{
				ArrayList<String> animationList = dedupe(animationBeanArray);
				for (int i = 0; i < animationList.size(); i++)
				{
					animationBeans = animationBeans + "<script type=\"text/javascript\" src=\"" + animationList.get(i) + "\"></script>";
				}
			}
		}

		String callback = "";
		// The inline jane_callback is declared before the script whose query string names it, so
		// the function exists when that script runs.
		if (addLastPage)
		{
			callback = "<script type=\"text/javascript\">function jane_callback(data) {}</script>" +
					"<script type=\"text/javascript\" src=\"" + cn.garmevio.apiManage.APIConfig.host("http://callback.example") + "/api/v1/jane_plus/callback_api.php?callback=jane_callback\"></script>";
		}

        String qrCodeCss = "";
        // Every QR layer of every page gets a hidden, absolutely positioned img whose id is its
        // qrName; addQRcode in buildAddItemFunction receives the same qrName.
        for (int i = 0; i < currentPageBean.pages.size(); i++)
        {
            OnePageBean onePage = currentPageBean.pages.get(i);
            for(int j = 0;j < onePage.imgsG.size();j++)
            {
            	String id = onePage.imgsG.get(j).qrName;
            	String qrName = onePage.imgsG.get(j).qrPath;
            	// Keeps the path from "ResImg/" on. For "/sd/work/ResImg/a.png", indexOf finds
            	// "/ResImg/" at 8, the substring starts at 9 and yields "ResImg/a.png". If the
            	// marker is absent, indexOf is -1 and the whole path is kept.
            	String u = qrName.substring(qrName.indexOf("/ResImg/")+1,qrName.length());
            	if(id != null && u != null)
            	{
            		qrCodeCss = qrCodeCss + "<div" + "  style='position:absolute;left:0px;top:0px;z-index:10000;'> <img id = " + "\"" + id + "\"" + " src=\"" + u + "\" width='400' style=\"display:none;position:absolute;\" ></div>";
            	}
            }
        }

		// The zero-size, overflow-hidden wrapper keeps this image in the markup without it taking
		// space or showing.
		String staticPic = "<div" + " style='margin:0 auto;width:0px;height:0px;overflow:hidden;'" + "> <img src=\"janeplus.jpg\" width='700'></div>";
        String htmlVersion = "<!--Android Client Version =" + H5Constant.baseUrl + " -->";
		// The title goes through htmlText so &, <, > and quotes in htmlPath show as text. The
		// string ends inside an open script tag, so everything appended until buildFooter must be
		// JavaScript.
		String head = htmlVersion + "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"gb2312\" />" + "<meta name=\"x5-orientation\" content=\"portrait\"/>" + "<meta name=\"x5-fullscreen\" content=\"true\"/>" + "<meta name=\"x5-page-mode\" content=\"app\"/>" + "<meta name=\"screen-orientation\" content=\"portrait\"/>" + "<meta name=\"full-screen\" content=\"yes\"/>" + "<meta name=\"browsermode\" content=\"application\"/>" + "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/>" + "<meta name=\"360-fullscreen\" content=\"true\"/>" + "<title>" + htmlText(currentPageBean.htmlPath) + "</title>" + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" + "<script type=\"text/javascript\" src=\"" + currentPageBean.janePlusJsPath + "\"></script>"
				+ "<script type=\"text/javascript\" src=\"" + currentPageBean.baseUrl + "\"></script>" + fgJss + animationBeans + callback + "</head><body  style=\"margin:0px 0px 0px 0px; background-color: #ffffff;\">" + "<div id=\"legend\" ></div>" + staticPic + qrCodeCss + musicAudio + "<script>"
				+ " audio = document.getElementById(\"audio\");";
		// buildImgData must run before buildListData because it refills specialAnimations, which
		// buildListData reads for page 1.
		head = head + buildImgData();
		head = head + buildListData();
		return head;
	}

	/**
	 * Declares one JavaScript array of {name, path} entries per page, with imgData1 holding
	 * pages[0]. Within a page, layer images are deduplicated by their ResImg-relative path, so two
	 * layers using one file yield one entry carrying the first layer's name. Every entry ends with
	 * a comma, which JavaScript array literals accept.
	 */
	public static String buildImgData()
	{
		String imgDatas = "";
		for (int i = 0; i < currentPageBean.pages.size(); i++)
		{
			OnePageBean onePage = currentPageBean.pages.get(i);
			String imgData = "var imgData" + (i + 1) + " = [";
			if (i == 0)
			{
				imgData = imgData + " {name:\"" + currentPageBean.slipIconName + "\",path:\"" + currentPageBean.slipIconPath + "\"}, {name:\"" + currentPageBean.slipIcon0Name + "\",path:\"" + currentPageBean.slipIcon0Path
						+ "\"}, {name:\"" + currentPageBean.musicSingName + "\",path:\"" + currentPageBean.musicSingPath + "\"}," + "{name:\"" + currentPageBean.musicOpenName + "\",path:\""
						+ currentPageBean.musicOpenPath + "\"}," + "{name:\"" + currentPageBean.circle1Name + "\",path:\"" + currentPageBean.circle1Path + "\"}," + "{name:\"" + currentPageBean.circle2Name
						+ "\",path:\"" + currentPageBean.circle2Path + "\"},";
				if(useSpecialAnim)
				{
					// Clearing here stops repeated calls from accumulating entries. Two pages
					// sharing one imageName list it once, under the first page's animationName.
					specialAnimations.clear();
					for (int j = 0; j < currentPageBean.pages.size(); j++)
					{
						SpecialFrameAnimation anim = currentPageBean.pages.get(j).frameAnimation;
						if (anim.enabled)
						{
							boolean flag = false;
							for (int k = 0; k < specialAnimations.size(); k++)
							{
								if (specialAnimations.get(k).imageName.equals(anim.imageName))
								{
									flag = true;
									break;
								}
							}
							if (!flag)
							{
								specialAnimations.add(anim);
							}
						}
					}
					if (specialAnimations.size() > 0)
					{
						for (int k = 0; k < specialAnimations.size(); k++)
						{
							imgData = imgData + " {name:\"" + specialAnimations.get(k).animationName + "\",path:\"" + specialAnimations.get(k).imageName + "\"},";
						}
					}
				}
			}
			// Foreground images are added on every page without deduplication.
			for (int j = 0; j < onePage.fgBeans.size(); j++)
			{
				imgData = imgData + "{name:\"" + onePage.fgBeans.get(j).fgName + "\",path:\"" + onePage.fgBeans.get(j).fgPath + "\"},";
			}
			// From page 2 on, each foreground script is loaded as a data entry named fgName +
			// "js"; page 1 already gets these as script tags in buildHead.
			if (i != 0)
			{
				for (int j = 0; j < onePage.fgBeans.size(); j++)
				{
					imgData = imgData + "{name:\"" + onePage.fgBeans.get(j).fgName + "js\",path:\"" + onePage.fgBeans.get(j).fgJsPath + "\"},";
				}
			}
			// nCounts is created anew for each page, so a file used on two pages appears in both
			// arrays.
			ArrayList<String> nCounts = new ArrayList();

			String path;
			for (int j = 0; j < onePage.imgsA.size(); j++)
			{
				path = onePage.imgsA.get(j).path.substring(onePage.imgsA.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsA.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsA.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			for (int j = 0; j < onePage.imgsB.size(); j++)
			{
				path = onePage.imgsB.get(j).path.substring(onePage.imgsB.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsB.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsB.get(j).name + "\",path:\"" + path + "\"},";
				}
				// A mask image is listed right after its layer and deduplicated against the same
				// per-page path set.
				if (onePage.imgsB.get(j).maskPath != null)
				{
					String path2 = onePage.imgsB.get(j).maskPath.substring(onePage.imgsB.get(j).maskPath.indexOf("/ResImg/") + 1, onePage.imgsB.get(j).maskPath.length());
					if (nCounts.indexOf(path2) == -1)
					{
						nCounts.add(path2);
						imgData = imgData + "{name:\"" + onePage.imgsB.get(j).maskName + "\",path:\"" + path2 + "\"},";
					}
				}
			}
			for (int j = 0; j < onePage.imgsC.size(); j++)
			{
				path = onePage.imgsC.get(j).path.substring(onePage.imgsC.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsC.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsC.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			for (int j = 0; j < onePage.imgsD.size(); j++)
			{
				path = onePage.imgsD.get(j).path.substring(onePage.imgsD.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsD.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsD.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			for (int j = 0; j < onePage.imgsE.size(); j++)
			{
				path = onePage.imgsE.get(j).path.substring(onePage.imgsE.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsE.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsE.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			for (int j = 0; j < onePage.imgsF.size(); j++)
			{
				path = onePage.imgsF.get(j).path.substring(onePage.imgsF.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsF.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsF.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			for (int j = 0; j < onePage.imgsG.size(); j++)
			{
				path = onePage.imgsG.get(j).path.substring(onePage.imgsG.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsG.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsG.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			for (int j = 0; j < onePage.imgsH.size(); j++)
			{
				path = onePage.imgsH.get(j).path.substring(onePage.imgsH.get(j).path.indexOf("/ResImg/") + 1, onePage.imgsH.get(j).path.length());
				if (nCounts.indexOf(path) == -1)
				{
					nCounts.add(path);
					imgData = imgData + "{name:\"" + onePage.imgsH.get(j).name + "\",path:\"" + path + "\"},";
				}
			}
			imgDatas = imgDatas + imgData + "];";
		}

		// The last page uses fixed assets, five images on the static host and two ResImg files,
		// whose names match listNameLast in buildListData.
		if (addLastPage)
		{
			String staticHost = cn.garmevio.apiManage.APIConfig.host("https://static.example") + "/o";
			imgDatas = imgDatas +
					"var imgDataLast = [" +
					" { " +
					"name: \"lastpage0\"," +
					" path: \"" + staticHost + "/beauty_material/janek/h5/images/lastpage0.png\"" +
					"}, " +
                    "{ " +
                    "name: \"lastpage1\"," +
                    " path: \"" + staticHost + "/beauty_material/janek/h5/images/lastpage1.png\"" +
                    "}," +
					"{" +
					"name: \"lastpage2\"," +
					" path: \"" + staticHost + "/beauty_material/janek/h5/images/lastpage2.png\"" +
					"}," +
                    "{ " +
                    "name: \"lastpage3\"," +
                    "path: \"" + staticHost + "/beauty_material/janek/h5/images/lastpage3.png\"" +
                    "}," +
                    "{ " +
                    "name: \"lastpage4\"," +
                    "path: \"" + staticHost + "/beauty_material/janek/h5/images/lastpage4.png\"" +
                    "}, " +
                    "{ " +
                    "name: \"smallpic\"," +
                    "path: \"ResImg/smallpic.img\"" +
                    "}," +
					"{ " +
					"name: \"bigpic\"," +
					"path: \"ResImg/bigpic.img\"" +
					"}," +
					"];";

			return imgDatas;
		}
		return imgDatas;
	}

	/**
	 * Emits page-level variables, one listNameN array of asset names per page, and
	 * initAllDataArray. Names here are deduplicated by name, whereas buildImgData deduplicates by
	 * path, so the two arrays for a page can differ in length.
	 */
	public static String buildListData()
	{
		int pageNum = 0;
		// The extra last page is counted: three pages with the flag give max_page = 4.
		if (addLastPage)
		{
			pageNum = currentPageBean.pages.size() + 1;
		}
		else
		{
			pageNum = currentPageBean.pages.size();
		}
		// The bean's width and height become old_w and old_h, and hideMusicIcon is printed as true
		// or false.
		String listData = "var android_mark;var old_w = " + currentPageBean.width + ";var old_h = " + currentPageBean.height + ";var mscaleXY = 1; var max_page = " + pageNum + ";var hideMusicIcon = " + hideMusicIcon
				+ ";var showAutoplay = false;var canLoopPlay = false;" + "var listNameArray = new Array();var imgDataArray = new Array();";
		String listNameArray = "listNameArray.push(";
		String imgDataArray = "imgDataArray.push(";
		for (int i = 0; i < currentPageBean.pages.size(); i++)
		{
			String listData2 = "var listName" + (i + 1) + "= [";
			OnePageBean onePage = currentPageBean.pages.get(i);
			// Names already written on this page; the first name gets no leading comma and later
			// ones do.
			ArrayList<String> nCounts = new ArrayList();
			for (int j = 0; j < onePage.imgsA.size(); j++)
			{
				String kStr = onePage.imgsA.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			for (int j = 0; j < onePage.imgsB.size(); j++)
			{
				String kStr = onePage.imgsB.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
				// A mask name is added only when present and not already listed, mirroring the
				// mask entries in buildImgData.
				if (onePage.imgsB.get(j).maskName != null)
				{
					String lStr = onePage.imgsB.get(j).maskName;
					if (nCounts.indexOf(lStr) == -1)
					{
						if (nCounts.size() > 0)
						{
							listData2 = listData2 + ",\"" + lStr + "\"";
						}
						else
						{
							listData2 = listData2 + "\"" + lStr + "\"";
						}
						nCounts.add(lStr);
					}
				}
			}
			for (int j = 0; j < onePage.imgsC.size(); j++)
			{
				String kStr = onePage.imgsC.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			for (int j = 0; j < onePage.imgsD.size(); j++)
			{
				String kStr = onePage.imgsD.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			for (int j = 0; j < onePage.imgsE.size(); j++)
			{
				String kStr = onePage.imgsE.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			for (int j = 0; j < onePage.imgsF.size(); j++)
			{
				String kStr = onePage.imgsF.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			for (int j = 0; j < onePage.imgsG.size(); j++)
			{
				String kStr = onePage.imgsG.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			for (int j = 0; j < onePage.imgsH.size(); j++)
			{
				String kStr = onePage.imgsH.get(j).name;
				if (nCounts.indexOf(kStr) == -1)
				{
					if (nCounts.size() > 0)
					{
						listData2 = listData2 + ",\"" + kStr + "\"";
					}
					else
					{
						listData2 = listData2 + "\"" + kStr + "\"";
					}
					nCounts.add(kStr);
				}
			}
			// Page 1 also lists the collected special animation names, then the six UI icon names,
			// matching the extra entries in imgData1.
			if (i == 0)
			{
				for (int j = 0; j < specialAnimations.size(); j++)
				{
					String specialAnimationName = specialAnimations.get(j).animationName;
					if (nCounts.indexOf(specialAnimationName) == -1)
					{
						if (nCounts.size() > 0)
						{
							listData2 = listData2 + ",\"" + specialAnimationName + "\"";
						}
						else
						{
							listData2 = listData2 + "\"" + specialAnimationName + "\"";
						}
						nCounts.add(specialAnimationName);
					}
				}
				listData2 = listData2 + ",\"" + currentPageBean.slipIconName + "\",\"" + currentPageBean.slipIcon0Name + "\",\"" + currentPageBean.musicSingName + "\"," + "\"" + currentPageBean.musicOpenName
						+ "\"," + "\"" + currentPageBean.circle1Name + "\"," + "\"" + currentPageBean.circle2Name + "\"";
			}
			for (int j = 0; j < onePage.fgBeans.size(); j++)
			{
				listData2 = listData2 + ",\"" + onePage.fgBeans.get(j).fgName + "\"";
			}
			// Page 2 onward also lists the fgName + "js" entries that buildImgData added for those
			// pages.
			if (i != 0)
			{
				for (int j = 0; j < onePage.fgBeans.size(); j++)
				{
					listData2 = listData2 + ",\"" + onePage.fgBeans.get(j).fgName + "js\"";
				}
			}
			listData = listData + listData2 + "];";
			// A separator follows every page except the last. Two pages give "imgData1,imgData2",
			// and with the flag ",imgDataLast" is appended, giving
			// imgDataArray.push(imgData1,imgData2,imgDataLast);.
			imgDataArray = imgDataArray + "imgData" + (i + 1);
			if (i != currentPageBean.pages.size() - 1)
			{
				imgDataArray = imgDataArray + ",";
			}
			listNameArray = listNameArray + "listName" + (i + 1);
			if (i != currentPageBean.pages.size() - 1)
			{
				listNameArray = listNameArray + ",";
			}
		}

		if (addLastPage)
		{
			listData = listData + "var listNameLast = [\"lastpage0\", \"lastpage1\", \"lastpage2\", \"lastpage3\", \"lastpage4\",\"smallpic\",\"bigpic\"];";
			imgDataArray = imgDataArray + ",imgDataLast";
			listNameArray = listNameArray + ",listNameLast";
		}

		imgDataArray = imgDataArray + ");";
		listNameArray = listNameArray + ");";
		// The pushes run only when initAllDataArray is called; declaring it does not fill the
		// arrays.
		listData = listData + "function initAllDataArray(){" + imgDataArray + listNameArray + "}";

		return listData;
	}

	/**
	 * Emits musicModel from pageType and three comma-joined arrays: slip-up ids and slip-down ids
	 * from AllPageBeans.current, and each page's scale as frontAnimationAdvanceTimeArray.
	 */
	public static String buildMusicData()
	{
		String musicData = "";

		String slipUpAnimationArray = "";
		for (int i = 0; i < AllPageBeans.current.ids.size(); i++)
		{
			if (i == 0)
			{
				slipUpAnimationArray = slipUpAnimationArray + String.valueOf(AllPageBeans.current.ids.get(i));
			}
			else
			{
				slipUpAnimationArray = slipUpAnimationArray + "," + String.valueOf(AllPageBeans.current.ids.get(i));
			}
		}
		String slipDownAnimationArray = "";
		for (int i = 0; i < AllPageBeans.current.otherIds.size(); i++)
		{
			if (i == 0)
			{
				slipDownAnimationArray = slipDownAnimationArray + String.valueOf(AllPageBeans.current.otherIds.get(i));
			}
			else
			{
				slipDownAnimationArray = slipDownAnimationArray + "," + String.valueOf(AllPageBeans.current.otherIds.get(i));
			}
		}

		String frontAnimationAdvanceTimeArray = "";
		for (int i = 0; i < currentPageBean.pages.size(); i++)
		{
			if (i == 0)
			{
				frontAnimationAdvanceTimeArray = frontAnimationAdvanceTimeArray + currentPageBean.pages.get(i).scale;
			}
			else
			{
				frontAnimationAdvanceTimeArray = frontAnimationAdvanceTimeArray + "," + currentPageBean.pages.get(i).scale;
			}
		}
		// The extra page reuses ids.get(0) in both the up and down arrays and gets an advance of
		// 0, so ids must be non-empty when the flag is set. For example, ids [2,5] and otherIds
		// [3,6] become [2,5,2] and [3,6,2].
		if (addLastPage)
		{
			slipUpAnimationArray = slipUpAnimationArray + "," + String.valueOf(AllPageBeans.current.ids.get(0));
			slipDownAnimationArray = slipDownAnimationArray + "," + String.valueOf(AllPageBeans.current.ids.get(0));
			frontAnimationAdvanceTimeArray = frontAnimationAdvanceTimeArray + ",0";
		}
		musicData = musicData + "var musicModel = " + currentPageBean.pageType + ";var slipUpAnimationArray = [" + slipUpAnimationArray + "];var slipDownAnimationArray = [" + slipDownAnimationArray
				+ "];var  frontAnimationAdvanceTimeArray = [" + frontAnimationAdvanceTimeArray + "];";
		return musicData;
	}

	//返回 scale 最大的图片下标，列表为空时返回 -1
	private static int findMaxScaleIndex(ArrayList<OneImgBean> imgsB)
	{
		int result = -1;
		if (imgsB != null && imgsB.size() > 0)
		{
            float max = imgsB.get(0).scale;
			result = 0;
			for (int k = 1; k < imgsB.size(); k++)
			{
				// Strict > keeps the earliest index on ties, so scales [1, 3, 3] give 1; a null
				// list also returns -1.
				if (imgsB.get(k).scale > max)
				{
                    max = imgsB.get(k).scale;
					result = k;
				}
			}
		}
		return result;
	}

	//转义为 JavaScript 字符串字面量内容
	private static String jsString(String s)
	{
		// String.valueOf turns null into the text "null", so a missing value is emitted as that
		// word instead of throwing.
		String src = String.valueOf(s);
		StringBuilder sb = new StringBuilder(src.length() + 16);
		for (int i = 0; i < src.length(); i++)
		{
			char c = src.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == 0x2028 || c == 0x2029)
					{
						sb.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	//转义为 HTML 文本
	private static String htmlText(String s)
	{
		// Used for the page title; null becomes "null", and a single quote becomes the numeric
		// reference &#39;.
		String src = String.valueOf(s);
		StringBuilder sb = new StringBuilder(src.length() + 16);
		for (int i = 0; i < src.length(); i++)
		{
			char c = src.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

   /**
    * Builds JavaScript addItem(addItemId, addFirst) with one if block per page, numbered from 1
    * like imgDataN. The !addFirst branch places groups B to H, foregrounds and click areas; the
    * addFirst branch places imgsA. Positions are passed as centres, so left 100 and width 50 give
    * x = 125.0.
    */
   public static String buildAddItemFunction()
   {
      String addItemFunction = "function addItem(addItemId,addFirst){";
      for (int i = 0; i < currentPageBean.pages.size(); i++)
      {
         OnePageBean onePage = currentPageBean.pages.get(i);
		 // On a page with an enabled frame animation, the imgsB layer with the largest scale gets
		 // the specialAnimation call. Otherwise -1 matches no index.
		 int specialIdx = (onePage.frameAnimation != null &&  onePage.frameAnimation.enabled && useSpecialAnim)
				 ? findMaxScaleIndex(onePage.imgsB) : -1;

         String imgsBStr = addItemFunction + " if(addItemId == " + (i + 1) + ") {if (!addFirst) {";
         for (int j = 0; j < onePage.imgsB.size(); j++)
         {
            String kStr = "";
            OneImgBean oneImgBean = onePage.imgsB.get(j);
            // A masked layer always uses maskType, even when it is the chosen special layer; that
            // page then emits no specialAnimation call.
            if (onePage.imgsB.get(j).maskPath != null)
            {
               kStr = imgsBStr + "var lsObject = maskType(" + oneImgBean.animType + ",\"" + onePage.imgsB.get(j).name + "\",\"" + onePage.imgsB.get(j).maskName + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\"," + oneImgBean.maskMode + ");";
            }
            else
				if (onePage.frameAnimation != null && onePage.frameAnimation.enabled && useSpecialAnim && specialIdx == j)
				{
					SpecialFrameAnimation frameAnimation = onePage.frameAnimation;

					// The first argument is the bare identifier "sp" + animationName rather than a
					// string, so it must name a JavaScript variable in the page. Of the text
					// arguments, only linkUrl is escaped.
					kStr = imgsBStr + "specialAnimation(" +
							"sp" + frameAnimation.animationName + "," +
							"0," +
							"0," +
							frameAnimation.frameCount + "," +
							frameAnimation.frameRate + "," +
							"\"" + onePage.imgsB.get(j).name + "\"" + "," +
							"\"" + frameAnimation.animationName + "\"" + ", " +
							"pageLayerArray[addItemId - 1]," +
							"dataListArray[addItemId - 1]," +
							oneImgBean.delay + "," +
							(oneImgBean.left + oneImgBean.width / 2.0F) + "," +
							(oneImgBean.top + oneImgBean.height / 2.0F) + "," +
							oneImgBean.atlasX + "," +
							oneImgBean.atlasY + "," +
							oneImgBean.width + "," +
							oneImgBean.height + "," +
							oneImgBean.hasLink + "," +
							"\"" + jsString(oneImgBean.linkUrl) + "\"," +
							"false);";
				}
			else
            {
               kStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",false,false,false,\"" + onePage.imgsB.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
            }
            // kStr is built from the whole accumulated string, so assigning it back keeps every
            // earlier call.
            imgsBStr = kStr;
         }
         for (int j = 0; j < onePage.imgsC.size(); j++)
         {
            OneImgBean oneImgBean = onePage.imgsC.get(j);
            // imgsC layers always pass animation type 7 instead of their own animType.
            imgsBStr = imgsBStr + "animationRandom(7,false,false,false,\"" + onePage.imgsC.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
         }
         for (int j = 0; j < onePage.imgsD.size(); j++)
         {
            OneImgBean oneImgBean = onePage.imgsD.get(j);
            // Groups D, E and H differ from F and G only in the three boolean flags: D sets the
            // second, E the first, and H (like imgsA) the third.
            imgsBStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",false,true,false,\"" + onePage.imgsD.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
         }
         for (int j = 0; j < onePage.imgsE.size(); j++)
         {
            OneImgBean oneImgBean = onePage.imgsE.get(j);
            imgsBStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",true,false,false,\"" + onePage.imgsE.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
         }
         for (int j = 0; j < onePage.imgsF.size(); j++)
         {
            OneImgBean oneImgBean = onePage.imgsF.get(j);
            imgsBStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",false,false,false,\"" + onePage.imgsF.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
         }
         for (int j = 0; j < onePage.imgsG.size(); j++)
         {
            OneImgBean oneImgBean = onePage.imgsG.get(j);
            String imgsGStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",false,false,false,\"" + onePage.imgsG.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
            // After each QR layer, addQRcode receives the raw left and top rather than the centre,
            // plus the qrName used as the hidden img id in buildHead.
            imgsBStr = imgsGStr + "addQRcode(" + oneImgBean.animType + ",\"" + onePage.imgsG.get(j).qrName + "\"," + oneImgBean.left + "," + oneImgBean.top + "," + oneImgBean.width + "," + oneImgBean.height + ");";
         }
         for (int j = 0; j < onePage.imgsH.size(); j++)
         {
            OneImgBean oneImgBean = onePage.imgsH.get(j);
            imgsBStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",false,false,true,\"" + onePage.imgsH.get(j).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
         }
         for (int j = 0; j < onePage.fgBeans.size(); j++)
         {
            // Foregrounds lacking a path or a name are skipped; the second argument is the bare
            // identifier "fg" + fgName.
            if ((onePage.fgBeans.get(j).fgPath != null) && (onePage.fgBeans.get(j).fgName != null))
            {
               imgsBStr = imgsBStr + "animationFg2(\"" + onePage.fgBeans.get(j).fgName + "\",fg" + onePage.fgBeans.get(j).fgName + " ," + "pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + onePage.fgBeans.get(j).startWaitNum + "," + onePage.fgBeans.get(j).intervalWaitNum + "," + onePage.fgBeans.get(j).picNum + ",false,1," + onePage.fgBeans.get(j).speed + "," + onePage.fgBeans.get(j).isAgain + "," + onePage.fgBeans.get(j).fgStartX + "," + onePage.fgBeans.get(j).fgStartY + ");";
            }
         }
         for (int j = 0; j < onePage.clicks.size(); j++)
         {
            // Click areas with null or empty text are skipped, and the text is escaped with
            // jsString.
            if ((onePage.clicks.get(j).text != null) && (!onePage.clicks.get(j).text.equals("")))
            {
               imgsBStr = imgsBStr + "urlClick(0, pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + onePage.clicks.get(j).x + "," + onePage.clicks.get(j).y + "," + onePage.clicks.get(j).width + "," + onePage.clicks.get(j).height + ",\"" + jsString(onePage.clicks.get(j).text) + "\");";
            }
         }
         imgsBStr = imgsBStr + " } if (addFirst) {";
         for (int n = 0; n < onePage.imgsA.size(); n++)
         {
            String imgJStr;
            OneImgBean oneImgBean = onePage.imgsA.get(n);
            imgJStr = imgsBStr + "animationRandom(" + oneImgBean.animType + ",false,false,true,\"" + onePage.imgsA.get(n).name + "\", pageLayerArray[addItemId - 1],dataListArray[addItemId - 1]," + oneImgBean.delay + "," + (oneImgBean.left + oneImgBean.width / 2.0F) + "," + (oneImgBean.top + oneImgBean.height / 2.0F) + "," + oneImgBean.atlasX + "," + oneImgBean.atlasY + "," + oneImgBean.width + "," + oneImgBean.height + "," + oneImgBean.hasLink + ",\"" + jsString(oneImgBean.linkUrl) + "\");";
            imgsBStr = imgJStr;
         }
         addItemFunction = imgsBStr + "}}";
      }
      if (addLastPage) {
          // The last page checks the query string for either of two markers. With one, only
          // lastpage0 is placed; otherwise lastpage1, linked to appDownLoadUrl, plus lastpage2 and
          // lastpage3 are placed. smallpic is always placed, and the addFirst branch adds bigpic
          // and lastpage4 at fixed coordinates.
          addItemFunction = addItemFunction + " if (addItemId == " + (currentPageBean.pages.size() + 1) + ") {if (!addFirst) { if (location.search.indexOf(\"poco=janeplusnet\")!=-1 || location.search.indexOf(\"poco=janeplussuit\")!=-1 ) {animationRandom(3, false, false, false, \"lastpage0\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.2, 375.0, 982, 0.0, 0.0, 226, 125, false, \"\");}else{ animationRandom(3, false, false, false, \"lastpage1\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.2, 375.0, 981.0 - 40, 0.0, 0.0, 368.0, 103.0, true,appDownLoadUrl);animationRandom(3, false, false, false, \"lastpage2\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.2, 375, 1137 - 40, 0.0, 0.0, 115, 115, false, \"\");animationRandom(3, false, false, false, \"lastpage3\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.2, 375.0, 1252.0 - 40, 0.0, 0.0, 274, 41, false, \"\");}animationRandom(4, false, false, false, \"smallpic\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.0, 375, 412, 0.0, 0.0, 341, 606, false, \"\");} if (addFirst) {animationRandom(7, false, false, true, \"bigpic\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.0, 375.0, 667.0, 0.0, 0.0, 750.0, 1334.0, false, \"\"); animationRandom(7, false, false, true, \"lastpage4\", pageLayerArray[addItemId - 1], dataListArray[addItemId - 1], 0.0,375, 1079, 0, 0.0, 750.0, 510.0, false, \"\");  } }";
      }
      // Closes the addItem function body opened at the start.
      addItemFunction = addItemFunction + "}";
		return addItemFunction;
	}

	/**
	 * Order matters: buildHead leaves a script element open, the next two parts are bare
	 * JavaScript inside it, and buildFooter closes the script, body and html.
	 */
	public static String buildPage()
	{
		String page = "";
		page = page + buildHead();
		page = page + buildMusicData();
		page = page + buildAddItemFunction();
		page = page + buildFooter();
		return page;
	}

	public static String buildFooter()
	{
		return "</script></body></html>";
	}
}
