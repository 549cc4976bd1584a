package com.solteto.ddbaobiao.ui.brand;

/**
 * 车型：编码、名称、年款、车辆类型
 */
public class FilterModelBean {

	private int code;
	private String name = "";
	private String year = "";
	private String carType = "";

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	/**
	 * 带年款的名称，如“2015款 1.4T 舒适型”；没有年款时只有名称（如“不限车型”）
	 */
	public String getNameWithYear() {
		if (year.equals("")) {
			return name;
		}
		return year + "款 " + name;
	}
}
