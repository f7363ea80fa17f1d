/*
 * Runs the screen that sells and restores a single subscription product through Google Play
 * Billing. onCreate binds the views and connects the billing client; once the connection is ready,
 * the product details are loaded and the purchase, restore and description views are wired up.
 * Buying goes through onPurchasesUpdated and handlePurchase, where the purchase is acknowledged
 * and then verified. Restoring opens the Play subscriptions page and, on return, queries owned
 * subscriptions in onActivityResult. Both paths set Globals.IsPro, update the live widget, return
 * RESULT_OK and finish. _disableOnBack and the two busy setters block leaving the screen while
 * either path is running.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renretia.apps.footballgeneral.widget.LiveWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener
{
  /**
   * Request code for the Play subscriptions page, matched in onActivityResult to start the restore
   * check.
   */
  public static final int SUBSCRIPTION_REQUEST_CODE = 20;
  public static final int RESULT_CODE_FROM_SETTINGS_PURCHASE = 876;
  public static final int REQUEST_CODE = 12;

  private BillingClient _billingClient;
  private ProgressBar _progressBarMain;
  private LinearLayout _llMain;
  private RobotoTextView _tvNotAvailable;
  private RobotoTextView _btnPurchase;
  private RobotoTextView _btnRestore;
  private RobotoTextView _tvDescription;
  private ProgressBar _progressBarPurchase;
  private ProgressBar _progressBarRestore;
  /**
   * Set by whichever busy setter ran last; while true, both the system back key and the back row
   * are ignored.
   */
  private boolean _disableOnBack = false;
  private LinearLayout _llBack;
  private ImageView _ivRemoveAds;
  private TextView _tvScoreInNotifications;
  private ImageView _ivScoreInNotifications;

  /**
   * The order matters: the theme is applied before the layout is inflated, and the views are bound
   * before billing starts, because the billing callbacks use those fields. Any exception skips the
   * remaining steps and is only logged.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);

      ThemeHelper.setThemeOnActivity(this);

      setContentView(R.layout.activity_purchase);

      getSupportActionBar().hide();

      findAllViews();

      setupButtonBack();

      initBilling();
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  @Override
  public void onBackPressed()
  {
    try
    {
      // Suppressed during a purchase or restore, so the screen stays up until a billing or
      // verification callback clears the busy state.
      if(!_disableOnBack) super.onBackPressed();
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Called by the billing client for results of the flow launched in purchaseSubscription. On OK
   * it picks the newest PURCHASED purchase that lists this product id. For example, purchase times
   * 1000 and 2000 select the one at 2000; on a tie the first one seen is kept because the
   * comparison is strictly greater.
   */
  @Override
  public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
  {
    try
    {
      if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
      {
        Purchase found = null;
        for(Purchase p : purchases)
        {
          for (String s : p.getProducts())
          {
            if (s.equals(getString(R.string.inAppProductId)) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
              if(found == null)
              {
                found = p;
              }
              else if(p.getPurchaseTime() > found.getPurchaseTime())
              {
                found = p;
              }
            }
          }
        }

        if(found != null)
        {
          handlePurchase(found);
        }
      }
      else if(result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
      {
        setIsBusyPurchase(false);
      }
      else
      {
        setIsBusyPurchase(false);
        showText(R.string.remove_ads_unknown);
      }
    }
    catch (Exception ex)
    {
      setIsBusyPurchase(false);
      Globals.log(ex);
    }
  }

  private void setupButtonBack()
  {
    try
    {
      _llBack.setOnClickListener(v ->
      {
        try
        {
          if(!_disableOnBack) finish();
        }
        catch (Exception ex)
        {
          Globals.log(ex);
        }
      });
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  private void initBilling()
  {
    try
    {
      // The listener is this activity, so every purchase update arrives in onPurchasesUpdated.
      _billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
      _billingClient.startConnection(new BillingClientStateListener()
      {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult)
        {
          try
          {
            // Subscription support is checked before the setup result. A device without it gets
            // the not-available view even when setup reported OK.
            BillingResult result = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if(result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            {
              _llMain.setVisibility(View.GONE);
              _progressBarMain.setVisibility(View.GONE);
              _tvNotAvailable.setVisibility(View.VISIBLE);
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
              // The main progress bar stays visible until the product query answers.
              loadProduct();
            }
            else
            {
              _progressBarMain.setVisibility(View.GONE);
              _llMain.setVisibility(View.VISIBLE);
              showText(R.string.remove_ads_unknown);
            }
          }
          catch (Exception ex)
          {
            Globals.log(ex);
          }
        }

        // A lost connection hides the whole purchase UI. No reconnect is attempted here.
        @Override
        public void onBillingServiceDisconnected()
        {
          _llMain.setVisibility(View.GONE);
          _progressBarMain.setVisibility(View.GONE);
          _tvNotAvailable.setVisibility(View.VISIBLE);
        }
      });
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Asks for details of the one SUBS product named by inAppProductId.
   */
  private void loadProduct()
  {
    try
    {
      List<QueryProductDetailsParams.Product> productList = new ArrayList<>(
          Collections.singletonList(
              QueryProductDetailsParams.Product.newBuilder()
                  .setProductId(getString(R.string.inAppProductId))
                  .setProductType(BillingClient.ProductType.SUBS)
                  .build()
          )
      );
      QueryProductDetailsParams queryProductDetailsParams =
          QueryProductDetailsParams.newBuilder()
              .setProductList(productList)
              .build();

      _billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) ->
      {
        try
        {
          // Switches to the UI thread because the views are changed below.
          runOnUiThread(() ->
          {
            try
            {
              // The main panel is shown whatever the result, so on failure or with no matching
              // product it appears with no click handlers attached.
              _progressBarMain.setVisibility(View.GONE);
              _llMain.setVisibility(View.VISIBLE);

              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
              {
                for(ProductDetails pd : productDetailsList)
                {
                  // The returned id is lowercased before it is compared with the resource string,
                  // so only a lowercase resource value can match.
                  if(pd.getProductId().toLowerCase().equals(getString(R.string.inAppProductId)))
                  {
                    setupPurchase(pd);
                    setupRestore();
                    setupDescription(pd);
                  }
                }
              }
            }
            catch (Exception ex)
            {
              Globals.log(ex);
            }
          });
        }
        catch (Exception ex)
        {
          Globals.log(ex);
        }
      });
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Clearing the busy state here enables the buttons for the first time. Four views (the button,
   * the image and the notification label and icon) all start the same flow.
   */
  private void setupPurchase(ProductDetails productDetails)
  {
    try
    {
      setIsBusyPurchase(false);

      _btnPurchase.setOnClickListener(v ->
            startPurchase(productDetails));

      _ivRemoveAds.setOnClickListener(v ->
            startPurchase(productDetails));

      _tvScoreInNotifications.setOnClickListener(v ->
            startPurchase(productDetails));

      _ivScoreInNotifications.setOnClickListener(v ->
            startPurchase(productDetails));

    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Restore does not query purchases at once. It opens the Play subscription management page, and
   * the actual check runs in onActivityResult when the user comes back.
   */
  private void setupRestore()
  {
    try
    {
      setIsBusyRestore(false);
      PurchaseActivity activity = this;
      _btnRestore.setOnClickListener((v) ->
      {
        try
        {
          setIsBusyRestore(true);

          // The URL carries the product id as sku and this app's package name, so Play can point
          // at this subscription.
          Intent intent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/account/subscriptions" +
                  "?sku=" + getString(R.string.inAppProductId) + "&package=" + activity.getPackageName()));

          startActivityForResult(intent, SUBSCRIPTION_REQUEST_CODE);
        }
        catch (Exception ex)
        {
          Globals.log(ex);
        }
      });

    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }


  /**
   * Marks the screen busy before launching the billing flow; the busy state is later cleared by
   * onPurchasesUpdated or by the error paths.
   */
  private void startPurchase(ProductDetails productDetails)
  {
    try
    {
      setIsBusyPurchase(true);

      purchaseSubscription(productDetails);
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Only the return from the subscriptions page triggers the owned-purchase query. Any other
   * request code just clears the restore busy state.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    try
    {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == SUBSCRIPTION_REQUEST_CODE)
      {
        PurchaseActivity finalThis = this;

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build();

        _billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchaseList) ->
            {
              try
              {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                  Purchase found = null;
                  // Uses the same newest-PURCHASED selection as onPurchasesUpdated.
                  for(Purchase p : purchaseList)
                  {
                    for (String s : p.getProducts())
                    {
                      if (s.equals(getString(R.string.inAppProductId)) && p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                      {
                        if(found == null)
                        {
                          found = p;
                        }
                        else if(p.getPurchaseTime() > found.getPurchaseTime())
                        {
                          found = p;
                        }
                      }
                    }
                  }

                  Purchase finalFound = found;

                  if (finalFound != null)
                  {
                    // Deletes the app-private file named inapp before verifying again.
                    deleteFile("inapp");
                    InAppPurchaseHelper helper = new InAppPurchaseHelper(this);

                    // Verification is asynchronous. Its result is written straight into
                    // Globals.IsPro, so a failed check clears any earlier pro state.
                    helper.verifyPurchase(this, finalFound.getPurchaseToken(), isValid ->
                    {
                      try
                      {
                        // The helper is released as soon as the answer arrives, before any UI
                        // work.
                        helper.destroy();

                        runOnUiThread(() ->
                        {
                          try
                          {
                            _progressBarRestore.setVisibility(View.INVISIBLE);
                          }
                          catch (Exception ex)
                          {
                            Globals.log(ex);
                          }
                        });

                        Globals.IsPro = isValid;
                        if (!isValid)
                        {
                          showText(R.string.remove_ads_unknown);
                          setIsBusyRestore(false);
                          return;
                        }

                        try
                        {
                          LiveWidget.performUpdate(finalThis);
                        }
                        catch (Exception ex)
                        {
                          Globals.log(ex);
                        }

                        // RESULT_OK tells the caller that the pro state changed.
                        setResult(Activity.RESULT_OK, new Intent());
                        showText(R.string.remove_ads_thanks);
                        // With a delay of 0 the task runs at once, cancels its own timer and
                        // finishes the activity, so the 3000 ms period never repeats.
                        Timer t = new Timer();
                        t.schedule(new TimerTask()
                        {
                          @Override
                          public void run()
                          {
                            try
                            {
                              t.cancel();
                              finalThis.finish();
                            }
                            catch (Exception ex)
                            {
                              Globals.log(ex);
                            }
                          }
                        }, 0, 3000);
                      }
                      catch (Exception ex)
                      {
                        Globals.log(ex);
                        // Any failure after the answer leaves the user as non-pro.
                        Globals.IsPro = false;
                        setIsBusyRestore(false);
                      }
                    });
                  }
                  else
                  {
                    setIsBusyRestore(false);
                  }
                }
                else
                {
                  setIsBusyRestore(false);
                }
              }
              catch (Exception ex)
              {
                Globals.log(ex);
                setIsBusyRestore(false);
              }
            }
        );
      }
      else
      {
        setIsBusyRestore(false);
      }
    }
    catch (Exception ex)
    {
      Globals.log(ex);
      setIsBusyRestore(false);
    }
  }

  /**
   * Runs on the UI thread because billing and verification callbacks call it from other threads.
   * Both buttons are toggled together so a purchase and a restore can't overlap, but only the
   * purchase button is recoloured and only its progress bar is shown.
   */
  private void setIsBusyPurchase(boolean busy)
  {
    try
    {
      runOnUiThread(() ->
      {
        try
        {
          _disableOnBack = busy;
          if(busy)
          {
            _btnPurchase.setEnabled(false);
            _btnRestore.setEnabled(false);
            _btnPurchase.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.theme6));
            _progressBarPurchase.setVisibility(View.VISIBLE);
          }
          else
          {
            _btnPurchase.setEnabled(true);
            _btnRestore.setEnabled(true);
            _btnPurchase.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.font_color_on_dark));
            _progressBarPurchase.setVisibility(View.INVISIBLE);
          }
        }
        catch (Exception ex)
        {
          Globals.log(ex);
        }
      });

    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Mirror of setIsBusyPurchase for the restore button and its progress bar. It shares
   * _disableOnBack, so clearing one busy state also allows leaving during the other.
   */
  private void setIsBusyRestore(boolean busy)
  {
    try
    {
      runOnUiThread(() ->
      {
        try
        {
          _disableOnBack = busy;
          if(busy)
          {
            _btnPurchase.setEnabled(false);
            _btnRestore.setEnabled(false);
            _btnRestore.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.theme6));
            _progressBarRestore.setVisibility(View.VISIBLE);
          }
          else
          {
            _btnPurchase.setEnabled(true);
            _btnRestore.setEnabled(true);
            _btnRestore.setTextColor(GUIGeneralHelper.getColorFromAttr(this, R.attr.myColorAccent));
            _progressBarRestore.setVisibility(View.INVISIBLE);
          }
        }
        catch (Exception ex)
        {
          Globals.log(ex);
        }
      });
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  private void purchaseSubscription(ProductDetails productDetails)
  {
    try
    {
      // Without offer details nothing is launched, and the busy state set by startPurchase
      // is never cleared.
      if(productDetails.getSubscriptionOfferDetails() != null)
      {
        // Only the first offer is used, so the base plan or offer that the store lists first is
        // the one bought.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken(); // can contain another offers
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(Collections.singletonList(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()));

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();

        // A non-OK launch result shows the error text. A successful launch reports its outcome
        // later through onPurchasesUpdated.
        BillingResult result = _billingClient.launchBillingFlow(this, billingFlowParams);
        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
          showText(R.string.remove_ads_unknown);
        }
      }
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Shows the product description and the first offer's first pricing phase price on two lines.
   * For example, "No ads" and "$1.99" become "No ads\n$1.99".
   */
  private void setupDescription(ProductDetails productDetails)
  {
    try
    {
      if(productDetails.getSubscriptionOfferDetails() != null)
      {
        String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        _tvDescription.setText(String.format("%s\n%s", productDetails.getDescription(), price));
        // The button label is only replaced when offer details exist.
        _btnPurchase.setText(getString(R.string.income_explain_3));
      }
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Only PURCHASED purchases that are not yet acknowledged go further. An already acknowledged
   * purchase does nothing here and leaves the busy state as it was.
   */
  private void handlePurchase(Purchase purchase)
  {
    try
    {
      if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
      {
        if(!purchase.isAcknowledged())
        {
          AcknowledgePurchaseParams acknowledgePurchaseParams =
              AcknowledgePurchaseParams.newBuilder()
                  .setPurchaseToken(purchase.getPurchaseToken())
                  .build();

          PurchaseActivity finalThis = this;
          // Verification starts inside the acknowledge callback without looking at its response
          // code.
          _billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult ->
          {
            try
            {
              InAppPurchaseHelper helper = new InAppPurchaseHelper(finalThis);

              helper.verifyPurchase(finalThis, purchase.getPurchaseToken(), isValid ->
              {
                try
                {
                  helper.destroy();

                  runOnUiThread(() ->
                  {
                    try
                    {
                      _progressBarPurchase.setVisibility(View.INVISIBLE);
                    }
                    catch (Exception ex)
                    {
                      Globals.log(ex);
                    }
                  });

                  // A valid token sets pro, refreshes the widget, returns RESULT_OK and then
                  // closes the screen through the same immediate timer task as the restore path.
                  if(isValid)
                  {
                    Globals.IsPro = true;

                    try
                    {
                      LiveWidget.performUpdate(finalThis);
                    }
                    catch (Exception ex)
                    {
                      Globals.log(ex);
                    }

                    setResult(Activity.RESULT_OK, new Intent());
                    showText(R.string.remove_ads_thanks);
                    Timer t = new Timer();
                    t.schedule(new TimerTask()
                    {
                      @Override
                      public void run()
                      {
                        try
                        {
                          t.cancel();
                          finalThis.finish();
                        }
                        catch (Exception ex)
                        {
                          Globals.log(ex);
                        }
                      }
                    }, 0, 3000);
                  }
                  else
                  {
                    showText(R.string.remove_ads_unknown);
                  }
                }
                catch (Exception ex)
                {
                  showText(R.string.remove_ads_unknown);
                  Globals.log(ex);
                }
              });
            }
            catch (Exception ex)
            {
              showText(R.string.remove_ads_unknown);
              Globals.log(ex);
            }
          });
        }
      }
    }
    catch (Exception ex)
    {
      showText(R.string.remove_ads_unknown);
      Globals.log(ex);
    }
  }

  /**
   * Writes through the description view, so any error or thanks message replaces the product
   * description and price.
   */
  private void showText(int resID)
  {
    try
    {
      runOnUiThread(() ->
      {
        try
        {
          _tvDescription.setText(resID);
        }
        catch (Exception ex)
        {
          Globals.log(ex);
        }
      });
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }

  /**
   * Must run after setContentView; before that, findViewById finds nothing and every field stays
   * null.
   */
  private void findAllViews()
  {
    try
    {
      _llMain = findViewById(R.id.llMain);
      _progressBarMain = findViewById(R.id.progressBarMain);
      _tvNotAvailable = findViewById(R.id.tvNotAvailable);
      _btnPurchase = findViewById(R.id.btnPurchase);
      _btnRestore = findViewById(R.id.btnRestore);
      _tvDescription = findViewById(R.id.tvDescription);
      _progressBarPurchase = findViewById(R.id.progressBarPurchase);
      _progressBarRestore = findViewById(R.id.progressBarRestore);
      _llBack = findViewById(R.id.llBack);
      _ivRemoveAds = findViewById(R.id.ivRemoveAds);
      _tvScoreInNotifications = findViewById(R.id.tvScoreInNotifications);
      _ivScoreInNotifications = findViewById(R.id.ivScoreInNotifications);
    }
    catch (Exception ex)
    {
      Globals.log(ex);
    }
  }
}
