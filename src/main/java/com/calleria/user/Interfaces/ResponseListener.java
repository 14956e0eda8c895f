/*
 * Receives server JSON: onSuccess for replies, onFailure for error bodies.
 */
package com.calleria.user.Interfaces;

import org.json.JSONObject;

public interface ResponseListener {
    void onSuccess(JSONObject jsonObject);

    void onFailure(JSONObject jsonObject);
}
