package com.mellelor.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** A product photo on the whole screen: the local file "ARG.file_path", titled with "ARG.name". */
public class ActFullPhoto extends ActBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG.name"));
        ImageView iv = new ImageView(this);
        String path = getIntent().getStringExtra("ARG.file_path");
        if (path != null) iv.setImageBitmap(BitmapFactory.decodeFile(path));
        setContentView(iv);
    }
}
