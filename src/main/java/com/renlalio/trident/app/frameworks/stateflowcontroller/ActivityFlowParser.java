package com.renlalio.trident.app.frameworks.stateflowcontroller;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parser class for reading the statemachine definition file
 */
public class ActivityFlowParser {

    private static final String logger = "ActivityFlowParser";
    private HashMap<String, ActivityFlowDefinition> mActivities;
    private HashMap<String, Class<?>> mStates;
    private HashMap<String, Class<?>> mEvents;

    /**
     * Parses the "activities" section of the state machine definition.
     * @param definition Statemachine definition
     * @return True, on success. Otherwise false.
     */
    private boolean readActivities(JSONObject definition) {
        // A missing "activities" array fails the whole parse.
        JSONArray jsonStates = (JSONArray)definition.get("activities");
        if(jsonStates == null) {
            return false;
        }
        Iterator itStates = jsonStates.iterator();
        while(itStates.hasNext()) {
            JSONObject jsonState = (JSONObject) itStates.next();

            //Get the activity name.
            String stateName = (String) jsonState.get("activity");
            // The name must be a registered state class simple name or one of the built-in
            // sentinel activities.
            if((stateName == null) || (mStates.get(stateName) == null)){
                String msg = "No such state activity defined - " + stateName;
                return false;
            }
            //get the timeout value. If not defined then set as infinite timeout
            Object valueObj = jsonState.get("timeout");
            long timeout = 0;
            if (valueObj != null) {
                // The cast needs an integral JSON number. A fractional value does not parse to a
                // Long, so the cast throws.
                timeout = (Long) valueObj;
            }
            //Get the event flow section of the activity
            JSONArray jsonFlows = (JSONArray)jsonState.get("eventFlows");
            // Every activity needs an "eventFlows" array; an empty one yields an activity with no
            // transitions.
            if (jsonFlows == null){
                return false;
            }
            //Read the events. If error, fail. Otherwise create definition object
            HashMap<String,String> flows = readEvents(stateName, jsonFlows);
            if (flows == null) return false;

            //Associate events with activity
            ActivityFlowDefinition definitions = new ActivityFlowDefinition(stateName,timeout,flows);
            // A repeated activity name replaces the earlier definition.
            mActivities.put(stateName,definitions);
        }
        String msg = mActivities.size() + " activity definitions loaded";

        return true;
    }

    /**
     * Parses the events section of the statemachine definition
     * @param stateName Activity name
     * @param jsonFlows Event flows
     * @return Map of event names to target activities on success. Otherwise null
     */
    private HashMap<String, String> readEvents(String stateName, JSONArray jsonFlows) {
        HashMap<String, String> flows = new HashMap<>();
        //Get the event map objects
        Iterator it = jsonFlows.iterator();
        while(it.hasNext()) {
            JSONObject eventMap = (JSONObject)it.next();
            //Get the event and target states
            Object[] tmpEvent = eventMap.keySet().toArray();
            if(tmpEvent.length < 1) {
                //Event name not available
                return null;
            }
            String eventName = tmpEvent[0].toString();

            if (eventName == null) {
                String msg = "No event name specified for state - " + stateName;
                return null;
            }
            if(mEvents.containsKey(eventName) == false) {
                String msg = "Event '" + eventName + "' not defined for activity - " + stateName;
                return null;
            }
            String targetName = (String)eventMap.get(eventName);
            if(targetName == null) {
                String msg = "No Target activity defined for event - " + eventName;
                return null;
            }
            // Sentinel names pass here because they are registered in the state map before
            // parsing.
            if(mStates.containsKey(targetName) == false) {
                String msg = "Invalid target activity '" + targetName + "' defined for event - " + eventName;
                return null;
            }
            //associate state with its target
            flows.put(eventName, targetName);
        }
        return flows;
    }

    /**
     * Returns the activities configured in the state machine definition.
     * @return List of activities
     */
    public HashMap<String, ActivityFlowDefinition> getActivities() {
        return mActivities;
    }

    /**
     * Parse the statemachine definition
     * @param json Statemachine definition in json format
     * @param stateMap Map containing pointers to classes based on their type. Used to verify the
     *                activities configured in the definition.
     * @param eventMap Map containing pointers to classes based on their type. Used to verify the
     *                 events configured in the definition.
     * @return True, on success. otherwise false
     */
    public boolean parse(JSONObject json, HashMap<String, Class<?>> stateMap, HashMap<String, Class<?>> eventMap) {
        // Both maps are held by reference, so they are the caller's own maps.
        mStates = stateMap;
        mEvents = eventMap;
        mActivities = new HashMap<>();
        return readActivities(json);
    }
}
