// Stand-in for Mapbox common's bindgen RecordUtils (not served): prints a record's field.
package com.mapbox.bindgen;

public final class RecordUtils {

    private RecordUtils() {
    }

    public static String fieldToString(Object field) {
        return String.valueOf(field);
    }
}
