/*
 * Tests the Google Play purchase path, from the game's calls to the answers the game gets back, by
 * acting as the store from inside the billing client. pay and playStore reach the client's private
 * owned list and listener through reflection. pay adds a purchase to owned so later queries see
 * it, and then, like playStore, calls the listener the way the store ends a purchase flow and runs
 * idle() so the app's reaction reaches the game before the asserts. Each answer is read with a
 * count taken before the step, so earlier answers of the same name are skipped.
 */
package com.drasano.swsdk.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.drasano.empires.GameTestBase;
import com.drasano.swsdkapi.SWIAPHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stublog.StubLog;

public class PurchaseTest extends GameTestBase {
    /**
     * Two products: gem_1, a consumable at 0.99 with Adjust token abc123, and vip, a
     * non-consumable at 4.99 with token def456.
     */
    private static final String CONFIG = "[{\"productId\":\"gem_1\",\"money\":0.99,\"costType\":\"consumable\",\"tier\":\"1\",\"adjust_token\":\"abc123\"},"
            + "{\"productId\":\"vip\",\"money\":4.99,\"costType\":\"non-consumable\",\"tier\":\"2\",\"adjust_token\":\"def456\"}]";

    /** Launches the app and has the game hand it the products; setup and the product queries follow. */
    private void configure() {
        launch();
        game("initializeIAPHelperWithConfig", CONFIG);
        // The logged vip details line shows that setup reached the product queries before
        // readiness is checked.
        assertTrue(StubLog.all().contains("PlayBilling: product details inapp [vip]: none"));
        assertTrue(SWIAPHelper.getSharedInstance().isIAPReady());
    }

    @Test
    public void unpaidPurchaseFailsAndACancelIsReported() throws Exception {
        configure();
        int seen = count("transactionStateFailedAc");
        game("c2n_pay", "{\"cpId\":\"gem_1\",\"orderId\":\"o-1\"}");
        // The pay request fails at once with ITEM_UNAVAILABLE, echoing cpId and orderId.
        assertEquals("platform=GooglePlay&errorcode=" + BillingResponseCode.ITEM_UNAVAILABLE + "&cpID=gem_1&order=o-1",
                answerAfter("transactionStateFailedAc", seen));

        // A cancel with no purchases reports USER_CANCELED's value, 1, for the order left pending
        // by c2n_pay.
        playStore(BillingResponseCode.USER_CANCELED, null);
        assertEquals("errorcode=1&cpID=gem_1&order=o-1", answerAfter("transactionStateFailedAc", seen + 1));
    }

    /** getQueryTransactions holds the main thread while a worker waits for the store's answer. */
    @Test
    public void queryListsWhatTheUserOwns() throws Exception {
        configure();
        int seen = count("transactionStatePurchasedAc");
        game("getQueryTransactions", "true");
        assertEquals("payData=[]", answerAfter("transactionStatePurchasedAc", seen));

        pay("vip", "GPA.7");
        // pay itself answers once, so this query's answer sits at seen + 2.
        game("getQueryTransactions", "true");
        JSONArray owned = payData(answerAfter("transactionStatePurchasedAc", seen + 2), "payData=");
        assertEquals(1, owned.length());
        assertEquals("GPA.7", owned.getJSONObject(0).getString("orderId"));
        assertEquals("vip", owned.getJSONObject(0).getString("productId"));
    }

    @Test
    public void paidConsumableIsConsumedLoggedAndTracked() throws Exception {
        configure();
        int seenLogin = count("loginSdkInfoAc");
        game("getSdkLoginInfo", "");
        assertTrue(answerAfter("loginSdkInfoAc", seenLogin).startsWith("errorCode=1&"));
        // The activity is made again (a rotation) on a device that writes decimals with a comma.
        controller.recreate();
        activity = controller.get();
        // Under a German default locale, a locale-formatted 0.99 would read 0,99; the server log
        // and Adjust line below still expect a dot.
        Locale.setDefault(Locale.GERMANY);

        int seen = count("transactionStatePurchasedAc");
        pay("gem_1", "GPA.1");
        // This answer puts platform first, unlike the query answers.
        JSONArray paid = payData(answerAfter("transactionStatePurchasedAc", seen), "platform=GooglePlay&payData=");
        assertEquals("GPA.1", paid.getJSONObject(0).getString("orderId"));
        assertEquals("gem_1", paid.getJSONObject(0).getString("productId"));

        int seenPay = count("n2c_pay");
        // Finishing a consumable answers errorcode=1 with the purchase data, including the receipt
        // that the server log must match.
        game("finishTransaction", "GPA.1");
        String finished = answerAfter("n2c_pay", seenPay);
        String prefix = "errorcode=1&platform=GooglePlay&finishedData=";
        assertTrue(finished, finished.startsWith(prefix));
        JSONObject data = new JSONObject(finished.substring(prefix.length()));
        assertEquals("gem_1", data.getString("productId"));
        assertEquals("GPA.1", data.getString("orderId"));

        // The purchase log reaches the server asynchronously, so the test waits for it.
        waitFor(() -> server.logs("purchase").size() == 1);
        Map<String, String> log = server.logs("purchase").get(0);
        assertEquals("gem_1", log.get("item"));
        assertEquals("0.99", log.get("val"));
        assertEquals("USD", log.get("currency"));
        assertEquals(data.getString("receipt"), log.get("receipt"));
        assertTrue(StubLog.all().contains("Adjust: trackEvent abc123 revenue=0.99 JPY"));

        // Consumed: the user no longer owns it.
        game("getQueryTransactions", "true");
        assertEquals("payData=[]", answerAfter("transactionStatePurchasedAc", seen + 1));
    }

