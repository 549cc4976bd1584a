/*
 * Plain holder for an advertisement's id, title and image reference.
 */
package com.solteto.ddbaobiao.data;

public class Advertise {
	/**
	 * 广告
	 */
	public String id;
	public String title;
	public String img;
}
