/*
 * Drives the payment flow on a simulated Device. Each test signs in, sends ToPay and related
 * commands as the game would, plays the pay page's script calls, and checks two things: the OnPay
 * and price replies captured in UnityPlayer.messages, and the requests recorded by Device.server.
 * Billing hangs on the static BillingClient.store. Tests that set it get a PaidStore, which prices
 * the listed products and pays at once. Tests that leave it null get the no-billing branches.
 * reset clears it after every test so one test's store never reaches the next.
 */
package com.telnezo.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cydetix.main.DefaultActivity;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.host.SdkServer;
import com.dropbox.mfsdk.utils.OrderCacheManager;
import com.dropbox.mfsdk.view.MFActivity;
import com.unity3d.player.Device;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** ToPay (pay page, Google Play bridge, OnPay), product prices, pre-registration. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The pay command reused by most tests. Its extInfo "order-77" is expected back as the order
     * id and as the page's ext_info, and blanking it gives the empty-extInfo case.
     */
    private static final String PAY = "ToPay {\"productId\":\"comiclockworkenbee6\",\"price\":\"0.99\",\"level\":3,\"extInfo\":\"order-77\"}";
    private Device device;
    private int from;   // server requests before this test's own

    @Before
    public void start() throws Exception {
        device = new Device();
        device.quietMillis = 300;
        device.start();
        // Login runs before from is taken, so the requests made while signing in are never counted
        // by sent().
        device.command("ToLogin {}");
        from = Device.server.requests.size();
    }

    /** A Play store that sells the given products and pays at once: in tests only. */
    static class PaidStore implements BillingClient.Store {
        /**
         * Maps a product id to its display price. price returns null for unlisted ids, which is
         * how manageSkuPrices gets gem_x left out of its reply.
         */
        final Map<String, String> prices;
        /**
         * Tests add to this list and the SDK consumes from it through owned(), so it is
         * synchronized; tests copy it before comparing.
         */
        final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());

        PaidStore(Map<String, String> prices) {
            this.prices = prices;
        }

        @Override
        public String price(String productId) {
            return prices.get(productId);
        }

        @Override
        public Purchase pay(Activity activity, List<String> productIds, boolean subs) {
            try {
                // Order id and token are numbered by the list size before the add: the first
                // purchase is GPA.TEST-0 with test-token-0. A number can repeat if a purchase was
                // consumed in between. autoRenewing mirrors subs, and every purchase starts
                // unacknowledged with purchaseState 0.
                Purchase p = new Purchase(new JSONObject().put("orderId", "GPA.TEST-" + owned.size())
                        .put("packageName", activity.getPackageName()).put("productIds", new JSONArray(productIds))
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", "test-token-" + owned.size()).put("autoRenewing", subs)
                        .put("acknowledged", false).toString(), "test-signature");
                owned.add(p);
                return p;
            } catch (JSONException e) {
                // put only throws for values such as NaN, which these are not; the exception is
                // wrapped so pay keeps the interface's signature.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public List<Purchase> owned() {
            return owned;
        }
    }

    private PaidStore store;

    @After
    public void reset() {
        // Without this, a store set by one test would still answer billing calls in the next,
        // where tests expect billing to be unavailable.
        BillingClient.store = null;
    }

    /** The last message of this name sent to Unity, or null. */
    private static JSONObject last(String name) throws Exception {
        // Scans every message and keeps the last match. The leading space and trailing "@@" keep a
        // name from matching inside a longer one.
        String found = null;
        // Holds the list's lock so a message appended during the scan cannot break the iteration.
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) if (m.contains(" " + name + "@@")) found = m.substring(m.indexOf("@@") + 2);
        }
        return found == null ? null : new JSONObject(found);
    }

    private void assertPay(int code, int messageCode) throws Exception {
        JSONObject r = last("OnPay");
        // On failure the message shows all messages sent to Unity, which helps when OnPay carries
        // the wrong code.
        assertEquals(UnityPlayer.messages.toString(), code, r.getInt("code"));
        assertEquals(messageCode, r.getInt("messageCode"));
        // Every pay outcome must also close the pay page and leave the game's activity on top.
        assertTrue(device.top() instanceof DefaultActivity);
        // Clearing lets a later pay in the same test read its own OnPay and not the previous one.
        UnityPlayer.messages.clear();
    }

    private List<SdkServer.Req> sent(String path) {
        // Only requests from index from onward are searched, so login's calls and earlier tests'
        // calls are ignored.
        return Device.server.requests.subList(from, Device.server.requests.size()).stream()
                .filter(r -> r.path().equals(path)).collect(Collectors.toList());
    }

    private void pay() throws Exception {
        // Game data must be uploaded first: without it ToPay does nothing
        // (payBeforeServerLoginDoesNothing). It also supplies the sname and role sent to the pay
        // page.
        device.command("ToUploadGameData {\"sId\":\"7\",\"sName\":\"S7\",\"role\":\"Ann\",\"isNewRole\":false}");
        device.command(PAY);
    }

    /** What the pay page's script does: Morefun.method(arg), then the app settles. */
    private void script(String method, String arg, boolean settle) throws Exception {
        device.script(method, arg);
        // Passing false lets a test inspect a started intent before the app reacts to it, as
        // pageScriptCloseAndBrowser does.
        if (settle) device.settle();
    }

    private Purchase owned(String orderId, String product) throws Exception {
        // A null orderId drops the key, since JSONObject.put removes a name given null. Token and
        // signature are derived from the product, e.g. token-gem_c.
        Purchase p = new Purchase(new JSONObject().put("orderId", orderId).put("productId", product).put("purchaseState", 0)
                .put("purchaseToken", "token-" + product).put("purchaseTime", 1L).toString(), "sig-" + product);
        // The purchase goes straight into the store's list, as if the player already owned it; a
        // store must be set first.
        store.owned.add(p);
        return p;
    }

    @Test
    public void payOpensPayPageWithTheRequest() throws Exception {
        pay();
        assertTrue(device.top() instanceof MFActivity);
        Uri url = Uri.parse(shadowOf(device.web()).getLastLoadedUrl());
        // The query is stripped so only the base path is compared; each parameter is then checked
        // on its own.
        assertEquals(Device.server.url() + "/rest/v2/pay", url.buildUpon().clearQuery().build().toString());
        assertEquals("comiclockworkenbee6", url.getQueryParameter("product_id"));
        assertEquals("0.99", url.getQueryParameter("price"));
        assertEquals("order-77", url.getQueryParameter("ext_info"));
        assertEquals("S7", url.getQueryParameter("sname"));
        assertEquals("Ann", url.getQueryParameter("role"));
        assertEquals(MFContext.UID, url.getQueryParameter("uid"));
        // Currency is not in the command, so the page gets USD from the SDK itself.
        assertEquals("USD", url.getQueryParameter("currency"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, device.web().getSettings().getMixedContentMode());
    }

    @Test
    public void payPageLinkToAnAppNotInstalledKeepsThePage() throws Exception {
        pay();
        // With activity checking on, starting an intent nothing resolves fails, and the page must
        // survive both link forms.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // a phone without these apps
        device.command(":link intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        device.command(":link fb://page/123");
        assertTrue(device.top() instanceof MFActivity);
    }

    @Test
    public void backPayErrorAndNoBillingEndAsOnPay0() throws Exception {
        pay();
        // Four exits, each reopened with PAY: the close button, system back, the script's
        // onPayError, and a Google Play call with no store set.
        device.command(":click back");
        assertPay(0, 3008);
        device.command(PAY);
        device.command(":back");
        assertPay(0, 3008);
        device.command(PAY);
        script("onPayError", "", true);
        assertPay(0, 3006);
        device.command(PAY);
        script("onCallGooglePay", "order-77", true);
        assertPay(0, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        // A failed billing start must leave no order cached under "Google" plus the product id.
        assertNull(OrderCacheManager.readOrderInfo(device.top(), "Googlecomiclockworkenbee6"));
    }

    @Test
    public void payWithEmptyExtInfoGives101() throws Exception {
        device.command("ToUploadGameData {\"sId\":\"7\",\"sName\":\"S7\",\"role\":\"Ann\",\"isNewRole\":false}");
        device.command(PAY.replace("order-77", ""));
        // An empty extInfo is answered at once with code 0 and message code 101, with no page to
        // close.
        assertPay(0, 101);
    }

    @Test
    public void payBeforeServerLoginDoesNothing() throws Exception {
        device.command(PAY);
        assertTrue(device.top() instanceof DefaultActivity);
        assertNull(last("OnPay"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        BillingClient.store = store = new PaidStore(Map.of("comiclockworkenbee6", "$0.99"));
        pay();
        script("onCallGooglePay", "order-77", true);
        assertPay(1, 0);
        // The notify carries the game's extInfo as order_id and the raw purchase JSON, which names
        // the product.
        SdkServer.Req notify = sent("/rest/v3/pay/notify/GooglePlay").get(0);
        assertEquals("order-77", notify.params().get("order_id"));
        assertTrue(notify.params().get("purchase_data").contains("comiclockworkenbee6"));
        // The purchase was removed from the store's list, so it was consumed after the notify.
        assertTrue(store.owned.isEmpty());   // consumed
        assertNull(OrderCacheManager.readOrderInfo(device.top(), "Googlecomiclockworkenbee6"));
    }

    @Test
    public void nativePrice() throws Exception {
        device.command("GetNativePrice {}");
        JSONObject r = last("Back_NativePrice");
        assertEquals(0, r.getInt("code"));
        // With no store the reply is code 0 and has no price list.
        assertFalse(r.has("priceListStr"));
        BillingClient.store = store = new PaidStore(Map.of("comiclockworkenbee6", "$0.99", "comiclockworkenbee12", "$1.99"));
        device.command("GetNativePrice {}");
        r = last("Back_NativePrice");
        assertEquals(1, r.getInt("code"));
        // Prices are joined with a '#' after each one. Map.of has no fixed order, so this order
        // comes from the SDK's own product list, which is echoed in productId.
        assertEquals("$0.99#$1.99#", r.getString("priceListStr"));
        assertEquals("[comiclockworkenbee6, comiclockworkenbee12]", r.getString("productId"));
        assertEquals("Android", r.getString("platform"));
    }

    @Test
    public void manageSkuPrices() throws Exception {
        device.command("GetManageSkuPriceInfo {\"list\":[\"gem_a\"]}");
        assertEquals(0, last("Back_GetManageSkuPriceInfo").getInt("code"));
        BillingClient.store = store = new PaidStore(Map.of("gem_a", "$4.99"));
        device.command("GetManageSkuPriceInfo {\"list\":[\"gem_a\",\"gem_x\"]}");
        JSONObject r = last("Back_GetManageSkuPriceInfo");
        assertEquals(1, r.getInt("code"));
        // gem_x has no price in the store, so only gem_a appears in the message map.
        assertEquals("{gem_a=$4.99}", r.getString("message"));
    }

    @Test
    public void subscriptSkuPrices() throws Exception {
        device.command("GetSubscriptSkuPriceInfo {\"list\":[\"vip_month\"]}");
        JSONObject r = last("Back_GetSubscriptSkuPriceInfo");
        assertEquals(0, r.getInt("code"));
        // Without billing the reply still has a list object, and it is empty.
        assertEquals(0, r.getJSONObject("list").length());
        BillingClient.store = store = new PaidStore(Map.of("vip_month", "$9.99"));
        device.command("GetSubscriptSkuPriceInfo {\"list\":[\"vip_month\"]}");
        r = last("Back_GetSubscriptSkuPriceInfo");
        assertEquals(1, r.getInt("code"));
        assertEquals("{vip_month=$9.99}", r.getString("message"));
    }

    @Test
    public void preRegisterReportsOwnedPurchaseWithExtInfo() throws Exception {
        // An empty price map: only ownership matters for pre-registration.
        BillingClient.store = store = new PaidStore(Map.of());
        owned("GPA.PRE-1", "prereg_gift");
        device.command("ToPreRegister {\"extInfo\":\"pre-77\"}");
        JSONObject r = last("Back_ReceivePreRegisterResult");
        // The owned purchase's order id, token and signature are passed back to the game as is.
        assertEquals("GPA.PRE-1", r.getString("orderId"));
        assertEquals("token-prereg_gift", r.getString("token"));
        assertEquals("sig-prereg_gift", r.getString("sign"));
        SdkServer.Req log = sent("/rest/v3/log/android").get(0);   // no order cached: logged with the extInfo
        assertEquals("pre-77", log.params().get("ext_info"));
        assertEquals("GPA.PRE-1", log.params().get("order_id"));
    }

    /** SDKListener.onPurchasesUpdate → handlePurchase with the order id cached under "Google"+product. */
    @Test
    public void purchaseVerificationRules() throws Exception {
        BillingClient.store = store = new PaidStore(Map.of());
        device.command("ToPreRegister {\"extInfo\":\"x\"}");   // connects billing, nothing owned
        Context app = RuntimeEnvironment.getApplication();
        Purchase other = owned("GPA.R-1", "gem_a");   // cached for another user: left alone
        OrderCacheManager.writeOrderInfo(app, "Googlegem_a", new OrderCache.Builder().setOrderId("local-1").setUuid("someone").setPrice("1").build());
        Purchase done = owned("GPA.R-2", "gem_b");    // already notified: consumed without the server
        OrderCacheManager.writeOrderInfo(app, "Googlegem_b", new OrderCache.Builder().setOrderId("local-2").setUuid(MFContext.UID).setPrice("1").setNotified(true).build());
        Purchase bad = owned(null, "gem_c");          // the server refuses the notify
        OrderCacheManager.writeOrderInfo(app, "Googlegem_c", new OrderCache.Builder().setOrderId("local-3").setUuid(MFContext.UID).setPrice("1").build());
        // Calls the listener directly, as billing would for each updated purchase; settle waits
        // for the async notify and consume.
        for (Purchase p : new Purchase[]{other, done, bad}) MF.mfContext.imfListener.onPurchasesUpdate(p);
        device.settle();
        assertEquals(List.of(other), new ArrayList<>(store.owned));   // done and bad consumed
        List<SdkServer.Req> notify = sent("/rest/v3/pay/notify/GooglePlay");
        assertEquals(1, notify.size());
        // The notify uses the locally cached order id, not the purchase's own id.
        assertEquals("local-3", notify.get(0).params().get("order_id"));
        SdkServer.Req log = sent("/rest/v3/log/android").get(0);
        // The refused notify is logged with code 21001, and the local order id as ext_info.
        assertEquals("21001", log.params().get("code"));
        assertEquals("local-3", log.params().get("ext_info"));
    }

    @Test
    public void pageScriptCloseAndBrowser() throws Exception {
        pay();
        script("onClose", "", true);
        // Closing from the script reports code 1 with message code 0.
        assertPay(1, 0);
        device.command(PAY);
        script("onActivateBrowser", "https://help.example/pay", false);
        // peekNextStartedActivity reads the browser intent before settle lets the app react.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://help.example/pay", view.getDataString());
        device.settle();
        // After the browser opens and the app settles, the pay page has closed.
        assertTrue(device.top() instanceof DefaultActivity);
    }
}
