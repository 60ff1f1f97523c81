/*
 * Enum for the colour of a cell or pencil mark; its byte code is its ordinal.
 */
package com.soltevik.game;

/**
 * Colour of a cell or of a pencil mark. NOCOLOR is ordinal 0; the code is the ordinal.
 */
public enum Color2 {
    NOCOLOR,
    COLOR1,
    COLOR2,
    COLOR3,
    COLOR4,
    COLOR5;

    public byte getCode() {
        return (byte) ordinal();
    }

    public static Color2 fromCode(byte code) {
        // Zero, negative and too-large codes all give NOCOLOR; so does 6.
        return code > 0 && code < values().length ? values()[code] : NOCOLOR;
    }
}
