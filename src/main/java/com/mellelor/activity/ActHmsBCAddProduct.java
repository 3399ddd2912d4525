package com.mellelor.activity;

/** Scan to add a product in the non-Google build (HMS): the same stand-in as ActBarcodeAddProduct. */
public class ActHmsBCAddProduct extends ActBarcodeAddProduct {
}
