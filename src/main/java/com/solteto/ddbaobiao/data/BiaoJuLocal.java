/*
 * Holds a station's details, with coordinates kept as strings, plus its map marker.
 */
package com.solteto.ddbaobiao.data;

import com.baidu.mapapi.map.Marker;

public class BiaoJuLocal {
    /**
     * 标局
     */
    public String id;
    public String name;
    public String logo;
    public String level;    //等级
    public String latitude;     //标局纬度
    public String longitude;    //标局经度
    public String phone;        //标局电话
    public String address;      //标局地址
    public String ifHezuo;         //是否合作
    public String zizhi;        //标局资质，认证信息


    /**
     * Baidu map marker for this entry, kept with the data for lookup.
     */
    public Marker marker;

}
