/*
 * Formats log messages with the US locale and prefixes each with a package tag shared by all
 * instances, followed by a bracketed tag fixed per instance.
 */
package com.yandex.metrica.impl.ob;

import android.content.Context;

import java.util.Locale;

import logging.BaseLogger;

public abstract class Il extends BaseLogger
{
    /**
     * Empty until a(Context) stores the package name, so prefixes built before that call lack the
     * package part.
     */
    private static String b;
    private final String a;
    
    public Il(final String tag) {
        this.a = "[" + A2_2.a(tag) + "] ";
    }
    
    public static void a(final Context context) {
        Il.b = "[" + context.getPackageName() + "] : ";
    }
    
    @Override
    public String formatMessage(final String format, final Object[] args) {
        // Locale.US keeps numbers formatted alike whatever the device language is.
        return String.format(Locale.US, format, args);
    }
    
    @Override
    public String getPrefix() {
        String packagePrefix;
        if ((packagePrefix = Il.b) == null) {
            packagePrefix = "";
        }
        final StringBuilder sb = new StringBuilder(packagePrefix);
        final String tagPrefix = this.a;
        if (tagPrefix != null) {
            sb.append(tagPrefix);
        }
        return sb.toString();
    }
    
    static {
        Il.b = "";
    }
}
