/*
 * Holds one news entry's type, images, title, detail, snew and url, all as strings.
 */
package com.evmeria.ccb.business;

public class TNewsItem {	
    public String type = "";
    public String thumb = "";
    public String adimage = "";
    public String title = "";
    public String detail = "";   
    public String snew = "";
    public String url = "";
}
