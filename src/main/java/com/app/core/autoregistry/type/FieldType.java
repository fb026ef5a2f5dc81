/*
 * FormField.fromJson maps type strings to constants by name, so renaming a constant breaks parsing
 * of that type.
 */
package com.app.core.autoregistry.type;

/**
 * Kinds of registration form field. The registration dialog builds its inputs by ordinal, so the
 * order is fixed: text field, birthdate, spinner, then password and checkbox.
 */
public enum FieldType {
    PERSONAL_DATA,
    BIRTHDATE,
    SPINNER,
    PASSWORD,
    CHECKBOX
}
