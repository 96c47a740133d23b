/*
 * Defines three fixed constants, POSITIVE, NEUTRAL and NEGATIVE, carrying no other data.
 */
package com;

public enum ButtonType {

    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
