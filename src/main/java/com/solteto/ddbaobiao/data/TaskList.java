/*
 * Holds one maintenance task's number, status, type, description and time.
 */
package com.solteto.ddbaobiao.data;

/**
 *  维护任务
 */
public class TaskList {
    public String id;
    public String taskno;
    public String status;
    public String type;
    public String textdescription;
    public String maintenancetime;
    public String maintenancetype;
}
