/*
 * Holds one work order parsed from the server's list reply, with every field kept as a string. It
 * is Serializable so a whole order can be put in a Bundle for the detail screen.
 */
package com.example.kyle.communityclientdemo;

import java.io.Serializable;

public class ClientWorkInfoData implements Serializable {
    public String address;
    public String com_name;
    public String content;
    public String create_time;
    public String detail;
    public String employee_num;
    public String feedback;
    public String from_id;
    public String id;
    public String name;
    public String orders_time;
    public String status;
    public String tel;
    public String time;
    public String title;
    public String type;
    public String ROW_NUMBER;
}
