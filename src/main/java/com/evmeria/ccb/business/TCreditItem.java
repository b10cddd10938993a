/*
 * Holds a credit listing's title, url, type and thumbnail, each defaulting to an empty string.
 */
package com.evmeria.ccb.business;

public class TCreditItem {
    public String title = "";
    public String url = "";
    public String type = "";
    public String thumb = "";  
}
