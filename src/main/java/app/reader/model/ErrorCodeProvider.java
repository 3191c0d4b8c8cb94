/*
 * Lets an error type report an integer code; ReaderError implements it.
 */
package app.reader.model;

public interface ErrorCodeProvider {

    int getErrorCode();
}
