/*
 * Callback that receives a Timer's parameter object when the timer fires.
 */
package com.renlalio.trident.app.frameworks.core;

public interface ITimedClient {
    void OnTimeout(Object paramObject);
}
