/*
 * Plain data holder for one bill row, filled field by field. Unset strings stay null and numbers
 * stay zero. amount is in hundredths of the currency unit, so 1250 means 12.50.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

/**
 * 账单列表中的一条（plugin/queryBillList 的 billItems）。金额单位为分。
 * 字段全为空的一条作列表尾部占位。
 */
public class BillRecord {
    public String billId;
    /** 交易对方名称（billName） */
    public String targetName;
    /** 创建时间（毫秒），翻页时作为 endDate */
    public long createTime;
    /** 显示的时间文字（billTime） */
    public String dateTime;
    /**
     * The raw status value; statusDesc holds its display text.
     */
    public String billStatus;
    /** 状态说明（billStatusDesc） */
    public String statusDesc;
    /** 收支方向 */
    public String direction;
    public String currency;
    /** 金额（orderAmount，分） */
    public long amount;
    /** 积分（orderPoint） */
    public long point;
    public String pointType;
    /** 是否有奖励（reward） */
    public boolean rewarded;
    /** 是否奖励积分（rewardPoint） */
    public boolean pointRewarded;
    /** 对方头像（billTargetAvatarUrl），低分辨率屏用 lowDensityIconUrl（billTargetAvatarUrl2） */
    public String iconUrl;
    public String lowDensityIconUrl;
    /** 所属月份文字，列表按它分组 */
    public String monthDesc;
    /** 是否在这一条上方显示月份标题 */
    public boolean monthHeader;
}
