/*
 * Holds a product's id, name, image, price and unit as strings.
 */
package com.solteto.ddbaobiao.data;

public class Goods {
	public String id;
	public String name;
	public String image;
	public String price;
	public String unit;
}
