package com.zaldenix.dlex.interfaces;

import java.io.File;

/**
 * 下载任务回调，均在主线程调用
 */
public interface IDListener {
    void onPrepare();

    /**
     * @param fileName   保存的文件名
     * @param realUrl    跟随重定向后的地址
     * @param fileLength 文件总字节数，未知时为 -1
     */
    void onStart(String fileName, String realUrl, int fileLength);

    /** @param progress 已下载的字节数 */
    void onProgress(int progress);

    /** @param progress 停止时已下载的字节数 */
    void onStop(int progress);

    void onFinish(File file);

    void onError(int status, String error);
}
