package com.solteto.ddbaobiao.ui.brand;

/**
 * 车系：编码、名称、分组名称（如厂商）
 */
public class FilterCategoryBean {

	private int code;
	private String name = "";
	private String groupName = "";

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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
