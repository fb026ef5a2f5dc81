/*
 * Holds the checkbox's caption, fixed at construction; FormField.fromJson fills the remaining
 * fields.
 */
package com.app.core.model;

/**
 * A checkbox form field with the text shown beside the box.
 */
public class TextField extends FormField {
    public final String text;

    public TextField(String text) {
        this.text = text;
    }
}
