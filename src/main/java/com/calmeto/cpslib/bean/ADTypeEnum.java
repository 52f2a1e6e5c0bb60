package com.calmeto.cpslib.bean;

/**
 * Kinds of CPS message, by the msgType code of the getTask reply. TYPE_SYSTEM_NOTIFICATION is
 * GuideDialog's text-only mode for a notification and has no code of its own.
 */
public enum ADTypeEnum {
    TYPE_AD(1),
    TYPE_EVENT(2),
    TYPE_UPDATE(3),
    TYPE_NOTIFICATION(4),
    /**
     * The negative code keeps it from matching any msgType in getEnumType.
     */
    TYPE_SYSTEM_NOTIFICATION(-1);

    private final int code;

    ADTypeEnum(int code) {
        this.code = code;
    }

    /**
     * The kind of a msgType code, or null for an unknown code.
     */
    public static ADTypeEnum getEnumType(int msgType) {
        for (ADTypeEnum type : values()) {
            // The code > 0 test skips TYPE_SYSTEM_NOTIFICATION, so msgType -1 also gives null.
            if (type.code > 0 && type.code == msgType) {
                return type;
            }
        }
        return null;
    }
}