    @Test
    public void paidNonConsumableIsAcknowledgedAndKept() throws Exception {
        configure();
        pay("vip", "GPA.2");
        int seenPay = count("n2c_pay");
        game("finishTransaction", "GPA.2");
        String finished = answerAfter("n2c_pay", seenPay);
        // A non-consumable finishes with errorcode=3 instead of 1.
        assertTrue(finished, finished.startsWith("errorcode=3&platform=GooglePlay&finishedData="));
        assertTrue(finished, finished.contains("\"productId\":\"vip\""));

        int seen = count("transactionStatePurchasedAc");
        game("getQueryTransactions", "true");
        JSONObject kept = payData(answerAfter("transactionStatePurchasedAc", seen), "payData=").getJSONObject(0);
        assertEquals("GPA.2", kept.getString("orderId"));
        assertTrue(kept.getBoolean("acknowledged"));
        // With false, the acknowledged purchase is not listed.
        game("getQueryTransactions", "false");
        assertEquals("payData=[]", answerAfter("transactionStatePurchasedAc", seen + 1));

        // An acknowledged purchase is no longer an open transaction: finishing it again does nothing.
        game("finishTransaction", "GPA.2");
        assertEquals(seenPay + 1, count("n2c_pay"));
    }

    @Test
    public void configEntryMissingAFieldAbortsTheWholeConfig() {
        launch();
        // The vip entry lacks tier.
        game("initializeIAPHelperWithConfig", "[{\"productId\":\"gem_1\",\"money\":1.99,\"costType\":\"consumable\",\"tier\":\"1\",\"adjust_token\":\"zzz999\"},"
                + "{\"productId\":\"vip\",\"money\":4.99,\"costType\":\"non-consumable\",\"adjust_token\":\"def456\"}]");
        // The gem_1 token stays abc123 rather than the new zzz999, and vip gets no entry, so the
        // incomplete entry stopped the whole list.
        assertEquals("abc123", SWIAPHelper.getSharedInstance().getSWIAPConfigItem("gem_1").adjustToken);
        assertNull(SWIAPHelper.getSharedInstance().getSWIAPConfigItem("vip"));
        // No product query for vip is logged.
        assertFalse(StubLog.all().toString().contains("[vip]"));
    }

    /**
     * Checks the prefix, then parses the JSON array after it; a missing prefix fails with the
     * payload as the message.
     */
    private static JSONArray payData(String payload, String prefix) throws Exception {
        assertTrue(payload, payload.startsWith(prefix));
        return new JSONArray(payload.substring(prefix.length()));
    }

    /**
     * Plays Google Play selling sku to the user: the store owns the paid purchase and the app
     * hears of it. Only tests do this; the stand-in itself never sells.
     */
    @SuppressWarnings("unchecked")
    private void pay(String sku, String orderId) throws Exception {
        // purchaseState PURCHASED marks the purchase as paid; the token and signature are derived
        // from orderId so each purchase is distinct.
        Purchase paid = new Purchase(new JSONObject().put("orderId", orderId).put("packageName", activity.getPackageName())
                .put("productIds", new JSONArray().put(sku)).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseToken", "token-" + orderId).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .toString(), "signature-" + orderId);
        ((List<Purchase>) field(client(), "owned")).add(paid);
        playStore(BillingResponseCode.OK, Collections.singletonList(paid));
    }

    /** Plays Google Play ending a purchase flow with code. */
    private void playStore(int code, List<Purchase> purchases) throws Exception {
        ((PurchasesUpdatedListener) field(client(), "listener")).onPurchasesUpdated(new BillingResult(code), purchases);
        // idle() runs the app's reaction to the listener call before the caller asserts.
        idle();
    }

    private static Object client() throws Exception {
        // billingClient is a private field of the shared SWGooglePlayIAPHelper.
        return field(SWGooglePlayIAPHelper.getSharedInstance(), "billingClient");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the field must be
        // declared there rather than in a superclass; setAccessible opens private fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
