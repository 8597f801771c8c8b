/*
 * Callback pair that HttpAsyncTask uses to report failures and results.
 */
package com.dravivio.horizonqms.qmsmobile.network;

import java.util.EventListener;

public interface IAsyncTaskCallbackListener extends EventListener {

    void onError(Throwable t);

    void onFinish(Object object);

}
