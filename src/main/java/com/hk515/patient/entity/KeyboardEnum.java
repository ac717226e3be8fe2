/*
 * Maps each key of a digit keypad to an action and the text it inputs. The ten digit keys carry
 * add with their digit, and del carries delete with an empty value. A key handler can branch on
 * getType and use getValue only for add.
 */
package com.hk515.patient.entity;

/**
 * 验证码数字键盘的按键：每个键带一个动作类型和输入值
 */
public enum KeyboardEnum {
    one(ActionEnum.add, "1"),
    two(ActionEnum.add, "2"),
    three(ActionEnum.add, "3"),
    four(ActionEnum.add, "4"),
    five(ActionEnum.add, "5"),
    six(ActionEnum.add, "6"),
    seven(ActionEnum.add, "7"),
    eight(ActionEnum.add, "8"),
    nine(ActionEnum.add, "9"),
    zero(ActionEnum.add, "0"),
    del(ActionEnum.delete, "");

    public enum ActionEnum {
        add, delete, longClick
    }

    private ActionEnum type;
    private String value;

    /**
     * Enum constructors are implicitly private, so the eleven keys declared above are the only
     * instances that can exist.
     */
    KeyboardEnum(ActionEnum type, String value) {
        this.type = type;
        this.value = value;
    }

    public ActionEnum getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
