/*
 * Reports a security failure as a flow event with one integer error code fixed at construction.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public class MSLibre3SecurityErrorEvent extends MSLibre3Event {
    private int errorCode;
    public MSLibre3SecurityErrorEvent(final int errorCode){
        super();
        this.errorCode = errorCode;
    }

    public int getErrorCode(){
        return errorCode;
    }

    /**
     * Appends the code after the base text, e.g. error 5 gives " {code=5}".
     */
    @Override
    public String toString() {
        return  super.toString()
                +" {" +
                "code=" + errorCode +
                '}';
    }
}
