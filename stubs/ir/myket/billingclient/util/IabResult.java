/* Stand-in for Myket's billing result (see IabHelper): response 0 is success. */
package ir.myket.billingclient.util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }
}
