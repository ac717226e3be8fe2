/*
 * Event object that carries a single file path from a poster to its subscribers.
 */
package com.hk515.patient.common.view.photos;

public class PathEvent {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
