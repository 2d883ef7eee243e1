/*
 * Stand-in for a class of the vendor's P2P SDK (see NDT_API). The vendor's DID cipher (b) can't be
 * had: the stand-in copies the text as it is, so a DID that was not enciphered passes unchanged.
 */
package com.ndt.ppcs_api;

public class a {

    /** Copies in into out, at most len bytes; the key is not used. */
    public void b(byte[] key, byte[] in, byte[] out, int len) {
        System.arraycopy(in, 0, out, 0, Math.min(Math.min(in.length, out.length), len));
    }
}
