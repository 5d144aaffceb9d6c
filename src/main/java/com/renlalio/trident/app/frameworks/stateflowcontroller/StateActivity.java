package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * An activity (state) of a flow. StateMachineDefinition creates each one by reflection through
 * its constructor taking the activity's definition.
 */
public abstract class StateActivity {
    protected final ActivityFlowDefinition mDefinition;

    public StateActivity(ActivityFlowDefinition definition) {
        mDefinition = definition;
    }

    public ActivityFlowDefinition getDefinition() {return mDefinition;}

    /**
     * Starts the activity.
     * @param timeout the definition's timeout, 0 for none.
     * @return True on success, otherwise false
     */
    public abstract boolean begin(ActivityFlowController controller, long timeout);

    public abstract void end(ActivityFlowController controller);

    /**
     * @return True when the activity handled the event.
     */
    public abstract boolean handle(ActivityFlowController controller, FlowEvent event);
}
