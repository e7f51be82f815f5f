package com.zaldalin.puzzle.zaldalin3d.IAP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.zaldalin.puzzle.zaldalin3d.Localization.BCLocalizedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton behind the static* entry points. Each entry point runs on BCAppActivity's UI thread
 * and does nothing when there is no activity. Listener callbacks each go out on a new background
 * thread.
 */
public class BCIAPManager {

	// This will ensure the init method only runs once.
	private boolean _isInitialized = false;

	// Shared instance.
	private static BCIAPManager _sharedIAPManagerInstance = null;
	private static final Object _sharedIAPManagerInstanceLock = new Object();
	private static IAPConfig _cachedConfig = null;
	private static final Object _cachedConfigLock = new Object();

	BillingManager _billingClient = null; 
	private final Object _billingClientLock = new Object();

	private PurchaseCallback _billingListener = null;

	// The billing client's callback; BillingManager reaches this manager through its owner.
	abstract class BillingListener implements PurchaseCallback {
		final BCIAPManager owner = BCIAPManager.this;
	}

	// Purchase result listener.
	private BCIAPListener _unityListener = null;

	//Localized string helper.
	private BCLocalizedString _localizedString = null;

	private ProgressDialog _dialog = null;
	private AlertDialog _dialogNew = null;

	// 0: show all alerts, 1: success alerts only, 2: failure alerts only.
	private int _systemAlert = 0;
	private boolean _systemWaiting = true;

	// Purchase in progress product.
	BCIAPProduct _purchasingProduct = null;
	
	// The purchase had not finish acknowledge, save it for later acknowledgement.
	private Map<String, PurchaseInfo> _pendingPurchases = new HashMap<String, PurchaseInfo>();


	/**
	 * Keyed by getOrderIdOrToken(). The first entry for a key wins and later duplicates are
	 * ignored.
	 */
	final void addPurchase(PurchaseInfo purchase) {
		if (purchase != null) {
			if (!_pendingPurchases.containsKey(purchase.getOrderIdOrToken())) {
				_pendingPurchases.put(purchase.getOrderIdOrToken(), purchase);
			}
		}
	}

	/**
	 * staticDestory and staticResume read the field directly instead, so they do nothing until
	 * some other call has created the instance.
	 */
	private static BCIAPManager getInstance() {
		synchronized (_sharedIAPManagerInstanceLock) {
			if (_sharedIAPManagerInstance == null) {
				_sharedIAPManagerInstance = new BCIAPManager();
			}
		}
		return _sharedIAPManagerInstance;
	}

	/**
	 * Without a localization helper the key itself is returned. An empty key gives "" only when a
	 * helper is set.
	 */
	private String getLocalizedString(String key) {
		if (_localizedString == null) {
			return key;
		}
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		return _localizedString.getString(key);
	}

	/**
	 * Any code not listed falls back to the generic failure message. The title is the same for
	 * every code.
	 */
	private String getPurchaseFailedMessage(int responseCode) {
		String message = null;
		if (responseCode == 9) {
			message = getLocalizedString("IAP.AlreadyHaveItemMessage");
		} else if (responseCode == 7) {
			message = getLocalizedString("IAP.PurchaseFailedMessageInvalidReceipt");
		} else if (responseCode == 3) {
			message = getLocalizedString("IAP.PurchaseFailedMessageInvalidProduct");
		} else if (responseCode == 4) {
			message = getLocalizedString("IAP.ConnectFailedMessage");
		} else if (responseCode == 2) {
			message = getLocalizedString("IAP.SystemDisableMessage");
		} else {
			message = getLocalizedString("IAP.PurchaseFailedMessage");
		}
		return message;
	}

	private String getPurchaseFailedTitle(int responseCode) {
		return getLocalizedString("IAP.PurchaseFailedTitle");
	}

