package com.alderen.mobile.android.fzzs.doctor.chart;

/**
 * abstract baseclass of all Renderers
 * 
 */
public abstract class Renderer {

    /** the component that handles the drawing area of the chart and it's offsets */
    protected ViewPortHandler mViewPortHandler;

    /** renderer constructor
     * 
     * @param viewPortHandler
     */
    public Renderer(ViewPortHandler viewPortHandler) {
        // Subclasses read content bounds and offsets from this handler when they draw.
        this.mViewPortHandler = viewPortHandler;
    }
}
