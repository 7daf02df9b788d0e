/*
 * Stand-in for the Baidu navigation SDK's route guide (only what BNavigator$4 needs). A source file, since javac
 * can't call a synthetic access$ method of a jar. It must hold no anonymous class: BNavigator$4 is the app's own.
 */
package com.baidu.navisdk.ui.routeguide;

public class BNavigator {
    private boolean nightMode;

    static void access$12400(BNavigator navigator, boolean night) {
        navigator.nightMode = night;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}
