/*
 * Serializable set of public configuration fields, each starting at a default until something
 * assigns it: empty strings for text, 0 for every int flag, 90 for
 * server_param_refresh_interval_mins and 7808 for notifi_running_id.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.bean;

import java.io.Serializable;

/**
 * @Description : 服务器下发参数的javabean
 */
public class ServerParamBean implements Serializable {

    public String test_id = "";
    public long splash_ad_refresh_time = 60000;
    public String url_s_privacy = "";
    public String url_s_feedback = "";
    public int notifi_running_id = 7808;
    public int is_show_toolbar = 0;
    public int server_param_refresh_interval_mins = 90;
    public int is_show_rate_on_left = 0;
  public String admob_app_id = "";
  public int is_enable_billing = 0;
  public int is_ebable_short_badge = 0;
}
