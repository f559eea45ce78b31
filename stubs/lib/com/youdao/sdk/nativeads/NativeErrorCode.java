// Stand-in for the Youdao native-ad SDK (com.youdao.sdk.nativeads, not served by any registry): why
// an ad request failed.
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL,
    CONNECTION_ERROR,
    UNSPECIFIED
}
