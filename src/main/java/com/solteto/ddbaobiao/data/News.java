/*
 * Holds one message: id, content, creation time and read flag.
 */
package com.solteto.ddbaobiao.data;

/**
 * 消息
 */
public class News {
    public String messageid;
    public String content;
    public String createtime;
    public String isread;
}
