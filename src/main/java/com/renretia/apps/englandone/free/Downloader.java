/*
 * Configures the inherited downloader fields, marking this variant as not pro.
 */
package com.renretia.apps.englandone.free;

public class Downloader extends com.renretia.apps.footballgeneral.Downloader {
    public Downloader() {
        apiKey = "YOUR_API_KEY";
        handler = "EnglandOneHandler";
        pro = false;
    }
}
