package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * Built-in transition target; ActivityFlowController acts on the name itself, so the activity
 * does nothing.
 */
public class _FlowRestart extends StateActivity {
    public _FlowRestart(ActivityFlowDefinition definition) {
        super(definition);
    }

    @Override
    public boolean begin(ActivityFlowController controller, long timeout) {return true;}

    @Override
    public void end(ActivityFlowController controller) {}

    @Override
    public boolean handle(ActivityFlowController controller, FlowEvent event) {return false;}
}
