/*
 * Holds list data: id, approval flag, name, logo, level and distance.
 */
package com.solteto.ddbaobiao.data;

/*
*   标局
 */
public class Biaoju {
    public String id;
    public int ifapprove;
    public String name;
    public String logo;
    public String level;
    public int distance;
}
