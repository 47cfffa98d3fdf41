/*
 * Carries an order string to a worker thread. run() only calls PayActivity.runAliPay with it and
 * keeps a strong reference to the activity until the thread ends.
 */
package com.fendatix.evpop.activity.pay;

final class PayInfoRunnable implements Runnable {
  private final PayActivity activity;
  private final String payInfo;

  private PayInfoRunnable(PayActivity activity, String payInfo) {
    this.activity = activity;
    this.payInfo = payInfo;
  }

  public static Runnable create(PayActivity activity, String payInfo) {
    return new PayInfoRunnable(activity, payInfo);
  }

  @Override
  public void run() {
    activity.runAliPay(payInfo);
  }
}
