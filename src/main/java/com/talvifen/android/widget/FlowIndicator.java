package com.talvifen.android.widget;

/**
         * Interface to be implemented for all indicators that use a {@linkplain ViewFlow}.
         * 
         */
        public interface FlowIndicator extends ViewFlow.ViewSwitchListener{

                /**
                 * Set the view flow that is managed by the implementing interface.
                 *
                 * @param view Instance of {@link ViewFlow}
                 */
            void setViewFlow(ViewFlow view);

                /**
                 * The scroll position has changed.
                 *
                 * @param h Current horizontal scroll origin.
                 * @param v Current vertical scroll origin.
                 * @param oldh Previous horizontal scroll origin.
                 * @param oldv Previous vertical scroll origin.
                 */
            void onScrolled(int h, int v, int oldh, int oldv);
        }
