/*
 * Code and value pair used as the row type of both caches.
 */
package com.solteto.ddbaobiao.data;

/**
 *  取消订单原因
 */
public class Reason {
    public String code;
    public String value;
}
