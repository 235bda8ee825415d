/*
 * Maps each bill status to the one-letter code stored on bills, read back through getVal.
 */
package kd.scm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    SAVE("A"), AUDIT("C"), CANCELED("D");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
