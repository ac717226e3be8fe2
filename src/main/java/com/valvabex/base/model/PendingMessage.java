/*
 * One line of text for the loading box, shown for delayMs milliseconds before the next line. Both
 * fields are fixed at construction.
 */
package com.valvabex.base.model;

/**
 * 载入框依次显示的一条文字，显示 delayMs 毫秒后换下一条
 */
public class PendingMessage {
    public final String text;
    public final long delayMs;

    public PendingMessage(String text, long delayMs) {
        this.text = text;
        this.delayMs = delayMs;
    }
}