	/**
	 * Runs only once publicKey, listener and a live activity are all present. An existing
	 * BillingManager is reused and gets the current activity only if it has none. _cachedConfig is
	 * cleared afterwards so tryInitWithCache will not repeat this.
	 */
	private void init(final String publicKey, final BCIAPListener listener, final BCLocalizedString localizedString) {
		if (_isInitialized) {
			return;
		}
		BCAppActivity activity = BCAppActivity.getInstance();
		if (publicKey != null && listener != null && activity != null) {
			_unityListener = listener;
			_localizedString = localizedString;

			synchronized (_billingClientLock) {
				if (_billingClient == null) {
                    _billingClient = new BillingManager(activity, publicKey, _billingListener);
                }
            }

			BillingManager billing = _billingClient;
			if (billing.activity == null) {
				billing.activity = BCAppActivity.getInstance();
			}
			billing.connect(new SetupTask(billing), null, billing.activity);
			synchronized (_cachedConfigLock) {
				_cachedConfig = null;
			}
			_isInitialized = true;
		}
	}

	/**
	 * The arguments are cached before the UI-thread hop, so a later entry point can finish setup
	 * through tryInitWithCache if init could not run now.
	 */
	public static void staticInit(final String publicKey, final BCIAPListener listener, final BCLocalizedString localizedString) {
		synchronized (_cachedConfigLock) {
			_cachedConfig = new IAPConfig(publicKey, listener, localizedString);
		}
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().init(publicKey, listener, localizedString);
				}
			});
		}
	}

	/**
	 * The activity reference is dropped only if it belongs to the activity being destroyed, so a
	 * newer activity that is already attached is kept.
	 */
	private void onDestroy(Activity activity) {
		dismissWaitingScreen();
		if (_billingClient != null && activity == _billingClient.activity) {
			_billingClient.activity = null;
		}
	}

	public static void staticDestory(Activity activity) {
		BCIAPManager shared = BCIAPManager._sharedIAPManagerInstance;
		if (shared != null) {
			shared.onDestroy(activity);
		}
	}

	/**
	 * Purchases are not re-queried while a connection is in progress. A non-null pendingProductId
	 * is cleared once in place of a query.
	 */
	private void onResume() {
		if (_billingClient != null) {
			if (!_billingClient.connecting) {
				if (_billingClient.pendingProductId == null) {
					_billingClient.queryPurchases();
				} else {
					_billingClient.pendingProductId = null;
				}
			}
		}
	}

	public static void staticResume() {
		BCIAPManager shared = BCIAPManager._sharedIAPManagerInstance;
		if (shared != null) {
			shared.onResume();
		}
	}

	/**
	 * Can be called repeatedly. Each dialog has its own try, so a failure on one still lets the
	 * other be dismissed.
	 */
	final void dismissWaitingScreen() {
		try {
			if (_dialog != null) {
				_dialog.dismiss();
				_dialog = null;
			}
		} catch (Exception e) {}
		try {
			if (_dialogNew != null) {
				_dialogNew.dismiss();
				_dialogNew = null;
			}
		} catch (Exception e) {}
	}

	/**
	 * With onActivity false the caller must already be on the UI thread.
	 */
	final void dismissWaitingScreen(boolean onActivity) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null && onActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BCIAPManager.this.dismissWaitingScreen();
				}
			});
		} else {
			dismissWaitingScreen();
		}
	}

	/**
	 * Code 0 consumes the purchase. Any other code acknowledges it if it is not yet acknowledged.
	 * The pending entry is removed straight away, before the async task finishes, so a repeat call
	 * for the same id does nothing. Unknown ids are ignored.
	 */
	private void finishTransaction(final String transactionIdentifier, final int responseCode) {
		if (transactionIdentifier == null) {
			// transactionIdentifier cannot be null
			return;
		}

		if (_billingClient == null) {
			tryInitWithCache();
		}
        if (!_pendingPurchases.containsKey(transactionIdentifier)) {
            // No pending transaction found
            return;
        }

		PurchaseInfo purchase = _pendingPurchases.get(transactionIdentifier);
		if (purchase == null || _billingClient == null) {
			return;
		}
		if (responseCode == 0) {
			if (purchase.purchase != null) {
				// Consume the purchase for an OK result.
				BillingManager billing = _billingClient;
				billing.runWhenReady(
					new ConsumePurchaseTask(billing, purchase.purchase),
					null,
					billing.activity);
			}
		} else {
			if (purchase.purchase != null) {
				if (!purchase.purchase.isAcknowledged()) {
					BillingManager billing = _billingClient;
					billing.runWhenReady(
						new AcknowledgePurchaseTask(billing, purchase.purchase),
						null,
						billing.activity);
				}
			}
		}
		removePurchase(purchase);
	}

	public static void staticFinishTransaction(final String transactionIdentifier, final int responseCode) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().finishTransaction(transactionIdentifier, responseCode);
				}
			});
		}
	}

	/**
	 * Returns the product cached in the billing client, registering it if absent. Without a
	 * client, a new detached object is returned on each call.
	 */
	public BCIAPProduct getProduct(int productType, String productId) {
		BillingManager billing;
		synchronized(_billingClientLock) {
			billing = _billingClient;
		}
		if (billing != null) {
			BCIAPProduct product = billing.findProduct(productId);
			if (product != null) {
				return product;
			} else {
				product = new BCIAPProduct(productType, productId);
				billing.addProduct(product);
				return product;
			}
		} else {
			return new BCIAPProduct(productType, productId);
		}
	}

	/**
	 * _unityListener and _systemAlert are read on the background thread. Exactly one product goes
	 * to the single-product callback, and zero or several go to the multi-product one. Quantity is
	 * 0 when no Purchase is attached.
	 */
	final void onCallbackPurchaseCompleted(final PurchaseInfo info) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BCIAPListener listener = _unityListener;
					if (listener != null) {
						if (info.purchase != null && info.purchase.getProducts().size() == 1) {
							listener.onPurchaseCompleted(
								info.purchase != null && info.purchase.getProducts().size() > 0 ? info.purchase.getProducts().get(0) : null,
								info.getOrderIdOrToken(),
								info.purchase != null ? info.purchase.getQuantity() : 0,
								_systemAlert);
						} else {
							ArrayList<String> products = new ArrayList<String>();
							if (info.purchase != null) {
								products.addAll(info.purchase.getProducts());
							}
							listener.onPurchaseCompletedMultiProducts(
								products,
								info.getOrderIdOrToken(),
								info.purchase != null ? info.purchase.getQuantity() : 0,
								_systemAlert);
						}
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	private void onCallbackPurchaseFailed(final BCIAPProduct product, final int code) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BCIAPListener listener = _unityListener;
					if (listener != null) {
						listener.onPurchaseFailed(product, code);
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	final void onCallbackPurchasePending(final BCIAPProduct product) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BCIAPListener listener = _unityListener;
					if (listener != null) {
						listener.onPurchasePending(product);
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	final void onCallbackRequestPricesCompleted(final List<BCIAPProduct> products) {
		new Thread(new Runnable() {
			public void run() {
				try {
					BCIAPListener listener = _unityListener;
					if (listener != null) {
						listener.onRequestPricesCompleted(products);
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	final void onCallbackRequestPricesFailed() {
		new Thread(new Runnable() {
			public void run() {
				try {
					BCIAPListener listener = _unityListener;
					if (listener != null) {
						listener.onRequestPricesFailed();
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	public static void staticPurchaseProduct(final BCIAPProduct product) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().purchaseProduct(product);
				}
			});
		}
	}

	/**
	 * _purchasingProduct is set before the flow starts. The billing callback reads it to report
	 * the result and then clears it.
	 */
	public void purchaseProduct(BCIAPProduct product) {
		if (_billingClient == null) {
			tryInitWithCache();
		}
		if (_billingClient == null) {
			// No client could be built from the cached config.
			onCallbackPurchaseFailed(product, 4);
			return;
		}
		_purchasingProduct = product;
		BCAppActivity activity = BCAppActivity.getInstance();
		try {
			showWaitingScreenPurchasing(false);
			BillingManager billing = _billingClient;
			if (activity != null && activity != billing.activity) {
				billing.activity = activity;
			}
			// A null product is reported through the billing client's callback with code 3 instead
			// of starting a flow.
			if (product == null) {
				PurchaseCallback callback = billing.callback;
				if (callback != null) {
					callback.onPurchaseResult(null, 3, product);
				}
			} else {
				billing.addProduct(product);
				billing.runWhenReady(new PurchaseTask(billing, product), new PurchaseFlowCallback(billing, product), activity);
			}
		} catch (Exception e) {
			// Any exception while starting is shown and reported as code 0, and the in-flight
			// product is cleared.
			showAlertPurchaseFailed(0, false);
			onCallbackPurchaseFailed(product, 0);
			_purchasingProduct = null;
		}
	}

	public static void staticRequestPrices(final List<BCIAPProduct> products) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().requestPrices(products);
				}
			});
		}
	}

	private void requestPrices(List<BCIAPProduct> products) {
		if (_billingClient == null) {
			tryInitWithCache();
		}
		BCAppActivity activity = BCAppActivity.getInstance();
		BillingManager billing = _billingClient;
		if (billing == null) {
			// Without a client, the failure is reported on the calling thread, not through
			// onCallbackRequestPricesFailed.
			if (_unityListener != null) {
				_unityListener.onRequestPricesFailed();
			}
		} else {
			if (activity != null && activity != billing.activity) {
				billing.activity = activity;
			}
			billing.runWhenReady(new PriceQueryTask(billing, products), new QueryPricesCallback(billing, products), billing.activity);
		}
	}

	private void removePurchase(PurchaseInfo purchase) {
		if (purchase != null) {
			if (_pendingPurchases.containsKey(purchase.getOrderIdOrToken())) {
				_pendingPurchases.remove(purchase.getOrderIdOrToken());
			}
		}
	}

	private void setDisplaySystemWaiting(boolean value) {
		_systemWaiting = value;
	}

	public static void staticSetDisplaySystemWaiting(final boolean value) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().setDisplaySystemWaiting(value);
				}
			});
		}
	}

	private void setSystemAlert(int value) {
		_systemAlert = value;
	}

	public static void staticSetSystemAlert(final int value) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().setSystemAlert(value);
				}
			});
		}
	}

	/**
	 * With 0 both alert kinds show, 1 shows success only, and 2 shows failure only. Any other
	 * value shows neither.
	 */
	private boolean shouldShowFailureAlert() {
		return _systemAlert == 0 || _systemAlert == 2;
	}

	private boolean shouldShowSuccessAlert() {
		return _systemAlert == 0 || _systemAlert == 1;
	}

	private void showAlertPurchaseFailed(final int responseCode, boolean onActivity) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null && onActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAlertPurchaseFailed(responseCode, false);
				}
			});
		} else {
			// The waiting screen is dismissed even when the failure alert is suppressed.
			dismissWaitingScreen();
			if (!shouldShowFailureAlert()) {
				return;
			}
			showNoticeAlert(getPurchaseFailedTitle(responseCode), getPurchaseFailedMessage(responseCode), getLocalizedString("OK"));
		}
	}

	public static void staticShowAlertPurchaseSuccess(final String message) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInstance().showAlertPurchaseSuccess(message);
				}
			});
		}
	}

	private void showAlertPurchaseSuccess(final String message) {
		if (!shouldShowSuccessAlert()) {
			return;
		}
		showNoticeAlert(getLocalizedString("IAP.ThankYou"), TextUtils.isEmpty(message) ? getLocalizedString("IAP.PurchasedSuccess") : message, getLocalizedString("OK"));
	}

	private void showNoticeAlert(String title, final String message, final String button) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(title)
					.setMessage(message)
					.setPositiveButton(button, null)
					.create()
					.show();
		}
	}

	/**
	 * Shown only while _systemWaiting is true. If the ProgressDialog class loads it is used;
	 * otherwise an AlertDialog with a ProgressBar is built. Either path leaves an existing dialog
	 * up rather than stacking a second one.
	 */
	private void showWaitingScreen(String message) {
		if (_systemWaiting) {
			Activity activity = BCAppActivity.getInstance();
			if (activity != null) {
				try {

					Class.forName("android.app.ProgressDialog");

				} catch (Exception cnfe) {

					// ProgressDialog is not available: build the waiting view by hand.
					try {

						if (_dialogNew != null) {
							return;
						}
						LinearLayout layout = new LinearLayout(activity);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						// setPadding takes raw pixels, so this spacing does not scale with screen
						// density.
						layout.setPadding(55, 55, 55, 55);
						layout.setGravity(Gravity.START);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.CENTER;
						layout.setLayoutParams(layoutParams);

						ProgressBar bar = new ProgressBar(activity);
						bar.setIndeterminate(true);
						bar.setPadding(0, 0, 55, 0);
						bar.setLayoutParams(layoutParams);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						TextView text = new TextView(activity);
						text.setText(message);
						text.setLayoutParams(params);

						layout.addView(bar);
						layout.addView(text);

						AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
						dialog.setCancelable(false);
						dialog.setView(layout);
						_dialogNew = dialog.create();
						_dialogNew.show();
					} catch (Exception e) {}
					return;
				}
				try {
					if (_dialog == null) {
						_dialog = new ProgressDialog(activity);
						_dialog.setCancelable(false);
						_dialog.setMessage(message);
						_dialog.setIndeterminate(true);
						_dialog.show();
					}
				} catch (Exception e) {}
			}
		}
	}

	private void showWaitingScreen(final String message, boolean onActivity) {
		Activity activity = BCAppActivity.getInstance();
		if (activity != null) {
			if (onActivity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showWaitingScreen(message);
					}
				});
			} else {
				showWaitingScreen(message);
			}
		}
	}

	private void showWaitingScreenPurchasing(boolean onActivity) {
		showWaitingScreen(getLocalizedString("IAP.Purchasing"), onActivity);
	}

	/**
	 * Builds the client from the arguments cached by staticInit when an entry point runs before
	 * init succeeded. publicKey and listener are required, and localizedString may be null.
	 */
	private void tryInitWithCache() {
		if (_billingClient == null) {
			String publicKey = null;
			BCIAPListener listener = null;
			BCLocalizedString localizedString = null;
			synchronized (_cachedConfigLock) {
				if (_cachedConfig != null) {
					publicKey = _cachedConfig.publicKey;
					listener = _cachedConfig.listener;
					localizedString = _cachedConfig.localizedString;
				}
			}
			if (publicKey != null && listener != null) {
				init(publicKey, listener, localizedString);
			}
		}
	}

	/**
	 * Code 1 only dismisses the waiting screen and reports the failure, without an alert. Code 9
	 * alerts, reports, then re-queries purchases. Every other code alerts and reports. Results
	 * that arrive with no purchase in progress are dropped.
	 */
	public BCIAPManager() {
		_billingListener = new BillingListener() {

			@Override
			public void onPurchaseResult(List<Purchase> purchases, int resultCode, BCIAPProduct product) {
				if (resultCode == 1) {
					if (_purchasingProduct != null) {
						dismissWaitingScreen(true);
						onCallbackPurchaseFailed(_purchasingProduct, resultCode);
						_purchasingProduct = null;
					}
				} else if (resultCode == 9) {
					// Item already owned: refresh the purchases.
					if (_purchasingProduct != null) {
						showAlertPurchaseFailed(resultCode, true);
						onCallbackPurchaseFailed(_purchasingProduct, resultCode);
						_purchasingProduct = null;
						if (_billingClient != null) {
							_billingClient.queryPurchases();
						}
					}
				} else {
					if (_purchasingProduct != null) {
						showAlertPurchaseFailed(resultCode, true);
						onCallbackPurchaseFailed(_purchasingProduct, resultCode);
						_purchasingProduct = null;
					}
				}
			}
		};
	}
}
