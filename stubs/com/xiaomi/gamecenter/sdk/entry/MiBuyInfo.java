/*
 * Stand-in for the Xiaomi game center SDK's purchase request (com.xiaomi.gamecenter.sdk.entry.MiBuyInfo).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String cpOrderId;
    private String cpUserInfo;
    private int amount;
    private String productCode;
    private int count;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    /**
     * In yuan.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "MiBuyInfo{cpOrderId=" + cpOrderId + ", cpUserInfo=" + cpUserInfo + ", amount=" + amount
                + ", productCode=" + productCode + ", count=" + count + "}";
    }
}
