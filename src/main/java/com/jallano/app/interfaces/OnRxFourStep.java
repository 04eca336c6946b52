/*
 * Four ordered, argument-free step callbacks for a multi-stage sequence.
 */
package com.jallano.app.interfaces;

public interface OnRxFourStep {
    public void onNextOne();
    public void onNextTwo();
    public void onNextThree();
    public void onNextFour();
}
