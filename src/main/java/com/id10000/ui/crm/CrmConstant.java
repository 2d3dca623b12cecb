/*
 * Shared string keys and integer page codes that CRM screens use to pass choices, such as which
 * page to open next, through extras. The jump codes 100 to 500 are all different from one another.
 */
package com.id10000.ui.crm;

/** 通用接口 */
public interface CrmConstant {
	public final static String CUSTOM = "custom";
	public final static String CHANCE = "chance";
	public final static String SELL_MENU = "sell_menu";
	public final static String CUSTOM_MENU = "custom_menu";
	public final static String CONTRACT_MENU = "contract_menu";
	/**
	 * Has the same value "task" as JUMPTASK, so the two cannot be told apart when read back.
	 */
	public final static String TASK = "task";
	public final static String ISFRESH = "fresh";

	/** 跳转哪个页面 */
	public final static String SWITHPAGE = "swithpage";
	/** 跳转首页 */
	public final static String JUMPMAIN = "crmmain";
	/** 跳转列表页 */
	public final static int JUMPCUSTOM2 = 100;
	/** 跳转列表页 */
	public final static int JUMPCUSTOM1 = 500;
	/** 跳转商机页 */
	public final static int JUMPSELL = 300;
	/** 跳转合同页 */
	public final static int JUMPCONTRACT = 200;
	/** 跳转主页 */
	public final static int JUMPINDEX = 400;
	public final static String VISIT = "visit";
	/** 业绩计划 */
	public final static String PLAN = "plan";
	public final static String CONTRACT = "contract";
	/** 任务中心 */
	public final static String JUMPTASK = "task";
	/** 商务中心 */
	public final static String JUMPCENTER = "center";

}
