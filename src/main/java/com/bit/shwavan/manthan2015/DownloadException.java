package com.bit.shwavan.manthan2015;

/**
 * Thrown when the event API answers with anything but HTTP 200.
 */
public class DownloadException extends Exception {
    /**
     * A checked exception, so every caller of a download must catch or declare it.
     */
    public DownloadException(String message) {
        super(message);
    }
}
