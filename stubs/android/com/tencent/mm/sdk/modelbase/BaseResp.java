// Stand-in for the WeChat SDK (com.tencent.mm.sdk, libammsdk), which is not served: base of the responses
// delivered to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
