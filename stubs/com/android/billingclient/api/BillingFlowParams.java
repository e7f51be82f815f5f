// Stand-in of Google Play Billing that answers unpaid (see BillingClient);
// a flow buys one product, taken from the first ProductDetailsParams or else from the SkuDetails.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public final class BillingFlowParams {
    final String productId;
    final String productType;

    private BillingFlowParams(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(@NonNull List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setSkuDetails(@NonNull SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            if (productDetailsParamsList != null && !productDetailsParamsList.isEmpty()
                    && productDetailsParamsList.get(0) != null
                    && productDetailsParamsList.get(0).productDetails != null) {
                ProductDetails details = productDetailsParamsList.get(0).productDetails;
                return new BillingFlowParams(details.getProductId(), details.productType);
            }
            if (skuDetails != null) {
                return new BillingFlowParams(skuDetails.getSku(), skuDetails.type);
            }
            return new BillingFlowParams(null, null);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(@NonNull ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
