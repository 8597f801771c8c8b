package com.dravivio.horizonqms.qmsmobile.models;

/**
 * Immutable key/value pair. toString() returns the value, so an ArrayAdapter shows it as the
 * item's text.
 */
public class KeyValuePair {

    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
