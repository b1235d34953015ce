/*
 * Builds config replies as JSON and checks how ConfigModel's inner ConfigData and ServerData
 * classes parse them. The reply helper fixes every field except the three pipe-separated lists, so
 * each test varies only those lists. ConfigData and ServerData are inner classes, so each is built
 * through the ConfigModel singleton. The first test also makes the parsed data the model's current
 * data before it calls getModules.
 */
package live.alice.red.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The config reply's rules that the start chain rests on (jobs.md E1, E2). */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    /**
     * The three lists are passed in raw, so a test can give an empty string to see how parsing
     * treats a blank list. The other values are the fixed ones the assertions compare against,
     * such as build 64, chat 1 and gift 0.
     */
    private static JSONObject reply(String payments, String logins, String modules) throws Exception {
        return new JSONObject()
                .put("config_id", 3).put("config_name", "live").put("config_run_mode", 0)
                .put("config_cfg_prefix", "http://cfg").put("config_app_prefix", "http://app")
                .put("config_resource_prefix", "http://res").put("config_app_download", "http://dl")
                .put("config_client_version", "0.6.4").put("config_client_build", 64)
                .put("config_server_version", "1").put("config_chat", 1).put("config_gift", 0)
                .put("config_currency", 2)
                .put("config_payments", payments).put("config_logins", logins).put("config_modules", modules);
    }

    @Test
    public void pipeListsBecomeIntegerListsAndTheMarketSwitchSetsTheCurrency() throws Exception {
        ConfigModel model = ConfigModel.getInstance();
        // "1|3|5" becomes 1, 3 and 5 in the order written. "2|1" must keep 2 before 1, so the
        // asserts check order as well as contents.
        ConfigModel.ConfigData data = model.new ConfigData(reply("1|3|5", "2", "2|1"));

        assertEquals(Arrays.asList(1, 3, 5), data.mPayments);
        assertEquals(Arrays.asList(2), data.mLogins);
        assertEquals(Arrays.asList(2, 1), data.mModules);
        assertEquals("http://app", data.mAppPrefix);
        assertEquals(64, data.mClientBuild);
        assertTrue(data.mChat);
        // A config_chat of 1 reads as true and a config_gift of 0 reads as false.
        assertEquals(false, data.mGift);
        // IS_MY is 1 in the manifest: the yuan sign, whatever config_currency says.
        assertEquals("¥", data.markMoney);

        // The data is made current before the call, so getModules answers for this reply's module
        // list [2, 1].
        model.current = data;
        assertEquals(1, model.getModules());
    }

    @Test
    public void anEmptyListStopsParsingAndLeavesTheLaterListsEmpty() throws Exception {
        // Payments "1" parses, but the empty logins string ends parsing there. The modules "1"
        // after it is never read, so both later lists stay empty.
        ConfigModel.ConfigData data = ConfigModel.getInstance().new ConfigData(reply("1", "", "1"));

        assertEquals(Arrays.asList(1), data.mPayments);
        assertTrue(data.mLogins.isEmpty());
        assertTrue(data.mModules.isEmpty());
    }

    @Test
    public void aSocketServerIsReadFromHostAndPort() throws Exception {
        ConfigModel model = ConfigModel.getInstance();
        // The text form splits on colons: the first part is the host and the second is the port.
        // The trailing "x" plays no part in the result.
        ConfigModel.ServerData fromText = model.new ServerData("a.example:8080:x");
        // Here the port is given as the JSON string "81" and still reads as the number 81.
        ConfigModel.ServerData fromJson = model.new ServerData(new JSONObject("{\"address\":\"b.example\",\"port\":\"81\"}"));
        // With no address key the port stays 0, even though the JSON holds 81.
        ConfigModel.ServerData noAddress = model.new ServerData(new JSONObject("{\"port\":81}"));

        assertEquals("a.example", fromText.mAddress);
        assertEquals(8080, fromText.mPort);
        assertEquals("b.example", fromJson.mAddress);
        assertEquals(81, fromJson.mPort);
        assertEquals(0, noAddress.mPort);
    }
}
