package com.lanrodex.arifzefen.event;

/**
 * Event indicating all input methods should hide.
 */
public class EventHideInputMethods extends EventBase {

    /**
     * Carries no data; the event's class alone is the signal.
     */
    public EventHideInputMethods(){

    }

    public static EventHideInputMethods Instance(){
        return new EventHideInputMethods();
    }
}
