/*
 * Records one purchase order as a serializable bean with twelve fields: ids, prices, two times
 * stored both as numbers and as text, and two status flags. Every setter except setToken returns
 * this, so calls can be chained. The nested Builder gathers values first, starting most strings at
 * "" rather than null. build() then copies every field into a new instance through those setters.
 * Code can either chain setters on a new OrderCache or use the Builder.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * An instance made with new, not through the Builder, starts with every string null, both times at
 * 0 and both flags false.
 */
public class OrderCache implements Serializable {

    private String orderId;

    private String extInfo;

    /**
     * Nothing links createTime and createTimeString. Each must be set on its own, and they can
     * disagree.
     */
    private long createTime;

    private String createTimeString;

    /**
     * Set separately from createTime. build() copies both values without comparing them.
     */
    private long orderTime;

    private String orderTimeString;

    private String uuid;

    private String channel;

    /**
     * A plain stored flag: setting it triggers nothing, and only callers give it meaning.
     */
    private boolean notified;

    /**
     * Read back through both isLock and getLock.
     */
    private boolean lock;

    private String token;

    /**
     * Kept as text, so no numeric parsing or rounding takes place here.
     */
    private String price;


    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns this, so setters can be chained, as in setOrderId(id).setUuid(u).
     */
    public OrderCache setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public OrderCache setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public OrderCache setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public OrderCache setOrderTime(long orderTime) {
        this.orderTime = orderTime;
        return this;
    }

    public String getCreateTimeString() {
        return createTimeString;
    }

    public OrderCache setCreateTimeString(String createTimeString) {
        this.createTimeString = createTimeString;
        return this;
    }

    public String getOrderTimeString() {
        return orderTimeString;
    }

    public OrderCache setOrderTimeString(String orderTimeString) {
        this.orderTimeString = orderTimeString;
        return this;
    }

    /**
     * Gives the same value as getLock().
     */
    public boolean isLock() {
        return lock;
    }

    public String getUuid() {
        return uuid;
    }

    public OrderCache setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public boolean isNotified() {
        return notified;
    }

    public OrderCache setNotified(boolean notified) {
        this.notified = notified;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public OrderCache setChannel(String channel) {
        this.channel = channel;
        return this;
    }


    public String getPrice() {
        return price;
    }

    public OrderCache setPrice(String price) {
        this.price = price;
        return this;
    }

    public OrderCache setLock(boolean lock) {
        this.lock = lock;
        return this;
    }

    /**
     * Duplicates isLock() and reads the same field.
     */
    public boolean getLock(){
        return this.lock;
    }

    public String getToken() {
        return token;
    }

    /**
     * Unlike the other setters this returns void, so it must come last in a chain or be called on
     * its own.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Puts quotes around every value, numbers and booleans included. Null strings print as the
     * text null.
     */
    @Override
    public String toString() {
        return "OrderCache{" +
                "orderId='" + orderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createTimeString ='" + createTimeString + '\'' +
                ", orderTime ='" + orderTime + '\'' +
                ", orderTimeString='" + orderTimeString + '\'' +
                ", uuid='" + uuid + '\'' +
                ", channel='" + channel + '\'' +
                ", price='" + price + '\'' +
                ", notified='" + notified + '\'' +
                ", lock='" + lock + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    /**
     * Gathers order values and then makes an OrderCache. Each Builder setter returns the Builder,
     * so calls chain up to build().
     */
    public static class Builder
    {
        /**
         * Builder strings start as "" rather than null, so a built order has empty text for any
         * value never set.
         */
        private String orderId = "";

        private String extInfo = "";

        /**
         * Left at 0 unless setCreateTime is called. build() copies it unchanged.
         */
        private long createTime;

        private String createTimeString = "";

        private long orderTime;

        private String orderTimeString = "";

        private String uuid = "";

        private String channel = "";

        /**
         * Both flags start false, the same as on a bare OrderCache.
         */
        private boolean notified = false;

        private boolean lock = false;


        private String token = "";

        /**
         * Unlike the other strings here, price has no "" default, so a built order holds a null
         * price unless setPrice was called.
         */
        private String price;


        public Builder() {

        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }



        public Builder setOrderTime(long orderTime) {
            this.orderTime = orderTime;
            return this;
        }

        public Builder setCreateTimeString(String createTimeString) {
            this.createTimeString = createTimeString;
            return this;
        }

        public Builder setOrderTimeString(String orderTimeString) {
            this.orderTimeString = orderTimeString;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setNotified(boolean notified) {
            this.notified = notified;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }


        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setLock(boolean lock) {
            this.lock = lock;
            return this;
        }


        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Each call makes a new OrderCache and copies all twelve builder fields into it. The
         * Builder can then be reused to make further orders.
         */
        public OrderCache build() {
            OrderCache obj = new OrderCache();
            obj.setExtInfo(extInfo);
            obj.setCreateTime(createTime);
            obj.setCreateTimeString(createTimeString);
            obj.setOrderId(orderId);
            obj.setOrderTimeString(orderTimeString);
            obj.setOrderTime(orderTime);
            obj.setUuid(uuid);
            obj.setNotified(notified);
            obj.setChannel(channel);
            obj.setPrice(price);
            obj.setLock(lock);
            // setToken returns void, so this line cannot take part in a chain. It is called on obj
            // directly.
            obj.setToken(token);
            return obj;
        }
    }
}
