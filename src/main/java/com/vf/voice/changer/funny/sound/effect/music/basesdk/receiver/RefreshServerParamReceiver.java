/*
 * Handles the custom REFRESH_SERVER_PARAM broadcast by queuing work on TaskExecutor. That work
 * calls the SDK callback's onRefresh and then a channel request, which is still subject to
 * AnalyticsManager's first-time and daily checks. Any other action is ignored.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.BaseSdkManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;

/**
 * 刷新服务器端参数接收器（广播接收器）
 */
public class RefreshServerParamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.REFRESH_SERVER_PARAM".equals(intent.getAction())) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BaseSdkManager.getInstance().getCallback().onRefresh();
                    AnalyticsManager.requestChannelIfNeeded();
                }
            });
        }
    }
}
