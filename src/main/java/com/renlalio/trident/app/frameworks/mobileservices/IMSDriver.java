/*
 * Declares what a device driver offers: a flow controller for a device reached either as a
 * Bluetooth device or by a UID string, the flow definition loaded for a named application, and a
 * hook for app events.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;

/**
 * A device driver: it builds the state machine that runs a connected device.
 */
public interface IMSDriver {
  /**
   * Both overloads take the same definition and MSDevice handle and differ only in how the device
   * is identified.
   */
  ActivityFlowController createStateMachine(BluetoothDevice device, StateMachineDefinition stateMachineDefinition, MSDevice msDevice, Object exceptionLog);

  ActivityFlowController createStateMachine(String deviceUID, StateMachineDefinition stateMachineDefinition, MSDevice msDevice, Object exceptionLog);

  StateMachineDefinition getStateMachineDefinition(Context context, String applicationName);

  boolean handleAppEvent(MSEvent appEvent);
}
