package com.renlalio.trident.app.frameworks.stateflowcontroller;

import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;

/**
 * Statemachine flow controller class
 */
public class ActivityFlowController {
    private static final String logger = "StateFlowController";
    private StateActivity           mCurrentActivity = null;
    private StateActivity           mErrorActivity = null;
    private StateActivity           mUnhandledActivity = null;
    private ActivityFlowDefinition  mCurrentDefinition = null;
    private ActivityFlowDefinition  mErrorDefinition = null;
    private ActivityFlowDefinition  mUnhandledDefinition = null;
    private Object                  mDeviceContext;
    private StateMachineDefinition  mFlowDefinition;
    private FlowControllerState     mCurrentState = FlowControllerState.STATE_NOT_STARTED;
    private String                  mDefinitionFile;

    /**
     * Transition targets with these names are handled by the controller itself and never switch
     * activity. They must match the keys StateMachineDefinition registers for the built-in
     * activities.
     */
    private static final String     FLOW_END = "_FlowEnd";
    private static final String     FLOW_RESTART = "_FlowRestart";
    private static final String     FLOW_CONTINUE = "_FlowContinue";
    private static final double     VERSION = 1.0;

    /**
     * Constructor.
     * @param definition Statemachine definition object.
     */
    public ActivityFlowController(StateMachineDefinition definition) {
        mFlowDefinition = definition;
    }

    /**
     * Switches current activity in the statemachine
     * @param activityName Target state to switch to
     * @return True on success, otherwise false
     */
    private boolean setActivity(String activityName, boolean isInitialSetupFlow) {
        // With no current activity (first start, or after suspend) the switch is treated as
        // initial, so end() is never called on a null activity.
        synchronized (this) {
            if(mCurrentActivity == null) {
                isInitialSetupFlow = true ;
            }
            //Valid state?
            StateActivity targetActivity = mFlowDefinition.getActivity(activityName);
            // A failed lookup returns before anything changes, so the current activity stays
            // current and is not ended.
            if(targetActivity == null) {
                String errMsg = "Flow activity '" + activityName + "' not found";
                return false;
            }

            ActivityFlowDefinition targetDefinition = mFlowDefinition.getActivityDefinition(activityName);
            if (targetDefinition== null) {
                String errMsg = "Definition not found for activity '" + activityName + "'";
                return false;
            }

            //Terminate current state
            if(!isInitialSetupFlow) {
            // The old activity is ended before the new one is assigned and begun.
            mCurrentActivity.end(this);
            }

            //switch to new state
            mCurrentActivity = targetActivity;
            mCurrentDefinition = targetDefinition;
            //Begin new current state
            if(!mCurrentActivity.begin(this, targetDefinition.getTimeout())) {
                String errMsg = "Error while starting activity '" + activityName + "'";
                return false;
            }

            return true;
        }
    }


    /**
     * Getter for device context. Derived objects of the state flow controller can expose the
     * device context as the type corresponding to the device manager and avoid any typecasts.
     * @return Device context object
     */
    public Object getDeviceContext() {return mDeviceContext;}

    /**
     * Gets the current state
     * @return Current flow controller state
     */
    public FlowControllerState getState() {return mCurrentState;}

    /**
     * Handles a FlowEvent and routes into the current active activity of the statemachine
     * @param event Flow event
     */
    public void handleEvent(FlowEvent event) {
        // Dispatch order is error handler, then current activity, then unhandled handler. The
        // first that returns true stops dispatch. Events are dropped while no activity is current:
        // not started, stopped or suspended.
        synchronized (this) {
            if(mCurrentActivity == null) return;

            //First check if it is an error
            if(mErrorActivity != null) {
                if (mErrorActivity.handle(this, event)) {
                    String message = "Event - " + event.getName() + " error";
                    return;
                }
            }

            //Handle the event in the current state
            if(mCurrentActivity.handle(this, event)) {
                return;
            }
            //see if unhandled event handler handled this
            if(mUnhandledActivity!= null) {
                // The result is ignored, so an event the unhandled handler declines is silently
                // dropped.
                mUnhandledActivity.handle(this,event);
            }
            return;
        }
    }

    /**
     * Checks if the unhandled events handler contains handling for the given event. If yes, then
     * takes the corresponding action for the event
     * @param event Flow event object
     * @return True, if the event was handled, otherwise false
     */
    public boolean handleUnhandledEvent(FlowEvent event) {
        synchronized (this) {
            if(mUnhandledActivity == null) return false;
            // Looks up by event.getName(), whereas switchOnEvent keys on the event's class simple
            // name.
            String trans = mUnhandledDefinition.getTargetActivity(event.getName());
            if(trans == null) return false;

            String message = "UnHandled - " + event.getName() + " " + trans;
            // _FlowContinue consumes the event with no change. _FlowRestart calls begin() again on
            // the current activity with its own timeout, without end(). _FlowEnd stops the
            // controller.
            if(trans.equals(FLOW_CONTINUE)) {return true;}

            //Event switch to self. so begin the current activity again.
            if(trans.equals(FLOW_RESTART)) {
                return mCurrentActivity.begin(this, mCurrentDefinition.getTimeout());
            }

            //end the flow
            if(trans.equals(FLOW_END)) {
                return stop();
            }
            //switch to the target activity
            return setActivity(trans, false);
        }
    }

    /**
     * Sets the device context
     * @param context Device context
     */
    public void setDeviceContext(Object context) {
        mDeviceContext = context;
    }

