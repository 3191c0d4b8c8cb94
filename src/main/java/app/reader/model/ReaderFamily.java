/*
 * Reader families, each carrying the fixed lowercase string getWireName() returns; for example
 * GARNETEC gives pin+.
 */
package app.reader.model;

public enum ReaderFamily {
    CHIPSIG("chipsig"),
    GARNETEC("pin+"),
    AIR("air"),
    PAX_STONE_READER("pax-stone");

    public String wireName;

    ReaderFamily(String readerFamily) {
        wireName = readerFamily;
    }

    public String getWireName() {
        return wireName;
    }
}
