/*
 * Provides a sort order for FontBean lists and maps font file names containing CJK characters to
 * stable ASCII names, leaving other names untouched.
 */
package cn.garmevio.jsonParse;

import cn.garmevio.apiManage.utils.log.PLog;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontsParse
{

	// 先按resType排序，相同时按order排序
	public static Comparator MyComparator = new Comparator<FontBean>(){
		@Override
		public int compare(FontBean s1, FontBean s2)
		{
			// Ties on resType fall back to ascending order: two fonts with resType a and orders 1
			// and 3 sort the order 1 font first.
			return s1.resType.compareTo(s2.resType) == 0 ? (s1.order > s2.order ? 1 : (s1.order < s2.order ? -1 : 0)) : s1.resType
					.compareTo(s2.resType);
		}
	};

	public static String normalizeFontName(String name){
		if(null == name) return null;
		// Only names with a character in U+4E00 to U+9FA5 are rewritten; null returns null.
		if(containsChinese(name)){
			String fontNmae = name;
			// The extension keeps its dot, for example .ttf; a name with no dot gets an empty
			// extension.
			int extensionIndex = fontNmae.lastIndexOf(".");
			String extension = "";
			if(extensionIndex!= -1){
				extension = fontNmae.substring(extensionIndex,fontNmae.length());
			}
			if(fontNmae.contains("系统默认")){
				name = "Default";
			}else if(fontNmae.contains("造字工房俊雅锐宋")
					|| fontNmae.contains("造字工房俊雅常规体")){
				name = "zzgfjyrstybcgt";
			}else if(fontNmae.contains("造字工房尚黑G0v1细体")){
				name = "zzgfshG0v1xt";
			}else if(fontNmae.contains("造字工房悦黑体验版纤细体")){
				name = "zzgfyhtybxxt";
			}else if(fontNmae.contains("青鸟华光简报宋二")){
				name = "qnhgjbs2";
			}else if(fontNmae.contains("钟齐李洤标准草书") || fontNmae.contains("段宁毛笔行书")){
				name = "zqlqbzcsfh";
			}else{
				PLog.logVerbose(fontNmae);
				name = fontNmae.substring(0, fontNmae.length() - extension.length());
			}
			// The extension is re-added to every result except Default, unless it is an image
			// extension: a default-font name ending in .ttf becomes Default, one ending in .png
			// becomes Default.png.
			if(extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".img") || extension.equalsIgnoreCase(".jpeg")){
				name = name + extension;
			}else if(!name.equals("Default")){
				name = name + extension;
			}
		}
		return name;
	}

	private static boolean containsChinese(String str) {
		String regEx = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(regEx);
		Matcher matcher = pat.matcher(str);
		return matcher.find();
	}

}
