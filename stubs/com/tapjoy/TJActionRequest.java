package com.tapjoy;

/** Stand-in for a Tapjoy action request (see Tapjoy): the stand-in makes none. */
public interface TJActionRequest {
}
