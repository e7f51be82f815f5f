/*
 * Lets BCIAPProduct hold a result from either the newer product query or the older SKU query.
 * Readers tell which query produced it by the field that is non-null. Both fields are final, so a
 * holder never changes kind.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

/**
 * Holds the details of one product from either query kind; the other field stays null.
 */
public class ProductDetailsHolder {
    public final ProductDetails productDetails;
    public final SkuDetails skuDetails;

    public ProductDetailsHolder(ProductDetails details) {
        productDetails = details;
        skuDetails = null;
    }

    public ProductDetailsHolder(SkuDetails details) {
        productDetails = null;
        skuDetails = details;
    }
}
