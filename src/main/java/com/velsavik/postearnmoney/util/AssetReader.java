package com.velsavik.postearnmoney.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    private Context context;

    public AssetReader(Context context) {
        this.context = context;
    }

    /**
     * Returns the asset's text with line breaks dropped, because lines are appended without
     * separators.
     */
    public String readAsset(String fileName) {

        StringBuilder text = new StringBuilder();

        try {
            // Create a InputStream to read the file into
            InputStream iStream;

            // get the AssetManager
            AssetManager assetManager = context.getAssets();

            // use InputStream to read file
            iStream = assetManager.open(fileName);

            // use BufferedReader to read data from the InputStream; closing it closes the stream
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(iStream))) {
                String nextLine;
                while ((nextLine = reader.readLine()) != null) {
                    text.append(nextLine);
                }
            }
        } catch (IOException e) {
            // On a read failure the method still returns whatever was read so far, which may be an
            // empty string.
            e.printStackTrace();
        }

        return text.toString();
    }
}
