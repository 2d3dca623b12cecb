package com.id10000.frame.common;

import com.id10000.db.entity.FriendEntity;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Locale;

/**
 * 汉字转拼音（pinyin4j），给名字生成排序和检索用的拼音：
 * spelling 全拼（小写，排序用），fpinyin 首字母（大写，分组用，非字母为 "#"），
 * fpinyinall 各字首字母（大写），spellingall 多音字各读音的全拼（小写，检索用）。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat format;

	public CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** 一个字的各个读音，不是汉字时为 null */
	private String[] readings(char c) {
		try {
			String[] r = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (r != null && r.length > 0) {
				return r;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 全拼（小写），不是汉字的字符原样保留（字母转小写） */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] r = readings(c);
			if (r != null) {
				sb.append(r[0]);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** 各字首字母（大写），不是汉字的字符取其本身 */
	public String getInitials(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] r = readings(c);
			if (r != null) {
				sb.append(r[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString().toUpperCase(Locale.ENGLISH);
	}

	/** 分组字母：全拼首字母大写，不是 A-Z 时为 "#" */
	public String getFirstLetter(String chs) {
		String spelling = getSelling(chs);
		if (spelling.length() > 0) {
			char c = Character.toUpperCase(spelling.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/** 多音字各读音的全拼连写（同一字的读音依次排列） */
	public String getSellingAll(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] r = readings(c);
			if (r != null) {
				String last = null;
				for (String s : r) {
					if (!s.equals(last)) {
						sb.append(s);
						last = s;
					}
				}
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** {spelling, fpinyin} */
	public String[] getSpellingFpinyin(String name) {
		return new String[] { getSelling(name), getFirstLetter(name) };
	}

	/** 按名字写入好友的四个拼音字段 */
	public void setPinyin(FriendEntity entity, String name) {
		entity.setSpelling(getSelling(name));
		entity.setFpinyin(getFirstLetter(name));
		entity.setFpinyinall(getInitials(name));
		entity.setSpellingall(getSellingAll(name));
	}
}
