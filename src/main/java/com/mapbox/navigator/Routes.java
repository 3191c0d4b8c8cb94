package com.mapbox.navigator;

import com.mapbox.bindgen.RecordUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Routes with the selected route and leg indices.
 *
 */
public class Routes implements Serializable {
    /**
    * Routes response.
     *
     * @return current value of routes response
     */
    public String getRoutesResponse() {
        return this.routesResponse;
    }

    private final String routesResponse;

    /**
    * Index of route in a response.
     *
     * @return current value of index of route in a response
     */
    public int getRouteIndex() {
        return this.routeIndex;
    }

    private final int routeIndex;

    /**
    * Index of leg in a response.
     *
     * @return current value of index of leg in a response
     */
    public int getLegIndex() {
        return this.legIndex;
    }

    private final int legIndex;

    /**
    * Routes request.
     *
     * @return current value of routes request
     */
    public String getRoutesRequest() {
        return this.routesRequest;
    }

    private final String routesRequest;

    /**
     * routeIndex and legIndex are not checked against routesResponse, so values out of range are
     * kept as given.
     */
    public Routes(String routesResponse, int routeIndex, int legIndex, String routesRequest) {
            this.routesResponse = routesResponse;
            this.routeIndex = routeIndex;
            this.legIndex = legIndex;
            this.routesRequest = routesRequest;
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
        if (Routes.class != other.getClass()) {
            return false;
        }
        Routes it = (Routes) other;
        if (!Objects.equals(this.routesResponse, it.routesResponse)) {
            return false;
        }
        // The int indices are boxed before comparison, so equal numbers match. For example,
        // routeIndex 0 equals 0.
        if (!Objects.equals(this.routeIndex, it.routeIndex)) {
            return false;
        }
        if (!Objects.equals(this.legIndex, it.legIndex)) {
            return false;
        }
        if (!Objects.equals(this.routesRequest, it.routesRequest)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same four fields as equals, both long strings included, so each call walks
        // the entire response and request.
        return Objects.hash(
            routesResponse,
            routeIndex,
            legIndex,
            routesRequest
        );
    }

    @Override
    public String toString() {
        // Both the full response and the full request are printed, so the output can be very long.
        return "[routesResponse: " + RecordUtils.fieldToString(this.routesResponse) + ", routeIndex: " + RecordUtils.fieldToString(this.routeIndex) + ", legIndex: " + RecordUtils.fieldToString(this.legIndex) + ", routesRequest: " + RecordUtils.fieldToString(this.routesRequest) + "]";
    }
}
