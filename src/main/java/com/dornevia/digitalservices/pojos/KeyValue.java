/*
 * An immutable name and id pair; KeyValueAdapter shows the name and hands back both when the row
 * is tapped. The constructor takes the name first.
 */
package com.dornevia.digitalservices.pojos;

public class KeyValue {

    private final String name;
    private final String id;

    public KeyValue(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
