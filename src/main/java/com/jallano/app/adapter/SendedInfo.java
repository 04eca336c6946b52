/*
 * Holds one sent message, filled through its public fields and read through getters; SendedAdapter
 * reads time, recCount, recName and sendContent, but not rec.
 */
package com.jallano.app.adapter;

public class SendedInfo {
    public String time; //发送时间
    public int recCount; //收件人数量
    public String rec; //收件人号码
    public String recName; //收件人
    public String sendContent; //发送内容
    public String getTime(){
        return time;
    }
    public int getRecCount(){
        return recCount;
    }
    public String getRec(){
        return rec;
    }
    public String getRecName(){
        return recName;
    }

    public String getSendContent(){
        return sendContent;
    }

    public void SendedInfo(){
        time = time;
        recCount = recCount;
        rec = rec;
        recName = recName;
        sendContent = sendContent;
    }
}
