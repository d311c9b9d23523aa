/*
 * Stand-in for the VK SDK's VKError: just a message.
 */
package com.vk.sdk.api;

public class VKError {

    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError{errorMessage='" + errorMessage + "'}";
    }
}
