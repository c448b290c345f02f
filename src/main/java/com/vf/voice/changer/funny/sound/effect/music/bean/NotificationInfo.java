/*
 * Serializable notification settings with value semantics: equals, hashCode and toString all cover
 * the same eight fields. The no-argument constructor and the masked one fall back to the same
 * defaults. These are id 0, show_time_start 16, show_time_end 21, show_Intervals 1, type "normal",
 * jump "MagicSelect", and null large_img and contents. No setters exist, so an instance keeps its
 * constructed values.
 */
package com.vf.voice.changer.funny.sound.effect.music.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description : 消息推送的相关信息
 */
public final class NotificationInfo implements Serializable {
    private int id;
    private int show_time_start;
    private int show_time_end;
    private int show_Intervals;
    private String type;
    private String jump;
    private String large_img;
    /**
     * May be null; equals and hashCode handle a null map as a value instead of failing.
     */
    private Map<String, String> contents;


    public NotificationInfo() {
        this(0, 16, 21, 1, "normal", "MagicSelect",null,null);
    }

    public NotificationInfo(int id, int show_time_start, int show_time_end, int show_Intervals, String type, String jump, String large_img, Map<String, String> contents) {
        this.id = id;
        this.show_time_start = show_time_start;
        this.show_time_end = show_time_end;
        this.show_Intervals = show_Intervals;
        this.type = type;
        this.jump = jump;
        this.large_img = large_img;
        this.contents = contents;
    }

    // Each bit set in defaultMask replaces the matching argument with its default value
    public NotificationInfo(int id, int show_time_start, int show_time_end, int show_Intervals, String type, String jump, String large_img, Map<String, String> contents, int defaultMask, DefaultConstructorMarker marker) {
        // Bits follow parameter order, from 0x1 for id to 0x80 for contents. For example,
        // defaultMask 0x06 keeps id but forces show_time_start to 16 and show_time_end to 21. The
        // marker is never read.
        this((defaultMask & 1) != 0 ? 0 : id, (defaultMask & 2) != 0 ? 16 : show_time_start, (defaultMask & 4) != 0 ? 21 : show_time_end, (defaultMask & 8) != 0 ? 1 : show_Intervals,
                (defaultMask & 0x10) != 0 ? "normal" : type, (defaultMask & 0x20) != 0 ? "MagicSelect" : jump,
                (defaultMask & 0x40) != 0 ? null : large_img, (defaultMask & 0x80) != 0 ? null : contents);
    }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof NotificationInfo)) {
      return false;
    }
    NotificationInfo obj01 = (NotificationInfo) other;
    // Intrinsics.areEqual is a null-safe equals, so instances with null strings or contents still
    // match when the rest agree; maps compare by their entries.
    return this.id == obj01.id &&
        this.show_time_start == obj01.show_time_start &&
        this.show_time_end == obj01.show_time_end &&
        this.show_Intervals == obj01.show_Intervals &&
        Intrinsics.areEqual(this.type, obj01.type) &&
        Intrinsics.areEqual(this.jump, obj01.jump) &&
        Intrinsics.areEqual(this.large_img, obj01.large_img) &&
        Intrinsics.areEqual(this.contents, obj01.contents);
  }

  @Override
  public int hashCode() {
    // Folds the fields in equals order with multiplier 31 and 0 for null references, wrapping on
    // int overflow. For the defaults: 0*31+16 = 16, then 16*31+21 = 517, then 517*31+1 = 16028,
    // before the strings are added.
    int i = 31;
    int result = this.id;
    result = result * i + this.show_time_start;
    result = result * i + this.show_time_end;
    result = result * i + this.show_Intervals;
    result = result * i + (this.type != null ? this.type.hashCode() : 0);
    result = result * i + (this.jump != null ? this.jump.hashCode() : 0);
    result = result * i + (this.large_img != null ? this.large_img.hashCode() : 0);
    result = result * i + (this.contents != null ? this.contents.hashCode() : 0);
    return result;
  }

    @Override
    public String toString() {
        return "NotificationInfo(id=" + this.id + ", show_time_start=" + this.show_time_start + ", show_time_end=" + this.show_time_end + ", show_Intervals=" + this.show_Intervals + ", type=" + this.type + ", jump=" + this.jump + ", large_img=" + this.large_img + ", contents=" + this.contents + ")";
    }
}
