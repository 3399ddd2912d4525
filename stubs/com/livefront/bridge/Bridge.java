/*
 * Stand-in for com.livefront:bridge (not served by any registry here), only the members the app calls:
 * it keeps the target's @icepick.State fields (Serializable values) in the Bundle it is given, under
 * "<class>.<field>", and puts them back from it.
 */
package com.livefront.bridge;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;

import icepick.State;

public class Bridge {
    public static void saveInstanceState(Object target, Bundle state) {
        for (Field f : target.getClass().getDeclaredFields()) {
            if (!f.isAnnotationPresent(State.class)) continue;
            try {
                f.setAccessible(true);
                state.putSerializable(key(f), (Serializable) f.get(target));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) return;
        for (Field f : target.getClass().getDeclaredFields()) {
            if (!f.isAnnotationPresent(State.class) || !state.containsKey(key(f))) continue;
            try {
                f.setAccessible(true);
                f.set(target, state.getSerializable(key(f)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String key(Field f) { return f.getDeclaringClass().getName() + "." + f.getName(); }
}
