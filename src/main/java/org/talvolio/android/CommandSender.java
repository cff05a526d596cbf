/*
 * Builds Messages on TalvoLio.mainHandler so any code can queue a command number with two int
 * arguments, the second 0 when left out, for TalvoLio.runCommand; mainHandler must exist first,
 * which TalvoLio.onCreate ensures.
 */
package org.talvolio.android;

import android.os.Message;

/**
 * Queues numbered commands (what, arg1, arg2) on TalvoLio.mainHandler.
 */
public class CommandSender {
    public static void sendCommand(int what, int arg1) {
        sendCommandWithArg(what, arg1, 0);
    }

    public static void sendCommandWithArg(int what, int arg1, int arg2) {
        TalvoLio.mainHandler.sendMessage(Message.obtain(TalvoLio.mainHandler, what, arg1, arg2));
    }

    public static void postCommandWithArg(int what, int arg1, int arg2) {
        final Message message = Message.obtain(TalvoLio.mainHandler, what, arg1, arg2);
        // The Runnable calls handleMessage itself, so the Message never enters the queue, yet it
        // still runs on the main looper after the work already queued there.
        TalvoLio.mainHandler.post(() -> TalvoLio.mainHandler.handleMessage(message));
    }

    public static void send(int what, int arg1) {
        sendCommand(what, arg1);
    }

    public static void sendDelayed(int what, int arg1, int arg2, long delayMillis) {
        TalvoLio.mainHandler.sendMessageDelayed(Message.obtain(TalvoLio.mainHandler, what, arg1, arg2), delayMillis);
    }
}
