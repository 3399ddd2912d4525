package com.mellelor.activity;

/** Registered so the dashboard compiles and starts; its screen comes with its own issue. */
public class ActBarcodeAddProduct extends ActBase {
}
