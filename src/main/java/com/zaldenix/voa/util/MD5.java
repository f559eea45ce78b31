package com.zaldenix.voa.util;

/**
 * MD5 摘要，32 位小写十六进制（与 discoverlib 共用），MD5.getMD5ofStr(str)
 */
public class MD5 extends com.zaldenix.discoverlib.util.MD5 {
}
