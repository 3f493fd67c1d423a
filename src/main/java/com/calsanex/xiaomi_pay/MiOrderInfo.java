/*
 * Plain holder for one Xiaomi purchase order: merchant order id, product code, quantity and a
 * pass-through string. MiUnionHelper.pay copies the first three into the SDK's MiBuyInfo;
 * cpUserInfo is not among the values it passes on.
 */
package com.calsanex.xiaomi_pay;

/**
 * @description   付款商城信息
 */
public class MiOrderInfo {
    /**
     * 商户订单号
     */
    private String cpOrderId;
    /**
     * 商品id
     */
    private String productCode;
    /**
     * 商品数量
     */
    private int quantity;
    /**
     * 开发者透传信息
     */
    private String cpUserInfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    @Override
    public String toString() {
        // The text lists order id, product code and quantity; cpUserInfo is left out of it.
        return "MiOrderInfo{" +
                "cpOrderId='" + cpOrderId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", quantity=" + quantity +
                '}';
    }
}
