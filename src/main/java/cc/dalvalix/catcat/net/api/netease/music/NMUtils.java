/*
 * Declares a public class with no fields or methods.
 */
package cc.dalvalix.catcat.net.api.netease.music;

public class NMUtils {
}
