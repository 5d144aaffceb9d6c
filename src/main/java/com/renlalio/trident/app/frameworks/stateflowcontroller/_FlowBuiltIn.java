package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * The built-in transition targets _FlowContinue, _FlowRestart and _FlowEnd; ActivityFlowController
 * acts on the name itself, so the activity does nothing.
 */
public class _FlowBuiltIn extends StateActivity {
    public _FlowBuiltIn(ActivityFlowDefinition definition) {
        super(definition);
    }

    @Override
    public boolean begin(ActivityFlowController controller, long timeout) {return true;}

    @Override
    public void end(ActivityFlowController controller) {}

    @Override
    public boolean handle(ActivityFlowController controller, FlowEvent event) {return false;}
}
