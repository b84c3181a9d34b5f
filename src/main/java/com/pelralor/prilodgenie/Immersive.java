/*
 * Marker interface with no methods, implemented by the immersive-mode controller.
 */
package com.pelralor.prilodgenie;

public interface Immersive {}
