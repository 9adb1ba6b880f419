// Stand-in for the in-app billing helper's purchase: a sku and its developer payload.
// It holds no order id, token or signature.
package com.zensania.common.utils.billing;

public class Purchase {
  private final String sku;
  private final String developerPayload;

  public Purchase(String sku, String developerPayload) {
    this.sku = sku;
    this.developerPayload = developerPayload;
  }

  public String getSku() {
    return sku;
  }

  public String getDeveloperPayload() {
    return developerPayload;
  }
}
