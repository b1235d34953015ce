// Stand-in for the WeChat SDK (com.tencent.mm.sdk, libammsdk), which is not served. It registers, says
// WeChat is installed, and answers a sign-in request (SendAuth.Req) by starting the app's own
// <package>.wxapi.WXEntryActivity with a response whose code is derived from the request. A pay request
// (PayReq) is never paid: it is answered as cancelled through the app's own <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class WXAPIFactory {
    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static final class WXApi implements IWXAPI {
        // Extras of the intent that carries a sign-in response to WXEntryActivity.
        private static final String EXTRA_RESP_ERRCODE = "_wxapi_sendauth_resp_errcode";
        private static final String EXTRA_RESP_CODE = "_wxapi_sendauth_resp_code";
        // Extra of the intent that carries a pay response to WXPayEntryActivity.
        private static final String EXTRA_PAY_ERRCODE = "_wxapi_payresp_errcode";

        private final Context mContext;
        private String mAppId;
        private int mAuthCount;

        WXApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String pkg = mContext.getPackageName();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (req instanceof SendAuth.Req) {
                intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
                intent.putExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_RESP_CODE, authCode((SendAuth.Req) req));
            } else if (req instanceof PayReq) {
                // The user never pays: the answer is a cancel.
                intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_PAY_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                return false;
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent != null && intent.hasExtra(EXTRA_PAY_ERRCODE)) {
                BaseResp resp = new BaseResp() {};
                resp.errCode = intent.getIntExtra(EXTRA_PAY_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
            if (intent == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_OK);
            resp.code = intent.getStringExtra(EXTRA_RESP_CODE);
            handler.onResp(resp);
            return true;
        }

        // A fresh code per request, derived from the app id, the request and a counter.
        private synchronized String authCode(SendAuth.Req req) {
            String source = mAppId + "|" + req.scope + "|" + req.state + "|" + (++mAuthCount);
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
