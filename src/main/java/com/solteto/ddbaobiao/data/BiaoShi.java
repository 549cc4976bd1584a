/*
 * Holds a worker's profile, position and vehicle numbers, plus a map marker.
 */
package com.solteto.ddbaobiao.data;

import com.baidu.mapapi.map.Marker;

public class BiaoShi {
    /**
     * 标师
     */
    public String id;
    public String name;
    public String logo;
    public String level;
    public String latitude;
    public String longitude;
    public String phone;
    public String plateno;
    public String carno;

    public Marker marker;
}
