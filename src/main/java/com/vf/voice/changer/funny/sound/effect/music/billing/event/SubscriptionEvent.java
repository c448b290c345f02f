/*
 * Holds one subscription check result, posted on EventBus after a purchase query or a successful
 * purchase.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing.event;

/**
 * 查询内购订阅返回的订阅结果
 */
public class SubscriptionEvent {

    private boolean subscribed;

    public SubscriptionEvent(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

}
