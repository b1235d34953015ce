package live.alice.red.alipay;

import java.util.Map;

/**
 * The result map PayTask.payV2 returns: "resultStatus" ("9000" = paid), "result" (the signed
 * reply to verify) and "memo".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
