/*
 * Holds a string point value with float x and y coordinates.
 */
package com.prileto.bean;

public class PointModel {
    public String point;
    public float pointX;
    public float pointY;
}
