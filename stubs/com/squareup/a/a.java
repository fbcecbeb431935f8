/*
 * Stand-in, not the real library: MivorioApplication reads the static field a of com.squareup.a.a,
 * a class of an obfuscated library that no package registry serves. This holds that field alone.
 */
package com.squareup.a;

public final class a {

    public static final a a = new a();
}
