/* Stand-in for the Baidu navigation SDK (only what BNavigator$4 needs): told when the map turns day or night. */
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver {
    void update(BNSubject subject, int event, int subevent, Object obj);
}
