package com.bosch.phyd.sdk;

/**
 * Listener for a {@link FirmwareUpdate}.
 * >> {@link FirmwareUpdateHandler#performUpdate(Connection, byte[], byte[], FirmwareUpdateListener)}
 * You can use the callbacks from this listener to display the latest progress on your views.
 */
public interface FirmwareUpdateListener {
    /**
     * Notifies your application when the progress of a {@link FirmwareUpdate} changes.
     * The progress is a value between 0 (0% complete) and 1 (100% complete) and is
     * relative to the current partition only.
     *
     * @param firmwareUpdate the relevant instance of {@link FirmwareUpdate}
     * @param progress       the progress between 0 and 1, that represents the progress completion so far for the
     *                       particular partition.
     * @param partition      the partition that is currently in process of update
     */
    void onUpdateProgress(FirmwareUpdate firmwareUpdate, double progress,
                          FirmwarePartition partition);

    /**
     * Notifies your application when a particular partition update has completed.
     *
     * @param firmwareUpdate the relevant instance of {@link FirmwareUpdate}
     * @param partition      the partition that has been updated successfully
     */
    void onInstalledUpdateOnPartition(FirmwareUpdate firmwareUpdate,
                                      FirmwarePartition partition);

    /**
     * Notifies your application when an update process has completed successfully.
     *
     * @param firmwareUpdate the relevant instance of {@link FirmwareUpdate}
     */
    void onSuccessfullyFinishedUpdate(FirmwareUpdate firmwareUpdate);

    /**
     * Notifies your application when an upgrade fails for any reason. The
     * {@link PublishResponseReturnCode} in the parameter will point to the
     * appropriate reason
     *
     * @param firmwareUpdate the relevant instance of {@link FirmwareUpdate}
     * @param partition      the partition being updated
     * @param errorCode      the error code that indicates which error type occured
     *                       during the update process
     * @see PublishResponseReturnCode
     */
    void onFailedToInstallUpdateOnPartition(FirmwareUpdate firmwareUpdate,
                                            FirmwarePartition partition, PublishResponseReturnCode errorCode);


    /**
     * Notifies your application when a connection wants to start the installation of an update
     *
     * @param firmwareUpdate the corresponding firmware update
     * @param partition      the partition being updated
     */
    void onWillStartInstallationOnPartition(FirmwareUpdate firmwareUpdate, FirmwarePartition partition);
}
