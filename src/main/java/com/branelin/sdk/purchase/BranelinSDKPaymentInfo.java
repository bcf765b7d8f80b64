/*
 * Holds what the game wants to pay for. Item, order id, price, currency, character name and server
 * are fixed at construction. The character id can be replaced later, and the region starts null
 * until it is set.
 */
package com.branelin.sdk.purchase;

/**
 * What the game pays for: the item, its own order id, price and currency, and the character
 * and server it is for.
 */
public class BranelinSDKPaymentInfo {
    private final String itemID;
    private final String cpOrderID;
    private final int price;
    private final String currency;
    private final String characterName;
    /**
     * Not final, so setCharacterID can replace the id given to the constructor.
     */
    private String characterID;
    private final String serverID;
    private final String serverName;
    /**
     * Left out of the constructor, so it stays null until setRegion is called.
     */
    private String region;

    /**
     * Takes the values as given; nothing here checks for null, an empty string or a negative
     * price.
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, int price, String currency, String characterName,
                                  String characterID, String serverID, String serverName) {
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.price = price;
        this.currency = currency;
        this.characterName = characterName;
        this.characterID = characterID;
        this.serverID = serverID;
        this.serverName = serverName;
    }

    public String getItemID() {
        return itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getCharacterID() {
        return characterID;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Leaves out characterName, serverName and region, so two infos that differ only in those
     * print the same.
     */
    @Override
    public String toString() {
        return "BranelinSDKPaymentInfo{itemID=" + itemID + ", cpOrderID=" + cpOrderID + ", price=" + price
                + ", currency=" + currency + ", characterID=" + characterID + ", serverID=" + serverID + "}";
    }
}
