/*
 * Connects a Google Play Billing client once per process and tracks one in-app product,
 * "remove_ads", writing its purchase state to Set.setComprou. inicializar builds the client with a
 * shared purchase listener and starts the connection. When setup succeeds, it reads existing
 * in-app purchases to restore the flag, then queries the product's details and keeps them in
 * produto, which getProduto returns alongside getClient. New purchases reported to the listener
 * set the flag and are acknowledged.
 */
package com.velvalin.downloaderstatus.models;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public abstract class Billing  {
    /**
     * Created once by inicializar; getClient returns null until then.
     */
    private static BillingClient client;
    /**
     * Details of "remove_ads", filled asynchronously after setup; stays null if the query fails or
     * returns no matching entry.
     */
    private static SkuDetails produto;

    private  static PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Created lazily, so every use gets the same listener instance.
     */
    private static PurchasesUpdatedListener getPurchasesUpdatedListener() {
        if (purchasesUpdatedListener == null) {
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // Only OK results with a list are handled; a cancelled purchase or any other
                    // code leaves the flag unchanged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                         // Pending or other states are skipped, so the flag is set only for
                         // completed purchases.
                         if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                             continue;
                         }
                         Set.setComprou(true);
                       AcknowledgePurchaseParams acknowledgePurchaseParams =  AcknowledgePurchaseParams.
                               newBuilder()
                               .setPurchaseToken(purchase.getPurchaseToken())
                               .build();
                       AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                               new AcknowledgePurchaseResponseListener() {
                                   @Override
                                   public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                   }
                               };
                       // Acknowledges each completed purchase; the response is ignored, so a
                       // failed acknowledgement is not retried here.
                       client.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    } else {
                    }
                }


            };

        }
        return purchasesUpdatedListener;
    }

    public static void inicializar(Context context) {

        // Once a client exists, repeated calls do nothing; onBillingServiceDisconnected is empty,
        // so no reconnection happens.
        if (client == null) {
            client = BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(getPurchasesUpdatedListener())
                    .build();

            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK) {

                 List<Purchase> purchases= client.queryPurchases(BillingClient.SkuType.INAPP)
                         .getPurchasesList();

                    // A null list is replaced by an empty one before isEmpty is called.
                    if (purchases==null)purchases= new ArrayList<>(); else{
               purchases=       client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();}

                    // Only the first purchase decides the flag: PURCHASED sets it true and any
                    // other state sets it false, while an empty list leaves it as it was.
                    if(!purchases.isEmpty()) {
                        boolean b = purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                      Set.setComprou(b);
                    }



                        // The same product id is matched again in the response below, so both
                        // strings must change together.
                        List<String> skuList = new ArrayList<>();
                        skuList.add("remove_ads");
                        SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
                        params1.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        client.querySkuDetailsAsync(
                                params1.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {


                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && skuDetailsList != null) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku = skuDetails.getSku();

                                                // Only the entry whose id equals "remove_ads" is
                                                // kept; if several match, the last one wins.
                                                if ("remove_ads".equals(sku)) {
                                                    produto = skuDetails;
                                                }
                                            }
                                        }
                                    }
                                }
                        );//    fim do queryskusdetailsasync
                    }//if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                }//onbillingsetupfinished

                @Override
                public void onBillingServiceDisconnected() {

                }
            };//billingclientstatelistener
            // Connects asynchronously, so produto and the flag are not yet updated when
            // inicializar returns.
            client.startConnection(stateListener);
        }//if (client == null)
    }//public static void inicializar(Context context)

    public static SkuDetails getProduto() {
        return produto;
    }

    public static BillingClient getClient() {
        return client;
    }
}
