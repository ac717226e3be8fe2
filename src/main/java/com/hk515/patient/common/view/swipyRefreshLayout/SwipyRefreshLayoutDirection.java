/*
 * Names the edges a swipe-to-refresh drag may start from: the top, the bottom, or both.
 */
package com.hk515.patient.common.view.swipyRefreshLayout;

/**
 * 可以拖动刷新的方向：顶部下拉、底部上拉，或两者都可以
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
