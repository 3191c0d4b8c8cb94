/*
 * Checks that an ApiResult is either a Success carrying a value or a Failure carrying an ApiError,
 * and that failures compare by value. Two failures built from equal errors are equal with equal
 * hash codes. Dropping the message to null makes them unequal.
 */
package com.fenvevo.receipts.core.data.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ApiResultTest {

    @Test
    public void aResultIsASuccessOrAFailureComparedByValue() {
        ApiResult failure = new Failure<>(new ApiError("404", "Receipt not found", null));
        assertEquals("Receipt not found", describe(failure));
        assertEquals("sent", describe(new Success<>("sent")));
        assertEquals(failure, new Failure<>(new ApiError("404", "Receipt not found", null)));
        assertEquals(failure.hashCode(), new Failure<>(new ApiError("404", "Receipt not found", null)).hashCode());
        assertNotEquals(failure, new Failure<>(new ApiError("404", null, null)));
    }

    /** How the receipts code reads a result: the value of a success, the reason of a failure. */
    private static String describe(ApiResult result) {
        if (result instanceof Success) {
            return (String) ((Success<?>) result).getValue();
        }
        // Anything that is not a Success is cast as a Failure, so any other result kind would
        // throw ClassCastException here.
        return ((ApiError) ((Failure<?>) result).getReason()).getMessage();
    }
}
