/*
 * Callback contract that hands a single String result to its implementer.
 */
package com.jallano.app.interfaces;

public interface OnDoStringListener {
    public void doSomething(String res);
}
