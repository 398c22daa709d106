/* Stand-in for Myket's product details (see IabHelper). */
package ir.myket.billingclient.util;

public class SkuDetails {
    private final String sku;
    private final String price;

    /**
     * Takes sku and price; the library's parses JSON.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
