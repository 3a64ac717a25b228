// Stand-in for QooApp's general callback (JSON text answers).
package com.qooapp.opensdk.common;

public interface QooAppCallback {
    void onSuccess(String response);

    void onError(String error);
}
