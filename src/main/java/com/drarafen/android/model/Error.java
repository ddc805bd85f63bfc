/*
 * Common view of API error bodies: the first message and all messages.
 */
package com.drarafen.android.model;

public interface Error {
    String getFirstError();

    String[] getErrors();
}
