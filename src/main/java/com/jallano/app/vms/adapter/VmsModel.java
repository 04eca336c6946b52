/*
 * Serializable holder for one list entry: a display name, an image URL, a size and a checked flag.
 */
package com.jallano.app.vms.adapter;

import java.io.Serializable;

public class VmsModel implements Serializable {

    private String name;

    private String vmsUrl;

    private Integer size;

    /**
     * Starts false, so getIsChk returns null only after setIsChk(null).
     */
    private Boolean isChk = false;

    public void setVmsUrl(String vmsUrl) {
        this.vmsUrl = vmsUrl;
    }

    public VmsModel() {

    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVmsUrl() {
        return vmsUrl;
    }

    public void setIsChk(Boolean isChk) {
        this.isChk = isChk;
    }

    public Boolean getIsChk() {
        return isChk;
    }
}
