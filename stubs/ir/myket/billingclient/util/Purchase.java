/* Stand-in for Myket's purchase record (see IabHelper). */
package ir.myket.billingclient.util;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    /**
     * Takes each field directly and never parses originalJson, unlike the library's Purchase,
     * which reads its fields from that JSON.
     */
    public Purchase(String orderId, String packageName, String sku, String token, String developerPayload,
            String originalJson, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
