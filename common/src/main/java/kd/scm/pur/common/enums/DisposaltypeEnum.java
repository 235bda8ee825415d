/*
 * Claim disposal types, stored as the codes 1, 2 and 3.
 */
package kd.scm.pur.common.enums;

/**
 * 索赔处理方式
 */
public enum DisposaltypeEnum {
    Disposaltype1("1"), Disposaltype2("2"), Disposaltype3("3");

    private final String val;

    DisposaltypeEnum(String val) {
        this.val = val;
    }

    /**
     * Returns null for an unknown code or for null input, since equals with a null argument is
     * false.
     */
    public static DisposaltypeEnum fromVal(String val) {
        for (DisposaltypeEnum type : values()) {
            if (type.val.equals(val)) {
                return type;
            }
        }
        return null;
    }
}
