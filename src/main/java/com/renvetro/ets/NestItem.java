/*
 * A package-private mutable record of values; most fields start at zero or null.
 */
package com.renvetro.ets;

public class NestItem {

    int maturity;
    byte[] maturityb;
    long exposure;
    /**
     * Starts at the largest int value until assigned.
     */
    int maturity2 = Integer.MAX_VALUE;
    byte[] maturity2b;
    int count;
    byte[] start;

    NestItem(byte[] start){
        this.start = start;
    }
    /**
     * Leaves start null.
     */
    NestItem(){

    }
}
