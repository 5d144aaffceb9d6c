/*
 * Public holder for one alarm notification's ID, notify type, glucose reading and life count.
 */
package com.renlalio.trident.app.frameworks.alarms;

public class NotifiedAlert {
    
    
    public   int alarmId;
    public   int notifyType;
    public   double glucoseReading;
    public   int lifeCount;  
        
    static {
        System.loadLibrary("scp");
    }
}
