package com.mapbox.navigator;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serialized route.
 *
 */
public class RouteObject implements Serializable {
    /**
    * UUID of the route response.
     *
     * @return current value of UUID of the route response
     */
    public String getResponseUuid() {
        return this.responseUuid;
    }

    private final String responseUuid;

    /**
    * Index of route in a response.
     *
     * @return current value of index of route in a response
     */
    public int getIndex() {
        return this.index;
    }

    private final int index;

    /**
    * Route response.
     *
     * @return current value of route response
     */
    public String getResponse() {
        return this.response;
    }

    private final String response;

    /**
    * Origin of a route.
     *
     * @return current value of origin of a route
     */
    public RouterOrigin getRouterOrigin() {
        return this.routerOrigin;
    }

    private final RouterOrigin routerOrigin;

    /**
     * Nothing is validated here. index is not checked against the routes in response, and it may
     * be negative.
     */
    public RouteObject(String responseUuid, int index, String response, RouterOrigin routerOrigin) {
            this.responseUuid = responseUuid;
            this.index = index;
            this.response = response;
            this.routerOrigin = routerOrigin;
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
        if (RouteObject.class != other.getClass()) {
            return false;
        }
        RouteObject it = (RouteObject) other;
        if (!Objects.equals(this.responseUuid, it.responseUuid)) {
            return false;
        }
        // index is boxed here, so this compares by value. For example, 1 and 1 are equal.
        if (!Objects.equals(this.index, it.index)) {
            return false;
        }
        if (!Objects.equals(this.response, it.response)) {
            return false;
        }
        if (!Objects.equals(this.routerOrigin, it.routerOrigin)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashing the full response string costs time in proportion to its length on every call.
        return Objects.hash(
            responseUuid,
            index,
            response,
            routerOrigin
        );
    }

    @Override
    public String toString() {
        // The whole response is included, so the output can be as long as the route response
        // itself.
        return "[responseUuid: " + RecordUtils.fieldToString(this.responseUuid) + ", index: " + RecordUtils.fieldToString(this.index) + ", response: " + RecordUtils.fieldToString(this.response) + ", routerOrigin: " + RecordUtils.fieldToString(this.routerOrigin) + "]";
    }
}
