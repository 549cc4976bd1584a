/*
 * A code and value pair, the same shape as Reason.
 */
package com.solteto.ddbaobiao.data;

/**
 *  订单状态
 */
public class OrderState {
    public String code;
    public String value;
}
