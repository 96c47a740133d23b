/*
 * A final IOException subtype that carries only a message string.
 */
package com;

import java.io.IOException;

public final class  MediaIoException extends IOException {
    public MediaIoException(String message) {
        super(message);
    }
}
