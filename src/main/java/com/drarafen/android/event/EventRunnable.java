/*
 * Adds no members to Runnable, only a separate type to implement.
 */
package com.drarafen.android.event;

public interface EventRunnable extends Runnable {
}
