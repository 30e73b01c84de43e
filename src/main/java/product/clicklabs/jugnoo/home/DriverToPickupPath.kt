package product.clicklabs.jugnoo.home

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.utils.Log
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The driver's way to the pickup, drawn on the home map while the driver comes and once arrived:
 * each driver location asks for the route from there to the pickup (one route at a time, in turn)
 * and draws it in place of the last. A route that comes after a newer one was asked for, or after
 * the path was cleared, is not drawn.
 */
object DriverToPickupPath {

    private const val TAG = "DriverToPickupPath"
    /**
     * The literal is a Long because it is above Int's range, so toInt keeps the same 32 ARGB bits.
     */
    private const val PATH_COLOR = 0xFF1E88E5.toInt()
    /** The line's width, in dp. */
    private const val PATH_WIDTH = 5f

    /**
     * A single daemon thread fetches routes one at a time in the order they were asked, and it
     * does not keep the process alive.
     */
    private val fetcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, TAG).apply { isDaemon = true }
    }
    /** Counts the routes asked for and the clearings: a route is handed back only if nothing came after its asking. */
    private val asked = AtomicInteger()
    /**
     * This is only read and written on the main thread.
     */
    private var polyline: Polyline? = null

    /** The screen modes the path is shown in: the driver coming, the driver arrived. */
    private fun showsPath(mode: PassengerScreenMode) =
            mode == PassengerScreenMode.P_REQUEST_FINAL || mode == PassengerScreenMode.P_DRIVER_ARRIVED

    /**
     * Draws the route from the driver to the pickup on the map (may be called off the main
     * thread); in other modes than [showsPath]'s nothing is drawn.
     */
    fun drawPath(activity: Activity, mode: PassengerScreenMode, googleMap: GoogleMap?, driverLatLng: LatLng, pickupLatLng: LatLng) {
        fetchPath(activity, mode, driverLatLng, pickupLatLng) { points ->
            polyline?.remove()
            // The width is in pixels: 5 dp times density, e.g. 15 px at density 3. A null map
            // removes the old line and leaves polyline null.
            polyline = googleMap?.addPolyline(PolylineOptions().addAll(points).color(PATH_COLOR)
                    .width(PATH_WIDTH * activity.resources.displayMetrics.density).geodesic(true))
        }
    }

    /**
     * Asks for the route from the driver to the pickup and hands its points to [onPath] on the
     * main thread, unless a newer route was asked for or the path cleared meanwhile.
     */
    fun fetchPath(activity: Activity, mode: PassengerScreenMode, driverLatLng: LatLng, pickupLatLng: LatLng,
                  onPath: (List<LatLng>) -> Unit) {
        if (!showsPath(mode)) {
            return
        }
        // The number is taken before the fetch starts. Any later ask or clear raises the counter,
        // so this route is dropped when it arrives.
        val ask = asked.incrementAndGet()
        fetcher.execute {
            try {
                val result = JungleApisImpl.getDirections(driverLatLng, pickupLatLng, "metric", "c_d2p", false, false)
                // A null result draws nothing and keeps the last path.
                if (result != null) {
                    activity.runOnUiThread {
                        // This check runs on the main thread, where clearPath also runs, so no
                        // clear can slip in between the check and the draw.
                        if (ask == asked.get()) {
                            onPath(result.latLngs)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are only logged, and the last path stays on the map.
                Log.e(TAG, "directions: $e")
            }
        }
    }

    /**
     * The screen went to a mode: the path leaves the map unless the mode shows it (main thread).
     */
    fun clearPath(mode: PassengerScreenMode) {
        // In a mode that shows the path, nothing is cleared, so a route already asked for still
        // lands.
        if (showsPath(mode)) {
            return
        }
        // Raising the counter drops any route still in flight.
        asked.incrementAndGet()
        polyline?.remove()
        polyline = null
    }
}
