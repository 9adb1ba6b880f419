// Stand-in for the in-app billing helper's result: a response code, 0 meaning success.
// It carries no store message.
package com.zensania.common.utils.billing;

public class IabResult {
  private final int response;

  public IabResult(int response) {
    this.response = response;
  }

  public boolean isSuccess() {
    return response == 0;
  }

  public boolean isFailure() {
    return !isSuccess();
  }
}
