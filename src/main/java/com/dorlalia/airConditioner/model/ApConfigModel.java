/*
 * Bean holding a single APInfo value behind a plain getter and setter.
 */
package com.dorlalia.airConditioner.model;

public class ApConfigModel {

    APInfo APInfo;

    public APInfo getAPInfo() {
        return APInfo;
    }

    public void setAPInfo(APInfo APInfo) {
        this.APInfo = APInfo;
    }
}
