/*
 * Extracts mainland mobile numbers from free text with a single regular expression and joins them
 * with commas.
 */
package com.jallano.app.utils.excel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从导入或手写的收信人文本中取出手机号码
 */
public class ExcelUtil {

    // 大陆手机号：1 开头、第二位 3-9 的 11 位数字，可带 +86 或 86 前缀，前后不能再连着数字
    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)(?:\\+?86)?(1[3-9]\\d{9})(?!\\d)");

    /**
     * 文本中的手机号码，按出现顺序用逗号连接；没有号码时返回 ""
     */
    public static String getMobilesReturnStr(String str) {
        StringBuilder sb = new StringBuilder();
        Matcher m = MOBILE.matcher(str);
        while (m.find()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // Group 1 leaves out any +86 or 86 prefix, e.g. "+8613912345678" yields 13912345678;
            // duplicates are kept in the output.
            sb.append(m.group(1));
        }
        return sb.toString();
    }
}
