/*
 * Plain holder of one shake-match record: public fields for identity, profile text, an amount and
 * latitude/longitude coordinates.
 */
package com.id10000.ui.shake.entity;

public class CShakeResult {
	public String uid; 
	public String header; 
	public String hdurl; 
	public String nickname; 
	public String title; 
	public String gender;
	public String age; 
	public float money; 
	public String type;
	public String msgg; 
	public String country; 
	public String state; 
	public double lat; 
	public double lon; 
}
