/*
 * Receives stage, step, completion and error notifications from a world patch, with counts given
 * as current out of total.
 */
package org.taltanor.topeatlib.modpatcher;

/**
 * Progress callback for world patching operations.
 */
public interface PatcherProgress {

    void onStageBegin(String stage, int total);

    void onProgress(int current, int total, String detail);

    void onStageComplete(String stage);

    void onComplete(PatcherResult result);

    void onError(String stage, Throwable error);
}
