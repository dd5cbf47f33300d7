/*
 * Lets a floating app window be dragged to a new place on screen. A touch listener on the given
 * view starts a drag of the container when the press lands left of the exit button, after adding a
 * full-screen translucent drop layer to the window. The drop layer's drag listener receives the
 * drop, moves the app to the drop coordinates, shows the container again and takes the layer back
 * out. onCreate must run before any touch, because both listeners use the app, container and drop
 * layer it sets. dropLayerAdded records whether the layer is in the window, so that removeLayout
 * can take it out.
 */
package melnetix.android.miniapps.util;

import android.content.ClipData;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import melnetix.android.miniapps.apps.App;

public class DragHandler {


    private App app;
    private LinearLayout dropLayer;
    private View mContainer;
    private boolean dropLayerAdded;


    public static final int OUTLINE = 10;


    public void onCreate(App app,ViewGroup view, ViewGroup container) {
        this.app=app;
        this.mContainer = container;
        dropLayer = new LinearLayout(app.getContext());
        view.setOnTouchListener(new MyTouchListener());
        dropLayer.setOnDragListener(new MyDragListener());
    }

    /**
     * Removes the drop layer only while a drag has it in the window; after a drop, dropLayerAdded
     * is false and nothing is removed.
     */
    public void removeLayout() {
        if(dropLayer.getVisibility() == View.VISIBLE && dropLayerAdded)
            app.removeViewFromWindow(dropLayer);
    }

    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    // The drop layer fills the screen from the top-left corner, so drop
                    // coordinates measured on it work as screen positions.
                    app.setPosition((int) event.getX(), (int) event.getY());

                    mContainer.setVisibility(View.VISIBLE);
                    if (dropLayer.getVisibility() == View.VISIBLE)
                        app.removeViewFromWindow(dropLayer);
                    dropLayerAdded = false;
                default:
                    break;
            }
            // Returning true for every action, ACTION_DRAG_STARTED included, keeps this view
            // receiving the later events of the drag, so the drop reaches it.
            return true;
        }
    }


    private final class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // Only start dragging when the touch is left of the exit button
            if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() <
                    (view.getX()+app.getWidth(Util.getScreenSize(app.getContext()),App.UNIT_PIXEL)-app.getButtonExitWidth(Util.getScreenSize(app.getContext()),App.UNIT_PIXEL)-10)) {
                // A full-screen, non-focusable overlay, so the drop can land anywhere on screen
                // and not only inside the app's own window.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;

                app.addView(dropLayer, params);
                dropLayerAdded = true;

                // The drop needs only coordinates, so the clip data carries no content.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(mContainer) {
                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        shadowSize.set(mContainer.getWidth(), mContainer.getHeight());

                        // The finger holds the shadow at the centre of the touched view's size,
                        // not of the container's size.
                        shadowTouchPoint.set(view.getWidth() / 2, view.getHeight() / 2);
                    }
                };
                mContainer.startDrag(data, shadowBuilder, view, 0);
                // The real container is hidden while its shadow moves; ACTION_DROP makes it
                // visible again.
                mContainer.setVisibility(View.INVISIBLE);
            }
            // Every touch is consumed, whether or not a drag starts.
            return true;
        }

    }

}
