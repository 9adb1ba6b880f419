// Stand-in for the in-app billing helper's inventory: the purchases owned when it was
// queried, by sku. It holds no product details or prices.
package com.zensania.common.utils.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
  private final Map<String, Purchase> purchases;

  Inventory(Map<String, Purchase> purchases) {
    this.purchases = new HashMap<>(purchases);
  }

  public Purchase getPurchase(String sku) {
    return purchases.get(sku);
  }
}
