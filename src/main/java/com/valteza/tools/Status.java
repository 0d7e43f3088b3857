/*
 * Maps student status codes to constants with a numeric index and to Chinese display labels.
 * getTypeNameByType first turns a code string into a constant through the private lookup and then
 * switches on it, so a null or unrecognised code gives "未知". getName(int) scans the constants for
 * a matching index and returns its stored name, or null if none matches.
 */
package com.valteza.tools;

public enum Status {

    RECRUIT("RECRUIT", 1), ACTIVE("ACTIVE", 2), SUSPEND("SUSPEND", 3), DROPOUT("DROPOUT", 4), NONDEGREE_DROPOUT("NONDEGREE_DROPOUT", 5), AUTO_DROPOUT("AUTO_DROPOUT", 6), GRADUATED("GRADUATED", 7), UNKNOWN("UNKNOWN", 8);

    // 成员变量
    private String name;
    private int index;

    // 构造方法
    private Status(String name, int index) {
        this.name = name;
        this.index = index;
    }

    // 普通方法
    private static Status getStatus(String name) {
        // Matching is exact and case-sensitive against fixed literals, not the name field;
        // "active" or null both give UNKNOWN.
        if ("RECRUIT".equals(name)) {
            return RECRUIT;
        } else if ("ACTIVE".equals(name)) {
            return ACTIVE;
        } else if ("SUSPEND".equals(name)) {
            return SUSPEND;
        } else if ("DROPOUT".equals(name)) {
            return DROPOUT;
        } else if ("NONDEGREE_DROPOUT".equals(name)) {
            return NONDEGREE_DROPOUT;
        } else if ("AUTO_DROPOUT".equals(name)) {
            return AUTO_DROPOUT;
        } else if ("GRADUATED".equals(name)) {
            return GRADUATED;
        }
        return UNKNOWN;
    }

    /**
     * 根据状态类型返回对应的中文名称
     */
    public static String getTypeNameByType(String type) {
        // For example "SUSPEND" becomes SUSPEND and returns "休学".
        Status typeVar = Status.getStatus(type);
        switch (typeVar) {
            case RECRUIT: {
                // 录取
                return "录取";
            }
            case ACTIVE: {
                // 在籍
                return "在籍";
            }
            case SUSPEND: {
                // 休学
                return "休学";
            }
            case DROPOUT: {
                // 退学
                return "退学";
            }
            case NONDEGREE_DROPOUT: {
                // 非学历不在籍
                return "非学历不在籍";
            }
            case AUTO_DROPOUT: {
                // 自动退学
                return "自动退学";
            }
            case GRADUATED: {
                // 毕业
                return "毕业";
            }
            case UNKNOWN: {
                return "未知";
            }
            default:
                return "default未知";
        }
    }

    /**
     * Linear scan over all constants; for example 4 gives "DROPOUT", while 0 or 9 give null.
     */
    public static String getName(int index) {
        for (Status c : Status.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return null;
    }

    // get set 方法
    public String getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so this change is seen everywhere, and
     * getName(int) then returns the new value while the string lookup keeps matching the original
     * literals.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
