/*
 * Overrides the two text hooks of PageXieyi so that the shared text page shows instructions for
 * using the service from a desktop browser.
 */
package com.jallano.app;

/**
 * 电脑版说明
 */
public class AboutPc extends PageXieyi {
    @Override
    protected String pageTitle() {
        return "电脑版说明";
    }

    @Override
    protected String pageText() {
        return "短信群发也可以在电脑上使用。\n\n" +
                "在电脑浏览器中打开：http://pc.sms-service.example/\n\n" +
                "用APP的手机号和密码登录即可，帐户余额、签名、模板和发送记录与APP通用。电脑版支持一次粘贴或导入大量号码，适合大批量群发。";
    }
}
