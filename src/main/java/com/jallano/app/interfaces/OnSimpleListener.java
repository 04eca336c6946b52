/*
 * Single argument-free callback method for a simple action hook.
 */
package com.jallano.app.interfaces;

public interface OnSimpleListener {
    public void doSomething();
}
