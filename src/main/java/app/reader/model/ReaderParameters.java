/*
 * Describes how to reach one reader: address, Bluetooth name, reader type, connection mode and
 * four capability flags. Instances come only from the nested builder, which gathers values in any
 * order and passes them to the private constructor in build(). ReaderCommandSender hands the
 * result to ReaderTransport.prepare.
 */
package app.reader.model;

public class ReaderParameters {

    private ConnectionMode connectionMode;
    private final String bluetoothName;
    private final Reader.ReaderType readerType;
    private final String address;
    private final boolean isWubleReader;
    private final boolean isPinCsr;
    private final boolean isPinLite;
    private final boolean isGarneTecCless;

    public String getAddress() {
        return address;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public Reader.ReaderType getReaderType() {
        return readerType;
    }

    public boolean isPinCsr() {
        return isPinCsr;
    }

    public boolean isGarneTecCless() {
        return isGarneTecCless;
    }

    public boolean isPinLite() {
        return isPinLite;
    }

    public boolean isWubleReader() {
        return isWubleReader;
    }

    @Override
    public String toString() {
        return "ReaderParameters{" +
                "mAddress='" + address + '\'' +
                ", mBluetoothName='" + bluetoothName + '\'' +
                ", mIsWubleReader=" + isWubleReader +
                ", mIsPinCSR=" + isPinCsr +
                ", mIsPinLite=" + isPinLite +
                ", mConnectionMode=" + connectionMode +
                ", mReaderType=" + readerType +
                '}';
    }

    /**
     * The parameter called name becomes bluetoothName, which is read back through
     * getBluetoothName().
     */
    private ReaderParameters(ConnectionMode connectionMode, Reader.ReaderType readerType, String address, String name,
                             boolean isWubleReader, boolean isPinCsr, boolean isPinLite, boolean isGarneTecCless) {
        this.connectionMode = connectionMode;
        this.bluetoothName = name;
        this.readerType = readerType;
        this.address = address;
        this.isWubleReader = isWubleReader;
        this.isPinCsr = isPinCsr;
        this.isPinLite = isPinLite;
        this.isGarneTecCless = isGarneTecCless;
    }

    /**
     * Any field left unset reaches the instance as null or false. build() passes the current
     * values to a new instance, so one builder can be changed and built again without affecting
     * earlier results.
     */
    public static class ReaderParametersBuilder {
        private ConnectionMode connectionMode;
        private Reader.ReaderType readerType;
        private String address;
        private String bluetoothName;
        private boolean isWubleReader;
        private boolean isPinCsr;
        private boolean isPinLite;
        private boolean isGarneTecCless;

        public ReaderParametersBuilder setReaderType(Reader.ReaderType readerType) {
            this.readerType = readerType;
            return this;
        }

        /**
         * No checks are made here; a missing address or connection mode passes through as null.
         */
        public ReaderParameters build() {
            return new ReaderParameters(connectionMode, readerType, address, bluetoothName, isWubleReader, isPinCsr, isPinLite, isGarneTecCless);
        }

        public ReaderParametersBuilder setAddress(String address) {
            this.address = address;
            return this;
        }

        public ReaderParametersBuilder setBluetoothName(String bluetoothName) {
            this.bluetoothName = bluetoothName;
            return this;
        }

        public ReaderParametersBuilder setConnectionMode(ConnectionMode connectionMode) {
            this.connectionMode = connectionMode;
            return this;
        }

        /**
         * The four flag setters return void, unlike the other setters, so they cannot be chained.
         * Call them as separate statements on the builder before build(), because later calls do
         * not reach an instance already built.
         */
        public void setPinCsr(boolean pinCsr) {
            isPinCsr = pinCsr;
        }

        public void setGarneTecCless(boolean garneTecCless) {
            isGarneTecCless = garneTecCless;
        }

        public void setPinLite(boolean pinLite) {
            isPinLite = pinLite;
        }

        public void setWubleReader(boolean wubleReader) {
            isWubleReader = wubleReader;
        }
    }
}
