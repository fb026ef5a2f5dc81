/*
 * Plain enum with two constants and no data; callers compare against the constants directly.
 */
package com.app.core.autoregistry.type;

/**
 * STANDARD registration asks for a password; AUTO registration (register mode 1) does not.
 */
public enum RegistrationType {
    STANDARD,
    AUTO
}
