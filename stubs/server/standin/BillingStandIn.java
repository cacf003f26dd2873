// Stand-in for the Play Store's in-app billing service (the service bound for
// com.android.vending.billing.InAppBillingService.BIND). It answers unpaid; only setSelling(context, true),
// called by a test, makes it sell.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private Context context;
    private boolean selling;
    private int buyIntentRequests;
    private String lastPurchase;
    /** Purchase data (JSON) of the issued, not yet consumed purchases, by token. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    /** Only a test calls this: while selling, getBuyIntent hands out a buy intent and records a purchase. */
    public synchronized void setSelling(Context context, boolean selling) {
        this.context = context;
        this.selling = selling;
    }

    public synchronized int buyIntentRequests() {
        return buyIntentRequests;
    }

    /** The result Intent the store would hand back for the last recorded purchase. */
    public synchronized Intent purchaseResult() {
        if (lastPurchase == null) {
            throw new IllegalStateException("no purchase recorded");
        }
        // The signature is always empty here, whereas Google Play signs the purchase data.
        return new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", lastPurchase)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                details.add(json("productId", sku, "type", "inapp", "price", "0,99 €",
                        "title", "Gutscheincode", "description", "Ein Code zum Freischalten der Ausgabe"));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        buyIntentRequests++;
        Bundle result = new Bundle();
        if (!selling) {
            result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return result;
        }
        String token = UUID.randomUUID().toString();
        lastPurchase = json("orderId", "standin." + UUID.randomUUID(), "packageName", packageName,
                "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", developerPayload, "purchaseToken", token);
        owned.put(token, lastPurchase);
        // The buy intent opens an activity in the calling app's own package, not the store's
        // purchase screen.
        Intent buy = new Intent("standin.BUY").setPackage(context.getPackageName());
        result.putInt("RESPONSE_CODE", OK);
        result.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", OK);
        // Only the data list is returned, ignoring type and continuation token; the store also
        // returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
