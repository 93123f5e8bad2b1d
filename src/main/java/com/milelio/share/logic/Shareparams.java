/*
 * Public string fields that hold message text, titles, URLs, and an SMS phone and body for several
 * share channels.
 */
package com.milelio.share.logic;

public class Shareparams {
    public String weibo_message;
    public String sms_phone;
    public String sms_body;
    public String email_message;
    public String email_title;
    public String weixin_url;
    public String weixin_message;
    public String weixin_title;
    public String weibo_url;
}
