// Stands in for the CARTO Mobile SDK (com.carto.core.Variant): a metadata value, a string or a number.
package com.carto.core;

public class Variant {
    private final Object value;

    public Variant(String value) {
        this.value = value;
    }

    public Variant(long value) {
        this.value = value;
    }

    public String getString() {
        return String.valueOf(value);
    }

    public long getLong() {
        return value instanceof Long ? (Long) value : Long.parseLong((String) value);
    }
}
