/*
 * Serializable template row whose isCheck code ModelAdapter maps to a review label.
 */
package com.jallano.app.adapter;

import java.io.Serializable;

public class Model implements Serializable  {
    public String title;
    public String userId;
    public String Date;
    public Integer id = 0;
    public Integer isCheck = 0;
}