    /**
     * Begins the statemachine at the specified initial activity.
     * @param activityName Initial activity
     * @return True, on success. Otherwise false.
     */
    public boolean start(String activityName) {
        // Error and unhandled handlers are resolved first. Any missing object or definition fails
        // while the state is still unchanged. A null activityName falls back to the definition's
        // initial activity.
        synchronized (this) {
            if(mFlowDefinition == null) return false;
            //Get error activity from definition
            String errActivity = mFlowDefinition.getErrorHandlerActivityName();
            String unhandledActivity = mFlowDefinition.getUnhandledEventHandlerName();
            //Fall back to the initial activity of the definition
            if(activityName == null) {
                activityName = mFlowDefinition.getInitialActivityName();
            }
            if (errActivity != null) {
                mErrorActivity = mFlowDefinition.getActivity(errActivity);
                if(mErrorActivity == null) {
                    String msg = "Error handler activity '" + errActivity + "' not defined";
                    return false;
                }
                mErrorDefinition = mFlowDefinition.getActivityDefinition(errActivity);
                if(mErrorDefinition == null) {
                    String msg = "No definitions found for error activity '" + errActivity + "'";
                    return false;
                }
            }

            if(unhandledActivity != null) {
                mUnhandledActivity = mFlowDefinition.getActivity(unhandledActivity);
                if(mUnhandledActivity == null) {
                    String msg = "Unhandled events handler activity '" + unhandledActivity + "' not defined";
                    return false;
                }
                mUnhandledDefinition = mFlowDefinition.getActivityDefinition(unhandledActivity);
                if(mUnhandledDefinition == null) {
                    String msg = "No definitions found for unhandled events activity '" + unhandledActivity + "'";
                    return false;
                }
            }
            //Begin the flow
            mCurrentState = FlowControllerState.STATE_RUNNING;
            // Passing true skips end() even if an activity is still current from an earlier start.
            boolean value = setActivity(activityName, true);
            if(value == false){
                if (mCurrentActivity != null) {
                    mCurrentActivity.end(this);
                }
                mCurrentActivity = null;
                mCurrentDefinition = null;
                mCurrentState = FlowControllerState.STATE_STOPPED;
            }
            return value;
        }
    }

    /**
     * Stops the statemachine
     * @return True on success, otherwise false
     */
    public boolean stop() {
        synchronized (this) {
            String msg = mDefinitionFile + ": Stopping";
            // A second stop returns false. A controller that was never started is NOT_STARTED, so
            // stop succeeds and only changes the state.
            if (mCurrentState == FlowControllerState.STATE_STOPPED) return false;
            if (mCurrentActivity != null) {
                mCurrentActivity.end(this);
            }
            mCurrentActivity = null;
            mCurrentDefinition = null;
            // The error activity and its definition are kept. With the unhandled activity cleared,
            // handleUnhandledEvent returns false until the next start.
            mUnhandledActivity = null;
            mCurrentState = FlowControllerState.STATE_STOPPED;
            //Clean up the statemachine and objects in current state
            msg = mDefinitionFile + ": Controller stopped";
            return true;
        }
    }

    /**
     * Suspends the current activity in the statemachine.
     */
    public void suspend() {
        synchronized (this) {
            // end() is not called and the state is unchanged. Events are ignored until setActivity
            // runs, which then treats itself as initial.
            mCurrentActivity = null;
        }
    }

    /**
     * Handles error events in the statemachine and performs switchover to corresponding activity
     * @param event Error event object
     * @return True, on success. Otherwise false
     */
    public boolean switchOnError(FlowEvent event) {

        // Takes no lock of its own. Like handleUnhandledEvent, it keys the transition on
        // event.getName().
        if (mErrorActivity == null) return false;
        String SwitchActivity = mErrorDefinition.getTargetActivity(event.getName());
        if(SwitchActivity == null) return false;

        String message = "OnError - " + event.getName() + " " + SwitchActivity;
        if(SwitchActivity.equals(FLOW_CONTINUE)) {return true;}

        //Event switch to self. so begin the current activity again.
        if(SwitchActivity.equals(FLOW_RESTART)) {
            return mCurrentActivity.begin(this, mCurrentDefinition.getTimeout());
        }

        //end the flow
        if(SwitchActivity.equals(FLOW_END)) {
            return stop();
        }

        return setActivity(SwitchActivity, false);
    }

    /**
     * Handles user events and performs switchover to corresponding activity
     * @param event Flow event object
     * @return True, on success. Otherwise false
     */
    public boolean switchOnEvent(FlowEvent event) {
        synchronized (this) {
            if (mCurrentActivity == null) return false;
            // Transitions are keyed by the event class simple name, the same key
            // StateMachineDefinition uses for its event map. getName() only feeds the message.
            String SwitchActivity = mCurrentDefinition.getTargetActivity(event.getClass().getSimpleName());
            if (SwitchActivity == null) {
                String msg = "SWITCH - Event '" + event.getName() + "' is not handled by activity '" + mCurrentDefinition.getName() + "'";
                return false;
            }

            if (SwitchActivity.equals(FLOW_CONTINUE)) {return true;}

            //Event switch to self. so begin the current activity again.
            if (SwitchActivity.equals(FLOW_RESTART)) {
                return mCurrentActivity.begin(this, mCurrentDefinition.getTimeout());
            }

            //end the flow
            if (SwitchActivity.equals(FLOW_END)) {
                return stop();
            }
            return setActivity(SwitchActivity, false);
        }
    }

    /**
     * Returns false for every event.
     */
    public boolean handleAppEvent(MSEvent event, Object obj) {
        return false;
    }
}
