package com.zaldenix.voa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopyUtil {

    /** @return false when the copy failed, so dest may be missing, empty or cut short. */
    public static boolean fileChannelCopy(File src, File dest) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(src);
            // The destination is created, or truncated if it exists.
            fo = new FileOutputStream(dest);
            in = fi.getChannel();// 得到对应的文件通道
            out = fo.getChannel();// 得到对应的文件通道
            // 连接两个通道，并且从in通道读取，然后写入out通道; one call may move fewer bytes than asked
            return in.transferTo(0, in.size(), out) == in.size();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Closing a stream also closes its channel. An exception on one close skips the
                // closes after it.
                if (fi != null) fi.close();
                if (in != null) in.close();
                if (fo != null) fo.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
