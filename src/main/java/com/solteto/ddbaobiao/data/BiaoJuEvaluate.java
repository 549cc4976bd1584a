/*
 * Holds one evaluation entry: phone, text, creation time and level.
 */
package com.solteto.ddbaobiao.data;

/**
 *  查看标局某一点的评价信息
 */
public class BiaoJuEvaluate {
    public String phone;
    public String content;
    public String createtime;
    public String level;
}
