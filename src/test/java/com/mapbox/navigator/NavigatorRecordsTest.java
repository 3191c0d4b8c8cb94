/*
 * Checks the value behaviour of four navigator record classes. Equal constructor arguments, nulls
 * included, give equal objects with equal hash codes. Changing any one argument the test varies
 * makes them unequal. toString prints each field as "name: value" in constructor order, inside
 * brackets.
 */
package com.mapbox.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class NavigatorRecordsTest {

    /**
     * Equal objects must also hash alike, so both checks are made together.
     */
    private static void assertEqualRecords(Object a, Object b) {
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void recordsCompareByEveryFieldAndPrintThem() {
        Shield shield = new Shield();
        assertEqualRecords(new Road("Main St", "https://shields/", shield), new Road("Main St", "https://shields/", shield));
        assertEqualRecords(new Road(null, null, null), new Road(null, null, null));
        // The roads differ only in their Shield, so two separately built Shield instances are not
        // equal to each other.
        assertNotEquals(new Road("Main St", "https://shields/", shield), new Road("Main St", "https://shields/", new Shield()));
        assertNotEquals(new Road("Main St", null, null), new Road("Main Rd", null, null));
        // A null field is printed as the word null.
        assertEquals("[text: Main St, imageBaseUrl: null, shield: null]", new Road("Main St", null, null).toString());

        assertEqualRecords(new RouteObject("uuid", 1, "{}", RouterOrigin.ONLINE), new RouteObject("uuid", 1, "{}", RouterOrigin.ONLINE));
        assertNotEquals(new RouteObject("uuid", 1, "{}", RouterOrigin.ONLINE), new RouteObject("uuid", 2, "{}", RouterOrigin.ONLINE));
        assertNotEquals(new RouteObject("uuid", 1, "{}", RouterOrigin.ONLINE), new RouteObject("uuid", 1, "{}", RouterOrigin.ONBOARD));
        assertEquals("[responseUuid: uuid, index: 1, response: {}, routerOrigin: ONBOARD]",
                new RouteObject("uuid", 1, "{}", RouterOrigin.ONBOARD).toString());

        assertEqualRecords(new Routes("{r}", 0, 1, "{q}"), new Routes("{r}", 0, 1, "{q}"));
        // Swapping routeIndex and legIndex (0,1 against 1,0) breaks equality, so the fields are
        // compared position by position.
        assertNotEquals(new Routes("{r}", 0, 1, "{q}"), new Routes("{r}", 1, 0, "{q}"));
        assertNotEquals(new Routes("{r}", 0, 1, "{q}"), new Routes("{r}", 0, 1, "{q2}"));
        assertEquals("[routesResponse: {r}, routeIndex: 0, legIndex: 1, routesRequest: {q}]", new Routes("{r}", 0, 1, "{q}").toString());

        assertEqualRecords(new OpenLR(OpenLRStandard.TOM_TOM, "CwRbWyNG"), new OpenLR(OpenLRStandard.TOM_TOM, "CwRbWyNG"));
        assertNotEquals(new OpenLR(OpenLRStandard.TOM_TOM, "CwRbWyNG"), new OpenLR(OpenLRStandard.TOM_TOM, "CwRbWyNH"));
        // Comparing with null gives false rather than throwing.
        assertNotEquals(new OpenLR(OpenLRStandard.TOM_TOM, "CwRbWyNG"), null);
        assertEquals("[standard: TOM_TOM, base64Encoded: CwRbWyNG]", new OpenLR(OpenLRStandard.TOM_TOM, "CwRbWyNG").toString());
    }

    @Test
    public void aSubclassIsNeverEqual() {
        Road road = new Road("Main St", null, null);
        // An anonymous subclass with the same fields is not equal, so equals compares the exact
        // class, not just the type.
        assertNotEquals(road, new Road("Main St", null, null) { });
    }
}
