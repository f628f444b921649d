// Stand-in for the MapABC map SDK's MapActivity: the activity that hosts a MapView.
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
}
