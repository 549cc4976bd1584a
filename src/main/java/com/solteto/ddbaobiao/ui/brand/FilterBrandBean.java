package com.solteto.ddbaobiao.ui.brand;

/**
 * 品牌：编码、名称、Logo 地址、首字母
 */
public class FilterBrandBean {

	private int code;
	private String name = "";
	private String logo = "";
	private String aleph = "";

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAleph() {
		return aleph;
	}

	public void setAleph(String aleph) {
		this.aleph = aleph;
	}
}
