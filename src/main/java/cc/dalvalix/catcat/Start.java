/*
 * Program entry point that passes the command-line arguments straight to CatStarter.start.
 */
package cc.dalvalix.catcat;

import cc.dalvalix.catcat.core.CatStarter;

public class Start {
    public static void main(String[] args) {
        CatStarter.start(args);
    }
}
