/* Stand-in for the Baidu navigation SDK (only what com.baidu.navisdk.ui.routeguide.BNavigator$4 needs): a subject observers watch. */
package com.baidu.navisdk.comapi.base;

public interface BNSubject {
}
