package com.renlalio.trident.app.frameworks.stateflowcontroller;

/**
 * State of an ActivityFlowController: not started until start(), running, stopped by stop().
 */
public enum FlowControllerState {
    STATE_NOT_STARTED,
    STATE_RUNNING,
    STATE_STOPPED
}
