package com.vf.voice.changer.funny.sound.effect.music.billing.event;

/**
 * 订阅信息更新
 */
public class SubscriptionUpdateEvent {
}
