/*
 * Abstract click listener whose subclasses supply onRepeatClick; it also declares a
 * 1000-millisecond delay constant.
 */
package com.jallano.app.interfaces;

import android.view.View;

public abstract class OnRepeatClickListener implements View.OnClickListener {
    private final int MIN_CLICK_DELAY_TIME = 1000;

    public  abstract  void onRepeatClick(View view);

    @Override
    public void onClick(View view){
    }

}
