/*
 * Immutable value for one crop ratio entry. left and right hold the ratio's two numbers, so a 16:9
 * choice would carry left 16 and right 9.
 */
package com.privalia.gallery.model;

/**
 * A crop ratio choice: its icon drawable id, its label and the ratio's width (left) and height
 * (right).
 */
public class Crop {

    private int image;
    private String text;
    private int left;
    private int right;

    public Crop(int image, String text, int left, int right) {
        this.image = image;
        this.text = text;
        this.left = left;
        this.right = right;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
