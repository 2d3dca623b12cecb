package com.id10000.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.id10000.db.entity.FriendEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * 中文名的拼音排序键：spelling 全拼（排序）、fpinyin 分组字母、fpinyinall 各字首字母、
 * spellingall 多音字各读音（检索）
 */
public class CharacterParserTest {

	private static FriendEntity friend(String nickname) {
		FriendEntity f = new FriendEntity();
		f.setFid("1");
		f.setNickname(nickname);
		StringUtils.setPinyin(f);
		return f;
	}

	@Test
	public void chineseNameGetsAllFourKeys() {
		FriendEntity f = friend("张三");
		assertEquals("zhangsan", f.getSpelling());
		assertEquals("Z", f.getFpinyin());
		assertEquals("ZS", f.getFpinyinall());
		assertTrue(f.getSpellingall().startsWith("zhang"));
	}

	@Test
	public void namesSortBySpelling() {
		List<FriendEntity> list = new ArrayList<FriendEntity>();
		list.add(friend("王五"));
		list.add(friend("张三"));
		list.add(friend("李四"));
		list.add(friend("Anna"));
		Collections.sort(list, new Comparator<FriendEntity>() {
			@Override
			public int compare(FriendEntity a, FriendEntity b) {
				return a.getSpelling().compareTo(b.getSpelling());
			}
		});
		assertEquals("Anna", list.get(0).getNickname());
		assertEquals("李四", list.get(1).getNickname());
		assertEquals("王五", list.get(2).getNickname());
		assertEquals("张三", list.get(3).getNickname());
		assertEquals("A", list.get(0).getFpinyin());
	}

	@Test
	public void nonLettersGroupUnderHash() {
		assertEquals("#", friend("123").getFpinyin());
		assertEquals("#", friend("★小明").getFpinyin());
		assertEquals("X", friend("小明").getFpinyin());
	}

	@Test
	public void remarkNameDecidesTheKeys() {
		FriendEntity f = new FriendEntity();
		f.setFid("1");
		f.setNickname("张三");
		f.setDescription("老李");
		StringUtils.setPinyin(f);
		assertEquals("laoli", f.getSpelling());
		assertEquals("L", f.getFpinyin());
	}

	@Test
	public void polyphonicCharactersAreSearchableByEveryReading() {
		// 曾：zeng / ceng
		String all = CharacterParser.getInstance().getSellingAll("曾");
		assertTrue(all, all.contains("zeng"));
		assertTrue(all, all.contains("ceng"));
		assertEquals("ZS", StringUtils.getSpells("张三"));
		String[] keys = CharacterParser.getInstance().getSpellingFpinyin("刘备");
		assertEquals("liubei", keys[0]);
		assertEquals("L", keys[1]);
	}
}
