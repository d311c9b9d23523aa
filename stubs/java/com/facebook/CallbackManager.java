/*
 * Stand-in for the Facebook SDK's CallbackManager: an empty handle made by Factory.create(); the
 * stand-in share dialog reports no results through it.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
