/*
 * Immutable row of the holiday list, built by HfyApplication.setHolidayList from each server
 * entry. All four values stay strings, and the id is parsed to an int only when its entry is
 * picked as the nearest holiday.
 */
package com.jallano.app.utils;

/**
 * 节日信息（节日祝福群发列表的一行）
 */
public class HolidayInfo {
    private String holidayId;//节日编号（数字）
    private String holidayName;//节日名称
    private String date;//日期 yyyy-MM-dd
    private String week;//星期

    public HolidayInfo(String holidayId, String holidayName, String date, String week) {
        this.holidayId = holidayId;
        this.holidayName = holidayName;
        this.date = date;
        this.week = week;
    }

    public String getHolidayId() {
        return holidayId;
    }

    public String getHolidayName() {
        return holidayName;
    }

    public String getDate() {
        return date;
    }

    public String getWeek() {
        return week;
    }
}
