/*
 * Tests the billing bridge against TestStore, which each test resets and stocks with one product,
 * gold. init registers five consecutive callback ids and connects. The tests then load products,
 * buy, consume, and drop the connection, and read each outcome from the Lua value logged under the
 * matching id offset. Log lines from SaGooglePayClient are counted to see connection attempts.
 */
package com.quavotra.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.TestStore;

import org.cocos2dx.lua.LuaHarness;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class SaGooglePayBridgeTest extends LuaHarness {
    @Before
    public void store() {
        // Runs before each test, so no store state from an earlier test is carried into this one
        // before gold is added.
        TestStore.reset();
        TestStore.addProduct("gold", "Gold", "A bag of gold", "$0.99", "USD");
    }

    /** Registers callbacks id (setup), id+1 (failure), id+2 (products), id+3 (purchase), id+4 (consume). */
    private static void init(int id) {
        SaGooglePayBridge.setSetupCompleteCallbackSa(id);
        SaGooglePayBridge.setCallLuaFailedMethodSa(id + 1);
        SaGooglePayBridge.setLoadProductCompleteCallbackSa(id + 2);
        SaGooglePayBridge.setPurchaseCompleteCallbackSa(id + 3);
        SaGooglePayBridge.setConsumeCompleteCallbackSa(id + 4);
        SaGooglePayBridge.playStoreInitSa();
        settle();
        // The setup callback, the base id itself, gets "true" once the connection is made; every
        // test starts from this state.
        assertEquals("true", lastLua(id));
    }

    @Test
    public void initConnectsAndDestroyEndsConnection() {
        init(100);
        // After the activity is destroyed, taking the service away must not log a disconnect, so
        // the client is no longer listening.
        controller.destroy();
        TestStore.setServiceAvailable(false);
        settle();
        assertEquals(0, logs("SaGooglePayClient", "onBillingServiceDisconnected"));
    }

    @Test
    public void loadsKnownProducts() {
        init(200);
        // Of gold and gems only gold exists, so the product callback (id+2) gets a one-element
        // JSON array with gold's fields and type inapp.
        SaGooglePayBridge.loadProductListSa("gold,gems");
        settle();
        assertEquals("[{\"description\":\"A bag of gold\",\"price\":\"$0.99\",\"sku\":\"gold\","
                + "\"title\":\"Gold\",\"type\":\"inapp\",\"currency\":\"USD\"}]", lastLua(202));
        // When none of the requested ids exist, the failure callback (id+1) gets the name
        // skuDetails with code 0 instead of a product list.
        SaGooglePayBridge.loadProductListSa("gems,coins");
        settle();
        assertEquals("{\"name\":\"skuDetails\",\"code\":0}", lastLua(201));
    }

    @Test
    public void purchasesAndConsumes() throws Exception {
        init(300);
        // Buying before any product list was loaded sends nothing to the purchase callback (id+3).
        SaGooglePayBridge.makePurchaseSa("gold", "o1", "u1");
        settle();
        assertNull("not loaded yet", lastLua(303));
        SaGooglePayBridge.loadProductListSa("gold");
        SaGooglePayBridge.makePurchaseSa("gold", "o1", "u1");
        settle();
        // With the product loaded the purchase flow runs; without payNextPurchase it ends and Lua
        // gets "canceled".
        assertEquals("canceled", lastLua(303));
        TestStore.payNextPurchase();
        SaGooglePayBridge.makePurchaseSa("gold", "o2", "u2");
        settle();
        // The paid purchase carries the third argument u2 as accountId, the second argument o2 as
        // developerPayload, and a non-empty token that consumption needs.
        JSONObject paid = new JSONObject(lastLua(303));
        assertEquals("u2", paid.getString("accountId"));
        assertEquals("o2", paid.getString("developerPayload"));
        assertEquals("gold", paid.getString("sku"));
        String token = paid.getString("token");
        assertFalse(token.isEmpty());
        // the owned, unconsumed purchase comes back with the next product query
        SaGooglePayBridge.loadProductListSa("gold");
        settle();
        // Three values in all: canceled, the paid purchase, and the same owned purchase reported
        // again by this query.
        assertEquals(3, lua(303).size());
        assertEquals(paid.toString(), lastLua(303));
        SaGooglePayBridge.consumePurchaseSa(token);
        settle();
        // The first consume succeeds with code 0; consuming the same token again fails with code
        // 8, and both messages end with the token.
        assertEquals("success, code=0, purchaseToken=" + token, lastLua(304));
        SaGooglePayBridge.consumePurchaseSa(token);
        settle();
        assertEquals("failed, code=8, purchaseToken=" + token, lastLua(304));
    }

    @Test
    public void droppedConnectionIsRetriedTwiceThenFails() {
        init(400);
        // With the service gone, three connection starts are logged in all, then the failure
        // callback gets the name link with code 0.
        TestStore.setServiceAvailable(false);
        settle();
        assertEquals(3, logs("SaGooglePayClient", "BillingClient start connection"));
        assertEquals("{\"name\":\"link\",\"code\":0}", lastLua(401));
    }
}
