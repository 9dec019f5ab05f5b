/*
 * Retained at runtime because the bus finds receivers by reflection; allowed on methods only.
 */
package com.evtanix.znkflib.support.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public one-parameter method as a VoiceAssistantBus receiver. With a specifyMethod tag it
 * receives only posts carrying that tag; without one it receives untagged posts whose event its
 * parameter accepts. A sticky receiver also gets the last sticky event of its type on register.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VSubscribe {

    /**
     * Empty means untagged. A tagged receiver never gets sticky events, even with sticky set.
     */
    String specifyMethod() default "";

    /**
     * Applies only to stickies already stored when the owner registers.
     */
    boolean sticky() default false;
}
