/*
 * Two ordered, argument-free step callbacks for a two-stage sequence.
 */
package com.jallano.app.interfaces;

public interface OnRxTwoStep {
    public void onNextOne();
    public void onNextTwo();
}
