package com.mapbox.navigator;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Representation of an OpenLR location reference.
 *
 * <p>This class holds data for describing a location based on map content.
 *
 */
public class OpenLR implements Serializable {
    /**
    * OpenLR standard identifier.
     *
     * @return current value of OpenLR standard id
     */
    public OpenLRStandard getStandard() {
        return this.standard;
    }

    private final OpenLRStandard standard;

    /**
    * Base64 encoded OpenLR point data.
     *
     * @return current value of Base64 encoded OpenLR point data.
     */
    public String getBase64Encoded() {
        return this.base64Encoded;
    }

    private final String base64Encoded;

    /**
     * No checks are made, so the Base64 text is stored without being decoded or validated.
     */
    public OpenLR(OpenLRStandard standard, String base64Encoded) {
            this.standard = standard;
            this.base64Encoded = base64Encoded;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // This is an exact class match, so an instance of a subclass is never equal to an OpenLR.
        if (OpenLR.class != other.getClass()) {
            return false;
        }
        OpenLR it = (OpenLR) other;
        if (!Objects.equals(this.standard, it.standard)) {
            return false;
        }
        if (!Objects.equals(this.base64Encoded, it.base64Encoded)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, which keeps hashCode consistent with it.
        return Objects.hash(
            standard,
            base64Encoded
        );
    }

    @Override
    public String toString() {
        return "[standard: " + RecordUtils.fieldToString(this.standard) + ", base64Encoded: " + RecordUtils.fieldToString(this.base64Encoded) + "]";
    }
}
