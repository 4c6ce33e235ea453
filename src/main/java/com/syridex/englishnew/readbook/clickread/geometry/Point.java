/*
 * Holds a public, mutable x and y position given to the constructor.
 */
package com.syridex.englishnew.readbook.clickread.geometry;

public class Point {
    public int xPos;
    public int yPos;

    public Point(int x, int y) {
        xPos = x;
        yPos = y;
    }
}
