/*
 * Serializable holder of a flag and four string id and name pairs: site, eighteensite,
 * frontninesite and behindninesite.
 */
package com.prileto.bean;

import java.io.Serializable;

public class PointsBean implements Serializable {
    public String flag;
    public String site;
    public String sitename;
    public String eighteensite;
    public String eighteensitename;
    public String frontninesite;
    public String frontninesitename;
    public String behindninesite;
    public String behindninesitename;
}
