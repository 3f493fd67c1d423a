/*
 * Final class with no fields, methods or state, so it offers nothing to call.
 */
package com.calsanex.txmxyy.andserver.plugin.generator;

public final class PluginGenerator {
}
