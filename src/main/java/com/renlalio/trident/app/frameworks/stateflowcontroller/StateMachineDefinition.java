package com.renlalio.trident.app.frameworks.stateflowcontroller;

import android.content.Context;

import org.json.simple.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Statemachine definition class
 */
public class StateMachineDefinition {
    /**
     * Compared against "flowControllerVersion". A mismatch only builds a message and parsing
     * continues.
     */
    private static final double         VERSION = 1.0;
    private HashMap<String, ActivityFlowDefinition>   mActivityDefinitions;
    private HashMap<String, StateActivity>      mActivityObjects;
    private final HashMap<String, Class<?>>           mStateMap;      //State map
    private final HashMap<String, Class<?>>           mEventMap;      //Event map
    private String                              mInitialActivity = null;
    private String                              mErrorHandler = null;
    private String                              mUnhandledEventsHandler = null;
    private final Context mAppContext;

    private static final String             TAG = "com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition";
    private static final String             FLOW_END = "_FlowEnd";
    private static final String             FLOW_RESTART = "_FlowRestart";
    private static final String             FLOW_CONTINUE = "_FlowContinue";

    /**
     * Constructor
     * @param context App context
     */
    public StateMachineDefinition(Context context) {
        mAppContext = context;

        mStateMap = new HashMap<>();

        mEventMap = new HashMap<>();
    }

    /**
     * Instantiates the activities using reflection.
     * @return True, on success. Otherwise false.
     */
    private boolean createActivities() {
        // Rebuilt on every load. Objects exist only for names listed under "activities", so
        // getActivity returns null for a name that appears only as a transition target.
        mActivityObjects = new HashMap<>();
        //Create objects for the statemachine
        Object[] args = new Object[1];
        for (Map.Entry<String, ActivityFlowDefinition> activity : mActivityDefinitions.entrySet()) {
            String name = activity.getKey();
            //Find the class from the activity map
            Class<?> aClass = mStateMap.get(name);
            if (aClass == null) {
                String msg = "FATAL ERROR: Class " + name + " not found";
                return false;
            }

            //Find the constructor for the activity class
            Constructor ctor;
            try {
                // Every activity class needs a public constructor taking exactly an
                // ActivityFlowDefinition.
                ctor = aClass.getConstructor(ActivityFlowDefinition.class);
            } catch (NoSuchMethodException e) {
                String msg = "FATAL ERROR: Invalid class type " + name;
                return false;
            }

            //Instatiate the object here
            StateActivity obj;
            try {
                args[0] = activity.getValue();
                obj = (StateActivity) ctor.newInstance(args);
            } catch (InstantiationException e) {
                String msg = "FATAL ERROR - Instantiation exception for class " + name;
                return false;
            } catch (IllegalAccessException e) {
                String msg = "FATAL ERROR - Illegal access exception for class " + name;
                return false;
            } catch (InvocationTargetException e) {
                String msg = "FATAL ERROR - Invocation target exception for class " + name;
                return false;
            }
            //Add target to map
            mActivityObjects.put(name, obj);
        }

        return true;
    }

    /**
     * Maps the pre-defined events for the flow controller.
     * @param classList Classes of all pre-defined events
     */
    private void createEventsMap(List<Class<?>> classList) {
        // Classes not derived from FlowEvent are skipped, not rejected. Keys are simple names, so
        // two classes sharing a simple name leave only the later one.
        mEventMap.clear();

        //Create map, by including classes from the given class list.
        for (Class<?> aClass : classList) {
            if (isTypeOf(aClass, FlowEvent.class) == false) {
                String msg = "Event class '" + aClass.getSimpleName() + "' is not derived from FlowEvent class";
                continue;
            }
            mEventMap.put(aClass.getSimpleName(), aClass);
        }
    }

    /**
     * Maps the pre-defined states for the flow controller.
     * @param classList Classes representing the state activities.
     */
    private void createStateMap(List<Class<?>> classList) {
        // Clearing here also removes the sentinels. parseDefinition re-adds them, so it must run
        // after this.
        mStateMap.clear();

        for (Class<?> aClass : classList) {
            //Validate the base class
            if (isTypeOf(aClass, StateActivity.class) == false) {
                String msg = "State class '" + aClass.getSimpleName() + "' not derived from StateActivity class";
                continue;
            }
            mStateMap.put(aClass.getSimpleName(), aClass);
        }
    }

