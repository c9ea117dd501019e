package com.selroria.ipcall750.task;

import com.selroria.ipcall750.util.UserTask;

import java.io.File;

/**
 * A task that downloads a url into a file; here only the type of ApplicationActivity's field,
 * which nothing starts.
 */
public abstract class DownloadTask extends UserTask<String, Void, File> {
}
