// Stand-in for the Facebook SDK (com.facebook), which is not rebuilt here: Facebook sign-in and
// sharing are a platform service.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