    /**
     * Utility that checks if a class is of a specific base type.
     * @param aClass Candidate
      * @param baseName base class type.
     * @return True if the given class is of the specified type.
     */
    private boolean isTypeOf(Class aClass, Class<?> baseName) {
        // Walks the superclass chain only; implemented interfaces are not checked. A class that
        // cannot be loaded by name counts as not matching.
        boolean isType = false;
        String className = aClass.getName();
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz.equals(baseName)) {
                isType = true;
            } else {
                Class<?> superClass = clazz.getSuperclass();
                if (superClass != null) {
                    isType = isTypeOf(superClass, baseName);
                }
            }
        } catch (ClassNotFoundException e) {
            String msg = "isTypeOf: " + e.getMessage();

        }

        return isType;
    }

    /**
     * Parses the json statemachine definition file.
     * @param definition Json object
     * @param controllerType Expected flow controller type. Definitions of any other type are rejected.
     * @return True, on success. False otherwise.
     */
    private boolean parseDefinition(JSONObject definition, String controllerType) {
        String version = null;
        String type = null;
        String initialActivity = null;
        String errorHandler = null;
        String unhandledEvent = null;
        String message;

        //Activities with predefined behavior are always available to the definition
        mStateMap.put(FLOW_RESTART, _FlowBuiltIn.class);
        mStateMap.put(FLOW_CONTINUE, _FlowBuiltIn.class);
        mStateMap.put(FLOW_END, _FlowBuiltIn.class);

        try {
            version = (String) definition.get("flowControllerVersion");
            type = (String) definition.get("controllerType");
            initialActivity = (String) definition.get("initialActivity");
            errorHandler = (String) definition.get("errorHandler");
            unhandledEvent = (String) definition.get("unhandledEvent");

            //Is the tollow definition valid?
            if ((version == null) || (type == null) || (initialActivity == null)) {return false;}

            // A non-numeric version throws and is caught below as a failure. Any numeric value is
            // accepted, since a mismatch only builds a message.
            double valDouble = Double.valueOf(version);
            if (valDouble != VERSION) {
                String msg = "Expected " + VERSION + ", found " + version;
            }

            // The type match ignores case.
            if (type.equalsIgnoreCase(controllerType) == false) {
                String msg = "Found '" + type + "', expected type '" + controllerType + "'";
                return false;
            }

            message = "FlowController version: " + version + ", type: " + type;
        } catch (Exception e) {
            message = "error: " + e.toString();

           return false;
        }

        //Parse activities that belong to the flow controller
        ActivityFlowParser parser = new ActivityFlowParser();
        if (!parser.parse(definition, mStateMap, mEventMap)) return false;
        mActivityDefinitions = parser.getActivities();

        //Validate initial activity
        if (mStateMap.containsKey(initialActivity) == false) {
            String msg = "Invalid initial activity - " + initialActivity;
            return false;
        }

        //If error handler is specified, check if its valid
        if(errorHandler != null) {
            if(mStateMap.containsKey(errorHandler) == false) {
                String msg = "Invalid error handler activity - " + errorHandler;
                return false;
            }
            // Handler names are assigned below, together with the initial activity, so a reload
            // without them leaves them null.
        }


        if(unhandledEvent != null) {
            if(mStateMap.containsKey(unhandledEvent) ==false) {
                String msg = "Invalid Unhandled events activity - " + unhandledEvent;
                return false;
            }
        }


        mErrorHandler = errorHandler;
        mUnhandledEventsHandler = unhandledEvent;
        mInitialActivity = initialActivity;
        return true;
    }

    /**
     * Returns a handle to the state activity objects.
     * @param name Activity name
     * @return Activity object corresponding to the given name.
     */
    public StateActivity getActivity(String name) {
        // Valid only after a load has reached createActivities; before that the map is null.
        return mActivityObjects.get(name);
    }

    /**
     * Returns the corresponding definitions based on the activity name
     * @param name Activity name
     * @return Definition for the activity
     */
    public ActivityFlowDefinition getActivityDefinition(String name) {
        return mActivityDefinitions.get(name);
    }

    /**
     * Returns the current error handler activity
     * @return Error handler activity name
     */
    public String getErrorHandlerActivityName() {return mErrorHandler;}

    /**
     * @return the activity associate to the "initialActivity" label from the json statemachine definition
     * file.
     */
    public String getInitialActivityName() {return mInitialActivity;}

    /**
     * Returns the Unhandled events handler activity
     * @return Unhandled events handler activity
     */
    public String getUnhandledEventHandlerName() {return mUnhandledEventsHandler;}

    /**
     * Loads the flow definition from a json file present in the assets folder.
     * @param fileName File containing the flow definitions in json format.
     * @param activityList List of pre-defined state activities.
     * @param eventList List of pre-defined events.
     * @param controllerType Name of the flow controller.
     * @return True, on success. Otherwise false.
     */
    public boolean loadFromAssets(String fileName, List<Class<?>> activityList, List<Class<?>> eventList, String controllerType) {
        synchronized (this) {
            String msg = "Load from file " + fileName;
            JSONParser parser = new JSONParser();
            JSONObject root;

            //Load the file and parse for syntax errors
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(mAppContext.getAssets().open(fileName)))) {
                root = (JSONObject) parser.parse(reader);
            } catch (ParseException e) {
                msg = "Error parsing flow definition file " + fileName;
                return false;
            } catch (IOException e) {
                msg = "Unable to open flow file " + fileName;
                msg = "Message " + e.getMessage();
                return false;
            }

            //Create Activity and event map
            createEventsMap(eventList);
            createStateMap(activityList);

            //Parse the json definition
            if (!parseDefinition(root, controllerType)) return false;

            //Create objects for the statemachine activities
            if (!createActivities()) return false;

            return true;
        }
    }

    /**
     * Loads the flow definition from json statemachine definition.
     * @param jsonDefinition Statemachine definition.
     * @param activityList List of pre-defined state activities.
     * @param eventList List of pre-defined events for the flow controller.
     * @param controllerType Name of the flow controller.
     * @return True, on success. Otherwise false.
     */
    public boolean loadFromDefinition(String jsonDefinition, List<Class<?>> activityList, List<Class<?>> eventList, String controllerType) {
        synchronized (this) {
            JSONParser parser = new JSONParser();
            JSONObject root;

            //parse the definition
            try {
                // Parsing from a string has no I/O failure path; only syntax errors return false.
                root = (JSONObject) parser.parse(jsonDefinition);
            } catch (ParseException e) {
                return false;
            }

            //Create Activity and event map
            createEventsMap(eventList);
            createStateMap(activityList);

            //Parse the json definition
            if (!parseDefinition(root, controllerType)) return false;

            //Create objects for the statemachine activities
            return createActivities();
        }
    }
}
