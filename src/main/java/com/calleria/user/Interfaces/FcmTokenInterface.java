/*
 * Two callbacks a token lookup reports to: token present, or empty.
 */
package com.calleria.user.Interfaces;

public interface FcmTokenInterface {
    void onHasToken(String token);

    void onEmptyToken(String token);
}
