/*
 * Keeps two maps under the bus's own lock: subscribers, which holds each registered object with
 * the annotated methods found once at register, and stickyEvents. register and post copy what they
 * need while locked and call receivers after releasing the lock. deliver chooses between a direct
 * call and a main-thread post, and invoke unwraps a receiver's exception.
 */
package com.evtanix.znkflib.support.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's message bus. A post with tags reaches the registered methods annotated
 * {@code @VSubscribe(specifyMethod = tag)} whose parameter accepts the event; a post without tags
 * reaches only untagged methods, by parameter type. Public inherited methods count. Sticky events
 * are kept per class and handed to {@code sticky = true} methods when their owner registers.
 * Receivers always run on the main thread: a post from another thread is queued to it.
 */
public class VoiceAssistantBus {

    private static final VoiceAssistantBus DEFAULT = new VoiceAssistantBus();

    /**
     * Keyed by the subscriber object, using its equals and hashCode. Insertion order makes
     * delivery follow registration order.
     */
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    /**
     * Keyed by the event's exact runtime class, so a newer event of the same class replaces the
     * older one.
     */
    private final Map<Class<?>, Object> stickyEvents = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VoiceAssistantBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getMethods lists only public methods, inherited ones included; annotated private or
        // protected methods are never found.
        for (Method method : subscriber.getClass().getMethods()) {
            VSubscribe annotation = method.getAnnotation(VSubscribe.class);
            // Bridge methods are skipped so that a generic override is not registered twice.
            if (annotation != null && !method.isBridge() && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        List<Object> stickies;
        // Reflection runs outside the lock. Registering the same object again returns here,
        // keeping the first method list and delivering no stickies a second time.
        synchronized (this) {
            if (subscribers.containsKey(subscriber)) {
                return;
            }
            subscribers.put(subscriber, methods);
            // Stickies are copied under the lock and delivered after it is released, so receivers
            // never run with the bus locked.
            stickies = new ArrayList<>(stickyEvents.values());
        }
        for (Method method : methods) {
            VSubscribe annotation = method.getAnnotation(VSubscribe.class);
            // Each untagged sticky receiver gets every stored sticky its parameter accepts; for
            // example, an Object parameter receives all of them.
            if (!annotation.sticky() || !annotation.specifyMethod().isEmpty()) {
                continue;
            }
            for (Object event : stickies) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    deliver(subscriber, method, event);
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    private synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public void post(Object event, String... tags) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            // A snapshot, so receivers may register or unregister while this loop runs without
            // disturbing it.
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            for (Method method : target.getValue()) {
                // One post can reach several methods of one subscriber, and each subscriber
                // appears once however often it registered.
                if (method.getParameterTypes()[0].isInstance(event)
                        && matches(method.getAnnotation(VSubscribe.class).specifyMethod(), tags)) {
                    deliver(target.getKey(), method, event);
                }
            }
        }
    }

    public void postSticky(Object event) {
        synchronized (this) {
            // Stored before posting, so a receiver that registers later still gets it.
            // removeStickyEvent must be given this exact class.
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public synchronized <T> T removeStickyEvent(Class<T> eventType) {
        return eventType.cast(stickyEvents.remove(eventType));
    }

    /**
     * Examples: tag "a" with tags {"a","b"} matches; an empty tag with any tags never matches; tag
     * "a" with no tags never matches.
     */
    private static boolean matches(String tag, String[] tags) {
        if (tags == null || tags.length == 0) {
            return tag.isEmpty();
        }
        for (String t : tags) {
            if (!tag.isEmpty() && tag.equals(t)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(final Object subscriber, final Method method, final Object event) {
        // On the main thread delivery is immediate, so post returns only after these receivers
        // have run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(subscriber, method, event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A subscriber that unregistered meanwhile no longer receives it.
                    if (isRegistered(subscriber)) {
                        invoke(subscriber, method, event);
                    }
                }
            });
        }
    }

    /**
     * An unchecked exception from the receiver is rethrown as it is and a checked one is wrapped,
     * so the failure reaches the poster or the main looper.
     */
    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
