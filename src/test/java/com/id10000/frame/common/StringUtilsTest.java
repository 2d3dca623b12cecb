package com.id10000.frame.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.id10000.PhoneApplication;
import com.id10000.R;
import com.id10000.SessionUser;
import com.id10000.db.entity.FriendEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * StringUtils：登录后会话的读取、偏好设置、号码/手机/邮箱/金额的判断、显示名和头像地址。
 * 会话由清单里的 PhoneApplication 持有，所以这里用它做 Application（不另设 @Config）。
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@After
	public void logout() {
		PhoneApplication.getInstance().setSessionUser(null);
	}

	private static SessionUser login(String uid, long coid, int access) {
		SessionUser user = new SessionUser();
		user.setUid(uid);
		user.setPassword("e10adc3949ba59abbe56e057f20f883e");
		user.setCookie("sid=abc");
		user.setCoid(coid);
		user.setCsright(2);
		user.setTrack("1");
		user.setAccess(access);
		PhoneApplication.getInstance().setSessionUser(user);
		return user;
	}

	@Test
	public void sessionReadsComeFromTheStoredLogin() {
		login("10001", 88, 512 | 4096);
		assertEquals("10001", StringUtils.getUid());
		assertEquals(88, StringUtils.getCoid());
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.getPassword());
		assertEquals("sid=abc", StringUtils.getCookie());
		assertEquals(2, StringUtils.getCsright());
		assertEquals("1", StringUtils.getTrack());
	}

	@Test
	public void accessBitsAreCheckedOneByOne() {
		login("10001", 88, 512 | 4096);
		assertTrue(StringUtils.hasThisAccess(512));
		assertTrue(StringUtils.hasThisAccess(4096));
		assertFalse(StringUtils.hasThisAccess(65536));
	}

	@Test
	public void withoutSessionTheSavedLoginIsRead() {
		PhoneApplication.getInstance().setSessionUser(null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("uid", "20002").putLong("coid", 7).commit();
		assertEquals("20002", StringUtils.getUid());
		assertEquals(7, StringUtils.getCoid());
		assertEquals("", StringUtils.getTrack());
	}

	@Test
	public void emptyMeansNullBlankOrTheWordNull() {
		assertFalse(StringUtils.isNotEmpty(null));
		assertFalse(StringUtils.isNotEmpty("  "));
		assertFalse(StringUtils.isNotEmpty("null"));
		assertTrue(StringUtils.isNotEmpty("0"));
		assertTrue(StringUtils.isEmpty(""));
	}

	@Test
	public void numberChecks() {
		assertTrue(StringUtils.isNumeric("10001"));
		assertFalse(StringUtils.isNumeric("10a01"));
		assertFalse(StringUtils.isNumeric(""));
		assertFalse(StringUtils.isNumeric("-1"));
		assertTrue(StringUtils.isDecimal("12.50"));
		assertTrue(StringUtils.isDecimal("12"));
		assertFalse(StringUtils.isDecimal("12."));
		assertFalse(StringUtils.isDecimal(".5"));
		assertTrue(StringUtils.isFloat2Number(15f));
		assertFalse(StringUtils.isFloat2Number(15.5f));
		assertEquals(0, StringUtils.parseInt("12''"));
		assertEquals(12, StringUtils.parseInt(" 12 "));
	}

	@Test
	public void phoneAndEmailChecks() {
		assertTrue(StringUtils.isPhoneNumber("13812345678"));
		assertFalse(StringUtils.isPhoneNumber("1381234567"));
		assertFalse(StringUtils.isPhoneNumber("23812345678"));
		assertFalse(StringUtils.isPhoneNumber("12812345678"));
		assertEquals("13812345678", StringUtils.fomatPhoneNumber("+86 138-1234-5678"));
		assertEquals("13812345678", StringUtils.fomatPhoneNumber("8613812345678"));
		assertTrue(StringUtils.checkEmail("li.si@example.com"));
		assertFalse(StringUtils.checkEmail("li.si@example"));
		assertFalse(StringUtils.checkEmail("li si@example.com"));
	}

	@Test
	public void headUrlPrefersNetworkImageThenBuiltInHead() {
		assertEquals("http://img.example/h.jpg", StringUtils.getIsNotUrl2("http://img.example/h.jpg", "3"));
		assertEquals("drawable://" + R.drawable.head3, StringUtils.getIsNotUrl2("", "3"));
		assertEquals("drawable://" + R.drawable.head_default, StringUtils.getIsNotUrl2(null, null));
		assertEquals("drawable://" + R.drawable.head_default, StringUtils.getIsNotUrl2(null, "no-such-head"));
	}

	@Test
	public void displayNameOrder() {
		FriendEntity f = new FriendEntity();
		f.setFid("30003");
		assertEquals("30003", StringUtils.getUsername(f));
		f.setNickname("小王");
		assertEquals("小王", StringUtils.getUsername(f));
		f.setMarkname("王经理");
		assertEquals("王经理", StringUtils.getUsername(f));
		f.setDescription("老王");
		assertEquals("老王", StringUtils.getUsername(f));
		assertEquals("小王", StringUtils.getIsNotName(null, "小王", "30003"));
	}

	@Test
	public void textHelpers() {
		assertTrue(StringUtils.isHtml("<p>通知</p>"));
		assertFalse(StringUtils.isHtml("a < b"));
		assertEquals("", StringUtils.clearSpecialChar(" ，。！ "));
		assertEquals("你好", StringUtils.clearSpecialChar("你好！"));
		assertEquals("a&amp;b&apos;c", StringUtils.encodeString("a&b'c"));
		assertEquals("01:05", StringUtils.getTime(65));
		// 等级 n 需要 n*n+4n 成长值；99 级为 1 个皇冠、2 个太阳、0 个月亮、3 个星星
		assertEquals(99, level(StringUtils.getLevel(99 * 99 + 4 * 99)));
		assertEquals(98, level(StringUtils.getLevel(99 * 99 + 4 * 99 - 1)));
		assertEquals(0, level(StringUtils.getLevel(0)));
	}

	private static int level(int[] l) {
		return l[0] * 64 + l[1] * 16 + l[2] * 4 + l[3];
	}
}
