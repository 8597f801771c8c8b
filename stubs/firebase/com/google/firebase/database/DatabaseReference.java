// Stand-in for Firebase (com.google.firebase): only the members this app calls, because the old
// artifacts it needs are not served by the registries here. No network; nothing leaves the process.
package com.google.firebase.database;

import java.util.UUID;

public class DatabaseReference {

    private final String path;
    private Object value;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** A new child with a random key under this path. */
    public DatabaseReference push() {
        String key = UUID.randomUUID().toString();
        return new DatabaseReference(path.isEmpty() ? key : path + "/" + key);
    }

    /** Keeps the value in this reference only; nothing is sent or shared. */
    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }
}
