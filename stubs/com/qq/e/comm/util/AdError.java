// Stand-in for the GDT ad SDK's AdError, handed to onNoAD. The app reads nothing from it, so it
// keeps nothing.
package com.qq.e.comm.util;

public class AdError {
}
