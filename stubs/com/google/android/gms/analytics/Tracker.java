// Stand-in for Google Analytics' tracker, which no registry here serves; the app calls none of its
// members.
package com.google.android.gms.analytics;

/**
 * No members, unlike Google Analytics' Tracker.
 */
public class Tracker
{
}
