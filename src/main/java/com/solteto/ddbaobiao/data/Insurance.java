/*
 * Holds an insurer's id, name, image, phone and contact person.
 */
package com.solteto.ddbaobiao.data;

/**
 *  保险公司
 */
public class Insurance {
    public String id;
    public String name;
    public String img;
    public String phone;
    public String contact;
}
