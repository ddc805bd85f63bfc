/*
 * Lets a bound Service broadcast typed messages to listeners that register through its Binder.
 * sendMessage posts each message to a main-thread Handler, and handleMessage then hands it to
 * every listener still reachable. Listeners that were garbage-collected or that return false are
 * dropped. Listeners are held by WeakReference, so a registration does not keep its owner alive.
 */
package com.drarafen.android.service;

import android.app.Service;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseMessagingService<MESSAGE> extends Service implements Handler.Callback {

    private static final int ID_MESSAGE_SEND = 10;
    private final ArrayList<WeakReference<BroadcastListener<MESSAGE>>> messageListeners = new ArrayList<>();
    private Handler handler;

    public interface BroadcastListener<MESSAGE> {
        boolean onBroadcastMessage(MESSAGE message);
    }

    protected abstract class BaseMessagingBinder extends Binder {

        /**
         * Skips the add when an equal listener is already present, so registering twice still
         * gives one callback per message.
         */
        @SuppressWarnings("all")
        public void registerBroadcastListener(BroadcastListener<MESSAGE> broadcastListener) {
            synchronized (messageListeners) {
                for (WeakReference<BroadcastListener<MESSAGE>> messageListener : messageListeners) {
                    if (broadcastListener.equals(messageListener.get())) {
                        return;
                    }
                }
                messageListeners.add(new WeakReference<>(broadcastListener));
            }
        }

        @SuppressWarnings("all")
        public void unregisterBroadcastListener(BroadcastListener<MESSAGE> broadcastListener) {
            synchronized (messageListeners) {
                Iterator<WeakReference<BroadcastListener<MESSAGE>>> iterator = messageListeners.iterator();
                while (iterator.hasNext()) {
                    BroadcastListener<MESSAGE> currentListener = iterator.next().get();
                    // Removal is by identity rather than equals, and the same pass also purges
                    // references whose listener has been collected.
                    if (currentListener == null || currentListener == broadcastListener) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handler is built on the main looper, so every listener callback runs on the UI
        // thread whatever thread called sendMessage.
        handler = new Handler(getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ID_MESSAGE_SEND: {
                @SuppressWarnings("unchecked")
                MESSAGE message = (MESSAGE) msg.obj;
                synchronized (messageListeners) {
                    // A copy is walked, so a listener may register or unregister listeners from its
                    // callback.
                    for (WeakReference<BroadcastListener<MESSAGE>> reference : new ArrayList<>(messageListeners)) {
                        BroadcastListener<MESSAGE> listener = reference.get();
                        // A listener that returns false is unsubscribed after this message.
                        if (listener == null || !listener.onBroadcastMessage(message)) {
                            messageListeners.remove(reference);
                        }
                    }
                }
                return true;
            }
        }
        // Any other what value is reported as unhandled.
        return false;
    }

    protected void sendMessage(MESSAGE message) {
        // This needs the handler created in onCreate.
        handler.sendMessage(handler.obtainMessage(ID_MESSAGE_SEND, message));
    }
}
