/*
 * Names the reader operations, from entering protected mode to leaving it unencrypted, without
 * carrying any command bytes or timeouts.
 */
package app.reader.model;

public enum ReaderCommand {
    EnterProtectedMode,
    ProcessMessage,
    StopReader,
    WaitForCard,
    GetCardInfo,
    CardStatus,
    DisplayTextInsertCard,
    DisplayTextPleaseWait,
    DeviceInfo,
    PrepareFileLoad,
    LoadFile,
    Echo,
    UpdateFirmware,
    SetComParams,
    InitTransaction,
    LeaveProtectedModeUnencrypted
}
