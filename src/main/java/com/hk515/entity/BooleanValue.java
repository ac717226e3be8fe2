/*
 * Int codes for false (0) and true (1), implicitly public static final.
 */
package com.hk515.entity;

/**
 * 描述：（boolean型属性值）
 */
public interface BooleanValue {
    static final int FALSE = 0;
    static final int TRUE = 1;
}
