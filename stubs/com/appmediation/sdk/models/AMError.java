// Stand-in for the ad SDK's error (no ad network here).
package com.appmediation.sdk.models;

public class AMError {

    private final String message;

    public AMError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
