package com.mapbox.navigator;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Road info.
 *
 * <p>Information about road text and shield to display to the driver
 *
 */
public class Road implements Serializable {
    /**
    * The road text/name.
     *
     * @return current value of the road text/name.
     */
    public String getText() {
        return this.text;
    }

    private final String text;

    /**
    * Base URL to download the shield.
     *
     * @return current value of base URL to download the shield
     */
    public String getImageBaseUrl() {
        return this.imageBaseUrl;
    }

    private final String imageBaseUrl;

    /**
    * Road shield info.
     *
     * @return current value of road shield info
     */
    public Shield getShield() {
        return this.shield;
    }

    private final Shield shield;

    /**
     * Arguments are stored as given, so any of them may be null.
     */
    public Road(String text, String imageBaseUrl, Shield shield) {
            this.text = text;
            this.imageBaseUrl = imageBaseUrl;
            this.shield = shield;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Requires the exact class, so subclasses never compare equal.
        if (Road.class != other.getClass()) {
            return false;
        }
        Road it = (Road) other;
        if (!Objects.equals(this.text, it.text)) {
            return false;
        }
        if (!Objects.equals(this.imageBaseUrl, it.imageBaseUrl)) {
            return false;
        }
        if (!Objects.equals(this.shield, it.shield)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Covers the same three fields as equals, so equal roads hash equally.
        return Objects.hash(
            text,
            imageBaseUrl,
            shield
        );
    }

    @Override
    public String toString() {
        // Each field goes through RecordUtils.fieldToString, so a null field still prints without
        // an exception.
        return "[text: " + RecordUtils.fieldToString(this.text) + ", imageBaseUrl: " + RecordUtils.fieldToString(this.imageBaseUrl) + ", shield: " + RecordUtils.fieldToString(this.shield) + "]";
    }
}
