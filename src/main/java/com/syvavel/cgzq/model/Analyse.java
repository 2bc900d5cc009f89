/*
 * Plain holder for a category name, a count, a rate and a percent.
 */
package com.syvavel.cgzq.model;

public class Analyse {
    public String category_name;
    public int count;
    public float rate;
    public float percent;
}
