/*
 * Callback contract that hands a single int value to its implementer.
 */
package com.jallano.app.interfaces;

public interface OnDoIntListener {
    public void doSomething(int n);
}
