/*
 * Stand-in for the ads SDK's AdRequest (com.google.android.gms.ads), which no registry here
 * serves. A plain stand-in: no ad is ever requested or loaded.
 */
package com.google.android.gms.ads;

public class AdRequest {
}
