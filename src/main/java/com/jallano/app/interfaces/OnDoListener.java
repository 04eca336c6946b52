/*
 * Callback contract with one argument-free method for the implementer to run.
 */
package com.jallano.app.interfaces;

public interface OnDoListener {
    public void doSomething();
}
