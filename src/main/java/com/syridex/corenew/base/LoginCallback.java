/*
 * Callback interface that MainApplication.login runs after user info loads.
 */
package com.syridex.corenew.base;

public interface LoginCallback {
    void onComplete();
}
