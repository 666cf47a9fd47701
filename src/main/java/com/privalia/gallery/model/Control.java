/*
 * Immutable pair of an icon resource id and a display name, read through the two getters.
 */
package com.privalia.gallery.model;

/**
 * An editor control: its icon drawable id and its name.
 */
public class Control {

    private int id;
    private String name;

    public Control(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
