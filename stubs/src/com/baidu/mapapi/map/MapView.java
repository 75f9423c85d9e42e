package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView (no registry serves the SDK; no map tiles are fetched),
 * written from this app's callers. A plain view that draws its BaiduMap on a flat background:
 * markers by z-index (icon bottom centre on the position), the user's location as a dot (or the
 * configured icon) and the info window. Positions are placed with a flat projection of the map
 * status: 256 x 2^zoom pixels per 360 degrees around the centre. A tap on the info window or a
 * marker is reported to its listener.
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe8e4d8);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, as are onPause and most of onDestroy, whereas the Baidu MapView pauses and
     * resumes its map rendering with the activity.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
        map.infoWindow = null;
    }

    private PointF toScreen(LatLng position) {
        double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360;
        return new PointF((float) (getWidth() / 2 + (position.longitude - map.target.longitude) * pixelsPerDegree),
                (float) (getHeight() / 2 - (position.latitude - map.target.latitude) * pixelsPerDegree));
    }

    /** Where an image stands: bottom centre on the position, raised by yOffset. */
    private RectF boundsOf(BitmapDescriptor image, LatLng position, int yOffset) {
        Bitmap bitmap = image == null ? null : image.getBitmap(getResources());
        PointF point = toScreen(position);
        float width = bitmap == null ? 24 : bitmap.getWidth();
        float height = bitmap == null ? 24 : bitmap.getHeight();
        float bottom = point.y + yOffset;
        return new RectF(point.x - width / 2, bottom - height, point.x + width / 2, bottom);
    }

    private void drawImage(Canvas canvas, BitmapDescriptor image, LatLng position, int yOffset, int dotColor) {
        Bitmap bitmap = image == null ? null : image.getBitmap(getResources());
        RectF bounds = boundsOf(image, position, yOffset);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        } else {
            dotPaint.setColor(dotColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, dotPaint);
        }
    }

    private List<Marker> markersByZIndex() {
        List<Marker> markers = new ArrayList<>(map.markers);
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Integer.compare(a.options.zIndex, b.options.zIndex);
            }
        });
        return markers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : markersByZIndex()) {
            drawImage(canvas, marker.options.icon, marker.options.position, 0, 0xffe04e44);
        }
        MyLocationData location = map.myLocationData;
        if (map.myLocationEnabled && location != null) {
            BitmapDescriptor icon = map.myLocationConfiguration == null ? null : map.myLocationConfiguration.customMarker;
            drawImage(canvas, icon, new LatLng(location.latitude, location.longitude), 12, 0xff3385ff);
        }
        if (map.infoWindow != null) {
            drawImage(canvas, map.infoWindow.bitmap, map.infoWindow.position, map.infoWindow.yOffset, 0xffffffff);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps act here. Dragging or pinching neither pans nor zooms the map, as it does in
        // the Baidu MapView.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        InfoWindow infoWindow = map.infoWindow;
        if (infoWindow != null && infoWindow.listener != null
                && boundsOf(infoWindow.bitmap, infoWindow.position, infoWindow.yOffset).contains(event.getX(), event.getY())) {
            infoWindow.listener.onInfoWindowClick();
            return true;
        }
        List<Marker> markers = markersByZIndex();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (boundsOf(marker.options.icon, marker.options.position, 0).contains(event.getX(), event.getY())) {
                if (map.onMarkerClickListener != null) {
                    map.onMarkerClickListener.onMarkerClick(marker);
                }
                return true;
            }
        }
        return true;
    }
}
