/*
 * Keeps a static map from request id to the executor running that request's job. When an Otto bus
 * delivers a String event to a registered instance, interruptThread calls shutdownNow on the
 * matching executor; unknown ids are ignored.
 */
package fr.daldafen.hektor.service;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ThreadPoolsManager {
    private static Map<String,ExecutorService> pools= new HashMap<String, ExecutorService>();

    public static void addThreadPool (String requestId, ExecutorService threadPool) {
        pools.put(requestId, threadPool);
    }

    @Subscribe
    public void interruptThread(String requestId) {
        ExecutorService currentPool = pools.get(requestId);
        if (null != currentPool) {
            currentPool.shutdownNow();
        }

    }

}
