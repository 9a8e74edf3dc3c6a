/*
 * Immutable record of one add-device type: all four values are set once in the constructor, from
 * the shipped type list, and are only read through getters.
 */
package com.renvinix.ixvizo.model;

/**
 * One device type of the add-device list.
 */
public class DeviceItem {

    private final String name;
    private final String code_name;
    private final int sku;
    private final int datapos;

    /**
     * @param name      name shown in the list
     * @param code_name product name as read from a link QR code
     * @param sku       SKU put into the reset help page address
     * @param datapos   link type: an IxvizoLink type, 6 for BLE, -3 for a search through the gateway
     */
    public DeviceItem(String name, String code_name, int sku, int datapos) {
        this.name = name;
        this.code_name = code_name;
        this.sku = sku;
        this.datapos = datapos;
    }

    public String getName() {
        return name;
    }

    public String getCode_name() {
        return code_name;
    }

    public int getSku() {
        return sku;
    }

    /**
     * Holds the link type described in the constructor, not a position in any list.
     */
    public int getDatapos() {
        return datapos;
    }
}
