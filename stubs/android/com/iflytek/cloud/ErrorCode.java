// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
