/*
 * Stand-in for Unity's UnityPlayer, not the real engine: UnitySendMessage keeps each message it is
 * sent, in order, where the real one hands it to the game object's script.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message sent so far: {gameObject, methodName, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
        }
    }
}
