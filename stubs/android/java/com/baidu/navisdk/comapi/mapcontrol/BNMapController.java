/* Stand-in for the Baidu navigation SDK (only what BNavigator$4 needs): the map's style mode. A plain stand-in: no map is drawn. */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {
    private static final BNMapController INSTANCE = new BNMapController();
    private int styleMode;

    public static BNMapController getInstance() {
        return INSTANCE;
    }

    public void setStyleMode(int mode) {
        styleMode = mode;
    }

    public int getStyleMode() {
        return styleMode;
    }
}
