/*
 * Starts the sample by having a new Helper greet "world".
 */
package com.acme;
public class Main {
    public static void main(String[] args) {
        new Helper().greet("world");
    }
}
