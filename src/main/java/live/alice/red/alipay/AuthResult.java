/*
 * Parses the raw result map of an Alipay auth call into its status, result code and auth code.
 * Each is left null when absent.
 */
package live.alice.red.alipay;

import java.util.Map;

/**
 * The result map of an Alipay auth call: "resultStatus" ("9000" = done) and "result", a
 * "key=value&key=value" text holding "result_code" ("200" = authorised) and "auth_code".
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * removeBrackets strips the double quotes the values inside "result" may carry
     * (auth_code="xyz").
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves all three fields null. A map with no "result" entry keeps only
        // resultStatus.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Each pair splits at its first '=', so a value may itself hold '='. Pairs without '=' and
        // keys other than the two codes are skipped, and a repeated key keeps its last value.
        // Example: result_code=200&auth_code="xyz" with removeBrackets gives "200" and "xyz".
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeQuotes(value);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    /**
     * Strips at most one quote from each end, and checks each end on its own.
     */
    private String removeQuotes(String value) {
        if (value.startsWith("\"")) {
            value = value.substring(1);
        }
        if (value.endsWith("\"")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
