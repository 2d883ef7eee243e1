/*
 * Stand-in for a class of the vendor's P2P SDK (see NDT_API) that the app only creates and keeps.
 */
package com.ndt.ppcs_api;

public class a {
}
