package com.mellelor.activity;

/** Barcode scan of the non-Google build (HMS); the same stand-in as ActBarcode: the code goes to the preference "ARG.data". */
public class ActHmsBCIntoPref extends ActBarcode {
}
