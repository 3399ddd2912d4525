/*
 * Holds one document line. The constructor stores its own copy of the product, with its own lists
 * and maps, and starts the line price at the product's base price, or 0 when that is unset. maxQty
 * starts at Double.MAX_VALUE, so there is no limit until setMaxQty is called.
 */
package com.mellelor.cstobj;

import java.io.Serializable;

/** A product line of a document: the product and the quantity, price, limit and discount entered. */
public class CstObjProductToDoc implements Serializable {
    private final CstObjProduct product;
    private double qty, inputQty, price, maxQty = Double.MAX_VALUE;
    private Double discount = 0.0;

    public CstObjProductToDoc(CstObjProduct product) {
        this.product = new CstObjProduct(product);
        Double p = product.getPrice();
        price = p == null ? 0 : p;
    }

    public CstObjProduct getProduct() { return product; }

    public String getUnit() { return product.getUnit(); }

    public Double getQty() { return qty; }

    public void setQty(double qty) { this.qty = qty; }

    public void setInputQty(double inputQty) { this.inputQty = inputQty; }

    public void setPrice(double price) { this.price = price; }

    public void setMaxQty(double maxQty) { this.maxQty = maxQty; }

    public void setDiscount(Double discount) { this.discount = discount; }

    /** Percent. */
    public Double getDiscount() { return discount; }

    public double getPrice() { return price; }
}
