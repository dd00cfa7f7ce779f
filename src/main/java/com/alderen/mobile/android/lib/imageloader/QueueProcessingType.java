/*
 * Mapped to the library's own enum by ImageLoaderConfiguration.Builder.tasksProcessingOrder.
 */
package com.alderen.mobile.android.lib.imageloader;

/**
 * The order in which queued image loads run.
 */
public enum QueueProcessingType {
	FIFO, LIFO
}
