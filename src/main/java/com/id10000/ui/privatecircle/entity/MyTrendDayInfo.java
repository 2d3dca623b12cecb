package com.id10000.ui.privatecircle.entity;

/**
 * 我的动态中某一天的一条动态，MyTrendInfo.dayInfos 的列表项
 */
public class MyTrendDayInfo {
}
