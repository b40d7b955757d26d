/*
 * Runs a two-partition firmware update as a pull-driven queue of 128-byte chunk messages. A caller
 * first calls startUpdatingPartition, then repeatedly checks hasNextMessage and takes nextMessage
 * until the chunks run out, then calls finalizePartitionUpdate. The same object is reused for the
 * second partition. Every step reports to the single FirmwareUpdateListener. The shared SdkContext
 * holds at most one update at a time, and both the success and failure paths clear it before
 * notifying the listener.
 */
package com.bosch.phyd.sdk;

/**
 * A firmware update object (aka "FirmwareUpdate") represents a firmware update operation to be
 * performed (or which is on-going). It tracks the progress and manages whenever the next messages should be sent to
 * PHYD.
 *
 * @see FirmwareUpdateHandler
 */
public final class FirmwareUpdate {
    private Connection mCurrentConnection;
    private FirmwareUpdateListener mFirmwareUpdateListener;

    /**
     * Raw images for partition 0 and partition 1; the constructor requires each to be non-empty
     * and a multiple of 128 bytes long.
     */
    private byte[] mData0;
    private byte[] mData1;

    /**
     * Chunks of the partition currently being sent; it stays null until startUpdatingPartition,
     * which makes hasNextMessage false and nextMessage throw.
     */
    private byte[][] mMessageChunks;
    private FirmwarePartition mCurrentPartition;
    private boolean mIsCurrentPartitionUpdateFinalized;

    /**
     * Index of the next chunk to hand out, which is also the count already handed out;
     * startUpdatingPartition resets it to 0.
     */
    private int mCurrentIndex;

    /**
     * Counts calls to startUpdatingPartition, not finished partitions, so it reaches 2 once the
     * second partition has been started.
     */
    private int mNumberOfPartitionsUpdated;

    FirmwareUpdate(Connection connection, byte[] data0, byte[] data1, FirmwareUpdateListener listener) {
        if (data0 == null || data0.length == 0) {
            throw new InvalidInputException("Can't initialize firmware update with empty or null data for partition 0.");
        } else if (data0.length % 128 != 0) {
            throw new InvalidInputException("Can't initialize firmware update with partition 0 data that mod 128 != 0.");
        } else if (data1 == null || data1.length == 0) {
            throw new InvalidInputException("Can't initialize firmware update with empty or null data for partition 1.");
        } else if (data1.length % 128 != 0) {
            throw new InvalidInputException("Can't initialize firmware update with partition 1 data that mod 128 != 0.");
        } else if (connection == null) {
            throw new InvalidInputException("Can't initialize firmware update with null connection.");
        } else if (listener == null) {
            throw new InvalidInputException("Can't initialize firmware update with null FirmwareUpdateListener.");
        }

        mCurrentIndex = 0;
        mData0 = data0;
        mData1 = data1;
        mCurrentConnection = connection;
        mFirmwareUpdateListener = listener;

        // The constructor only checks that no other update is held by the shared context; it does
        // not register itself here.
        SdkContext sdkContext = mCurrentConnection.getSdkContextWeakReference().get();

        if (sdkContext.getFirmwareUpdate() != null) {
            throw new IllegalStateException("Initializing firmware update while sCurrentUpdate != null.");
        }
    }

    void abortUpdateWithErrorCode(PublishResponseReturnCode errorCode) {
        SdkContext sdkContext = mCurrentConnection.getSdkContextWeakReference().get();
        sdkContext.cleanUpFirmwareUpdate();

        // mCurrentPartition is whichever partition was started last, or null if no partition was
        // started yet.
        mFirmwareUpdateListener.onFailedToInstallUpdateOnPartition(this, mCurrentPartition, errorCode);
    }

    private void finalizeEntireUpdate() {
        SdkContext sdkContext = mCurrentConnection.getSdkContextWeakReference().get();
        sdkContext.cleanUpFirmwareUpdate();

        mFirmwareUpdateListener.onSuccessfullyFinishedUpdate(this);
    }

    /**
     * Finishing the second partition also finishes the whole update: the success callback follows
     * the partition callback.
     */
    void finalizePartitionUpdate() {
        mIsCurrentPartitionUpdateFinalized = true;

        mFirmwareUpdateListener.onInstalledUpdateOnPartition(this, mCurrentPartition);

        // For example, starting PARTITION_0, finalizing it (count 1), then starting and finalizing
        // PARTITION_1 (count 2) fires the installed callback and then the success callback.
        if (mNumberOfPartitionsUpdated >= 2) {
            finalizeEntireUpdate();
        }
    }

    boolean hasNextMessage() {
        if (mMessageChunks == null) {
            return false;
        } else {
            return (mMessageChunks.length > mCurrentIndex) ? true : false;
        }
    }

    SentMessage nextMessage() {
        if (mMessageChunks == null) {
            throw new IllegalStateException("Trying to dequeue a message prior to calling startUpdatingPartition().");
        } else if (!hasNextMessage()) {
            throw new RuntimeException("Trying to dequeue a message that is not available.");
        }

        // The postfix increment keeps the index of the chunk being returned, so the progress
        // reported next already counts that chunk.
        int chunkIndex = mCurrentIndex++;
        mFirmwareUpdateListener.onUpdateProgress(this, getProgressOnCurrentPartition(), mCurrentPartition);

        return new FirmwareUpdateChunkMessage(chunkIndex, mMessageChunks[chunkIndex]);
    }

    void startUpdatingPartition(FirmwarePartition partition) {
        mCurrentIndex = 0;
        mCurrentPartition = partition;
        mNumberOfPartitionsUpdated++;
        mIsCurrentPartitionUpdateFinalized = false;

        // Queue up all chunks to send:
        switch (mCurrentPartition) {
            // The switch has no default, so only the two declared partitions load chunks.
            case PARTITION_0:
                mMessageChunks = DataUtils.splitIntoPartsOfMaximumSize(mData0, 128);
                break;
            case PARTITION_1:
                mMessageChunks = DataUtils.splitIntoPartsOfMaximumSize(mData1, 128);
                break;
        }

        mFirmwareUpdateListener.onWillStartInstallationOnPartition(this, mCurrentPartition);
    }

    double getProgressOnCurrentPartition() {
        if (mMessageChunks == null) {
            return 0.0;
        } else {
            // Multiplying by 1.0 forces floating-point division. For example, 3 of 4 chunks handed
            // out gives 0.75; integer division would give 0.
            return (mCurrentIndex * 1.0) / mMessageChunks.length;
        }
    }

    boolean isCurrentPartitionUpdateFinalized() {
        return mIsCurrentPartitionUpdateFinalized;
    }

    /**
     * @return The connection associated with this firmware update.
     */
    public Connection getCurrentConnection() {
        return mCurrentConnection;
    }
}
