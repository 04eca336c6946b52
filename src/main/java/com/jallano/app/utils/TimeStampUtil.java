/*
 * Date helpers built on Unix timestamps in seconds and on strings in the "yyyy-MM-dd HH:mm:ss"
 * pattern. They produce a relative "ago" label, count whole calendar days between a date string
 * and today, test whether a date is before now, parse a date string, and format the current time.
 * Each method builds its own SimpleDateFormat or Calendar, so calls share no state. Parse failures
 * are printed, and the method then returns an empty string, false or null instead of throwing.
 */
package com.jallano.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeStampUtil {
    /**
     * 根据时间戳求时间差距
     *
     * @param time 对比的时间戳
     */
    public static String compareDayTime(String time) {
        try {
            // Current time in seconds, so the argument must also be in seconds, not milliseconds.
            String strEnd = "" + System.currentTimeMillis() / 1000L;

            long diff = Long.parseLong(strEnd) - Long.parseLong(time);

            // A month is approximated as 30 days, which is 2,592,000 seconds.
            long month = diff / (24 * 60 * 60 * 30);
            long day = diff / (24 * 60 * 60);
            // Example: diff = 90,061 gives day 1 and hourC 3,661, so hour is 1 and minute is 1.
            // The label is still "1天前" because the larger unit wins.
            long hourC = diff - day * 24 * 60 * 60;//求出相差天数后的小时数
            long hour = hourC / 3600;//根据小时数求出小时数
            long minute = (hourC - hour * 3600) / 60;//根据小时数求出分钟数

            String msg = "";
            // Picks the largest nonzero unit. A diff under 60 seconds gives "0分钟前", and a future
            // timestamp gives zero or negative minutes.
            if (month > 0)
                msg = month + "月前";
            else if (day > 0)
                msg = day + "天前";
            else if (hour > 0)
                msg = hour + "小时前";
            else
                msg = minute + "分钟前";
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a parse throws, for example when time is not numeric.
        return "";
    }
    /**
     * Counts calendar days between the given date and today, ignoring time of day. Example: a date
     * three days ago at 23:00 checked at 01:00 today returns 3.
     */
    public static long getTimeDistance(String str) {
        Date date = StrToDate(str);
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Truncating both sides to midnight stops the hours from shifting the result across a day
        // boundary.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(nowDate);
        calendar2.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar2.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar2.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar2.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        long t1 = calendar2.getTime().getTime();
        long t2 = calendar.getTime().getTime();

        long day = (t1 - t2) / (1000 * 60 * 60 * 24);
        // The absolute value means past and future dates at the same distance return the same
        // count.
        return Math.abs(day);
    }

    //判断时间是否是今天之前的时间
    public static boolean isPastDate(String strDate){
        Date nowTime=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean b=false;
        // A null or empty string returns false without parsing. A parse failure also returns
        // false.
        if ((strDate != null) && (!"".equals(strDate))) {
            try {
                Date specialTime=sdf.parse(strDate);
                // Compares with the current instant, not the start of today, so an earlier time
                // today counts as past.
                b=specialTime.before(nowTime);
                if(b){
                    System.out.println("该日期早于今日");
                }else{
                    System.out.println("该日期晚于今日");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("日期参数不可为空");
        }
        return b;
    }
    /**
     * Returns null when the string does not match the pattern.
     */
    public static Date StrToDate(String str) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats the current time in the same full date-and-time pattern that StrToDate and
     * isPastDate parse.
     */
    public static String getStringDateShort() {

        Date currentTime = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateString = formatter.format(currentTime);

        return dateString;
    }
}
