package com.prileto.bean;

/**
 * Banner image url for a team detail page.
 */
public class TeamDetailBannerBean {
    public String url;
}
