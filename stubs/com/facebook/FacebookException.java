// Stand-in for Facebook: the error handed to a FacebookCallback when a Facebook flow fails.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
