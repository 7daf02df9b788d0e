/*
 * Listens for day/night changes for a BNavigator, and passes each event-1 subevent to the map
 * controller as its style mode.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4 implements BNDayNightChangedObserver {
    final /* synthetic */ BNavigator this$0;

    BNavigator$4(BNavigator this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void update(BNSubject subject, int event, int subevent, Object obj) {
        if (event == 1) {
            BNMapController.getInstance().setStyleMode(subevent);
            // Subevent 2 passes true and subevent 3 passes false to the navigator; any other
            // subevent only changes the map style.
            if (2 == subevent) {
                BNavigator.access$12400(this.this$0, true);
            } else if (3 == subevent) {
                BNavigator.access$12400(this.this$0, false);
            }
        }
    }
}
