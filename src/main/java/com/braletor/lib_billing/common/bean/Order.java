package com.braletor.lib_billing.common.bean;

/**
 * An order the user center created; JsonUtils.fromJson fills it from the snake_case keys
 * (order_id, iap_id, cp_order_id, real_currency_amount).
 */
public class Order {
    public String orderId;
    public String iapId;
    private String cpOrderId;
    private int realCurrencyAmount;

    public String getOrderId() {
        return orderId;
    }

    public String getIapId() {
        return iapId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getRealCurrencyAmount() {
        return realCurrencyAmount;
    }

    @Override
    public String toString() {
        return "Order{orderId=" + orderId + ", iapId=" + iapId + ", cpOrderId=" + cpOrderId
                + ", realCurrencyAmount=" + realCurrencyAmount + "}";
    }
}
