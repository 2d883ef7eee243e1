/*
 * Mutable settings record: mode is fixed at construction, while enabled starts false and label
 * null until their setters run.
 */
package com.zenlavik.skycam.event;

public class ConfigState {

    private int mode;
    private boolean enabled;
    private String label;

    public ConfigState(int mode) {
        this.mode = mode;
    }


    public boolean getEnabled() {
        return enabled;
    }

    public int getMode() {
        return mode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
