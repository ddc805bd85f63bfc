/*
 * Callback through which a finished task returns itself and its result.
 */
package com.drarafen.android.loader;

import com.pelderix.android.support.task.TaskLoaderResult;

public interface TaskResultListener {
    void onTaskFinished(BaseTask task, TaskLoaderResult result);
}
