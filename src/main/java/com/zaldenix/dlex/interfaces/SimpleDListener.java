/*
 * Implements every IDListener callback with an empty body, so a subclass overrides only the events
 * it needs and can be passed straight to setDListener.
 */
package com.zaldenix.dlex.interfaces;

import java.io.File;

/**
 * IDListener 的空实现，只覆盖需要的回调
 */
public class SimpleDListener implements IDListener {
    @Override
    public void onPrepare() {
    }

    @Override
    public void onStart(String fileName, String realUrl, int fileLength) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onStop(int progress) {
    }

    @Override
    public void onFinish(File file) {
    }

    @Override
    public void onError(int status, String error) {
    }
}
