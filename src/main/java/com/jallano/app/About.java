/*
 * Supplies the title and body text that the shared text page in PageXieyi shows for the about
 * screen, by overriding its two text hooks.
 */
package com.jallano.app;

/**
 * 关于我们
 */
public class About extends PageXieyi {
    @Override
    protected String pageTitle() {
        return "关于我们";
    }

    @Override
    protected String pageText() {
        return "短信群发是一款在线群发106短信的APP，为商家和个人提供广告推广、宣传通知、节日祝福、新店开业促销等短信的群发服务，支持短信、彩信、视频短信和定时发送。\n\n" +
                "注册成功即可免费测试，按条计费，充值后即可群发。\n\n" +
                "公司官网：http://www.sms-portal.example/";
    }
}
