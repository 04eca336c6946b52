/*
 * Callback contract that hands a single double value to its implementer.
 */
package com.jallano.app.interfaces;

public interface OnDoDoubleListener {
    public void doSomething(double summ);
}
