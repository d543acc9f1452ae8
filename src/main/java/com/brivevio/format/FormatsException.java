package com.brivevio.format;

public class FormatsException extends java.lang.Exception {

    /**
     * Creates a new instance of <code>FormatsException</code> without
     * detail message.
     */
    public FormatsException() {
    }

    /**
     * Constructs an instance of <code>FormatsException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public FormatsException(final String msg) {
        super(msg);
    }
}
