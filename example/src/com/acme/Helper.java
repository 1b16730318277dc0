/*
 * Prints a greeting built from the given name to standard output.
 */
package com.acme;
public class Helper {
    public void greet(String name) {
        System.out.println("Hello " + name);
    }
}
