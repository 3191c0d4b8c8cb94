package app.reader.model;

import cardreader.CardReaderUtils;

import java.util.UUID;

/**
 * The Wuble and CSR flags are fixed when the object is built. No setter exists, so they never
 * change afterwards.
 */
public class Reader {

    private ReaderType readerType;
    private String address;
    private String name;
    private UUID serviceUuid;
    private String mainSoftwareVersion;
    private boolean wubleReader;
    private boolean csrReader;

    /**
     * Constructor. Wuble and CSR support are derived from the service UUID.
     *
     * @param readerType          the reader type
     * @param address             the reader address
     * @param name                the reader name
     * @param serviceUUID         service UUID, used to detect Wuble and CSR support
     * @param mainSoftwareVersion the main software version of the reader
     */
    public Reader(ReaderType readerType, String address, String name, UUID serviceUUID, String mainSoftwareVersion) {
        String message = "Constructing a Reader: readerType = [" + readerType + "], address = [" + address + "], name = [" + name + "], serviceUUID = [" + serviceUUID + "], mainSoftwareVersion = [" + mainSoftwareVersion + "]";
        this.readerType = readerType;
        this.address = address;
        this.name = name;
        this.serviceUuid = serviceUUID;
        this.mainSoftwareVersion = mainSoftwareVersion;

        // These checks read serviceUuid through its getter, so they must run after the assignments
        // above. Run earlier, they would see a null UUID.
        this.wubleReader = checkWubleSupport();
        this.csrReader = checkCsrSupport();
    }

    /**
     * Getter.
     *
     * @return address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Getter.
     *
     * @return isPinCsr
     */
    public boolean isCsrReader() {
        return csrReader;
    }

    /**
     * Getter.
     *
     * @return wubleSupported
     */
    public boolean isWubleReader() {
        return wubleReader;
    }

    private boolean checkCsrSupport() {
        // A reader counts as CSR exactly when CardReaderUtils.isModernUuid accepts its service
        // UUID.
        return CardReaderUtils.isModernUuid(getServiceUuid());
    }

    /**
     * Returns whether the reader's service UUID marks it as a Wuble reader.
     *
     * @return true for a Wuble reader
     */

    private boolean checkWubleSupport() {
        return CardReaderUtils.isWubleUuid(getServiceUuid());
    }

    /**
     * Getter.
     *
     * @return mainSoftwareVersion
     */
    public String getMainSoftwareVersion() {
        return mainSoftwareVersion;
    }

    /**
     * Getter.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Getter.
     *
     * @return readerType
     */
    public ReaderType getReaderType() {
        return readerType;
    }

    /**
     * Getter.
     *
     * @return serviceUUID
     */
    public UUID getServiceUuid() {
        return serviceUuid;
    }

    /**
     * This constructor takes the Wuble and CSR flags as given instead of deriving them. They can
     * therefore disagree with what serviceUUID would yield.
     */
    @Deprecated
    public Reader(ReaderType readerType, String address, String name, UUID serviceUUID, String mainSoftwareVersion, boolean isGarneTecWuble, boolean isGarneTecCSR) {
        String message = "Constructing a Reader from migration or shadow object if no Reader previously set locally: readerType = [" + readerType + "], " +
                "address = [" + address + "], name = [" + name + "], serviceUUID = [" + serviceUUID + "], " +
                "mainSoftwareVersion = [" + mainSoftwareVersion + "], isGarneTecWuble = [" + isGarneTecWuble + "], " +
                "isGarneTecCSR = [" + isGarneTecCSR + "]";
        this.readerType = readerType;
        this.address = address;
        this.name = name;
        this.serviceUuid = serviceUUID;
        this.mainSoftwareVersion = mainSoftwareVersion;
        this.wubleReader = isGarneTecWuble;
        this.csrReader = isGarneTecCSR;
    }

    /**
     * No accessor returns the string passed to each constant. Identify a type by the constant
     * itself or by name().
     */
    public enum ReaderType {
        PIN_PLUS("pin+"),
        PIN_PLUS_LITE("pin+ lite"),
        AIR("air"),
        AIR_LITE("air lite"),
        THREE_G("3g"),
        SOLO("solo"),
        PIN_PLUS_CLESS("pin+ cless");

        ReaderType(String name) {

        }

    }
}
