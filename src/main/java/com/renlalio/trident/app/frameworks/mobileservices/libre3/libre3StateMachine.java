/*
 * Runs the state machine for one sensor connection on top of ActivityFlowController, with
 * stopping, event handling, the serial number and the starting life count all native. Construction
 * happens in two stages. The public constructor passes its four arguments to $scp$B8ba07916. The
 * array it returns goes to the private constructor, which gives element 2 to the superclass as the
 * StateMachineDefinition and then passes the whole array to $scp$E8ba07916.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.frameworks.eventbus.RxEventBus;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;

import scp.Loader;

public class libre3StateMachine extends ActivityFlowController {
    private MSDevice msDevice;
    private ILibre3Sensor sensor;
    private AlarmManager alarmManager;
    private RxEventBus eventBus;
    private CGMSensor context;

    @Override
    public native boolean stop();

    @Override
    public native void handleEvent(FlowEvent flowEvent);
    public native String getSerialNumber();
    @Override
    public native boolean handleAppEvent(MSEvent eventObj, Object extra);

    private static native Object[] $scp$B8ba07916(StateMachineDefinition stateMachineDefinition, String deviceUniqueIdentifier, MSDevice msDevice, Object extra);
    public native int getStartingLifeCount();
    /**
     * Delegating through this(...) lets the native step run before super, because Java allows no
     * statement before the superclass constructor call but does allow an argument expression.
     */
    public libre3StateMachine(StateMachineDefinition stateMachineDefinition, String deviceUniqueIdentifier, MSDevice msDevice, Object extra) {
        this($scp$B8ba07916(stateMachineDefinition, deviceUniqueIdentifier, msDevice, extra));
    }

    // Runs the native preparation once and passes its state on
    private libre3StateMachine(Object[] stateVars) {
        // Element 2 must be a StateMachineDefinition or the cast throws ClassCastException, and an
        // array shorter than three throws ArrayIndexOutOfBoundsException.
        super((StateMachineDefinition) stateVars[2]);
        $scp$E8ba07916(this, stateVars);
    }

    private static native void $scp$E8ba07916(Object obj, Object stateVars);
    static {
        // Unlike the other classes here, this static block loads the library and calls Loader.l,
        // but does not call a $scp$COI method.
        System.loadLibrary("scp");
        Loader.l(-231221341);
    }}
