/*
 * Holds a cabinet's name, contact, coordinates, address, count and computed distance.
 */
package com.solteto.ddbaobiao.data;

public class Biaogui {
    /**
     * 标柜
     */
    public String id;
    public String name;
    public String phone;
    public String latitude;
    public String longitude;
    public String address;
    public String num;

    public int distance;        //距离当前位置的距离
}
