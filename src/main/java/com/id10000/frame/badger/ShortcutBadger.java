package com.id10000.frame.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标：向桌面发送角标广播，0 为清除。
 */
public class ShortcutBadger {

	private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String EXTRA_COUNT = "badge_count";
	private static final String EXTRA_PACKAGE = "badge_count_package_name";
	private static final String EXTRA_CLASS = "badge_count_class_name";

	public static void setBadge(Context context, int badgeCount)
			throws ShortcutBadgeException {
		if (badgeCount < 0) {
			throw new ShortcutBadgeException("badgeCount < 0: " + badgeCount);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			throw new ShortcutBadgeException("no launcher activity");
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent(INTENT_ACTION);
		intent.putExtra(EXTRA_COUNT, badgeCount);
		intent.putExtra(EXTRA_PACKAGE, component.getPackageName());
		intent.putExtra(EXTRA_CLASS, component.getClassName());
		context.sendBroadcast(intent);
	}
}
