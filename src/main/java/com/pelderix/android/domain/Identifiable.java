/*
 * Gives a model object an id of whichever type ID stands for.
 */
package com.pelderix.android.domain;

public interface Identifiable<ID> {

    ID getId();
}
