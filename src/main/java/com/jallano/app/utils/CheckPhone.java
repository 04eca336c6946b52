/*
 * Tests whether an 11-character phone string starts with one of a fixed list of three-digit
 * carrier prefixes.
 */
package com.jallano.app.utils;

/**
 * 手机号运营商判断
 */
public class CheckPhone {
    //中国联通号段
    private static final String[] UNICOM = {"130", "131", "132", "145", "146", "155", "156", "166", "167",
            "171", "175", "176", "185", "186", "196"};

    //是否中国联通手机号
    public static boolean isChinaUnicomPhoneNum(String phone) {
        // Null or wrong-length input is rejected before substring runs; the remaining characters
        // are not checked to be digits.
        if (phone == null || phone.length() != 11) {
            return false;
        }
        String head = phone.substring(0, 3);
        for (int i = 0; i < UNICOM.length; i++) {
            if (UNICOM[i].equals(head)) {
                return true;
            }
        }
        return false;
    }
}
