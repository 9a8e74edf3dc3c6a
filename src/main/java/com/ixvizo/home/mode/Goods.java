/*
 * Value object for one mall entry, made by HttpApi.parse from one JSON item. Its fields are final,
 * so an entry never changes after parsing, and price is "" when the item had none.
 */
package com.ixvizo.home.mode;

/**
 * One item of the mall (an ad, a category or a product): its name, its page and its price
 * (empty for ads and categories).
 */
public class Goods {

    private final String name;
    private final String link;
    private final String price;

    public Goods(String name, String link, String price) {
        this.name = name;
        this.link = link;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getPrice() {
        return price;
    }
}
