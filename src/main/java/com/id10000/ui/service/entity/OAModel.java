/*
 * Bare data holder: public mutable fields, no logic, filled and read directly.
 */
package com.id10000.ui.service.entity;

public class OAModel {

	public OAModel() {
	}

	public String name;
	
	public int icon;
	
	public int unview;
	
	public int mid;
	
	public int index;
	
	public String url;
}
