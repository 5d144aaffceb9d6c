package com.renlalio.trident.app.frameworks.stateflowcontroller;

import java.util.HashMap;

/**
 * One activity of a flow definition: its name, its timeout (0 for none) and the activity each
 * event name leads to.
 */
public class ActivityFlowDefinition {
    private final String mName;
    private final long mTimeout;
    private final HashMap<String, String> mFlows;

    public ActivityFlowDefinition(String name, long timeout, HashMap<String, String> flows) {
        mName = name;
        mTimeout = timeout;
        mFlows = flows;
    }

    public String getName() {return mName;}

    public long getTimeout() {return mTimeout;}

    /**
     * @return the activity the event leads to, or null when this activity does not handle it.
     */
    public String getTargetActivity(String eventName) {
        return mFlows.get(eventName);
    }
}
