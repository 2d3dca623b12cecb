/*
 * Plain holder of an hour, a minute, and date and week strings, with no parceling.
 */
package com.id10000.ui.tasklaunch.entity;

public class TaskTime {
	
	public int hour;
	public int minute;
	public String date;
	public String week;
	
}
